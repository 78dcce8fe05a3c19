// Stand-in for Google Play's com.google.android.play.core.appupdate.AppUpdateManager (app-update):
// there is no store here, so it answers "no update" unless a test sets one with
// setUpdateAvailable (named as in Play's FakeAppUpdateManager).
package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * A class here, while Play's AppUpdateManager is an interface; it lacks startUpdateFlowForResult.
 */
public class AppUpdateManager {
    private int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private int availableVersionCode;

    AppUpdateManager() {
    }

    public synchronized Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(availability, availableVersionCode));
    }

    public synchronized void setUpdateAvailable(int availableVersionCode) {
        this.availability = UpdateAvailability.UPDATE_AVAILABLE;
        this.availableVersionCode = availableVersionCode;
    }

    public synchronized void setUpdateNotAvailable() {
        this.availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        this.availableVersionCode = 0;
    }
}
