/*
 * Works the clipboard through a running keyboard harness. Each copy sets the system clip and idles
 * the looper so the keyboard records it, and key -26 opens the history dialog. The test then reads
 * rows, clicks them and checks the editor text or the stored history.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Clipboard history: recorded from the system clipboard, listed by key -26, pasted and cleared. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    private static void copy(ImeHarness device, String text) {
        ((ClipboardManager) device.ime.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
        // Runs queued main-looper work, so the clip change is handled before the test goes on.
        ImeHarness.idle();
    }

    private static AlertDialog openList(ImeHarness device) {
        device.key(-26);
        // Reads back the dialog that key -26 opened as the latest alert dialog Robolectric has
        // shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void copiedTextsArePastedFromTheListAndCleared() {
        ImeHarness device = new ImeHarness();
        copy(device, "第一");
        copy(device, "第二");
        AlertDialog list = openList(device);
        // The newest copy is row 0, so row 1 is the earlier 第一.
        assertEquals("第二", list.getListView().getAdapter().getItem(0));
        shadowOf(list).clickOnItem(1);
        assertEquals("第一", device.text());
        list = openList(device);
        shadowOf(list).clickOnItem(5); // a blank row pastes nothing
        assertEquals("第一", device.text());
        list = openList(device);
        // Idling after the neutral-button click lets its handler run before the history is read.
        list.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ImeHarness.idle();
        assertEquals("[]", device.ime.clipboardMonitor.history.toString());
    }

    @Test
    public void recordingRules() {
        ImeHarness device = new ImeHarness();
        copy(device, "一");
        copy(device, "一"); // a repeat of the latest entry is dropped
        copy(device, "123456");
        // With this filter on, 654321 is dropped while 一2345678, which mixes a character with
        // digits, is kept.
        SymbolsTest.setting(device, "CONVERSION_SET_CLIPBOARD_NOLOGYZM", true);
        copy(device, "654321"); // short digit codes are skipped with the filter on
        copy(device, "一2345678");
        assertEquals("[一, 123456, 一2345678]", device.ime.clipboardMonitor.history.toString());
        // With this setting on, the history stays at three entries.
        SymbolsTest.setting(device, "CONVERSION_SET_CLIPBOARD_NOLOG", true);
        copy(device, "不记");
        assertEquals(3, device.ime.clipboardMonitor.history.size());
        // long entries are listed cut to 60 characters
        device.ime.clipboardMonitor.history.add(new String(new char[75]).replace('\0', '长'));
        ListAdapter rows = openList(device).getListView().getAdapter();
        // 75 copies of 长 show as the first 60 plus a note of the 15 left out.
        assertEquals(new String(new char[60]).replace('\0', '长') + "...省略15字", rows.getItem(0));
        // with autosave on, the service keeps the history in files when it stops
        SymbolsTest.setting(device, "CONVERSION_SET_CLIPBOARD_AUTOSAVE", true);
        // onDestroy writes the history out, and a fresh ClipboardHistory that loads it must read
        // back an equal list.
        device.ime.onDestroy();
        ClipboardHistory kept = new ClipboardHistory(device.ime);
        kept.loadHistory();
        assertEquals(device.ime.clipboardMonitor.history, kept.history);
    }
}
