// Stand-in for Google Play's com.google.android.play.core.appupdate.AppUpdateManagerFactory
// (app-update): every caller gets the one stand-in manager of the process.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    private static final AppUpdateManager MANAGER = new AppUpdateManager();

    public static AppUpdateManager create(Context context) {
        return MANAGER;
    }
}
