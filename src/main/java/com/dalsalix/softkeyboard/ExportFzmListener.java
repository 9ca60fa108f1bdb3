/*
 * On click, passes the path of sxfzm.txt in the owner's appFolder to importFzmRulesZeroLevel.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ExportFzmListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	ExportFzmListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The path is plain concatenation, so appFolder must already end with a separator.
		String path = owner.appFolder + "sxfzm.txt";

		owner.importFzmRulesZeroLevel(path);

	}
}
