/*
 * Dialog click handler that, ignoring which button is reported, calls clearCache on the
 * ImePreferencesSub it was built with.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class SubActionWListener implements DialogInterface.OnClickListener {
    final ImePreferencesSub subPreferences;

    SubActionWListener(ImePreferencesSub subPreferences) {
        this.subPreferences = subPreferences;
    }

    public final void onClick(DialogInterface dialog, int which) {
        subPreferences.clearCache();
    }
}
