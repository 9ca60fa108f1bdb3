/*
 * Dialog button handler that redraws the clipboard history list, and does nothing when the
 * clipboardHistoryEnabled setting is not 1.
 */
package com.lantania;

import android.content.DialogInterface;

/** 控制剪贴板记录的刷新 */
final class ClipboardRefreshListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;
	ClipboardRefreshListener(final SoftKeyboard theKeyboard) {
		keyboard = theKeyboard;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		if (keyboard.settings.clipboardHistoryEnabled==1) keyboard.clipboardHistory.refresh();
	}
}
