/*
 * Turns on the isHW preference before the service is built, then feeds synthetic pen strokes to
 * the keyboard view and idles the main looper until recognition has posted candidates. A
 * horizontal stroke followed by a vertical one must offer 十 at index 1 and 七 at index 2, and space
 * commits 十. Two strokes spreading down from one point must offer 入 at index 2, which a tap on the
 * candidate bar commits.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Handwriting on: strokes written on the keyboard are recognised by the handwriting library. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
    @Test
    public void strokesOnTheKeyboardGiveTheCharacterAsCandidateAndCommitIt() {
        // Written before ImeHarness creates the service, so the preference is already set when the
        // service starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isHW", true).commit();
        ImeHarness device = new ImeHarness();
        KeyboardView view = device.ime.keyboardView;
        stroke(view, 100, 100, 220, 100);
        stroke(view, 160, 40, 160, 150);
        for (int i = 0; i < 10; i++) {
            ImeHarness.idle(); // recognition follows 750 ms after the last stroke
        }
        assertEquals("十", device.ime.candidates.get(1));
        assertEquals("七", device.ime.candidates.get(2));
        device.keys(" ");
        assertEquals("十", device.text());
    }

    @Test
    public void aTapOnTheCandidateBarCommitsTheTappedCharacter() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isHW", true).commit();
        ImeHarness device = new ImeHarness();
        stroke(device.ime.keyboardView, 160, 40, 100, 150); // 丿 and ㇏ meeting at the top
        stroke(device.ime.keyboardView, 160, 40, 220, 150);
        for (int i = 0; i < 10; i++) {
            ImeHarness.idle();
        }
        assertEquals("入", device.ime.candidates.get(2));
        device.tapCandidate(2);
        assertEquals("入", device.text());
    }

    /** One stroke at an even pen speed (slower than a swipe), 12 moves 30 ms apart. */
    private static void stroke(KeyboardView view, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Points are spaced evenly, i/12 of the way each, so the first stroke, from x 100 to 220,
        // advances 10 px per 30 ms step. With the up event at 400 ms, that is 120 px in 400 ms,
        // about 0.3 px per ms.
        for (int i = 1; i <= 12; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 12f, y0 + (y1 - y0) * i / 12f, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
