/* Stand-in for FirebaseApp: starting Firebase (s) needs nothing, as the Firebase stand-ins are set up when first
 * used. */
package v9;

import android.content.Context;

public final class e_2 {

    private e_2() {
    }

    /** initializeApp */
    public static void s(Context context) {
    }
}
