/*
 * On click, passes the path of zdyspfa.txt in the owner's appFolder to importCustomSpellingScheme.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportCustomPhraseListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;

	ImportCustomPhraseListener(final ImePreferencesSub owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The path is plain concatenation, so appFolder must already end with a separator.
		String path = owner.appFolder + "zdyspfa.txt";
		owner.importCustomSpellingScheme(path);

	}
}
