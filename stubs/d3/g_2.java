/* Stand-in for Facebook's AppEventsLogger: activating app events (a) records nothing. */
package d3;

import android.app.Application;

public final class g_2 {

    private g_2() {
    }

    /** activateApp */
    public static void a(Application application) {
    }
}
