/*
 * On click, passes the path of zdyspfa_jg.txt in the owner's appFolder to
 * importCustomSpellingScheme.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportCustomPhraseResultListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	ImportCustomPhraseResultListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The path is plain concatenation, so appFolder must already end with a separator.
		String path = owner.appFolder + "zdyspfa_jg.txt";
		owner.importCustomSpellingScheme(path);

	}
}
