/*
 * Holds two strings, content and item_id, both null until set. The accessor names carry the
 * $app_personalizationRelease suffix as they stand, so callers must use those exact names.
 */
package com.belritix.app.object;

public final class Favorite {
    private String content;
    private String item_id;

    public final String getContent$app_personalizationRelease() {
        return content;
    }

    public final String getItem_id$app_personalizationRelease() {
        return item_id;
    }

    public final void setContent$app_personalizationRelease(String content) {
        this.content = content;
    }

    public final void setItem_id$app_personalizationRelease(String item_id) {
        this.item_id = item_id;
    }
}
