/* Stand-in for Facebook's AppEventsLogger: activating app events records nothing. */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
