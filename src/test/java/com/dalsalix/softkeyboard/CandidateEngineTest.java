/*
 * Before each test the dictionaries are installed to external storage that is marked mounted. Each
 * engine is then attached with itself as its settings, and its words are checked against known
 * codes, for example ni plus hc giving 你好. Results are read from primary, results and currentText.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** 引擎中层：CandidateEngine2 的查词与整句、PinyinDecoder 的全拼解码、CodeTableEncoder 的反查、CandidateEngine 的调频，都在装好的词库上。 */
@RunWith(RobolectricTestRunner.class)
public class CandidateEngineTest {

    @Before
    public void installDictionaries() {
        // Marks external storage as mounted before installing, to match the storageMode 1 that
        // attached sets.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new DictInstaller(RuntimeEnvironment.getApplication(), 1, "lhlsp.db").installFiles(0);
    }

    /** 词库在外部存储上，引擎把自己当设置交给 attach，如同输入法交给 contextState 那样。 */
    private static <T extends CandidateEngine2> T attached(T engine, String splx) {
        // storageMode and the scheme must be set before attach, because attach copies the settings
        // over from the object it is given.
        engine.storageMode = 1;
        engine.applySplx(splx);
        engine.attach(engine);
        return engine;
    }

    @Test
    public void typedCodesGiveTheWordFirstAndTheBestSentence() {
        CandidateEngine2 engine = attached(new CandidateEngine2(), "5");
        // 你好 = ni + hc, ahead of 拟好 with the same code
        assertEquals(4, engine.lookupCandidates("nihc", 1, 1, 0, 0, 4));
        assertEquals("你好", engine.primary[0].word);
        assertEquals("拟好", engine.primary[1].word);
        // buildKeyRow(2) leaves the best sentence for the last lookup in currentText.
        engine.buildKeyRow(2);
        assertEquals("你好", engine.currentText);
        // no word 我的: the sentence is built from the two single characters
        engine.lookupCandidates("wo", 1, 1, 0, 0, 2);
        engine.lookupCandidates("wode", 1, 1, 0, 0, 4);
        engine.buildKeyRow(2);
        assertEquals("我的", engine.currentText);
    }

    @Test
    public void fullPinyinIsDecodedIntoDictionaryCodes() {
        PinyinDecoder decoder = attached(new PinyinDecoder(), "1");
        decoder.keyMask = decoder.zeroMask; // no key stands for another, as PhraseSaveListener hands it over
        assertEquals("nihc", decoder.decodeInput("nihao", 0));
        // zhongguoren decodes syllable by syllable to vy, go and rk, the same code the encoder
        // gives for 中国人 below.
        assertEquals("vygork", decoder.decodeInput("zhongguoren", 0));
    }

    @Test
    public void textIsEncodedBackIntoItsCodes() {
        CodeTableEncoder encoder = attached(new CodeTableEncoder(), "5");
        assertEquals("nihc", encoder.lastDigitOf("你好"));
        // no three-character word: 中国 + 人
        assertEquals("vygork", encoder.lastDigitOf("中国人"));
    }

    @Test
    public void choosingTheSecondCandidateRaisesItOnTheNextLookup() {
        CandidateEngine engine = attached(new CandidateEngine(), "5");
        // With adjustMode 1, choosing the second entry moves 拟好 ahead of 你好 in the next lookup of
        // nihc.
        engine.adjustMode = 1;
        engine.lookupCandidates("nihc", 1, 1, 0, 0, 4);
        assertEquals("拟好", engine.results[1].word);
        engine.applyCandidate(2, 1, 4, 0);
        engine.lookupCandidates("nihc", 1, 1, 0, 0, 4);
        assertEquals("拟好", engine.primary[0].word);
        assertEquals("你好", engine.primary[1].word);
    }
}
