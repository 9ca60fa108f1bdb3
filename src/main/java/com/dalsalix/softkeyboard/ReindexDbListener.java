/*
 * Compacts the keyboard database with VACUUM, then rebuilds its indexes with REINDEX. Each
 * statement runs in its own open/close cycle, and the reindexCKtips message shows when both are
 * done.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class ReindexDbListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final Context context;

	ReindexDbListener(final ImePreferencesSub owner, final Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Toast.makeText(context, "操作中，请稍候……", Toast.LENGTH_LONG).show();
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.open();
		// synchronous = 2 is SQLite's FULL mode and is set again after each open.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
				.execSQL("PRAGMA synchronous = 2 ");

		// VACUUM rewrites the whole database file, so on a large dictionary it can take a long
		// time.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.database.execSQL("VACUUM");

		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();

		// The helper is reopened between the two statements, so REINDEX runs on a newly opened
		// connection.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.open();
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
				.execSQL("PRAGMA synchronous = 2 ");

		ImePreferencesSub.softKeyboard.inputState2.dbHelper.database.execSQL("reindex");

		// The helper is left closed afterwards.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();
		Toast.makeText(context,
				owner.getResources().getString(R.string.reindexCKtips),
				Toast.LENGTH_LONG).show();

	}
}
