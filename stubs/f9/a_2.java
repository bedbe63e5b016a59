/* Stand-in for Play Core's AppUpdateInfo (in-app updates): whether an update is available. */
package f9;

import com.google.android.play.core.install.model.UpdateAvailability;

public class a_2 {

    private final int updateAvailability;

    a_2(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    /** updateAvailability() */
    public int c() {
        return updateAvailability;
    }

    /** isUpdateTypeAllowed(type): any type is allowed only when an update is available. */
    public boolean a(int updateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
