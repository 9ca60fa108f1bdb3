/*
 * Checks that settings made on the skin and zoom page reach the running keyboard, and that a
 * layout file in external storage moves and relabels a key. skinPage opens the page through the
 * keyboard's menu and builds the activity from the intent that menu action started, and dialog
 * drives one dialog item on that page. In the first test the skin and window checks run only after
 * the page has been paused, stopped and destroyed. The second test writes its file before the
 * harness exists, so the keyboard finds the file when it loads.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Skin and candidate window position from the skin page reach the views; a user key layout file. */
@RunWith(RobolectricTestRunner.class)
public class LayoutSettingsTest {
    /** Opens the skin and zoom page from the keyboard's menu (常用 tab, last item). */
    static ActivityController<?> skinPage(ImeHarness device) {
        // The menu action only starts an intent; the intent is taken back from the application
        // shadow so that the page is built from it rather than from an empty intent.
        device.ime.handleMenuAction(0, 12);
        return Robolectric.buildActivity(ImePreferencesSub.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Clicks a dialog item on the page, fills its fields (id, text, ...) and confirms. */
    static void dialog(ActivityController<?> page, String key, Object... fields) {
        PreferenceActivity activity = (PreferenceActivity) page.get();
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
        // The click opens the item's dialog; fields come in pairs of view id and text, so an odd
        // count fails on fields[i + 1].
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // The positive button saves the fields, and the harness idles afterwards so the effects
        // are in place before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImeHarness.idle();
    }

    @Test
    public void skinAndCandidateWindowPositionReachTheViews() {
        ImeHarness device = new ImeHarness();
        ActivityController<?> page = skinPage(device);
        // the position applies to a candidate window that is not docked on the keyboard
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putBoolean("COMPVIEW_NOTCLOSE", false).commit();
        // The offsets are 10 vertical and 20 horizontal, with width 50; later the window's x is 20
        // and the popup is half the input view's width, so 50 here reads as a percentage.
        dialog(page, "candidateWinPosSet", R.id.candidatewinoffsetv, "10", R.id.candidatewinoffseth, "20",
                R.id.candidatewinwidth, "50");
        // The old view is kept so the test can show that a skin change builds a new view instead
        // of restyling the old one.
        View oldView = device.ime.keyboardView;
        ((ListPreference) ((PreferenceActivity) page.get()).findPreference("G_KEYB_SKIN")).setValue("black");
        page.pause().stop().destroy();
        assertNotSame(oldView, device.ime.keyboardView);
        // The black skin gives an opaque background of 0xFF101010.
        assertEquals(0xFF101010, ((ColorDrawable) device.ime.keyboardView.getBackground()).getColor());

        // Typing brings up the candidate popup, whose window parameters are read next.
        device.keys("wo");
        // The root of the popup's content is its window view, and that window's layout params
        // carry the horizontal offset.
        View window = device.ime.candidatePopup.getContentView().getRootView();
        assertEquals(20, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        assertEquals(device.ime.inputView.width / 2, device.ime.candidatePopup.getWidth());
    }

    @Test
    public void userLayoutFileMovesAndRelabelsAKey() throws IOException {
        // qwerty has five rows of equal height; key 6 (q) becomes n, same place, 10 % wide; keys 7
        // and 8, with too few fields or a field that is no number, stay as they are
        File folder = new File(Environment.getExternalStorageDirectory(), "znlxlm/layout");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "qwerty.txt"))) {
            // The header comment and the [keyboardlayout] section come before the numbered
            // entries, and the file is written as UTF-8.
            out.write("#用户自定义键盘布局\n[keyboardlayout]\n6=110 0 2000 1000 2000 n\n7=110 0 2000\n8=x 0 2000 1000 2000 n\n".getBytes(StandardCharsets.UTF_8));
        }
        // The harness is created only after the file exists, so the keyboard reads it while
        // loading.
        ImeHarness device = new ImeHarness();
        Keyboard keyboard = device.ime.keyboardView.getKeyboard();
        Keyboard.Key key = keyboard.getKeys().get(6);
        assertEquals("n", key.label);
        assertEquals(keyboard.getMinWidth() / 10, key.width);
        assertEquals("w", keyboard.getKeys().get(7).label);
        assertEquals('e', keyboard.getKeys().get(8).codes[0]);

        // The view is measured and laid out at the keyboard's own size, and the touch below uses
        // key coordinates with no padding added.
        device.ime.keyboardView.measure(View.MeasureSpec.makeMeasureSpec(keyboard.getMinWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(keyboard.getHeight(), View.MeasureSpec.EXACTLY));
        device.ime.keyboardView.layout(0, 0, keyboard.getMinWidth(), keyboard.getHeight());
        long now = SystemClock.uptimeMillis();
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        device.ime.keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, so it is a short tap at the key's centre.
        device.ime.keyboardView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ImeHarness.idle();
        // Tapping the relabelled key types n, not the q that sat there before.
        assertEquals("n", device.ime.inputState2.prevText);
        assertTrue(device.ime.keyboardLayoutsLoaded);
    }
}
