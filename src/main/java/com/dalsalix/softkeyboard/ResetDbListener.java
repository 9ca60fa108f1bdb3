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
		// All three helpers are closed before the dictionary file rootPath is reinstalled with its
		// storageMode; none is reopened here.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();
		ImePreferencesSub.softKeyboard.inputState2.englishDb.close();
		ImePreferencesSub.softKeyboard.inputState2.activeDb.close();

		DictInstaller installer = new DictInstaller(context,
				ImePreferencesSub.softKeyboard.inputState2.storageMode,
				ImePreferencesSub.softKeyboard.inputState2.rootPath);
		installer.installFiles(0);

	}
}
