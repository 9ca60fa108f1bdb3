/*
 * Handles a choice from a candidate action dialog by mapping the chosen index to a keyboard
 * operation on the candidate at the stored position, or to a web search opened in a browser. It
 * dismisses the dialog after every choice.
 */
package com.lantania;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ActionDialogListener implements DialogInterface.OnClickListener {

	final CandidateView2 controller;

	private final int position;

	private final String query;

	/**
	 * Candidate lookups are offset by one: removal and the phone lookup use position - 1, while
	 * edit and pick pass position unchanged. Keep that offset when changing either side.
	 */
	ActionDialogListener(CandidateView2 controller, int position, final String query) {
		this.controller = controller;
		this.position = position;
		this.query = query;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			this.controller.keyboard.removeCandidate(this.position - 1);
			break;
		case 1:
			this.controller.keyboard.editCandidate(this.position);
			break;
		case 2:
			// Position 0 has no candidate entry, so the lookup is skipped; an empty phone string
			// commits nothing.
			if (this.position > 0) {
				final String phone = this.controller
						.getPhoneNumbers(this.controller.keyboard.imeState.candidates[this.position - 1].word);
				if (phone.length() > 0) {
					this.controller.keyboard.pickCandidate(this.position);
					if (this.controller.keyboard.imeState.isTraditionalMode()) {
						this.controller.keyboard.commitText((CharSequence) ("\u806f\u7e6b\u96fb\u8a71\u7232" + phone));
					} else {
						this.controller.keyboard.commitText((CharSequence) (" " + phone));
					}
				}
			}
			break;
		case 3:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// The new-task flag lets the browser activity start from the keyboard's context, and
			// Uri.encode escapes the text for the query string.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("https://www.baidu.com/s?wd=" + Uri.encode(this.query)));
			this.controller.keyboard.startActivity(intent);
			break;
		case 4:
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("https://www.baidu.com/s?wd=" + 
			Uri.encode(this.controller.keyboard.imeState.inputText)));
			this.controller.keyboard.startActivity(intent);
			break;
		// Index 5, or any value not listed, only dismisses the dialog.
		case 6:
			this.controller.keyboard.showMoreOptions();
			break;
		}
		dialog.dismiss();
	}
}
