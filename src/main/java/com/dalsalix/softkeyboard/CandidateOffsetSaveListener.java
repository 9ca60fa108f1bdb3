package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

final class CandidateOffsetSaveListener implements android.content.DialogInterface.OnClickListener {
	final ImePreferencesSub owner;
	private final EditText widthEdit;
	private final EditText offsetHEdit;
	private final Context context;
	private final SharedPreferences.Editor editor;
	private final EditText offsetVEdit;

	CandidateOffsetSaveListener(final ImePreferencesSub owner,
			final EditText widthEdit, final EditText offsetHEdit,
			final Context context, final SharedPreferences.Editor editor,
			final EditText offsetVEdit) {
		super();
		this.owner = owner;
		this.widthEdit = widthEdit;
		this.offsetHEdit = offsetHEdit;
		this.context = context;
		this.editor = editor;
		this.offsetVEdit = offsetVEdit;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Empty or non-numeric width or horizontal offset is read as -1 and fails the checks below.
		// The vertical offset is saved without parsing or checks.
		int WinWidth = parseOrInvalid(widthEdit.getText().toString());
		int offsetH = parseOrInvalid(offsetHEdit.getText().toString());
		// Width is a screen percentage in 10..100 inclusive, and the horizontal offset must be
		// zero or more.
		if (WinWidth < 10 || WinWidth > 100) {
			Toast.makeText(context, "窗口宽度占屏幕%设定在10与100之间",
					Toast.LENGTH_LONG).show();
		} else if (offsetH < 0) {
			Toast.makeText(context, "水平偏移值不能为负数",
					Toast.LENGTH_LONG).show();

		} else {
			editor.putString("candidatewinoffsetv", offsetVEdit.getText()
					.toString());
			editor.putString("candidatewinoffseth", offsetHEdit.getText()
					.toString());
			editor.putString("candidatewinwidth", widthEdit.getText()
					.toString());

			// All three values are stored as strings, and applyPreferences runs only after the
			// commit.
			editor.commit();
			ImePreferencesSub.softKeyboard.applyPreferences();
		}
	}

	static int parseOrInvalid(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
