/* Stand-in for Play Core's AppUpdateManager (in-app updates): this build is the newest there is, so the
   update info always says no update is available, delivered on the main thread. */
package f9;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class b_2 {

    /** getAppUpdateInfo() */
    public Task<a_2> a() {
        return new Task<>(new a_2(UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /** startUpdateFlowForResult(info, updateType, activity, requestCode): starts a flow only for an
        allowed update; with none available it starts nothing and answers false. */
    public boolean b(a_2 info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return info.a(updateType);
    }
}
