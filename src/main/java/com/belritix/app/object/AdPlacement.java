/*
 * Mutable holder for an ad placement: an event string, an active flag and three integers (type,
 * pause and number). Each is read and written through unchecked accessors.
 */
package com.belritix.app.object;

public final class AdPlacement {
    private String event;
    private boolean active;
    private int type;
    private int pause;
    private int number;

    /**
     * Only event is set here, to an empty string; active stays false and all three integers stay
     * zero.
     */
    public AdPlacement() {
        event = "";
    }

    /**
     * Number is not taken here, so it stays zero until setNumber is called.
     */
    public AdPlacement(String event, boolean active, int type, int pause) {
        this.event = event;
        this.active = active;
        this.type = type;
        this.pause = pause;
    }

    public final boolean getActive() {
        return active;
    }

    public final String getEvent() {
        return event;
    }

    public final int getNumber() {
        return number;
    }

    public final int getPause() {
        return pause;
    }

    public final int getType() {
        return type;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void setNumber(int number) {
        this.number = number;
    }

    public final void setPause(int pause) {
        this.pause = pause;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
