/*
 * Dialog click handler that, ignoring which button is reported, calls importUserDictionary on the
 * ImePreferencesSub it was built with.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class SubActionVListener implements DialogInterface.OnClickListener {
    final ImePreferencesSub subPreferences;

    SubActionVListener(ImePreferencesSub subPreferences) {
        this.subPreferences = subPreferences;
    }

    public final void onClick(DialogInterface dialog, int which) {
        subPreferences.importUserDictionary();
    }
}
