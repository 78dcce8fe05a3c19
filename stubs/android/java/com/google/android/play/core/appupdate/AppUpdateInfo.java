// Stand-in for Google Play's com.google.android.play.core.appupdate.AppUpdateInfo (app-update).
package com.google.android.play.core.appupdate;

/**
 * Lacks Play's isUpdateTypeAllowed and installStatus.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int availableVersionCode;

    AppUpdateInfo(int updateAvailability, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }
}
