/*
 * Dialog click handler that takes no action when any button is pressed; it only keeps the
 * ImePreferences it was built with.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class EmptyClickListener4 implements DialogInterface.OnClickListener {
    final ImePreferences preferences;

    EmptyClickListener4(ImePreferences preferences) {
        this.preferences = preferences;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
