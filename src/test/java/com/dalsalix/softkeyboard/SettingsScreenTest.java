package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Test
    public void mainScreenOpensWithItsEntries() {
        PreferenceActivity screen = Robolectric.buildActivity(ImePreferences.class).setup().get();
        assertEquals("输入法设置", screen.getPreferenceScreen().getTitle().toString());
        for (String key : new String[] {"jhsrf", "pinyin", "wubi", "cikugl", "kbzoom", "outconfig", "inconfig"}) {
            assertNotNull(key, screen.findPreference(key));
        }
    }
}
