package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The keyboard view as the user sees and touches it: the keys it draws, and touches at a key's place. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {
    /** Draws the view as its window does; gives the texts that its keys were drawn with since the last call. */
    static List<String> draw(KeyboardView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        List<String> texts = new ArrayList<>();
        Canvas keys = ReflectionHelpers.getField(view, "bufferCanvas");
        if (keys != null) {
            ShadowCanvas shadow = shadowOf(keys);
            for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
                texts.add(shadow.getDrawnTextEvent(i).text);
            }
            shadow.resetCanvasHistory();
        }
        return texts;
    }

    /** The middle of the key with this code, in the view's coordinates (the key's place plus the view's padding). */
    static float[] at(KeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return new float[] {(int) ReflectionHelpers.getField(view, "paddingLeft") + key.x + key.width / 2f,
                        (int) ReflectionHelpers.getField(view, "paddingTop") + key.y + key.height / 2f};
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** A touch event at the view's present time. */
    static void touch(KeyboardView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The clock runs on; the view's timers (long press, repeat, preview) fire when due. */
    static void hold(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds the finger on the key for the given time, and lifts it. */
    static void press(KeyboardView view, int code, long millis) {
        float[] key = at(view, code);
        touch(view, MotionEvent.ACTION_DOWN, key[0], key[1]);
        hold(millis);
        touch(view, MotionEvent.ACTION_UP, key[0], key[1]);
    }

    /** A slide that starts on the key and is lifted dy away from it, 20 ms later. */
    static void slide(KeyboardView view, int code, float dy) {
        float[] key = at(view, code);
        touch(view, MotionEvent.ACTION_DOWN, key[0], key[1]);
        hold(10);
        touch(view, MotionEvent.ACTION_MOVE, key[0], key[1] + dy / 2);
        hold(10);
        touch(view, MotionEvent.ACTION_UP, key[0], key[1] + dy);
    }

    @Test
    public void theFirstFrameAfterAFreshStartHandsOverAndTheNextDrawsTheKeys() {
        ImeHarness device = new ImeHarness();
        KeyboardView view = device.ime.keyboardView;
        assertEquals("[]", draw(view).toString()); // the candidate popup comes first
        ImeHarness.idle();
        assertTrue(draw(view).contains("空格"));
        // the mini keyboard that a long press on "," opens draws its own keys
        press(view, ',', 1000);
        assertEquals("[，, 、, ；, ：]", draw(ReflectionHelpers.getField(view, "popupKeyboardView")).toString());
    }

    @Test
    public void letterKeysShowTheirLettersUnlessTurnedOffOnTheSkinPage() {
        ImeHarness device = new ImeHarness();
        KeyboardView view = device.ime.keyboardView;
        draw(view);
        ImeHarness.idle();
        assertTrue(draw(view).contains("q"));
        device.ime.handleMenuAction(0, 6); // 九宫全拼
        assertTrue(draw(device.ime.keyboardView).contains("abc"));
        SymbolsTest.setting(device, "IS_SHOW_KEYCHAR", false);
        List<String> texts = draw(device.ime.keyboardView);
        assertTrue(texts.contains("空格"));
        assertFalse(texts.contains("abc"));
    }

    @Test
    public void holdingAKeyTypesItsLongPressCharacter() {
        ImeHarness device = new ImeHarness();
        press(device.ime.keyboardView, 'q', 1000); // STR_D_QWERT: 1
        assertEquals("1", device.text());
    }

    @Test
    public void aShortSlideUpTypesTheUpperCharacterWhenSwitchedOn() {
        ImeHarness device = new ImeHarness();
        SymbolsTest.setting(device, "IS_KEY_SLIDE_UP", true);
        slide(device.ime.keyboardView, 'q', -50);
        assertEquals("1", device.text());
        SymbolsTest.setting(device, "IS_KEY_SLIDE_UP", false);
        slide(device.ime.keyboardView, 'q', -50);
        assertEquals("q", device.ime.inputState2.prevText);
    }

    @Test
    public void aSwipeDownCommitsAndHidesTheKeyboard() {
        ImeHarness device = new ImeHarness();
        SymbolsTest.setting(device, "IS_SWIPEDOWN_CLOSE", true);
        device.keys("nihao");
        KeyboardView view = device.ime.keyboardView;
        float x = view.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, 5);
        for (int i = 1; i <= 5; i++) {
            hold(10);
            touch(view, MotionEvent.ACTION_MOVE, x, 5 + (view.getHeight() - 10) * i / 5f);
        }
        touch(view, MotionEvent.ACTION_UP, x, view.getHeight() - 5);
        assertEquals("你好", device.text());
        assertFalse(device.ime.isInputViewShown());
    }

    @Test
    public void heldBackspaceRepeats() {
        ImeHarness device = new ImeHarness();
        device.attach();
        device.keys("nihao nihao ");
        press(device.ime.keyboardView, -5, 1000);
        assertEquals("", device.text());
    }

    @Test
    public void pressingAKeyShowsItsPreviewWhenSwitchedOn() {
        ImeHarness device = new ImeHarness();
        SymbolsTest.setting(device, "KEYDOWN_TIPS", true);
        float[] h = at(device.ime.keyboardView, 'h');
        touch(device.ime.keyboardView, MotionEvent.ACTION_DOWN, h[0], h[1]);
        hold(50);
        assertTrue(((PopupWindow) ReflectionHelpers.getField(device.ime.keyboardView, "previewPopup")).isShowing());
        assertEquals("h", ((TextView) ReflectionHelpers.getField(device.ime.keyboardView, "previewText")).getText().toString());
    }
}
