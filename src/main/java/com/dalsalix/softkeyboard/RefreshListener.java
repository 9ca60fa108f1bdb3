/*
 * Calls the owner's showExportResult on click and holds no other state.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class RefreshListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	RefreshListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.showExportResult();

	}
}
