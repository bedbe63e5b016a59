/* Stand-in for FirebaseApp: starting Firebase needs nothing, as the Firebase stand-ins are set up when first
 * used. */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private FirebaseApp() {
    }

    /**
     * Returns nothing; Firebase's initializeApp returns the FirebaseApp.
     */
    public static void initializeApp(Context context) {
    }
}
