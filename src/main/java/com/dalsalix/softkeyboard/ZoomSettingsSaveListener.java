/*
 * Checks two keyboard zoom percentages from a dialog and stores them as KB_ZOOM and KB_ZOOM_HP. It
 * then asks the keyboard to reapply its preferences.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

final class ZoomSettingsSaveListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final EditText zoomEdit;
	private final EditText zoomHpEdit;
	private final Context context;
	private final SharedPreferences.Editor editor;

	ZoomSettingsSaveListener(final ImePreferencesSub owner,
			final EditText zoomEdit, final EditText zoomHpEdit,
			final Context context, final SharedPreferences.Editor editor) {
		super();
		this.owner = owner;
		this.zoomEdit = zoomEdit;
		this.zoomHpEdit = zoomHpEdit;
		this.context = context;
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Empty or non-numeric text is read as -1, out of range.
		int portraitZoom = CandidateOffsetSaveListener.parseOrInvalid(zoomEdit.getText().toString());
		int landscapeZoom = CandidateOffsetSaveListener.parseOrInvalid(zoomHpEdit.getText().toString());
		// Both values must lie in 60..180 inclusive: 60 and 180 pass, 59 and 181 fail. The first
		// failing value shows its toast, and nothing is saved.
		if (portraitZoom < 60 || portraitZoom > 180) {
			Toast.makeText(context, "键盘放大比例应设定在60与180之间",
					Toast.LENGTH_LONG).show();
		} else if (landscapeZoom < 60 || landscapeZoom > 180) {
			Toast.makeText(context, "键盘放大比例应设定在60与180之间",
					Toast.LENGTH_LONG).show();
		} else {
			// The raw text is stored, not the parsed number. For example, "080" parses to 80 and
			// passes, but "080" is what is saved.
			editor.putString("KB_ZOOM", zoomEdit.getText().toString());
			editor.putString("KB_ZOOM_HP", zoomHpEdit.getText().toString());
			editor.commit();
			// applyPreferences runs after commit, so the new zoom values are already stored.
			ImePreferencesSub.softKeyboard.applyPreferences();
		}
	}
}
