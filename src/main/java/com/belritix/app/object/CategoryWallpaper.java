/*
 * Adds nothing to Category; it only gives wallpaper categories a type.
 */
package com.belritix.app.object;

public final class CategoryWallpaper extends Category {
}
