/*
 * Forwards each primary-clip change to ClipboardHistory.recordClip, skipping it while the keyboard
 * service's conversionSetClipboardNolog flag is nonzero.
 */
package com.dalsalix.softkeyboard;

import android.content.ClipboardManager;

final class ClipboardChangeListener implements
		ClipboardManager.OnPrimaryClipChangedListener {
	final ClipboardHistory that;

	ClipboardChangeListener(ClipboardHistory c) {
		that = c;
	}

	@Override
	public final void onPrimaryClipChanged() {
		if(that.keyboardService.inputState2.conversionSetClipboardNolog==0) that.recordClip();
	}
}
