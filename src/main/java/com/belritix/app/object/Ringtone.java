/*
 * Item subtype that adds a colour and a duration, both kept as strings.
 */
package com.belritix.app.object;

public final class Ringtone extends Item {
    private String color = "";
    private String duration = "";

    /**
     * Color and duration start empty, while every inherited field stays null.
     */
    public Ringtone() {

    }

    /**
     * Fills id, name, category and url through the superclass setters; author, dateAdded and tags
     * stay null.
     */
    public Ringtone(String id, String name, String category, String url, String color, String duration) {
        super.setId(id);
        super.setName(name);
        super.setCategory(category);
        super.setUrl(url);
        this.color = color;
        this.duration = duration;
    }


    public final String getColor() {
        return color;
    }

    public final String getDuration() {
        return duration;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }
}
