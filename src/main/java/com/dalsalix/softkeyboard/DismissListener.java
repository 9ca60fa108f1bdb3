package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

/**
 * Leaves the settings without saving; only pendingFlag is reset.
 */
final class DismissListener implements
android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	DismissListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ImePreferencesSub.softKeyboard.pendingFlag = false;
	}
}
