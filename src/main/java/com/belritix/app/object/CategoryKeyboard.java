/*
 * Category subtype that adds two extra thumbnail strings, one enabled and one disabled.
 */
package com.belritix.app.object;

public final class CategoryKeyboard extends Category {

    /**
     * Both extra thumbnails start empty, whereas the inherited thumb starts null.
     */
    private String enabledThumb = "";
    private String disabledThumb = "";

    public final String getDisabledThumb() {
        return disabledThumb;
    }

    public final String getEnabledThumb() {
        return enabledThumb;
    }

    public final void setDisabledThumb(String disabledThumb) {
        this.disabledThumb = disabledThumb;
    }

    public final void setEnabledThumb(String enabledThumb) {
        this.enabledThumb = enabledThumb;
    }
}
