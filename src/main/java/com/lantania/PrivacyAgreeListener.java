/*
 * On click, stores isFirstUse as false, commits synchronously, then clears ImePreferences.firstUse
 * so the running screen matches the stored value.
 */
package com.lantania;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class PrivacyAgreeListener implements DialogInterface.OnClickListener
{
	final ImePreferences preferences;
	private final SharedPreferences.Editor editor;
	
	PrivacyAgreeListener(ImePreferences preferences, SharedPreferences.Editor editor)
	{
		this.preferences = preferences;
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		editor.putBoolean("isFirstUse", false);
		editor.commit();
		preferences.firstUse = false;
	}
}
