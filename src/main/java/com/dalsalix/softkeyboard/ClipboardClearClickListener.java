/*
 * Empties the keyboard's clipboard history list in place through the shared clipboardMonitor, so
 * every later reader of that list finds it empty.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

/**
 * 剪贴板对话框的“清空”按钮：清空剪贴板记录
 */
final class ClipboardClearClickListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;

	ClipboardClearClickListener(final SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		keyboard.clipboardMonitor.history.clear();
	}
}
