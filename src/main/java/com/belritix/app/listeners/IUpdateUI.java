package com.belritix.app.listeners;

import com.google.firebase.auth.FirebaseUser;

public interface IUpdateUI {
    /**
     * Receives the user object of the FirebaseUser type from the Firebase auth package.
     */
    void onUserUpdate(FirebaseUser user);
}
