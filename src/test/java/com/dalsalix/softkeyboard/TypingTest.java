/*
 * Drives a running SoftKeyboard through ImeHarness. Keys go in as characters or key codes,
 * candidates are read from ime.candidates, and the outcome is read back as the editor text. The
 * tests cover picking by digit, by space and by tap; picking part of the input and then the rest;
 * a comma typed after pinyin; the send action on Enter; and a fling that pages the candidate bar.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The running service types Chinese: pinyin keys in, a candidate picked, text out of the editor. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    @Test
    public void pinyinIsPickedByDigitBySpaceAndByTap() {
        ImeHarness device = new ImeHarness();
        // with a hardware keyboard attached, digits pick the candidates
        device.ime.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // onStartInput is called again so that the changed hardware-keyboard configuration takes
        // effect before any key is typed.
        device.ime.onStartInput(device.ime.getCurrentInputEditorInfo(), true);
        device.keys("wo");
        assertEquals("[, 我]", device.ime.candidates.toString());
        // With the hardware keyboard present, "1" picks 我 instead of being typed as a digit.
        device.keys("1");
        assertEquals("我", device.text());
        device.keys("nihao");
        assertEquals("[, 你好, 拟好, 你, 拟]", device.ime.candidates.toString());
        // Space commits 你好, the first word in the list.
        device.keys(" ");
        assertEquals("我你好", device.text());
        device.keys("wode");
        device.tapCandidate(0);
        assertEquals("我你好我的", device.text());
    }

    @Test
    public void wordsOfTheWholeInputAndPartPicks() {
        ImeHarness device = new ImeHarness();
        device.keys("nihao");
        // Index 2 of [, 你好, 拟好, 你, 拟] is 拟好, a word covering the whole input.
        device.tapCandidate(2);
        assertEquals("拟好", device.text());
        // a part picked leaves the rest to pick; the rest is placed and space commits
        device.keys("nihao");
        // Index 3, 你, covers only "ni", so the list turns to the words for "hao". Tapping index 2
        // places 号, and space then commits 你号.
        device.tapCandidate(3);
        assertEquals("[, 好, 号]", device.ime.candidates.toString());
        device.tapCandidate(2);
        device.keys(" ");
        assertEquals("拟好你号", device.text());
        // 选完自动上屏 commits when the last part is picked
        SymbolsTest.setting(device, "CONVERSION_SET_XWZZDSC", true);
        device.keys("nihao");
        // With the setting on, 你 followed by 好 at index 1 completes the input and commits it with
        // no space.
        device.tapCandidate(3);
        device.tapCandidate(1);
        assertEquals("拟好你号你好", device.text());
    }

    @Test
    public void commaAfterPinyinJoinsTheCodeUnlessSetToCommit() {
        ImeHarness device = new ImeHarness();
        device.keys("nihao,");
        assertEquals("", device.text());
        // The comma is joined to the code and nothing is committed; prevText holds the whole
        // input.
        assertEquals("nihao,", device.ime.inputState2.prevText);
        // a second comma leaves a code with no spellings; its query must still be good SQL
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is swapped for a buffer so that any SQLiteException logged during the second
        // comma can be found. It is restored before the assert.
        System.setErr(new PrintStream(log));
        device.keys(",");
        System.setErr(err);
        assertFalse(log.toString(), log.toString().contains("SQLiteException"));
        // A fresh harness, so the pending comma input of the first half does not carry over.
        device = new ImeHarness();
        SymbolsTest.setting(device, "CONVERSION_SET_DDZDSC", true); // 逗点自动上屏
        device.keys("nihao,");
        assertEquals("你好,", device.text());
    }

    @Test
    public void enterInASendFieldSendsOnce() {
        ImeHarness device = new ImeHarness();
        // A one-element array lets the listener count calls; the listener returns true each time,
        // marking the action handled.
        int[] sent = {0};
        device.editor.setSingleLine();
        device.editor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        device.editor.setOnEditorActionListener((view, action, event) -> ++sent[0] > 0);
        EditorInfo info = new EditorInfo();
        // Restarting input with a fresh EditorInfo lets the service see the single-line field and
        // its send action.
        device.method.restartInput(device.editor.onCreateInputConnection(info), info);
        // Key code 10 is Enter; the count proves the send action runs exactly once.
        device.key(10);
        assertEquals(1, sent[0]);
    }

    @Test
    public void aFlingPagesTheCandidateRowAndPicksNothing() {
        ImeHarness device = new ImeHarness();
        device.keys("shi"); // 22 candidates; 14 fit in 300 px
        CandidateView2 bar = device.candidateBar(300);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 280, moves left 50 px every 10 ms for five steps, and lifts at
        // x 20 at 60 ms: a fast leftward swipe.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
        for (int i = 1; i <= 5; i++) {
            bar.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 280 - 50 * i, 200, 0));
        }
        bar.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 200, 0));
        ImeHarness.idle();
        int[] offsets = ReflectionHelpers.getField(bar, "candidateOffsets");
        // candidateOffsets is read by reflection; offsets[14] is the x of the first candidate that
        // did not fit in 300 px.
        assertEquals(offsets[14], bar.getScrollX()); // the next page starts at the first that did not fit
        assertEquals("", device.text());
        // After paging, tapping candidate 15 commits exactly that candidate, and the fling itself
        // committed nothing.
        Object tapped = device.ime.candidates.get(15);
        device.tapCandidate(15);
        assertEquals(tapped, device.text());
    }
}
