/*
 * Opens each settings page on the menu's 设置 tab, flips one checkbox on it, closes the page and
 * reads the matching int field on inputState2 by reflection. The field must match the box's new
 * state as 1 or 0 and differ from its value before, so a stale read fails even when the values
 * happen to line up. Each page is built from the intent that handleMenuAction started.
 * keyboardGone clears the static ImePreferencesSub.softKeyboard, which would otherwise outlive the
 * test.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A switch changed on a settings page opened from the keyboard's menu is what the running engine reads. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceEffectTest {
    @After
    public void keyboardGone() {
        // The static field holds the keyboard from this test, so it is cleared before the next
        // test builds its own.
        ImePreferencesSub.softKeyboard = null;
    }

    @Test
    public void eachPageSwitchReachesTheEngineWhenThePageCloses() {
        ImeHarness device = new ImeHarness();
        // menu "设置" tab: index of the page, a switch on it, the engine field it sets
        String[][] areas = {{"0", "KEYDOWN_TIPS", "keydownTips"}, {"1", "isSPASQP_MOD", "isSpasqpMod"},
                {"2", "WB_ISSMSRDZC", "wbIssmsrdzc"}, {"3", "isHWshowPY", "isHwShowPy"},
                {"4", "isVoidInputCopy", "voidInputCopy"}, {"5", "isCloud_BD_SEARCH", "cloudBdSearch"},
                {"6", "ISHARDKB_NUMKEYASBH", "numKeyAsBh"}, {"7", "CONVERSION_SET_DZBTP", "singleCharFlag"},
                {"8", "CONVERSION_SET_CLIPBOARD_AUTOSAVE", "conversionSetClipboardAutosave"}};
        for (String[] area : areas) {
            // The engine stores each switch as an int, 1 for on and 0 for off.
            int before = ReflectionHelpers.getField(device.ime.inputState2, area[2]);
            device.ime.handleMenuAction(1, Integer.parseInt(area[0]));
            ActivityController<ImePreferencesSub> page = Robolectric.buildActivity(ImePreferencesSub.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            CheckBoxPreference box = (CheckBoxPreference) page.get().findPreference(area[1]);
            box.performClick(page.get().getPreferenceScreen());
            // The engine field is read only after the full close of the page.
            page.pause().stop().destroy();
            int after = ReflectionHelpers.getField(device.ime.inputState2, area[2]);
            // The switch's key serves as the failure message, so a failure names the page's
            // switch.
            assertEquals(area[1], box.isChecked() ? 1 : 0, after);
            assertNotEquals(area[1], before, after);
        }
        // the skin page's key-tip switch shows on the keyboard view itself
        assertEquals(device.ime.inputState2.keydownTips == 1,
                ReflectionHelpers.getField(device.ime.keyboardView, "previewEnabled"));
    }
}
