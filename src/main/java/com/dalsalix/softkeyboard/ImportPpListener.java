/*
 * On click, passes the path of fzm_pp.txt in the owner's appFolder to importFzmRulesLevel1To3.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportPpListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	ImportPpListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The path is plain concatenation, so appFolder must already end with a separator.
		String path = owner.appFolder + "fzm_pp.txt";
		owner.importFzmRulesLevel1To3(path);

	}
}
