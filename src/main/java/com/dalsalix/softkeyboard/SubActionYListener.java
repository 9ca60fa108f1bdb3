/*
 * Dialog click handler that, ignoring which button is reported, calls clearManualSegments on the
 * ImePreferencesSub it was built with.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class SubActionYListener implements DialogInterface.OnClickListener {
    final ImePreferencesSub subPreferences;

    SubActionYListener(ImePreferencesSub subPreferences) {
        this.subPreferences = subPreferences;
    }

    public final void onClick(DialogInterface dialog, int which) {
        subPreferences.clearManualSegments();
    }
}
