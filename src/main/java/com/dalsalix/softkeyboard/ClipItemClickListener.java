/*
 * Pastes the tapped dialog row's entry from clipboard history into the input, then closes the
 * dialog; empty rows paste nothing.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ClipItemClickListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;
	private final String[] items;
	ClipItemClickListener(final SoftKeyboard theKeyboard, final String[] theItems) {
		keyboard = theKeyboard;
		items = theItems;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//粘贴指定项的内容
		if (items[which].length()>0) {
			// Rows are read from the end of history: with five entries, row 0 reads index 4 and
			// row 4 reads index 0.
			String string = (String) keyboard.clipboardMonitor.history.get(keyboard.clipboardMonitor.history.size() - 1 - which);
			keyboard.onText(string);
		}
		dialog.dismiss();
	}
}
