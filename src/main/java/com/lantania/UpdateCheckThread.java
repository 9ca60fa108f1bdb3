/*
 * On its own thread, asks updater for the latest version number and saves it to default shared
 * preferences under "newversonNumber" when it is positive. It then runs updater's license check
 * and discards the result.
 */
package com.lantania;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class UpdateCheckThread extends Thread {
    Context context;
    LicenseChecker updater;

    public UpdateCheckThread(Context context, LicenseChecker updater) {
        this.context = context;
        this.updater = updater;
    }

    @Override
    public final void run() {
        int newVerisonNum;
        newVerisonNum = updater.getLatestVersion();
        if (newVerisonNum > 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("newversonNumber", newVerisonNum);
            // commit writes to storage synchronously, on this background thread.
            editor.commit();
        }
        updater.checkLicense();
    }
}
