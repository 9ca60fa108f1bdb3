/*
 * Moves rows with a non-empty b2 from the cku table into ck, then shows the hebingCKUtips message.
 * Which rows move depends on the engine's input mode. In modes 2 and up, rows with l up to 12 move
 * first, then rows with l from 14 to 16 in a second open/close pass. In lower modes, only rows
 * with l up to 8 move.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class MergeCkuListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final Context context;

	MergeCkuListener(final ImePreferencesSub owner, final Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Toast.makeText(context, "操作中，请稍候……", Toast.LENGTH_LONG).show();
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();

		ImePreferencesSub.softKeyboard.inputState2.dbHelper.open();
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
				.execSQL("PRAGMA synchronous = 2 ");
		// For example, a row with l=10 moves in mode 2 but stays in cku in mode 1.
		if (ImePreferencesSub.softKeyboard.inputState2.inputMode() >= 2) {
			// Each copy is followed by a delete with the same condition, so moved rows leave cku.
			// insert ... select * needs both tables to have the same column layout.
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
					.execSQL("insert into ck select * from cku where l<=12 and b2<>'' ");
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
					.execSQL("delete from cku where  l<=12 and b2<>'' ");

		} else {
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
					.execSQL("insert into ck select * from cku where l<=8 and b2<>'' ");
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
					.execSQL("delete from cku where  l<=8 and b2<>'' ");

		}
		ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();

		if (ImePreferencesSub.softKeyboard.inputState2.inputMode() >= 2) {

			// Because l=13 falls in neither range, a row of length 13 stays in cku in these modes.
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.open();
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
					.execSQL("PRAGMA synchronous = 2 ");
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
					.execSQL("insert into ck select * from cku where l>=14 and l<=16 and b2<>'' ");
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.database
					.execSQL("delete from cku where  l>=14 and l<=16 and b2<>'' ");

			// The helper is left closed at the end of either path.
			ImePreferencesSub.softKeyboard.inputState2.dbHelper.close();
		}
		Toast.makeText(context,
				owner.getResources().getString(R.string.hebingCKUtips),
				Toast.LENGTH_LONG).show();

	}
}
