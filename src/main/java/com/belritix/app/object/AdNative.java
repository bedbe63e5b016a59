/*
 * Mutable holder for one native ad setting: an event string, an active flag, an id and an integer
 * count. Each value is read and written through plain accessors, with no checks.
 */
package com.belritix.app.object;

public final class AdNative {
    private String event;
    private boolean active;
    private String id;
    private int count;

    /**
     * Event and id start as empty strings, not null; active is false and count is zero.
     */
    public AdNative() {
        event = "";
        id = "";
    }

    /**
     * Takes id before count, unlike AdInterstitial, which takes fireRate before id.
     */
    public AdNative(String event, boolean active, String id, int count) {
        this.event = event;
        this.active = active;
        this.id = id;
        this.count = count;
    }

    public final boolean getActive() {
        return active;
    }

    public final int getCount() {
        return count;
    }

    public final String getEvent() {
        return event;
    }

    public final String getId() {
        return id;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
