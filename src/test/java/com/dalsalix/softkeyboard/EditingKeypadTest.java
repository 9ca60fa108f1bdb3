/*
 * Drives the editing keypad as a user would: key -12 swaps in keyboardPortraitAlt, and keys are
 * pressed by their labels through SymbolsTest.press. The first test walks through selection, copy,
 * paste, cut, restore and back. The second checks that up and down arrows move only the caret
 * outside selection mode, and extend the selection inside it. Both tests call attach so the editor
 * sits in a window and the keypad's key events reach it.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The editing keypad (key -12): selection, clipboard keys, cursor keys, restore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the editor's text layout moves the cursor for arrow keys
public class EditingKeypadTest {
    private static void press(ImeHarness device, String label) {
        SymbolsTest.press(device, label);
    }

    private static String selection(ImeHarness device) {
        // Start and end as one string, such as "2-0" for start 2 and end 0.
        return device.editor.getSelectionStart() + "-" + device.editor.getSelectionEnd();
    }

    @Test
    public void keypadSelectsCopiesCutsPastesAndRestores() {
        ImeHarness device = new ImeHarness();
        device.attach();
        device.keys("nihao ");
        device.key(-12);
        assertSame(device.ime.keyboardPortraitAlt, device.ime.keyboardView.getKeyboard());
        press(device, "选择");
        press(device, "←");
        press(device, "←");
        // After 你好 is committed the cursor is at 2, so two left presses in selection mode give
        // start 2 and end 0, covering both characters.
        assertEquals("2-0", selection(device));
        press(device, "复制");
        press(device, "选择");
        press(device, "→");
        press(device, "粘贴");
        assertEquals("你你好好", device.text());
        press(device, "全选");
        press(device, "剪切");
        assertEquals("", device.text());
        press(device, "粘贴");
        assertEquals("你你好好", device.text());
        // restore commits the text the field held when the keypad opened
        press(device, "全选");
        press(device, "还原");
        assertEquals("你好", device.text());
        press(device, "返回");
        assertSame(device.ime.qwertyKeyboard, device.ime.keyboardView.getKeyboard());
    }

    @Test
    public void upAndDownExtendTheSelectionToTheAnchor() throws InterruptedException {
        ImeHarness device = new ImeHarness();
        device.attach();
        device.editor.setText("ab\ncd\nef");
        device.editor.setSelection(4);
        device.key(-12);
        press(device, "↑"); // outside selection mode an arrow only moves the cursor
        assertEquals("1-1", selection(device));
        press(device, "选择");
        press(device, "↓");
        Thread.sleep(100); // SelectionDownTask runs on a timer 5 ms later
        ImeHarness.idle();
        assertEquals("5-1", selection(device));
        press(device, "↓");
        Thread.sleep(100);
        ImeHarness.idle();
        assertEquals("8-1", selection(device));
        press(device, "↑");
        Thread.sleep(100);
        ImeHarness.idle();
        assertEquals("5-1", selection(device));
    }
}
