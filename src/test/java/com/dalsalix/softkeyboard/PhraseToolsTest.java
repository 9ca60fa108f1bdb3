/*
 * Drives the dictionary tools page to add a phrase, change a character's code, show codes, and
 * import or clear fixed phrases from gddy.txt. Each dialog is filled through DictToolsPage.field
 * by view id and then confirmed. Results are checked through toasts, through looking up or typing
 * a spelling, and through queries on cku, where a fixed phrase keeps its code in b1 and an empty
 * b2.
 */
package com.dalsalix.softkeyboard;

import static com.dalsalix.softkeyboard.DictToolsPage.confirm;
import static com.dalsalix.softkeyboard.DictToolsPage.dialog;
import static com.dalsalix.softkeyboard.DictToolsPage.field;
import static com.dalsalix.softkeyboard.DictToolsPage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 词库管理: add a phrase, edit a character's code, show codes, fixed phrases (gddy.txt). */
@RunWith(RobolectricTestRunner.class)
public class PhraseToolsTest {
    @Test
    public void phraseAddedFromTheSelectionIsFoundByItsSpelling() {
        DictToolsPage page = new DictToolsPage();
        page.select("拟我");
        page.openPage();
        // The phrase dialog opens with the selected text already filled in.
        page.click("zdyc");
        assertEquals("拟我", field(R.id.editTextcy));
        field(R.id.editTextbm2, "niwo");
        confirm();
        assertEquals("拟我", page.lookup("niwo"));
    }

    @Test
    public void phraseDialogTakesTheClipboardAndRefusesALongAuxCodeOrNoCode() {
        DictToolsPage page = new DictToolsPage();
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "他们一二三四五六七八九十一二三四五六"));
        page.openPage();
        page.click("zdyc");
        // The clipboard holds 18 characters, but the dialog keeps only the first 16.
        assertEquals("他们一二三四五六七八九十一二三四", field(R.id.editTextcy));
        field(R.id.editTextbm2, "tamen");
        // The three-letter auxiliary code abc goes over the two-letter limit.
        field(R.id.editTextfzm, "abc");
        confirm();
        assertEquals("辅助码不能超过两位", toast());
        page.click("zdyc");
        // Confirming with no code is also refused, so the count of 0 covers both refusals.
        confirm();
        assertEquals("0", page.query("select count(*) from cku"));
    }

    @Test
    public void characterCodeIsEditedAndShown() {
        DictToolsPage page = new DictToolsPage();
        page.select("你");
        page.openPage();
        page.click("bmcx");
        // Code lookup shows the codes of the selected character in a toast.
        assertEquals("你 内碼:ni拼音:ni 辅助码: 手写:", toast());
        page.click("xgzibm");
        // The edit dialog opens with the character's current code in both fields.
        assertEquals("ni ni", field(R.id.editTextbm1) + " " + field(R.id.editTextbm2));
        field(R.id.editTextfzm, "abc");
        confirm();
        assertEquals("辅助码不能超过两位", toast());
        page.click("xgzibm");
        // Only a single character can have its code changed, so 你好 is refused.
        field(R.id.editTextcy, "你好");
        confirm();
        assertEquals("只有字才可以修改编码", toast());
        page.click("xgzibm");
        field(R.id.editTextbm1, "wo");
        field(R.id.editTextbm2, "wo");
        confirm();
        assertEquals("已完成修改", toast());
        // Once its codes are changed to wo, typing wo offers 你.
        assertTrue(page.typed("wo").contains("你"));
        // 编码查询 from the keyboard's menu
        page.select("你好");
        page.menu(2);
        // 你 now carries wo from the edit above, so the code of 你好 begins with wo.
        assertEquals("你好 内碼:wohc注音碼:wo`hao", toast());
        // nothing selected and nothing copied
        page.select("");
        page.openPage();
        page.click("xgzibm");
        assertEquals("请先将要修改的字复制到粘贴板", toast());
        // With nothing selected or copied, a toast appears and no dialog opens.
        assertNull(dialog());
    }

    @Test
    public void fixedPhrasesAreImportedAndCleared() {
        DictToolsPage page = new DictToolsPage();
        page.openPage();
        page.click("pldrgddy");
        // Importing the fixed phrase file reports three entries, one of them under dz.
        assertEquals("导入完成！ 成功导入数量：3", toast());
        assertTrue(page.typed("dz").contains("我的地址"));
        page.click("clgddy");
        assertEquals("固定短语已清空", toast());
        assertFalse(page.typed("dz").contains("我的地址"));
        // from the menu: the first line, comments, lines without a code and repeats add nothing
        DictToolsPage.file("gddy.txt", "wx=首行\n#wx=注释\nwx=我想\n坏行\n=空\nwx=我想\n");
        page.menu(8);
        // Of the lines in this file, only 我想 is stored under wx.
        assertEquals("我想", page.query("select c from cku where b1='wx' and b2=''"));
        page.menu(9);
        // Menu item 9 clears the fixed phrases again, leaving cku empty.
        assertEquals("0", page.query("select count(*) from cku"));
        DictToolsPage.file("gddy.txt").delete();
        page.click("pldrgddy");
        assertTrue(toast().endsWith("gddy.txt:文件不存在"));
    }
}
