/*
 * Dialog click listener whose onClick does nothing; it keeps its owning preferences screen but
 * never reads it.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	CancelListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
