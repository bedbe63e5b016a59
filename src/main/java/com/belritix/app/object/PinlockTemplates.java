/*
 * Holds one PIN lock template as nine strings: a name, a thumb, a url and six pin-prefixed values.
 * There is no constructor, so each field stays null until its setter runs. The accessors store and
 * return values unchanged, without checks.
 */
package com.belritix.app.object;

public final class PinlockTemplates {
    private String name;
    /**
     * The pin fields use underscore names, and their accessors repeat them (such as getPin_delete
     * and setPin_full), so code that refers to them must match these spellings.
     */
    private String pin_delete;
    private String pin_empty;
    private String pin;
    private String pin_full;
    private String pin_priority;
    private String pin_select;
    private String thumb;
    private String url;

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the plain pin field, which is separate from the five underscore-suffixed pin fields.
     */
    public final String getPin() {
        return this.pin;
    }

    public final String getPin_delete() {
        return this.pin_delete;
    }

    public final String getPin_empty() {
        return this.pin_empty;
    }

    public final String getPin_full() {
        return this.pin_full;
    }

    public final String getPin_priority() {
        return this.pin_priority;
    }

    public final String getPin_select() {
        return this.pin_select;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPin(String pin) {
        this.pin = pin;
    }

    public final void setPin_delete(String pin_delete) {
        this.pin_delete = pin_delete;
    }

    public final void setPin_empty(String pin_empty) {
        this.pin_empty = pin_empty;
    }

    public final void setPin_full(String pin_full) {
        this.pin_full = pin_full;
    }

    public final void setPin_priority(String pin_priority) {
        this.pin_priority = pin_priority;
    }

    public final void setPin_select(String pin_select) {
        this.pin_select = pin_select;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
