package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudPinyinServer;

/** Cloud input: the typed pinyin goes to the conversion server, its answer becomes the candidate. */
@RunWith(RobolectricTestRunner.class)
public class CloudPinyinTest {
    @Test
    public void serverConversionIsShownAndCommittedAndLocalStaysWhenServerIsDown() throws Exception {
        CloudPinyinServer server = new CloudPinyinServer(0);
        ImeHarness device;
        try {
            // settings, cloud page: cloud input on, the server address set (its default is the code's)
            PreferenceActivity main = Robolectric.buildActivity(ImePreferences.class).setup().get();
            main.findPreference("yun").performClick(main.getPreferenceScreen());
            PreferenceActivity page = Robolectric.buildActivity(ImePreferencesSub.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ((CheckBoxPreference) page.findPreference("isCloud")).setChecked(true);
            EditTextPreference address = (EditTextPreference) page.findPreference("CLOUD_SERVER_URL");
            assertEquals("https://olime.baidu.com/py", address.getText());
            address.setText("http://127.0.0.1:" + server.port() + "/py");
            device = new ImeHarness();
            device.keys("pinyin");
            assertEquals("品因", device.ime.candidates.get(0)); // the local dictionary's guess
            assertEquals("拼音", awaitFirstCandidate(device, "拼音"));
            device.keys(" ");
            assertEquals("拼音", device.text());
        } finally {
            server.stop();
        }
        // no server: the local candidate stays and is the one committed
        device.keys("hanzi");
        assertEquals("汉子", awaitFirstCandidate(device, "汉字"));
        device.keys(" ");
        assertEquals("拼音汉子", device.text());
    }

    /** Runs the main looper while the lookup thread works (at most 3 s); returns the first candidate. */
    private static Object awaitFirstCandidate(ImeHarness device, String expected) throws InterruptedException {
        for (int i = 0; i < 30 && !expected.equals(device.ime.candidates.get(0)); i++) {
            Thread.sleep(100);
            ImeHarness.idle();
        }
        return device.ime.candidates.get(0);
    }
}
