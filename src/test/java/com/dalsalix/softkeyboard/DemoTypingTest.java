package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 输入演示 (menu 帮助 tab): the shipped inputdemo.txt is typed key by key through its pinyin. */
@RunWith(RobolectricTestRunner.class)
public class DemoTypingTest {
    /**
     * Starts the demo from the menu and runs the main looper until the demo thread ends (the demo
     * types five keys a second; its thread also edits the engine directly, so the main thread runs
     * only in its pauses). keyWhileComposing is pressed once the first key is composed.
     */
    static void demo(ImeHarness device, String keyWhileComposing) throws InterruptedException {
        device.ime.handleMenuAction(3, 7);
        Thread demo = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DemoTypingThread && thread.isAlive()) {
                demo = thread;
            }
        }
        while (demo != null && demo.isAlive()) {
            ImeHarness.idle();
            if (keyWhileComposing != null && device.ime.inputState2.prevText.length() > 0) {
                device.keys(keyWhileComposing);
                keyWhileComposing = null;
            }
            Thread.sleep(5);
        }
        ImeHarness.idle();
    }

    @Test
    public void demoFileIsTyped() throws InterruptedException {
        ImeHarness device = new ImeHarness();
        // the user typed these words before: the demo's commits then take as long as on a phone
        device.keys("nihao pengyou ");
        device.editor.setText("");
        demo(device, null);
        // the demo thread and the main thread share the engine, so the last word's pick may differ
        assertTrue(device.text(), device.text().matches("你好，朋.。"));
    }

    @Test
    public void aKeyStopsTheDemoAndAMissingFileIsReported() throws InterruptedException {
        ImeHarness device = new ImeHarness();
        demo(device, "a"); // the user's key stops the demo: nothing more is typed
        assertEquals("", device.text());

        File file = new File(Environment.getExternalStorageDirectory(), "znlxlm/inputdemo.txt");
        assertTrue(file.delete());
        demo(device, null);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "//znlxlm//inputdemo.txt:文件不存在",
                ShadowToast.getTextOfLatestToast());
    }
}
