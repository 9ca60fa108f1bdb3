/*
 * Holds the SoftKeyboard it was built with, but onClick is empty, so pressing this button runs no
 * keyboard code.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

/**
 * 剪贴板对话框的“取消”按钮，点击后对话框自行关闭
 */
final class ClipboardCancelClickListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;

	ClipboardCancelClickListener(final SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
