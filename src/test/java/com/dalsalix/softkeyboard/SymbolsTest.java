package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The symbol and emoticon boards, Chinese punctuation with its candidates (DIYCHAR.txt), auto pairs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the editor's text layout moves the cursor for arrow keys
public class SymbolsTest {
    /** Presses the key with this label on the board the keyboard view shows, as a tap on it does. */
    static void press(ImeHarness device, String label) {
        List<Keyboard.Key> keys = device.ime.keyboardView.getKeyboard().getKeys();
        for (int i = 0; i < keys.size(); i++) {
            if (label.equals(String.valueOf(keys.get(i).label))) {
                device.ime.keyboardView.processKey(i, 0, 0, 0);
                ImeHarness.idle();
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    static void setting(ImeHarness device, String key, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putBoolean(key, on).commit();
        device.ime.applyPreferences(); // as the settings screen does when it closes
    }

    @Test
    public void symbolAndEmoticonBoardsType() {
        ImeHarness device = new ImeHarness();
        device.key(-2);
        assertSame(device.ime.symbolsKeyboard, device.ime.keyboardView.getKeyboard());
        press(device, "1");
        press(device, "@");
        press(device, "表情");
        assertSame(device.ime.alternateKeyboard, device.ime.keyboardView.getKeyboard());
        press(device, "^_^");
        press(device, "返回");
        device.keys("wo ");
        assertEquals("1@^_^我", device.text());
    }

    @Test
    public void punctuationCandidatesAndChinesePunctuation() {
        ImeHarness device = new ImeHarness();
        // the special key ` then a key lists that key's marks from DIYCHAR.txt; a tap commits one
        device.keys("`,");
        assertEquals("[，, 、, ,]", device.ime.candidates.toString());
        device.tapCandidate(1);
        assertEquals("、", device.text());
        // a key with no entry lists itself
        device.keys("`1");
        assertEquals("[1]", device.ime.candidates.toString());
        device.tapCandidate(0);
        assertEquals("、1", device.text());
        device.keys("`. "); // space commits the first mark
        assertEquals("、1。", device.text());
        // 中文标点 off: ASCII marks; on: Chinese marks, but '.' stays ASCII on the symbols board
        device.keys(",");
        setting(device, "CONVERSION_SET_PUNCT", true);
        device.keys(",?.");
        device.key(-2);
        device.keys(".");
        assertEquals("、1。,，？。.", device.text());
    }

    @Test
    public void aPairKeyPutsTheCursorInside() {
        ImeHarness device = new ImeHarness();
        device.attach();
        device.key(-2);
        press(device, "《》");
        press(device, "返回");
        device.keys("wo ");
        assertEquals("《我》", device.text());
        // only whole pairs of the list (kbini.ini CJ_PP) count: "》“" stands in it across two pairs
        device.editor.setSelection(3);
        device.ime.onText("》“");
        assertEquals("《我》》“", device.text());
        assertEquals(5, device.editor.getSelectionStart());
        // a closing mark typed right after its opening mark puts the cursor between them
        setting(device, "CONVERSION_SET_PUNCT", true);
        device.keys("()");
        assertEquals("《我》》“（）", device.text());
        assertEquals(6, device.editor.getSelectionStart());
    }
}
