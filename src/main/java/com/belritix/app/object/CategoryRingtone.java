/*
 * Category subtype adding one string, color1, which stays null until set.
 */
package com.belritix.app.object;

public final class CategoryRingtone extends Category {
    private String color1;

    public final String getColor1() {
        return color1;
    }

    public final void setColor1(String color1) {
        this.color1 = color1;
    }
}
