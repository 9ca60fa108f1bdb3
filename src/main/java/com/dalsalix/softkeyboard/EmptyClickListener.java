/*
 * Dialog button listener whose click does nothing, so the button only closes the dialog. It keeps
 * the ImePreferencesSub it was built with, but onClick never reads it.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

    final ImePreferencesSub imePreferencesClipboard;

    EmptyClickListener(ImePreferencesSub imePreferencesClipboard) {
        this.imePreferencesClipboard = imePreferencesClipboard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
