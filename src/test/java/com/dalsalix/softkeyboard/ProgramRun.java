package com.dalsalix.softkeyboard;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start on this machine (see README "Run"), not a test: surefire runs it only when
 * named with -Dtest.
 *   keyboard: -Dkeys="nihao " types the keys into an editor (each character a key, {N} a key code, as hardware keys reach the service)
 *   settings: -Dscreen=ImePreferences, or -Dscreen=ImePreferencesSub -Dpage=ime_preferences_pinyin
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRun {
    @Test
    public void keyboard() {
        ImeHarness device = new ImeHarness();
        device.attach();
        String keys = System.getProperty("keys", "nihao ");
        for (int i = 0; i < keys.length(); i++) {
            int end = keys.charAt(i) == '{' ? keys.indexOf('}', i) : i;
            device.keys(keys.substring(i, end + 1));
            System.out.println("key " + keys.substring(i, end + 1) + "  candidates " + device.ime.candidates
                    + "  editor [" + device.text() + "]");
            i = end;
        }
        System.out.println("editor text: " + device.text());
    }

    @Test
    public void settings() {
        PreferenceActivity screen;
        if ("ImePreferencesSub".equals(System.getProperty("screen"))) {
            new ImePreferencesSub(RuntimeEnvironment.getApplication().getResources().getIdentifier(
                    System.getProperty("page", "ime_preferences_pinyin"), "xml",
                    RuntimeEnvironment.getApplication().getPackageName()));
            screen = Robolectric.buildActivity(ImePreferencesSub.class).setup().get();
        } else {
            screen = Robolectric.buildActivity(ImePreferences.class).setup().get();
        }
        print(screen.getPreferenceScreen(), "");
    }

    private static void print(Preference preference, String indent) {
        System.out.println(indent + preference.getTitle());
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                print(group.getPreference(i), indent + "  ");
            }
        }
    }
}
