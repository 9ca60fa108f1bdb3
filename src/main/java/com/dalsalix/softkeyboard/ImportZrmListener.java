/*
 * On click, passes the path of fzm_zrm.txt in the owner's appFolder to importFzmRulesLevel1To3.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportZrmListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	ImportZrmListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The path is plain concatenation, so appFolder must already end with a separator.
		String path = owner.appFolder + "fzm_zrm.txt";
		owner.importFzmRulesLevel1To3(path);

	}
}
