/* Stand-in for Play Core's AppUpdateManagerFactory (in-app updates). */
package f9;

import android.content.Context;

public class c_2 {

    /** create(context) */
    public static b_2 a(Context context) {
        return new b_2();
    }
}
