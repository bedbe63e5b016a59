/*
 * Abstract base for the category types, holding six strings: id, key, name, protection, thumb and
 * url. It has no constructor that sets them, so each stays null until its setter runs. The
 * accessors are final, so subclasses add fields but cannot change how these are stored.
 */
package com.belritix.app.object;

public abstract class Category {
    private String id;
    private String key;
    private String name;
    private String protection;
    private String thumb;
    private String url;

    public final String getId() {
        return this.id;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getName() {
        return this.name;
    }

    public final String getProtection() {
        return this.protection;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setProtection(String protection) {
        this.protection = protection;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
