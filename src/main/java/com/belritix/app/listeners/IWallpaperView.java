/*
 * Single callback that passes a selected wallpaper's integer position to implementers.
 */
package com.belritix.app.listeners;

public interface IWallpaperView {
    void onWallpaperSelected(int position);

}
