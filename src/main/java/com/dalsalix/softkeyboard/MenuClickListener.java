/*
 * Carries out the item picked in a candidate menu dialog on the candidate at position, then
 * dismisses the dialog. Items other than 0, 1, 2, 3 and 5 only dismiss it.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MenuClickListener implements DialogInterface.OnClickListener {
	
	final CandidateView2 view;
	
	private final int position;
	
	private final String query;

	MenuClickListener(final CandidateView2 viewInit,
			final int position, final String query){
		view = viewInit;
		this.position = position;
        this.query = query;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {

		switch(which){
			case 0:
				// Commit passes position-1, while delete and pick pass position unchanged,
				// matching the results[position-1] lookup below.
				view.keyboard.commitCandidate(position-1);
				break;
			case 1:
				view.keyboard.deleteCandidate(position);
				break;
			case 2:
				if(position>0 ){
					String t = view.getPhoneNumber(view.keyboard.inputState2.results[position-1].word);

					// An empty phone-number result inserts nothing.
					if (t.length() > 0) {
						view.keyboard.pickCandidate(position);
						if (view.keyboard.inputState2.gSrflx == 3) {
							// gSrflx 3 gets a Chinese label before the number; any other mode
							// gets a space.
							view.keyboard.onText("聯繫電話爲" + t);
						}
						else {
							view.keyboard.onText(" " + t);
						}
					}
				}
				break;
			case 3:
				Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Starting an activity from outside an activity context requires a new task. The
                // query is percent-encoded before it is joined to the search URL.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://www.baidu.com/s?wd=" + Uri.encode(query)));
                
				view.keyboard.startActivity(intent);
				break;
			case 5:
				view.keyboard.toggleCompletionView();
			default:
				break;
		}

		dialog.dismiss();

	}
}
