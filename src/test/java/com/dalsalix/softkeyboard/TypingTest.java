package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The running service types Chinese: pinyin keys in, a candidate picked, text out of the editor. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    @Test
    public void pinyinIsPickedByDigitBySpaceAndByTap() {
        ImeHarness device = new ImeHarness();
        // with a hardware keyboard attached, digits pick the candidates
        device.ime.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        device.ime.onStartInput(device.ime.getCurrentInputEditorInfo(), true);
        device.keys("wo");
        assertEquals("[, 我]", device.ime.candidates.toString());
        device.keys("1");
        assertEquals("我", device.text());
        device.keys("nihao");
        assertEquals("[你好, 你, 拟]", device.ime.candidates.toString());
        device.keys(" ");
        assertEquals("我你好", device.text());
        device.keys("wode");
        device.tapCandidate(0);
        assertEquals("我你好我的", device.text());
    }
}
