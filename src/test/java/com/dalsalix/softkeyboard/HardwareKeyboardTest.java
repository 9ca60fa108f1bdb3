/*
 * Simulates a physical keyboard by marking the configuration's hard keyboard as not hidden and
 * restarting input. Keys are sent as paired down and up events straight to the service's onKeyDown
 * and onKeyUp. The key-mapping dialog is reached through the service's menu action, which starts
 * ImePreferencesSub; the test builds that activity from the recorded intent and clicks its
 * hardkbsetup preference. One test maps the semicolon to the first select key; the other cancels
 * the dialog and checks the default select, escape and Ctrl clipboard keys.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A hardware keyboard types through onKeyDown; its function keys are remapped in the key dialog. */
@RunWith(RobolectricTestRunner.class)
public class HardwareKeyboardTest {
    static ImeHarness withHardKeyboard() {
        ImeHarness device = new ImeHarness();
        device.ime.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // Input is restarted after the change so onStartInput runs with the hard keyboard present.
        device.ime.onStartInput(device.ime.getCurrentInputEditorInfo(), true);
        return device;
    }

    static void press(ImeHarness device, int keyCode, int meta) {
        device.ime.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        device.ime.onKeyUp(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
        ImeHarness.idle();
    }

    static void type(ImeHarness device, String letters) {
        for (char c : letters.toCharArray()) {
            // Letter key codes run consecutively from KEYCODE_A, so 'o' maps to KEYCODE_A + 14.
            press(device, KeyEvent.KEYCODE_A + c - 'a', 0);
        }
    }

    /** Opens the hard-key dialog from the keyboard's menu (settings tab, 物理键盘). */
    static AlertDialog openKeyDialog(ImeHarness device, ActivityController<?>[] screen) {
        // The activity is built from the intent the menu action started, and it is handed back
        // through screen so the caller can tear it down.
        device.ime.handleMenuAction(1, 6);
        screen[0] = Robolectric.buildActivity(ImePreferencesSub.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        PreferenceActivity activity = (PreferenceActivity) screen[0].get();
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference("hardkbsetup"));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void keyRemappedInTheDialogPicksTheCandidate() {
        ImeHarness device = withHardKeyboard();
        type(device, "wo");
        press(device, KeyEvent.KEYCODE_TAB, 0);
        assertEquals("我", device.text());

        ActivityController<?>[] screen = new ActivityController<?>[1];
        AlertDialog dialog = openKeyDialog(device, screen);
        // while the dialog is open, a pressed key types its key code
        press(device, KeyEvent.KEYCODE_SEMICOLON, 0);
        // 74 is KEYCODE_SEMICOLON, and it lands in the editor as text because the dialog is open.
        assertEquals("我74", device.text());
        ((EditText) dialog.findViewById(R.id.VK_SEL1)).setText("74");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImeHarness.idle();
        screen[0].pause().stop().destroy();

        type(device, "wo");
        press(device, KeyEvent.KEYCODE_SEMICOLON, 0);
        assertEquals("我74我", device.text());
    }

    @Test
    public void cancelKeepsTheKeysAndFunctionKeysAct() {
        ImeHarness device = withHardKeyboard();
        ActivityController<?>[] screen = new ActivityController<?>[1];
        AlertDialog dialog = openKeyDialog(device, screen);
        ((EditText) dialog.findViewById(R.id.VK_SEL1)).setText("74");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ImeHarness.idle();
        screen[0].pause().stop().destroy();
        // After cancel the flag is clear, and the keys below act with their default mappings.
        assertFalse(device.ime.pendingFlag);

        // the second select key (VK_SEL2, by default '[') picks the second candidate
        type(device, "nihao");
        press(device, KeyEvent.KEYCODE_LEFT_BRACKET, 0);
        assertEquals("拟好", device.text());
        // the escape key (VK_ESC, by default BACK) ends the composition
        type(device, "ni");
        press(device, KeyEvent.KEYCODE_BACK, 0);
        assertEquals("", device.ime.inputState2.prevText);
        // Ctrl+A selects all, Ctrl+X cuts, Ctrl+V pastes
        type(device, "wo");
        press(device, KeyEvent.KEYCODE_TAB, 0);
        press(device, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
        press(device, KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON);
        assertEquals("", device.text());
        press(device, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        // The field held 拟好 from the bracket key and 我 from Tab, since escape committed nothing,
        // so the paste brings back 拟好我.
        assertEquals("拟好我", device.text());
    }
}
