/*
 * Mutable holder for one interstitial ad setting: an event string, an active flag, an id and an
 * integer fire rate. Each value is read and written through plain getters and setters, with no
 * validation.
 */
package com.belritix.app.object;

public final class AdInterstitial {
    private String event;
    private boolean active;
    private String id;
    private int fireRate;

    /**
     * Event and id start empty rather than null, while active stays false and fireRate stays zero.
     */
    public AdInterstitial() {
        event = "";
        id = "";
    }

    public AdInterstitial(String event, boolean active, int fireRate, String id) {
        this.event = event;
        this.active = active;
        this.id = id;
        this.fireRate = fireRate;
    }

    public final boolean getActive() {
        return active;
    }

    public final String getEvent() {
        return event;
    }

    public final int getFireRate() {
        return fireRate;
    }

    public final String getId() {
        return id;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void setFireRate(int fireRate) {
        this.fireRate = fireRate;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
