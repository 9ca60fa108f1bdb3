/*
 * Updates the code of a single character in the ck or cku table from a dialog's fields. The click
 * first refuses multi-character entries. It then converts the typed character and code according
 * to the engine's input mode and checks their lengths and the auxiliary code. Finally it runs one
 * parameterised UPDATE and reports the result with a toast. owner.currentCode picks the table, and
 * charKey fills the b2 condition.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class EditCodeListener implements android.content.DialogInterface.OnClickListener {
	private final EditText codeEdit;
	final ImePreferencesSub owner;
	private final Context context;
	private final EditText charEdit;
	private final EditText codeEdit2;
	private final EditText auxCodeEdit;
	private final String charKey;

	EditCodeListener(final ImePreferencesSub owner, final EditText codeEdit,
			final Context context, final EditText charEdit,
			final EditText codeEdit2, final EditText auxCodeEdit,
			final String charKey) {
		super();
		this.owner = owner;
		this.codeEdit = codeEdit;
		this.context = context;
		this.charEdit = charEdit;
		this.codeEdit2 = codeEdit2;
		this.auxCodeEdit = auxCodeEdit;
		this.charKey = charKey;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// codeEdit holds the entry being edited, and its length must be 0 or 1, so a two-character
		// word is refused here.
		if (codeEdit.getText().toString().length() > 1) {
			Toast.makeText(context, "只有字才可以修改编码", Toast.LENGTH_LONG)
					.show();
		} else {

			String charStr = charEdit.getText().toString();
			String code = codeEdit2.getText().toString();
			String auxCode = auxCodeEdit.getText().toString();
			// Versions 4 and 3 convert both values through schemeKey first, so the length checks
			// below apply to the converted strings.
			if (ImePreferencesSub.softKeyboard.inputState2.inputMode() == 4) {
				code = ImePreferencesSub.softKeyboard.inputState2.getFirstCodes(
						ImePreferencesSub.softKeyboard.inputState2.schemeKey, code, 1);
				charStr = ImePreferencesSub.softKeyboard.inputState2.getFirstCodes(
						ImePreferencesSub.softKeyboard.inputState2.schemeKey, charStr, 1);
			} else if (ImePreferencesSub.softKeyboard.inputState2.inputMode() == 3) {
				// Mode 3 sets keyMask to zeroMask before both decodeInput calls, so the code and
				// the character are decoded with the same mask.
				ImePreferencesSub.softKeyboard.inputState2.contextState.keyMask = ImePreferencesSub.softKeyboard.inputState2.contextState.zeroMask;
				code = ImePreferencesSub.softKeyboard.inputState2.contextState.decodeInput(code, 0);
				charStr = ImePreferencesSub.softKeyboard.inputState2.contextState.decodeInput(charStr, 0);
			}
			// In modes 2 and up, the character field must end up exactly 2 characters long and the
			// code at least 2. For example, a converted character "ab" with code "a" is rejected.
			if (ImePreferencesSub.softKeyboard.inputState2.inputMode() >= 2
					&& (charStr.length() != 2 || code.length() < 2)) {
				Toast.makeText(context, "请确认字的编码输入是否正确！",
						Toast.LENGTH_LONG).show();

			} else if (auxCode.length() > 2) {
				Toast.makeText(context, "辅助码不能超过两位", Toast.LENGTH_LONG)
						.show();

			} else {
				// The auxiliary code, at most 2 characters, is appended only in modes 2 and up, so
				// b1 can grow from 2 to 4 characters.
				if (ImePreferencesSub.softKeyboard.inputState2.inputMode() >= 2)
					charStr += auxCode;

				InputEngine engine = ImePreferencesSub.softKeyboard.inputState2;
				String tableFlag = owner.currentCode;
				// Only rows with l=2 whose c matches the edited entry and whose b2 equals charKey
				// are updated.
				String where = "l=2 and c=? and b2= ?";
				// "1" selects the ck table, anything else the cku table
				String sql = tableFlag.equals("1") ? "update  ck set b1=?, b2=? where " + where
						: "update  cku set b1=?, b2=? where " + where;
				// The database is opened only if it was closed. SQL errors are printed and reported;
				// the completion toast shows only on success.
				try {
					boolean wasOpen;
					if (engine.dbHelper.database.isOpen()) {
						wasOpen = true;
					} else {
						engine.dbHelper.open();
						wasOpen = false;
					}
					// Parameters bind in order: b1 = charStr, b2 = code, c = codeEdit text, and
					// the b2 in the WHERE clause = charKey.
					engine.dbHelper.database.execSQL(sql, new Object[] { charStr, code,
							codeEdit.getText().toString(), charKey });
					if (!wasOpen) {
						SqliteDbHelper helper = engine.dbHelper;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "修改失败", Toast.LENGTH_LONG).show();
					return;
				}
				// This toast also shows when no row matched, because execSQL reports no row count.
				Toast.makeText(context, "已完成修改", Toast.LENGTH_LONG).show();
			}
		}
	}
}
