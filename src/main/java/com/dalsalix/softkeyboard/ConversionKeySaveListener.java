/*
 * Stores a 12-character code from a dialog field as the CONVERSION_SET_K preference and sets
 * CONVERSION_SET_BZ to "1". Any other length shows the zcmLentips message and saves nothing.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

final class ConversionKeySaveListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final EditText codeEdit;
	private final Context context;
	private final SharedPreferences.Editor editor;

	ConversionKeySaveListener(final ImePreferencesSub owner,
			final EditText codeEdit, final Context context,
			final SharedPreferences.Editor editor) {
		super();
		this.owner = owner;
		this.codeEdit = codeEdit;
		this.context = context;
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the length is checked. An entry of 11 or 13 characters is rejected, while any 12
		// characters pass, whatever they are.
		if (codeEdit.getText().toString().length() != 12) {
			Toast.makeText(context,
					owner.getResources().getString(R.string.zcmLentips),
					Toast.LENGTH_LONG).show();
		} else {
			editor.putString("CONVERSION_SET_K", codeEdit.getText().toString());
			editor.putString("CONVERSION_SET_BZ", "1");
			// commit() writes both keys together before the zccgtips message is shown.
			editor.commit();
			Toast.makeText(context,
					owner.getResources().getString(R.string.zccgtips),
					Toast.LENGTH_LONG).show();

		}
	}
}
