/*
 * Abstract base shared by Ringtone and Wallpaper. It holds an id, name, author, category, date
 * added, url and an array of tags. With no constructor of its own, every field stays null until a
 * setter or subclass constructor fills it. The accessors are final, so subclasses add fields but
 * store these the same way.
 */
package com.belritix.app.object;

public abstract class Item {
    private String id;
    private String name;
    private String author;
    private String category;
    /**
     * The date is kept as a plain string, and nothing here parses or checks it.
     */
    private String dateAdded;
    private String url;
    private String[] tags;

    public final String getAuthor() {
        return this.author;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getDateAdded() {
        return this.dateAdded;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the stored array itself, not a copy, so editing its elements changes the item's
     * tags.
     */
    public final String[] getTags() {
        return this.tags;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setTags(String[] tags) {
        this.tags = tags;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
