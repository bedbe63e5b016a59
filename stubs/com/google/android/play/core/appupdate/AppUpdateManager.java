/* Stand-in for Play Core's AppUpdateManager (in-app updates): this build is the newest there is, so the
   update info always says no update is available, delivered on the main thread. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /** Starts a flow only for an allowed update; with none available it starts nothing and answers false. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return info.isUpdateTypeAllowed(updateType);
    }
}
