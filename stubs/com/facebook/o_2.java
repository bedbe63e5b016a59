/* Stand-in for the Facebook SDK's FacebookSdk: e() (getApplicationContext) gives the app's context, which the real
 * SDK keeps from its start-up; the stand-in asks the process for its Application. */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class o_2 {

    private o_2() {
    }

    /** getApplicationContext */
    public static Context e() {
        return ActivityThread.currentApplication();
    }
}
