/*
 * Drives the dictionary-tools page: a page is opened by two indices, an import button is clicked
 * and confirmed, and then the toast is checked and the ck or spfa table is queried. An aux-code
 * rule puts its letters after a character's pinyin in column b1. A custom double-pinyin import is
 * also checked by decoding typed keys through the keyboard's InputEngine.
 */
package com.dalsalix.softkeyboard;

import static com.dalsalix.softkeyboard.DictToolsPage.confirm;
import static com.dalsalix.softkeyboard.DictToolsPage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Aux-code rules (fzm*.txt, sxfzm.txt, tsfzm.txt) and custom double-pinyin schemes (zdyspfa*.txt). */
@RunWith(RobolectricTestRunner.class)
public class AuxCodeImportTest {
    @Test
    public void shippedAuxCodeFilesSetTheCodeShownForACharacter() {
        DictToolsPage page = new DictToolsPage();
        page.openPage(1, 1);
        // Each pair is a button name and the letters it should leave after ni on 你. The last
        // import's rx is the value the code lookup below shows.
        String[][] files = {{"pldrfzm", "re"}, {"pldrfzm_pp", "rr"}, {"pldrfzm_zrm", "rx"}, {"pldrfzm_hx", "rx"}};
        for (String[] file : files) {
            page.click(file[0]);
            confirm();
            assertEquals("导入完成！ 成功导入数量：8", toast());
            assertEquals("ni" + file[1], page.query("select distinct b1 from ck where c='你' and l between 1 and 3"));
        }
        page.select("你");
        page.openPage();
        page.click("bmcx");
        assertEquals("你 内碼:ni拼音:ni 辅助码:rx 手写:", toast());
    }

    @Test
    public void auxCodeRulesSkipBadLinesAndMissingFiles() {
        DictToolsPage page = new DictToolsPage();
        page.openPage(1, 1);
        // the first line is never read; a rule before any section and a line of spaces are skipped
        DictToolsPage.file("fzm.txt", "我=q\n你=q\n[fzm]\n   \n我=x\n他=abc\n们们=ab\n坏行\n#你=zz\n");
        page.click("pldrfzm");
        confirm();
        assertEquals("导入完成！ 成功导入数量：3", toast());
        // Among these three characters only 我 changes, to wox. 你 keeps ni, since its rules sit
        // before the section or behind #, and 他 keeps ta.
        assertEquals("ni ta wox", page.query("select b1 from ck where c in ('你','他','我') and l=2 order by b1"));
        DictToolsPage.file("fzm.txt", "\n[other]\n我=x\n"); // no [fzm] section: nothing to import
        page.click("pldrfzm");
        confirm();
        assertEquals("导入完成！ 成功导入数量：0", toast());
        page.click("drtsfzm");
        confirm();
        // A missing file is reported by a toast that ends with the file's name.
        assertTrue(toast().endsWith("tsfzm.txt:文件不存在"));
        DictToolsPage.file("tsfzm.txt", "\n[fzm]\n你=abcdef\n我=abcdefg\n");
        page.click("drtsfzm");
        confirm();
        // Only one l=-1 row comes back: 你 with all six letters after ni, and none for 我's
        // seven-letter rule.
        assertEquals("niabcdef", page.query("select b1 from ck where l=-1"));
        page.openPage(1, 3);
        DictToolsPage.file("sxfzm.txt", "\n[fzm]\n你=r\n");
        page.click("drsxfzm");
        confirm();
        assertEquals("导入完成！ 成功导入规则数量：1", toast());
        page.select("你");
        page.openPage();
        page.click("bmcx");
        // The toast is passed as the failure message, so a mismatch shows the whole lookup line.
        assertTrue(toast(), toast().endsWith("手写:亻"));
    }

    @Test
    public void customDoublePinyinSchemesReplaceEachOther() {
        DictToolsPage page = new DictToolsPage();
        InputEngine engine = page.device.ime.inputState2;
        page.openPage(1, 1);
        page.click("drzdyspfa");
        confirm();
        assertEquals("导入完成！ 成功导入数量：8", toast());
        // Under scheme id 9, the imported scheme turns the typed nihk into the dictionary code
        // nihc.
        assertEquals("nihc", engine.getFirstCodes("9", "nihk", 1));
        page.click("drzdyspfa_jg");
        confirm();
        // The second file replaces the first. The count of lx='9' rows stays 8, and the digit keys
        // 6442 now decode to the same nihc.
        assertEquals("nihc 8", engine.getFirstCodes("9", "6442", 1) + " " + page.query("select count(*) from spfa where lx='9'"));
        // the settings screen reads imeconfig/zdyspfa.txt
        page.openPage(0, 4);
        page.click("drzdyspfa");
        assertTrue(toast().endsWith("imeconfig//zdyspfa.txt:文件不存在"));
        File file = DictToolsPage.file("../imeconfig/zdyspfa.txt");
        file.getParentFile().mkdirs();
        DictToolsPage.file("../imeconfig/zdyspfa.txt", "\n[zdyspfa]\nnv=ni\n");
        page.click("drzdyspfa");
        assertEquals("导入完成！ 成功导入数量：1", toast());
        // The one-line file leaves a single lx='9' row, so the earlier eight are gone.
        assertEquals("ni", page.query("select sp from spfa where lx='9'"));
    }
}
