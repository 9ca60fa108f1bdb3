/*
 * Picks the candidate at the tapped list index when that item's text is non-empty, then always
 * dismisses the dialog; items must be the array the dialog lists.
 */
package com.lantania;

import android.content.DialogInterface;

final class ListItemClickListener implements DialogInterface.OnClickListener {
	final CandidateView2 controller;

	private final String[] items;

	ListItemClickListener(final CandidateView2 controller, final String[] items) {
		this.controller = controller;
		this.items = items;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (this.items[which].length() > 0) {
			this.controller.keyboard.pickCandidate(which);
		}
		dialog.dismiss();
	}
}
