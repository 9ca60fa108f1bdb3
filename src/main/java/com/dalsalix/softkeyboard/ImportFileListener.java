/*
 * Passes the path given at construction to the owner's importWordsFromFile on click, so one class
 * serves whichever file the caller picks.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;

final class ImportFileListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final String path;

	ImportFileListener(final ImePreferencesSub owner, final String path) {
		super();
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.importWordsFromFile(path);

	}
}
