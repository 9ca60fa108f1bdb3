/*
 * Settings screen that loads R.xml.iat_setting into the "com.iflytek.setting" preferences file. It
 * attaches a PreferenceTextWatcher to the edit fields of the two VAD preferences.
 */
package com.almefen.iflytek;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.lantania.R;

public class IatSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener
{
	private EditTextPreference vadBosPreference;
	private EditTextPreference vadEosPreference;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate, because a window feature must be requested before any
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the loaded preferences read and write
		// this named file, not the default one.
		getPreferenceManager().setSharedPreferencesName(
				"com.iflytek.setting");
		// 从xml中加载参数设置
		addPreferencesFromResource(R.xml.iat_setting);
		// Assumes the key exists in the XML; otherwise findPreference gives null and the next line
		// throws.
		vadBosPreference = (EditTextPreference) findPreference("iat_vadbos_preference");
		vadBosPreference.getEditText().addTextChangedListener(
				new com.almefen.iflytek.util.PreferenceTextWatcher(this,
						vadBosPreference));
		vadEosPreference = (EditTextPreference) findPreference("iat_vadeos_preference");
		vadEosPreference.getEditText().addTextChangedListener(
				new com.almefen.iflytek.util.PreferenceTextWatcher(this,
						vadEosPreference));
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value)
	{
		// Returning true accepts every new value unchanged.
		return true;
	}
}
