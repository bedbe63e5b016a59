package com.belritix.app.listeners;

import com.google.firebase.auth.r_2;

public interface IUpdateUI {
    /**
     * Receives the user object of the r_2 type from the Firebase auth package.
     */
    void onUserUpdate(r_2 user);
}
