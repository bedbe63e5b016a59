/*
 * Item subtype that adds a thumbnail string.
 */
package com.belritix.app.object;

public final class Wallpaper extends Item {
    private String thumb;

    public Wallpaper() {

    }

    /**
     * Thumb is set to the same url value, so both return one string until setThumb changes it.
     * Name, author, dateAdded and tags stay null.
     */
    public Wallpaper(String id, String category, String url) {
        super.setId(id);
        super.setCategory(category);
        super.setUrl(url);
        this.thumb = url;
    }

    public final String getThumb() {
        return thumb;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
