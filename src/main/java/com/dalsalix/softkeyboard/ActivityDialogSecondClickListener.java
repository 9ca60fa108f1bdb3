/*
 * Second dialog click listener that stores the given myDialogActivity; its empty onClick gives
 * clicks no effect.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ActivityDialogSecondClickListener implements
		DialogInterface.OnClickListener {
	final myDialogActivity that;

	ActivityDialogSecondClickListener(myDialogActivity a) {
		that = a;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
	}
}
