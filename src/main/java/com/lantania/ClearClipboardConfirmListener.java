/*
 * Handles confirmation of the bulk clear: trims clipboard history to the configured size, then
 * redraws it when history display is enabled.
 */
package com.lantania;

import android.content.DialogInterface;

final class ClearClipboardConfirmListener implements DialogInterface.OnClickListener {
	final ClearClipboardPromptListener parent;
	ClearClipboardConfirmListener(final ClearClipboardPromptListener theParent) {
		parent = theParent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//删除所有非固定记录
		while (parent.keyboard.clipboardHistory.items.size() > parent.keyboard.settings.clipboardMaxSize) {
			parent.keyboard.clipboardHistory.items.remove(parent.keyboard.settings.clipboardMaxSize);
		}
		if (parent.keyboard.settings.clipboardHistoryEnabled==1) parent.keyboard.clipboardHistory.refresh();
		
	}
}
