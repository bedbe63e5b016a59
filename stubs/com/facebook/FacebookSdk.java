/* Stand-in for the Facebook SDK's FacebookSdk: the start-up does nothing (the sign-in stand-ins need none), and
 * getApplicationContext gives the app's context, which the real SDK keeps from its start-up; the stand-in asks the
 * process for its Application. */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
