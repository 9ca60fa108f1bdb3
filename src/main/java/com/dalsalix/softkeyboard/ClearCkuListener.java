/*
 * Empties the cku table of the keyboard's database when a dialog button is clicked, then shows the
 * clearCKUtips message.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class ClearCkuListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final Context context;

	ClearCkuListener(final ImePreferencesSub owner, final Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Closing before opening means the delete runs on a connection that open() has just
		// created, whatever state the helper was in.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.open();
		// synchronous = 2 is SQLite's FULL mode, so the delete is synced to disk before it
		// returns.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
				.execSQL("PRAGMA synchronous = 2 ");
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
				.execSQL("delete from cku ");

		// The helper is left closed afterwards.
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();
		Toast.makeText(context,
				owner.getResources().getString(R.string.clearCKUtips),
				Toast.LENGTH_LONG).show();

	}
}
