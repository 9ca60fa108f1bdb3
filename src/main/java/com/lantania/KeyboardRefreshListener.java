package com.lantania;

import android.content.DialogInterface;

/**
 * Dialog button handler whose only action is to open the keyboard's delete dialog.
 */
final class KeyboardRefreshListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;
	KeyboardRefreshListener(final SoftKeyboard theKeyboard) {
		keyboard = theKeyboard;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		keyboard.showDeleteDialog();
	}
}
