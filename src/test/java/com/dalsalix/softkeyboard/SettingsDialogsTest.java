/*
 * Exercises the zoom, candidate-window and settings export/import dialogs from the screens that
 * open them. menuScreen fires a keyboard menu action and builds the activity it started; open
 * clicks a preference and returns the newest dialog; press clicks a button and idles; pref reads a
 * stored string. The keyboard held statically by both preference classes is cleared around each
 * test, so dialogs that need the running keyboard see only the one the test creates. The export
 * test points DATA_DIR at the app's data folder through a symlink, which is removed afterwards.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The zoom, candidate-window and settings export/import dialogs, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
    private static final String ZOOM_RANGE = "键盘放大比例应设定在60与180之间";
    /**
     * Set only by the tests that need a running keyboard behind the dialogs.
     */
    private ImeHarness device;

    @Before
    @After
    public void noKeyboardHeld() {
        ImePreferences.softKeyboard = null;
        ImePreferencesSub.softKeyboard = null;
    }

    @After
    public void unlinkDataDir() throws Exception {
        // Only the export test replaces DATA_DIR with a link, so anything else at that path is
        // left alone.
        if (Files.isSymbolicLink(ImeHarness.DATA_DIR.toPath())) {
            Files.delete(ImeHarness.DATA_DIR.toPath());
        }
    }

    /** A settings screen the keyboard's menu opened (group 0 item 4: all settings; group 1: the pages). */
    private PreferenceActivity menuScreen(int group, int index) {
        device.ime.handleMenuAction(group, index);
        // Group 0 starts the main ImePreferences screen and group 1 starts a sub page, so the
        // intent is built into the matching class.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return group == 0 ? Robolectric.buildActivity(ImePreferences.class, intent).setup().get()
                : Robolectric.buildActivity(ImePreferencesSub.class, intent).setup().get();
    }

    private static AlertDialog open(PreferenceActivity screen, String key) {
        SettingsPagesTest.click(screen, key);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void press(DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling lets the toasts and the keyboard updates run before the assertions read them.
        ImeHarness.idle();
    }

    private static String pref(String key) {
        // The null default tells a value that was never stored from a stored one.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void zoomDialogsResizeTheRunningKeyboard() {
        device = new ImeHarness();
        // The baseline height is read before any zoom, so the later checks show the keyboard
        // growing at 150 and shrinking at 100.
        int height = device.ime.currentKeyboard.getHeight();
        AlertDialog zoom = open(menuScreen(1, 0), "kbzoom");
        // With nothing stored, the dialog opens at 105.
        assertEquals("105", field(zoom, R.id.editTextkbzoom).getText().toString());
        field(zoom, R.id.editTextkbzoom).setText("150");
        press(zoom, DialogInterface.BUTTON_POSITIVE);
        assertEquals("150", pref("KB_ZOOM"));
        assertTrue(device.ime.currentKeyboard.getHeight() > height);
        // the main screen's own zoom dialog
        zoom = open(menuScreen(0, 4), "kbzoom");
        assertEquals("150", field(zoom, R.id.editTextkbzoom).getText().toString());
        field(zoom, R.id.editTextkbzoom).setText("100");
        press(zoom, DialogInterface.BUTTON_POSITIVE);
        assertEquals("100", pref("KB_ZOOM"));
        assertTrue(device.ime.currentKeyboard.getHeight() < height);
        // an empty field there is refused as out of range too
        zoom = open(menuScreen(0, 4), "kbzoom");
        field(zoom, R.id.editTextkbzoom).setText("");
        press(zoom, DialogInterface.BUTTON_POSITIVE);
        // The empty field gets the range toast, and the stored 100 is kept.
        assertEquals(ZOOM_RANGE, ShadowToast.getTextOfLatestToast());
        assertEquals("100", pref("KB_ZOOM"));
    }

    @Test
    public void zoomKeepsToItsRangeAndNeedsTheKeyboard() {
        // Built without a harness, so no keyboard is held: no dialog opens and the setup tip is
        // toasted instead.
        PreferenceActivity alone = Robolectric.buildActivity(ImePreferences.class).setup().get();
        SettingsPagesTest.click(alone, "kbzoom");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(alone.getString(R.string.setupEntertips), ShadowToast.getTextOfLatestToast());

        device = new ImeHarness();
        PreferenceActivity skin = menuScreen(1, 0);
        // Each pair puts one of the two fields just outside the range 60 to 180 while the other
        // stays valid, so both fields are checked.
        for (String[] values : new String[][] {{"59", "100"}, {"181", "100"}, {"100", "59"}, {"100", "181"}}) {
            AlertDialog zoom = open(skin, "kbzoom");
            field(zoom, R.id.editTextkbzoom).setText(values[0]);
            field(zoom, R.id.editTextkbzoom_hp).setText(values[1]);
            press(zoom, DialogInterface.BUTTON_POSITIVE);
            assertEquals(ZOOM_RANGE, ShadowToast.getTextOfLatestToast());
        }
        AlertDialog zoom = open(skin, "kbzoom");
        field(zoom, R.id.editTextkbzoom).setText("180");
        // Cancel discards even the valid 180, so nothing is stored.
        press(zoom, DialogInterface.BUTTON_NEGATIVE);
        assertNull(pref("KB_ZOOM"));
        // an empty field is not a number: it is refused as out of range, nothing is stored
        AlertDialog empty = open(skin, "kbzoom");
        field(empty, R.id.editTextkbzoom).setText("");
        press(empty, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZOOM_RANGE, ShadowToast.getTextOfLatestToast());
        assertNull(pref("KB_ZOOM"));
    }

    @Test
    public void candidateWindowDialogPlacesTheWindow() {
        device = new ImeHarness();
        PreferenceActivity skin = menuScreen(1, 0);
        AlertDialog window = open(skin, "candidateWinPosSet");
        assertEquals("100", field(window, R.id.candidatewinwidth).getText().toString());
        field(window, R.id.candidatewinoffsetv).setText("-20");
        field(window, R.id.candidatewinoffseth).setText("15");
        field(window, R.id.candidatewinwidth).setText("80");
        press(window, DialogInterface.BUTTON_POSITIVE);
        // The accepted values reach the running keyboard's fields at once; a negative vertical
        // offset such as -20 is allowed.
        assertEquals(-20, device.ime.candidateOffsetV);
        assertEquals(15, device.ime.candidateOffsetH);
        assertEquals(80, device.ime.candidateWidth);

        // Widths 9 and 101 lie just outside the range 10 to 100; a horizontal offset of -1 is
        // refused for being negative.
        String[][] refused = {{"9", "0", "窗口宽度占屏幕%设定在10与100之间"}, {"101", "0", "窗口宽度占屏幕%设定在10与100之间"},
                {"50", "-1", "水平偏移值不能为负数"}};
        for (String[] values : refused) {
            window = open(skin, "candidateWinPosSet");
            field(window, R.id.candidatewinwidth).setText(values[0]);
            field(window, R.id.candidatewinoffseth).setText(values[1]);
            press(window, DialogInterface.BUTTON_POSITIVE);
            assertEquals(values[2], ShadowToast.getTextOfLatestToast());
        }
        AlertDialog empty = open(skin, "candidateWinPosSet");
        field(empty, R.id.candidatewinwidth).setText("");
        press(empty, DialogInterface.BUTTON_POSITIVE);
        // An empty width gets the width-range toast, and the stored width stays at the 80 saved
        // earlier.
        assertEquals(refused[0][2], ShadowToast.getTextOfLatestToast());
        assertEquals("80", pref("candidatewinwidth"));
    }

    @Test
    public void settingsExportThenImportRestoresThem() throws Exception {
        // on the device /data/data/<package> is the app's own data folder, where its settings file lives
        Context app = RuntimeEnvironment.getApplication();
        ImeHarness.freshDevice();
        Files.delete(ImeHarness.DATA_DIR.toPath());
        // With the link in place, paths the code builds under DATA_DIR land in the app's data
        // folder, where the settings file lives.
        Files.createSymbolicLink(ImeHarness.DATA_DIR.toPath(), app.getDataDir().toPath());
        File settings = new File(app.getDataDir(), "shared_prefs/com.dalterix.lhl.softkeyboard_preferences.xml");
        File exported = new File(Environment.getExternalStorageDirectory(), "imeconfig/preferences.xml");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KB_ZOOM", "150").commit();

        PreferenceActivity main = Robolectric.buildActivity(ImePreferences.class).setup().get();
        // The export copies the settings file to imeconfig/preferences.xml on external storage.
        SettingsPagesTest.click(main, "outconfig");
        assertTrue(read(exported).contains("<string name=\"KB_ZOOM\">150</string>"));
        assertEquals(main.getString(R.string.outconfigtips), ShadowToast.getTextOfLatestToast());

        // The value is changed after the export, so a restored 150 proves the import copied the
        // file back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KB_ZOOM", "90").commit();
        AlertDialog confirm = open(main, "inconfig");
        // the import overwrites the settings file, then ends the process so it is read afresh
        assertEquals(0, SettingsPagesTest.exitStatus(() -> press(confirm, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(read(settings).contains("<string name=\"KB_ZOOM\">150</string>"));

        // with no exported file the settings stay as they are, and the process still ends
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KB_ZOOM", "95").commit();
        // With the exported file gone, the next import has nothing to copy.
        assertTrue(exported.delete());
        AlertDialog again = open(main, "inconfig");
        assertEquals(0, SettingsPagesTest.exitStatus(() -> press(again, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(read(settings).contains("<string name=\"KB_ZOOM\">95</string>"));
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8 so its XML can be searched for a setting.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void dialogActivityShowsItsDialogAndCloses() {
        // Setup alone shows the dialog and puts the activity into finishing.
        myDialogActivity activity = Robolectric.buildActivity(myDialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我是一个普通Dialog", shadowOf(dialog).getTitle().toString());
        assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
