/*
 * On click, passes the path of tsfzm.txt in the owner's appFolder to importFzmRulesNegativeLevel.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportTsFzmListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	ImportTsFzmListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The path is plain concatenation, so appFolder must already end with a separator.
		String path = owner.appFolder + "tsfzm.txt";

		owner.importFzmRulesNegativeLevel(path);
	}
}
