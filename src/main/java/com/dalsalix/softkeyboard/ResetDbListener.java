package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;

final class ResetDbListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final Context context;

	ResetDbListener(final ImePreferencesSub owner, final Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// All three helpers are closed before the dictionary files at dictPath and dictName are
		// reinstalled; none is reopened here.
		ImePreferencesSub.softKeyboard.searchEngine.dbHelper.close();
		ImePreferencesSub.softKeyboard.searchEngine.userDbHelper.close();
		ImePreferencesSub.softKeyboard.searchEngine.ckuDbHelper.close();

		DictInstaller installer = new DictInstaller(context,
				ImePreferencesSub.softKeyboard.searchEngine.dictPath,
				ImePreferencesSub.softKeyboard.searchEngine.dictName);
		installer.installFiles(0);

	}
}
