/*
 * Names an ordering as an array of strings, with a flag marking whether the ordering is active.
 */
package com.belritix.app.object;

public final class ContentOrder {
    private String name = "";
    private String[] order;
    private boolean isActive;

    /**
     * The order starts as an empty array, not null, and name starts empty.
     */
    public ContentOrder() {
        order = new String[0];
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object.
     */
    public final String[] getOrder() {
        return order;
    }

    public final boolean isActive() {
        return isActive;
    }

    public final void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOrder(String[] order) {
        this.order = order;
    }
}
