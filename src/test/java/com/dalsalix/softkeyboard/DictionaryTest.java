/*
 * Installs the dictionaries shipped in assets onto mounted external storage, attaches an
 * ImeSearchEngine to settings with storageMode 1, opens its database, and queries the engine
 * directly without the keyboard service. Each query method fills engine.queryResults and returns a
 * count, so assertions read the results array right after the call that filled it. The first test
 * also switches between database files by closing, renaming and reopening dbHelper.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** 词库安装与查询：DictInstaller 从 assets 装出的库，经 ImeSearchEngine 自己的查询方法读取。 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private ImeSearchEngine engine;

    @Before
    public void installOnExternalStorage() {
        // The storage state is set before installFiles runs, so the installer sees external
        // storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new DictInstaller(RuntimeEnvironment.getApplication(), 1, "lhlsp.db").installFiles(0);
        engine = new ImeSearchEngine();
        EngineSettings settings = new EngineSettings();
        settings.storageMode = 1;
        engine.attach(settings);
        // Opened once here; the tests share this connection and close it only to switch files.
        engine.dbHelper.open();
    }

    @Test
    public void installedDictionariesAnswerByCodeInPriorityOrder() {
        // 你好 ni hao = ni + hc
        assertEquals(2, engine.loadCandidates(1, "nihc", 4, "", 0, 0));
        assertEquals("你好", engine.queryResults[0].word);
        assertEquals("拟好", engine.queryResults[1].word);
        assertEquals("1", engine.queryResults[0].value);
        // a single code letter gives its most frequent character
        assertEquals(1, engine.loadCandidates(0, "w", 1, "", 0, 0));
        assertEquals("我", engine.queryResults[0].word);
        // A code with no entry returns a count of 0 rather than failing.
        assertEquals(0, engine.loadCandidates(1, "qqqq", 4, "", 0, 0));
        // the traditional and the wubi dictionaries answer the same queries
        engine.dbHelper.close();
        // Each switch closes, renames and reopens the helper, so the next query reads the newly
        // named file.
        engine.dbHelper.setDbName("lhlsp_f.db");
        engine.dbHelper.open();
        engine.loadCandidates(0, "ve", 2, "", 0, 0);
        assertEquals("這", engine.queryResults[0].word);
        engine.dbHelper.close();
        engine.dbHelper.setDbName("lhlwb.db");
        engine.dbHelper.open();
        engine.loadCandidates(0, "wq", 2, "", 0, 0);
        assertEquals("你", engine.queryResults[0].word);
    }

    @Test
    public void spellingsOfEachSchemeMapToTheSameCodes() {
        assertEquals(1, engine.loadSpellCandidates("1", "zhong"));
        assertEquals("vy", engine.queryResults[0].word);
        // 自然码 ni hk, 小鹤 ni hc
        assertEquals("nihc", engine.getFirstCodes("2", "nihk", 1));
        assertEquals("nihc", engine.getFirstCodes("3", "nihc", 1));
        // An unknown spelling under scheme 1 gives an empty string, not null.
        assertEquals("", engine.getFirstCodes("1", "qq", 1));
    }

    @Test
    public void englishPrefixLookupKeepsFrequencyBandThenSpelling() {
        int n = engine.loadEnglishPrefix("th", "");
        assertTrue(n > 10);
        String[] first = {"than", "that", "the", "their", "them", "then", "there", "these", "they", "this"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], engine.queryResults[i].word);
        }
        // The first ten words come in alphabetical order, and the first has value 3, the frequency
        // band that orders words before their spelling does.
        assertEquals("3", engine.queryResults[0].value);
        assertEquals(0, engine.loadEnglishPrefix("qzx", ""));
    }
}
