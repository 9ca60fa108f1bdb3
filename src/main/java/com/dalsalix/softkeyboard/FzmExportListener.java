/*
 * Dialog click handler that, whichever button is reported, reads the file fzm.txt from the app
 * folder through importFzmRulesLevel1To3.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class FzmExportListener implements DialogInterface.OnClickListener {
    final ImePreferencesSub subPreferences;

    FzmExportListener(ImePreferencesSub subPreferences) {
        this.subPreferences = subPreferences;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // appFolder is joined with no separator added, so it must already end with one for the
        // path to point inside the folder.
        String fzmPath = subPreferences.appFolder + "fzm.txt";
        subPreferences.importFzmRulesLevel1To3(fzmPath);
    }
}
