/*
 * Drives the dictionary tools page through DictToolsPage: it learns words from the selection and
 * from learn.txt, imports contact names and the words in zdyc.txt, and uses the matching keyboard
 * menu entries. Results are read back as toasts and as SQL queries on the cku table. Contacts is
 * registered under the contacts authority partway through the second test, so the import that runs
 * before registration adds nothing.
 */
package com.dalsalix.softkeyboard;

import static com.dalsalix.softkeyboard.DictToolsPage.confirm;
import static com.dalsalix.softkeyboard.DictToolsPage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;

/** 词库管理: learn from the selection and from learn.txt, import contacts, bulk import zdyc.txt. */
@RunWith(RobolectricTestRunner.class)
public class LearnToolsTest {
    /** The phone's contacts as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The query ignores its uri, columns, selection and order and returns the same three names
         * every time, one of them null.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[] {"张 三"});
            cursor.addRow(new Object[] {null});
            cursor.addRow(new Object[] {"王五"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void selectionAndLearnFileTeachWhatTheComposerGotWrong() throws IOException {
        DictToolsPage page = new DictToolsPage();
        page.select("拟我，大地");
        page.openPage();
        // From the selection 拟我，大地, only 拟我 ends up in cku.
        page.click("znxx_selecttext");
        assertEquals("学习完成！", toast());
        assertEquals("拟我", page.query("select c from cku"));
        page.click("znxx_file");
        assertTrue(toast().endsWith("learn.txt:文件不存在"));
        // without a byte-order mark, a Chinese (CN) phone reads learn.txt as GBK
        try (FileOutputStream out = new FileOutputStream(DictToolsPage.file("learn.txt"))) {
            out.write("拟他。\n".getBytes("GBK"));
        }
        page.click("znxx_file");
        // Ordered by b2, 拟他 comes before 拟我.
        assertEquals("拟他 拟我", page.query("select c from cku order by b2"));
        // 智能学习 from the keyboard's menu
        page.select("她我");
        page.menu(3);
        assertEquals("她我", page.query("select c from cku where b2='tawo'"));
        page.select("我");
        page.menu(3);
        // A single selected character is refused with this message.
        assertEquals("没有可学习的文字，请先选中或复制至少两个字", toast());
    }

    @Test
    public void contactsAndZdycWordsBecomeWords() {
        DictToolsPage page = new DictToolsPage();
        page.openPage();
        page.click("lxrdr");
        // Without a contacts provider the import leaves the table empty.
        assertEquals("0", page.query("select count(*) from cku"));
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        page.click("lxrdr");
        assertEquals("联系人已导入词库", toast());
        // The space inside 张 三 is dropped and the null name adds no row, so two names are stored,
        // in the order the cursor gave them.
        assertEquals("张三 vhsr 王五 whwu", page.query("select c||' '||b2 from cku order by rowid"));
        page.menu(4);
        assertEquals("2", page.query("select count(*) from cku"));
        page.click("pldrc");
        // Bulk import asks for confirmation first and then reports how many words it imported.
        confirm();
        assertEquals("导入完成！ 成功导入数量：5", toast());
        // runs of two or more characters; a known word is counted but not stored twice
        DictToolsPage.file("zdyc.txt", "\uFEFF拟她，张三。王\n");
        page.click("pldrc");
        confirm();
        assertEquals("导入完成！ 成功导入数量：2", toast());
        // From 拟她，张三。王, the runs 拟她 and 张三 are counted as two, the lone 王 is not, and 张三 still
        // appears only once.
        assertEquals("拟她 1", page.query("select c from cku where b2='nita'") + " " + page.query("select count(*) from cku where c='张三'"));
        DictToolsPage.file("zdyc.txt").delete();
        page.click("pldrc");
        confirm();
        // The message for a missing file ends with the file's name.
        assertTrue(toast().endsWith("zdyc.txt:文件不存在"));
    }
}
