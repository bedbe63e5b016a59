/*
 * Hands out one lazily created shared instance whose visible flag starts true and is never changed
 * by this class.
 */
package com.belritix.app.helpers;

public class AppState {

    private static AppState instance = null;
    private boolean visible;

    public AppState(){
        visible = true;
    }

    public static AppState getInstance() {

        if(instance == null) instance = new AppState();
        return instance;
    }

    public boolean isVisible() {
        return visible;
    }
}
