/*
 * Dialog click handler that, ignoring which button is reported, calls upgradeDictionary on the
 * ImePreferencesSub it was built with.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class SubActionXListener implements DialogInterface.OnClickListener {
    final ImePreferencesSub subPreferences;

    SubActionXListener(ImePreferencesSub subPreferences) {
        this.subPreferences = subPreferences;
    }

    public final void onClick(DialogInterface dialog, int which) {
        subPreferences.upgradeDictionary();
    }
}
