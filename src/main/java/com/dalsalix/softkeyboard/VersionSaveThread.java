/*
 * Fetches a version number from the VersionChecker on this background thread and saves it in the
 * default shared preferences under "newversonNumber". Results of zero or below leave the stored
 * value unchanged, and commit's synchronous write blocks only this thread.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class VersionSaveThread extends Thread {
    Context context;
    VersionChecker versionChecker;

    public VersionSaveThread(Context ctx, VersionChecker checker) {
        this.context = ctx;
        this.versionChecker = checker;
    }

    @Override
    public final void run() {
        int version = this.versionChecker.fetchRemoteVersion();
        if(version > 0){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("newversonNumber", version);
            editor.commit();
        }

    }
}
