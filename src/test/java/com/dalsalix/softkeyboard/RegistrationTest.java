/*
 * Tests the register dialog on the info page and the trial notice that SoftKeyboard toasts when it
 * is created. Both paths go through the default shared preferences. register clicks "zc", fills
 * the dialog's code field and presses OK. noticeAfter writes a back-dated first-run date and the
 * registered flag, creates the service, and reports whether the notice toast appeared.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;

/** The register dialog on the info page, and the trial notice the keyboard shows when it starts. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Matched exactly against the toasts shown, so any change to the wording must also be made
     * here.
     */
    private static final String TRIAL_OVER = "试用期已过，可以选择注册以支持作者;不注册,功能没有受限";

    /**
     * The same default preferences file that the keyboard and the settings screens use.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void register(PreferenceActivity info, String code) {
        SettingsPagesTest.click(info, "zc");
        // The newest alert dialog is the one the click on "zc" just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextzcm)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImeHarness.idle();
    }

    @Test
    public void registerDialogStoresAnyTwelveCharactersAsWritten() {
        new ImePreferencesSub(R.xml.ime_preferences_xtxinxi);
        PreferenceActivity info = Robolectric.buildActivity(ImePreferencesSub.class).setup().get();
        // "注册码 12345ab" is 11 characters, one short of twelve, so only the length tip is shown and
        // neither key is written.
        register(info, "注册码 12345ab");
        assertEquals(info.getString(R.string.zcmLentips), ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("CONVERSION_SET_K", null));
        assertNull(prefs().getString("CONVERSION_SET_BZ", null));
        // At exactly 12 characters the code is stored unchanged, and the registered flag becomes
        // "1".
        register(info, "注册码 12345abc");
        assertEquals(info.getString(R.string.zccgtips), ShadowToast.getTextOfLatestToast());
        assertEquals("注册码 12345abc", prefs().getString("CONVERSION_SET_K", null));
        assertEquals("1", prefs().getString("CONVERSION_SET_BZ", null));
    }

    /** Starts the keyboard with the first-run date the given number of days back, as onCreate stores it. */
    private static boolean noticeAfter(int days, String registered) {
        // The long literal keeps the product from overflowing: 45 days is 3,888,000,000 ms, which
        // is beyond the int range.
        Timestamp first = new Timestamp(System.currentTimeMillis() - days * 86_400_000L);
        // The Timestamp getters return years since 1900, a zero-based month and the day of the
        // month.
        prefs().edit().putInt("1y", first.getYear()).putInt("1m", first.getMonth()).putInt("1d", first.getDate())
                .putString("CONVERSION_SET_BZ", registered).commit();
        // Earlier toasts are cleared, so showedToast only sees what this create shows.
        ShadowToast.reset();
        ImeHarness.freshDevice();
        Robolectric.buildService(SoftKeyboard.class).create();
        return ShadowToast.showedToast(TRIAL_OVER);
    }

    @Test
    public void trialNoticeShowsFromFortyDaysUntilRegistered() {
        // 20 days is under forty, so there is no notice; at 45 days the notice shows unless the
        // flag is "1".
        assertFalse(noticeAfter(20, "0"));
        assertTrue(noticeAfter(45, "0"));
        assertFalse(noticeAfter(45, "1"));
    }
}
