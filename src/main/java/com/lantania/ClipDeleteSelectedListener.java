/*
 * Deletes the history entries flagged 1 in the checked array, then refreshes the list when history
 * is enabled.
 */
package com.lantania;

import android.content.DialogInterface;

final class ClipDeleteSelectedListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;
	private final int[] checked;
	ClipDeleteSelectedListener(final SoftKeyboard theKeyboard, final int[] theChecked) {
		keyboard = theKeyboard;
		checked = theChecked;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// 循环删除列表勾选项目，得倒着来
		for (int j = keyboard.clipboardHistory.items.size()-1; j >= 0; j--) {
			if(checked[j]==1)
				keyboard.clipboardHistory.items.remove(j);
		}
		if (keyboard.settings.clipboardHistoryEnabled == 1) {
			keyboard.clipboardHistory.refresh();
		}
	}
}
