/*
 * Robolectric tests that check how text is turned back into composing codes. The keyboard runs
 * inside an ImeHarness, and the tests cover a selection retyped with key -28, the cloud answer
 * taken with key -29, and recognised voice text delivered as a handler message. The retype and
 * heard helpers prepare the editor or the preferences and then fire the key or the message. The
 * tests then read the engine's prevText, the candidate list, the clipboard or the editor text.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text turned back into codes: a selection retyped (-28), the cloud's answer taken (-29), voice text pasted. */
@RunWith(RobolectricTestRunner.class)
public class ReencodeTest {
    /** Selects the first characters of the editor's text and presses 重打 (-28). */
    static String retype(ImeHarness device, String text, int selected) {
        // setText replaces the whole editor text, so each call starts from the given text alone;
        // the selection then covers characters 0 to selected.
        device.editor.setText(text);
        device.ime.getCurrentInputConnection().setSelection(0, selected);
        device.key(-28);
        // The codes are read before the -11 key press that follows; an empty string means the
        // selection was not retyped.
        String composing = device.ime.inputState2.prevText;
        device.key(-11);
        return composing;
    }

    @Test
    public void selectionIsRetypedThroughItsCodes() {
        ImeHarness device = new ImeHarness();
        device.editor.setText("我的天气");
        device.ime.getCurrentInputConnection().setSelection(0, 2);
        device.key(-28);
        // Retyping 我的 yields the codes "wode"; the space then takes the first candidate, so the
        // editor is left with its original text.
        assertEquals("wode", device.ime.inputState2.prevText);
        assertEquals("[我的, 我]", device.ime.candidates.toString());
        device.keys(" ");
        assertEquals("我的天气", device.text());
    }

    @Test
    public void onlyTwoToThirtyTwoCodableCharactersAreRetyped() {
        ImeHarness device = new ImeHarness();
        // One character is below the minimum of two, and 33 characters (third case below) exceed
        // 32.
        assertEquals("", retype(device, "我的", 1));
        assertEquals("", retype(device, "我的，", 3)); // the comma has no code
        assertEquals("", retype(device, "我的我的我的我的我的我的我的我的我", 33));
        assertEquals("nihao", retype(device, "nihao", 5)); // letters are replayed as they are
    }

    @Test
    public void refreshTakesTheCloudAnswer() {
        ImeHarness device = new ImeHarness();
        device.keys("nihao");
        // -29 puts this answer first, ahead of the local candidates that nihao already had.
        device.ime.inputState2.candidateText = "尼好"; // the cloud lookup's answer
        device.key(-29);
        assertEquals("[尼好, 你好, 拟好, 你, 拟]", device.ime.candidates.toString());
        device.keys(" ");
        assertEquals("尼好", device.text());
    }

    /** The recogniser's text as VoiceRecognition hands it to the engine, with one paste setting on. */
    static void heard(ImeHarness device, String setting, String text) {
        // All three paste switches are cleared before the chosen one is set, so exactly one is on;
        // applyPreferences loads them into the running keyboard.
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putBoolean("isVoidInputSh", false)
                .putBoolean("isVoidInputCopy", false).putBoolean("isVoidInputBD", false).putBoolean(setting, true).commit();
        device.ime.applyPreferences();
        device.editor.setText("");
        Message msg = new Message();
        msg.obj = text;
        // arg1 is twice the text's length: for 你好世界 that is 8.
        msg.arg1 = text.length() * 2;
        msg.what = 3;
        // The 100 ms delay means the message is handled only when the looper is idled below.
        device.ime.inputState2.handler.sendMessageDelayed(msg, 100);
        ImeHarness.idle();
        ImeHarness.idle();
    }

    @Test
    public void voiceTextIsRetypedPastedOrPunctuated() {
        ImeHarness device = new ImeHarness();
        heard(device, "isVoidInputSh", "你好世界");
        // With isVoidInputSh the text is turned into its pinyin codes, offered as the first
        // candidate and also put on the clipboard.
        assertEquals("nihaoshijie", device.ime.inputState2.prevText);
        assertEquals("你好世界", device.ime.candidates.get(0));
        ClipboardManager clipboard = (ClipboardManager) device.ime.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好世界", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.key(-11);
        heard(device, "isVoidInputSh", "好"); // one character is committed as it is
        assertEquals("好", device.text());
        heard(device, "isVoidInputCopy", "你好");
        assertEquals("你好", device.text());
        // With isVoidInputBD, punctuation is appended according to the text: 吗 gives ？, 啊 gives ！,
        // 说 gives ：, a short phrase gives ， and a long one gives 。.
        heard(device, "isVoidInputBD", "你好吗");
        assertEquals("你好吗？", device.text());
        heard(device, "isVoidInputBD", "好啊");
        assertEquals("好啊！", device.text());
        heard(device, "isVoidInputBD", "我说");
        assertEquals("我说：", device.text());
        heard(device, "isVoidInputBD", "你好");
        assertEquals("你好，", device.text());
        heard(device, "isVoidInputBD", "今天天气很好我们去公园");
        assertEquals("今天天气很好我们去公园。", device.text());
    }
}
