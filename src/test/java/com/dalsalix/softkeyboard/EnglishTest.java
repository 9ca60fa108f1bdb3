package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CN/EN key (-10), English words from lhlen.db, shift and caps lock (-1). */
@RunWith(RobolectricTestRunner.class)
public class EnglishTest {
    @Test
    public void cnEnKeyTypesEnglishAndShiftCapitalises() throws InterruptedException {
        ImeHarness device = new ImeHarness();
        device.keys("{-10}ok {-1}a");
        Thread.sleep(700); // two taps within 600 ms (wall clock) lock caps
        device.keys("{-1}{-1}bc{-1}d{-10}wo ");
        assertEquals("ok ABCd我", device.text());
    }

    @Test
    public void englishWordListOffersDictionaryWords() {
        ImeHarness device = new ImeHarness();
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putBoolean("IS_EN_DICT", true).commit();
        device.ime.applyPreferences();
        device.keys("{-10}hel");
        assertEquals("[help, hello]", device.ime.candidates.toString());
        device.tapCandidate(1);
        device.keys("wor{10}"); // enter keeps the keys typed, space takes the first word
        device.keys("wor ");
        device.keys("xq");
        assertEquals("[xq]", device.ime.candidates.toString()); // no word begins so
        device.keys(" {-10}wo "); // with the word list the key toggles it and Chinese
        assertEquals("helloworwordxq我", device.text());
    }
}
