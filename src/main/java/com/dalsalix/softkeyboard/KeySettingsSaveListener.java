/*
 * Collects fourteen key-mapping text fields from a settings dialog and writes each under its own
 * VK_ preference key in one commit. The constructor only stores the owner, the editor and the
 * fields. onClick reads each field's text at click time, so edits made after the dialog was built
 * are the ones saved.
 */
package com.dalsalix.softkeyboard;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * Saves the key-mapping fields to preferences as typed text and then clears pendingFlag.
 */
final class KeySettingsSaveListener implements android.content.DialogInterface.OnClickListener {
	private final EditText voiceInputKeyEdit;
	private final EditText menuKeyEdit;
	private final EditText leftKeyEdit;
	final ImePreferencesSub owner;
	/**
	 * The editor is supplied by the caller, so any changes already pending on it are committed
	 * together with these keys.
	 */
	private final SharedPreferences.Editor editor;
	private final EditText selectOneEdit;
	private final EditText selectTwoEdit;
	private final EditText selectThreeEdit;
	private final EditText escEdit;
	private final EditText charInputKeyEdit;
	private final EditText cloudInputKeyEdit;
	private final EditText rightKeyEdit;
	private final EditText upKeyEdit;
	private final EditText downKeyEdit;
	private final EditText switchKeyEdit;
	private final EditText shiftEnAbcEdit;

	/**
	 * The parameter order differs from the field declaration order. Callers pass select 1 to 3,
	 * escape, char, cloud, voice, menu, switch, left, right, up, down and shift, in that order.
	 */
	KeySettingsSaveListener(final ImePreferencesSub owner,
			final SharedPreferences.Editor editor, final EditText selectOneEdit,
			final EditText selectTwoEdit, final EditText selectThreeEdit,
			final EditText escEdit, final EditText charInputKeyEdit, final EditText cloudInputKeyEdit,
			final EditText voiceInputKeyEdit, final EditText menuKeyEdit,
			final EditText switchKeyEdit, final EditText leftKeyEdit,
			final EditText rightKeyEdit, final EditText upKeyEdit,
			final EditText downKeyEdit, final EditText shiftEnAbcEdit) {
		super();
		this.owner = owner;
		this.editor = editor;
		this.selectOneEdit = selectOneEdit;
		this.selectTwoEdit = selectTwoEdit;
		this.selectThreeEdit = selectThreeEdit;
		this.escEdit = escEdit;
		this.charInputKeyEdit = charInputKeyEdit;
		this.cloudInputKeyEdit = cloudInputKeyEdit;
		this.voiceInputKeyEdit = voiceInputKeyEdit;
		this.menuKeyEdit = menuKeyEdit;
		this.switchKeyEdit = switchKeyEdit;
		this.leftKeyEdit = leftKeyEdit;
		this.rightKeyEdit = rightKeyEdit;
		this.upKeyEdit = upKeyEdit;
		this.downKeyEdit = downKeyEdit;
		this.shiftEnAbcEdit = shiftEnAbcEdit;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// No value is validated or parsed. Empty text is stored as an empty string and replaces
		// the previous mapping.
		editor.putString("VK_SEL1", selectOneEdit.getText().toString());
		editor.putString("VK_SEL2", selectTwoEdit.getText().toString());
		editor.putString("VK_SEL3", selectThreeEdit.getText().toString());
		editor.putString("VK_ESC", escEdit.getText().toString());
		editor.putString("VK_CHAR_INPUT_KEY", charInputKeyEdit.getText().toString());
		editor.putString("VK_CLOUD_INPUT_KEY", cloudInputKeyEdit.getText().toString());
		editor.putString("VK_VOICE_INPUT_KEY", voiceInputKeyEdit.getText().toString());
		editor.putString("VK_MENU_KEY", menuKeyEdit.getText().toString());
		editor.putString("VK_SWITCH_KEY", switchKeyEdit.getText().toString());
		editor.putString("VK_LEFT_KEY", leftKeyEdit.getText().toString());
		editor.putString("VK_RIGHT_KEY", rightKeyEdit.getText().toString());
		editor.putString("VK_UP_KEY", upKeyEdit.getText().toString());
		editor.putString("VK_DOWN_KEY", downKeyEdit.getText().toString());
		editor.putString("VK_SHIFT_ENABC", shiftEnAbcEdit.getText().toString());
		// commit() writes synchronously, so the values are stored before pendingFlag is reset.
		editor.commit();
		ImePreferencesSub.softKeyboard.pendingFlag = false;

	}
}
