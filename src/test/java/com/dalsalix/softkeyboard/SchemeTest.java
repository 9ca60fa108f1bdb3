package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Input schemes: the scheme key (-102) and the toolbar menu switch pinyin, wubi and traditional; fuzzy pinyin. */
@RunWith(RobolectricTestRunner.class)
public class SchemeTest {
    @After
    public void keyboardGone() {
        ImePreferencesSub.softKeyboard = null;
    }

    /** Sets a switch on the pinyin settings page opened from the menu, as a touch does, and closes the page. */
    private static void pinyinSwitch(ImeHarness device, String key) {
        device.ime.handleMenuAction(1, 1);
        ActivityController<ImePreferencesSub> page = Robolectric.buildActivity(ImePreferencesSub.class,
                shadowOf(device.ime.getApplication()).getNextStartedActivity()).setup();
        ((CheckBoxPreference) page.get().findPreference(key)).performClick(page.get().getPreferenceScreen());
        page.pause().stop().destroy();
    }

    @Test
    public void schemeKeyAndMenuSwitchBetweenPinyinWubiAndTraditional() {
        ImeHarness device = new ImeHarness();
        device.key(-102); // kbini.ini: sub_inputMod=1简体拼音 5五笔
        assertEquals("lhlwb.db 五笔", device.ime.inputState2.rootPath + " " + device.ime.lastCandidate);
        device.keys("fggh"); // a whole four-key code goes out at once
        device.keys("wbn");
        assertEquals("[wbn, 他]", device.ime.candidates.toString());
        device.tapCandidate(1);
        device.key(-102);
        device.keys("guo ");
        device.ime.handleMenuAction(0, 3); // 繁体拼音
        device.keys("guo ");
        device.ime.handleMenuAction(0, 3); // again: back to 简体拼音
        device.keys("guo ");
        assertEquals("干他国國国", device.text());
        assertEquals("lhlsp.db 简体拼音", device.ime.inputState2.rootPath + " " + device.ime.lastCandidate);
    }

    @Test
    public void eachListedSchemeNamesADictionaryAndSchemeIdsTheirKeys() {
        ImeHarness device = new ImeHarness();
        InputEngine engine = device.ime.inputState2;
        String[] schemes = device.ime.getResources().getStringArray(R.array.list_srflx);
        assertEquals("[1简体拼音, 2繁体拼音, 3注音, 5五笔]", Arrays.toString(schemes));
        String dictionaries = "";
        for (String scheme : schemes) {
            engine.setMode(scheme.charAt(0) - '0');
            dictionaries += engine.rootPath + " ";
        }
        assertEquals("lhlsp.db lhlsp_f.db lhlsp_f.db lhlwb.db ", dictionaries);
        // G_SPLX: full pinyin decoded (3), nine-key full (3) and double (2), keys as codes (1), 小鹤双拼 decoded
        // through its SPFA spellings (3); wubi keys are codes
        EngineSettings settings = new EngineSettings();
        String layouts = "";
        for (String splx : new String[] {"1", "b", "c", "5", "3"}) {
            settings.applySplx(splx);
            layouts += settings.inputMode();
        }
        settings.gSrflx = 5;
        settings.applySplx("1");
        assertEquals("332131", layouts + settings.inputMode());
        // double pinyin typed as the dictionary's codes
        engine.setMode(1);
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putString("G_SPLX", "5").commit();
        device.ime.applyPreferences();
        device.keys("vygo"); // the fourth key of a whole two-syllable code commits
        assertEquals("中国", device.text());
    }

    @Test
    public void fuzzyPinyinSwitchesWidenWhatTheKeysFind() {
        ImeHarness device = new ImeHarness();
        device.keys("zi");
        assertFalse(device.ime.candidates.contains("之"));
        device.keys(" ");
        pinyinSwitch(device, "ISMOHU_CHSHZH"); // c=ch s=sh z=zh
        device.keys("zi");
        assertTrue(device.ime.candidates.contains("之"));
        device.keys(" zhi");
        assertFalse(device.ime.candidates.contains("子")); // one way only
        device.keys(" ");
        pinyinSwitch(device, "ISMOHU_SX"); // 双向模糊
        device.keys("zhi");
        assertTrue(device.ime.candidates.contains("子"));
        device.keys(" zong ");
        assertEquals("子子之子中", device.text());
    }

    @Test
    public void tBoardsLetEachKeyTypeItsOtherLetters() {
        ImeHarness device = new ImeHarness();
        // 17键 (we rt io sd …) has no menu item: the code reads the board from the preferences
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putBoolean("IS_T_KEYB", true)
                .putString("CONVERSION_SET_MUZHIJIANPAN_LX", "1").commit();
        device.ime.applyPreferences();
        device.keys("wi"); // w, o
        device.tapCandidate(1);
        device.ime.handleMenuAction(0, 2); // 拼音14键 (qw er ty ui op …)
        device.keys("qo"); // w, o
        device.tapCandidate(1);
        device.ime.handleMenuAction(0, 6); // 九宫全拼: abc … wxyz type their first letters
        device.keys("wm"); // wxyz, mno
        device.tapCandidate(1);
        device.ime.handleMenuAction(0, 7); // 九宫双拼: the dictionary's codes on the nine keys
        device.keys("wm");
        device.tapCandidate(1);
        device.keys("twgm"); // vy go (tuv wxyz ghi mno): a whole two-syllable code commits
        assertEquals("我我我我中国", device.text());
    }

    /** Chooses the double pinyin scheme on the pinyin settings page opened from the menu, and closes the page. */
    private static void chooseScheme(ImeHarness device, String scheme) {
        device.ime.handleMenuAction(1, 1);
        ActivityController<ImePreferencesSub> page = Robolectric.buildActivity(ImePreferencesSub.class,
                shadowOf(device.ime.getApplication()).getNextStartedActivity()).setup();
        ListPreference list = (ListPreference) page.get().findPreference("G_SPLX");
        list.setValue(list.getEntryValues()[Arrays.asList(list.getEntries()).indexOf(scheme)].toString());
        page.pause().stop().destroy();
    }

    @Test
    public void nineKeyFullPinyinSpellsWords() {
        ImeHarness device = new ImeHarness();
        device.ime.handleMenuAction(0, 6); // 九宫全拼
        device.keys("gam"); // ghi abc mno
        assertEquals("好", device.ime.candidates.get(1));
        device.keys(" mggam "); // the keys of nihao
        assertEquals("好你好", device.text());
    }

    @Test
    public void doublePinyinSchemeChosenOnThePinyinPage() {
        ImeHarness device = new ImeHarness();
        String typed = "";
        for (String scheme : new String[] {"小鹤双拼", "自然码"}) {
            chooseScheme(device, scheme);
            device.keys(scheme.equals("自然码") ? "nihk " : "nihc "); // hao: 小鹤 hc, 自然码 hk
            typed += device.text() + " ";
            device.editor.setText("");
        }
        assertEquals("你好 你好 ", typed);
    }

    @Test
    public void customDoublePinyinSchemeImportedThenChosen() {
        DictToolsPage tools = new DictToolsPage();
        tools.openPage(1, 1);
        tools.click("drzdyspfa"); // the shipped zdyspfa.txt: ni=ni, hk=hc, mf=mk, …
        DictToolsPage.confirm();
        chooseScheme(tools.device, "自定义双拼");
        assertEquals("[, 好, 号] [, 们, 门]", tools.typed("hk") + " " + tools.typed("mf"));
        tools.device.keys("nihk ");
        assertEquals("你好", tools.device.text());
    }

    @Test
    public void auxCodeOnTheFzBoardFiltersTheCandidates() {
        DictToolsPage page = new DictToolsPage();
        page.openPage(1, 1);
        page.click("pldrfzm"); // 你=re, 拟 has none
        DictToolsPage.confirm();
        ImeHarness device = page.device;
        device.keys("ni");
        assertTrue(device.ime.candidates.contains("拟"));
        device.key(-30); // 辅码: the fz board
        device.keys("r");
        assertFalse(device.ime.candidates.contains("拟"));
        device.tapCandidate(1);
        assertEquals("你", device.text());
    }
}
