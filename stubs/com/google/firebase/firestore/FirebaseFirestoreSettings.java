/* Stand-in for Firestore's FirebaseFirestoreSettings: the settings object and its builder;
 * the in-memory store has no options. */
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
