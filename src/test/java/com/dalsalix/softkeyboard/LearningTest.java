/*
 * Covers how picking a word changes the candidate order, the candidate long-press menu,
 * predictions after a commit and the date and time entries. device writes one preference string
 * and calls applyPreferences, so the running engine reads it without the settings page. menuItem
 * holds a candidate for 700 ms, which opens a dialog, and then clicks one of its items. The checks
 * read candidates from index 1; after a commit, index 0 is an empty string.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Learning, the candidate long-press menu, predictions after a commit, the date and time entries. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {
    private static ImeHarness device(String key, String value) {
        ImeHarness device = new ImeHarness();
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putString(key, value).commit();
        device.ime.applyPreferences();
        return device;
    }

    /** Holds a finger on a candidate for 700 ms and picks an item of the menu that opens. */
    private static void menuItem(ImeHarness device, int index, int item) throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        device.touchCandidate(index, 700);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ImeHarness.idle();
    }

    @Test
    public void aPickedWordComesFirstNextTime() {
        ImeHarness device = device("CONVERSION_SET_YHTPCL", "1"); // 用户调频策略 1
        device.keys("shi");
        assertEquals("是 事", device.ime.candidates.get(1) + " " + device.ime.candidates.get(3));
        // Index 3 is 事 in the list checked above.
        device.tapCandidate(3);
        device.keys(" shi");
        assertEquals("事", device.ime.candidates.get(1));
        // strategy 0 leaves the order as it is
        device = device("CONVERSION_SET_YHTPCL", "0");
        device.keys("shi");
        device.tapCandidate(3);
        device.keys("shi");
        assertEquals("是", device.ime.candidates.get(1));
        // The second shi is still being composed, so the editor holds only the tapped 事.
        assertEquals("事", device.text());
    }

    @Test
    public void longPressMenuMovesAWordFirstAndDeletesOne() throws InterruptedException {
        ImeHarness device = device("CONVERSION_SET_YHTPCL", "1");
        device.keys("shi");
        // Index 4 is 实, and item 0 moves it to the front.
        menuItem(device, 4, 0); // 0.调整到首位 on 实
        device.keys(" shi");
        assertEquals("实", device.ime.candidates.get(1));
        // Index 2 is now 是, because 实 took index 1; item 1 deletes it.
        menuItem(device, 2, 1); // 1.删除 on 是
        device.keys(" shi");
        assertFalse(device.ime.candidates.contains("是"));
    }

    @Test
    public void predictionsFollowACommitWhenAssociationIsOn() {
        ImeHarness device = new ImeHarness();
        device.ime.handleMenuAction(0, 11); // 联想 on
        device.keys("zhong ");
        // After zhong and a space commit 中, the predictions follow, with an empty entry at index
        // 0.
        assertEquals("[, 国, 午, 学, 文, 间]", device.ime.candidates.toString());
        // Tapping 国 adds it after the committed 中.
        device.tapCandidate(1);
        assertEquals("中国", device.text());
        // The same menu action switches association back off.
        device.ime.handleMenuAction(0, 11); // and off
        device.keys("zhong ");
        assertTrue(device.ime.candidates.isEmpty());
    }

    @Test
    public void dateAndTimeAreOfferedForTheirSpellings() {
        ImeHarness device = new ImeHarness();
        Date today = new Date();
        // The expected entry is today's date in yyyy-M-d, converted by ChineseDateFormatter,
        // followed by the weekday name in the Chinese locale.
        String date = ChineseDateFormatter.toChineseDate(new SimpleDateFormat("yyyy-M-d").format(today));
        device.keys("date");
        int at = device.ime.candidates.indexOf(date + new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(today));
        // The index must be above 0 because index 0 is not an offered entry; the failure message
        // shows the whole list.
        assertTrue(device.ime.candidates.toString(), at > 0);
        device.tapCandidate(at);
        assertTrue(device.text(), device.text().startsWith(date));
        device.keys("time");
        assertTrue(device.ime.candidates.toString(), device.ime.candidates.toString().matches(".*\\d+点\\d+分\\d+秒.*"));
        // After key code -11 and the partial spelling dat, no date is offered.
        device.keys("{-11}dat");
        assertFalse(device.ime.candidates.toString().contains(date));
    }
}
