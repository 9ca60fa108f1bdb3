/*
 * Moves the user word 拟我 out to cku.txt, back in, and into the system table, using DictToolsPage
 * buttons and then the keyboard's menu. The word is selected in the editor before the tools run.
 * Export writes a header line and then one line of five space-separated fields per word. Import
 * skips the first line, empty lines and lines with too few fields, and counts only words not
 * already present. Merging leaves cku empty and the word in ck.
 */
package com.dalsalix.softkeyboard;

import static com.dalsalix.softkeyboard.DictToolsPage.confirm;
import static com.dalsalix.softkeyboard.DictToolsPage.dialog;
import static com.dalsalix.softkeyboard.DictToolsPage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 词库管理 and the keyboard's menu: export, clear, import and merge the user dictionary (cku.txt). */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryToolsTest {
    @Test
    public void userWordsGoOutToCkuTxtAndComeBack() {
        DictToolsPage page = new DictToolsPage();
        page.select("拟我");
        page.openPage();
        page.click("znxx_selecttext");
        page.click("dcCKU");
        confirm();
        assertEquals("用户词库已导出到 znlxlm/cku.txt 成功导出数量：1", toast());
        // The export is checked byte for byte, including its \r\n line ends.
        assertEquals("以下是用户词库的内容，此行不能删除，否则第一个词不能导入\r\n拟我 nw niwo 14000 4\r\n",
                DictToolsPage.read("cku.txt"));
        page.click("clearCKU");
        confirm();
        assertEquals("", page.lookup("niwo"));
        page.click("drCKU");
        confirm();
        assertEquals("用户词库导入完成 成功导入数量：1", toast());
        assertEquals("拟我", page.lookup("niwo"));
        assertEquals("[, 拟我, 你, 拟]", page.typed("niwo")); // and it is offered while typing
        // Importing the same file again counts 0 because the word is already in the user
        // dictionary.
        page.click("drCKU");
        confirm();
        assertEquals("用户词库导入完成 成功导入数量：0", toast());
        // 头 is taken as the header, 拟他 has only two fields, so 拟她 alone is imported, giving 1.
        DictToolsPage.file("cku.txt", "头\n拟他 nt\n拟她 nt nita 14000 4\n"); // a line of too few fields is skipped
        page.click("drCKU");
        confirm();
        assertEquals("用户词库导入完成 成功导入数量：1", toast());
        page.click("hebingCKU");
        confirm();
        // After the merge cku holds no rows and ck holds 拟我 under b2 niwo.
        assertEquals("0 拟我", page.query("select count(*) from cku") + " " + page.query("select c from ck where b2='niwo'"));
        assertEquals("拟我", page.lookup("niwo"));
    }

    @Test
    public void menuExportsImportsAndMerges() {
        DictToolsPage page = new DictToolsPage();
        page.select("拟我");
        page.menu(3);
        // Menu item 5 exports and reports in a dialog message instead of a toast.
        page.menu(5);
        assertEquals("用户词库已导出到 znlxlm/cku.txt 成功导出数量：1", shadowOf(dialog()).getMessage().toString());
        // the header line, empty lines and lines of too few fields are skipped, a word already there
        // is not imported again
        DictToolsPage.file("cku.txt", "拟她 nt nita 14000 4\n拟她 nt nita 14000 4\n\n拟他 nt\n拟我 nw niwo 14000 4\n");
        page.menu(6);
        confirm();
        assertEquals("用户词库导入完成 成功导入数量：1", shadowOf(dialog()).getMessage().toString());
        page.menu(7);
        confirm();
        assertEquals("0 拟她", page.query("select count(*) from cku") + " " + page.query("select c from ck where b2='nita'"));
        DictToolsPage.file("cku.txt").delete();
        // With cku.txt gone, the import ends in a toast naming the file as not found.
        page.menu(6);
        confirm();
        assertTrue(toast().endsWith("cku.txt:文件不存在"));
    }
}
