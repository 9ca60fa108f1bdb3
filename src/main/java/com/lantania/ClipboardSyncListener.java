/*
 * Dialog button handler that refreshes the clipboard history display when clipboardHistoryEnabled
 * is 1 and otherwise does nothing.
 */
package com.lantania;

import android.content.DialogInterface;

final class ClipboardSyncListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;
	ClipboardSyncListener(final SoftKeyboard theKeyboard) {
		keyboard = theKeyboard;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (keyboard.settings.clipboardHistoryEnabled==1) keyboard.clipboardHistory.refresh();
	}
}
