/*
 * Opens the toolbar popup with key -100 and works it through its content view, a LinearLayout
 * whose child 0 is the tab grid and whose child 1 is the item grid. pick always taps the tab
 * before the item, because the item grid holds only the selected tab's items. Outcomes are checked
 * in shared preferences and service fields, in the activity that gets started and in toasts.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The toolbar menu (key -100): tabs over a grid; items open settings pages, toggle settings, run dictionary tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarMenuTest {
    private static GridView part(ImeHarness device, int index) {
        // Both casts assume the popup's layout: a LinearLayout with the tab GridView first and the
        // item GridView second.
        return (GridView) ((LinearLayout) device.ime.candidateHelper.getContentView()).getChildAt(index);
    }

    /** Taps item (tab, item) as a touch on the popup does. */
    private static void pick(ImeHarness device, int tab, int item) {
        // The position is passed as the id too, and the view is null, since only the position
        // matters to the grid's listener here.
        part(device, 0).performItemClick(null, tab, tab);
        part(device, 1).performItemClick(null, item, item);
        ImeHarness.idle();
    }

    @Test
    public void menuOpensAPageTogglesASettingAndRunsADictionaryTool() {
        ImeHarness device = new ImeHarness();
        device.keys("nihao ");
        device.key(-100);
        assertTrue(device.ime.candidateHelper.isShowing());
        pick(device, 0, 9); // 按键声音
        // KEYDOWN_SOUND goes from its default off to on, and the service takes the new value at
        // once as keydownSound 1.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(device.ime).getBoolean("KEYDOWN_SOUND", false));
        assertEquals(1, device.ime.inputState2.keydownSound);
        pick(device, 1, 1); // 拼音输入
        // A page item closes the popup and starts ImePreferencesSub; the intent is replayed into a
        // real activity to see which page it opened.
        assertFalse(device.ime.candidateHelper.isShowing());
        Intent page = shadowOf(device.ime.getApplication()).getNextStartedActivity();
        PreferenceActivity screen = Robolectric.buildActivity(ImePreferencesSub.class, page).setup().get();
        assertEquals("模糊音", screen.getPreferenceScreen().getPreference(0).getTitle());
        device.key(-100);
        // Selecting the first two characters, 你好, makes the code lookup report on them.
        device.editor.setSelection(0, 2);
        pick(device, 2, 2); // 编码查询 on the selection
        String info = ShadowToast.getTextOfLatestToast();
        assertTrue(info, info.startsWith("你好 内碼:") && info.endsWith("注音碼:ni`hao"));
    }

    @Test
    public void eachTabShowsItsItemsAndToolsCheckTheirInput() {
        ImeHarness device = new ImeHarness();
        device.key(-100);
        // Item counts of tabs 0 to 3, checked in turn.
        int[] items = {16, 9, 12, 9};
        for (int tab = 0; tab < items.length; tab++) {
            part(device, 0).performItemClick(null, tab, tab);
            assertEquals(items[tab], part(device, 1).getAdapter().getCount());
        }
        // Nothing has been typed in this test, so the learning tool refuses and shows its tip.
        pick(device, 2, 3); // 智能学习 needs at least two characters
        assertEquals(device.ime.getString(R.string.nolearntips), ShadowToast.getTextOfLatestToast());
        // on the editing keypad the key opens all settings instead
        device.ime.candidateHelper.dismiss();
        device.key(-12);
        device.key(-100);
        assertEquals(ImePreferences.class.getName(),
                shadowOf(device.ime.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
