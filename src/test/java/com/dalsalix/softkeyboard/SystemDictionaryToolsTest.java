/*
 * Drives the dictionary tools page through DictToolsPage. Each tool is clicked by its name or
 * picked by menu index, and its confirmation dialog is accepted. The result is checked through a
 * toast, a dialog, a SQL query on the dictionary tables or the candidates typed afterwards. Each
 * test builds its own page or harness. The last test checks that the code-keyed candidate cache
 * survives onDestroy into a new service, and that a cache_py.txt holding a plain list of values
 * leaves the next cache empty.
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

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** 词库管理: clear and restore the system dictionary, upgrade, check, optimise, clear splits and cache. */
@RunWith(RobolectricTestRunner.class)
public class SystemDictionaryToolsTest {
    @Test
    public void systemDictionaryIsClearedAndRestoredWithItsSupportFiles() {
        DictToolsPage page = new DictToolsPage();
        page.openPage();
        page.click("clearCK");
        confirm();
        assertEquals("系统词库已清空", toast());
        // Once the system dictionary is cleared, "wo" lists only its own code.
        assertEquals("[wo]", page.typed("wo"));
        // Deleting fzm.txt before the restore lets the loop below prove that the restore writes it
        // again.
        DictToolsPage.file("fzm.txt").delete();
        page.click("restoreCK");
        confirm();
        assertEquals("[, 我]", page.typed("wo"));
        for (String name : new String[] {"lxpy-help.html", "fzm.txt", "fzm_pp.txt", "fzm_zrm.txt", "fzm_hx.txt",
                "gddy.txt", "zdyspfa.txt", "zdyspfa_jg.txt", "各个双拼同默认双拼对照.txt", "zdyc.txt",
                "preferences.xml", "userGuide.pdf"}) {
            // File.length() is 0 for a file that does not exist, so this one check catches both a
            // missing file and an empty one.
            assertTrue(name, DictToolsPage.file(name).length() > 0);
        }
    }

    @Test
    public void upgradeCheckOptimiseAndClearTools() {
        DictToolsPage page = new DictToolsPage();
        page.openPage();
        // manual splits as the keyboard records them
        page.query("insert into spfau values ('1','nihao','nihc'),('1','ni','ni')");
        page.click("ckUpgrade");
        confirm();
        // Of the two seeded rows, only the one with split nihc is left after the upgrade.
        assertEquals("nihc", page.query("select sp from spfau"));
        // The order by puts kw before ni, so "11 10" is the p of the kw row, then the p of the ni
        // row.
        assertEquals("11 10", page.query("select p from spfa where lx='2' and sp in ('kw','ni') order by sp"));
        // The upgrade goes straight on to a second question, whose confirmation brings the toast
        // checked next.
        assertEquals("要进行整理词库操作吗？", shadowOf(dialog()).getTitle().toString());
        confirm();
        assertEquals("词库整理完成", toast());
        page.click("ckResetSPFAU");
        confirm();
        assertEquals("0", page.query("select count(*) from spfau"));
        page.click("integrity_checkCK");
        assertEquals("词库一致性检查完成", toast());
        page.click("reindexCK");
        confirm();
        assertEquals("词库整理完成", toast());
        // Menu item 10 runs the same tidy-up but reports in a dialog message instead of a toast.
        page.menu(10);
        confirm();
        assertEquals("词库整理完成", shadowOf(dialog()).getMessage().toString());
        // the candidates cached by code
        Map cache = page.device.ime.inputState2.primaryCache;
        // The entry is put in by hand so that clearing can be seen to empty the map.
        cache.put("nihc", "你好");
        page.click("clearCache");
        confirm();
        // Clearing empties the map in memory but leaves cache_py.txt in place.
        assertTrue(cache.isEmpty() && DictToolsPage.file("cache_py.txt").exists());
        cache.put("nihc", "你好");
        // Menu item 11 clears the cache with no confirmation step and reports by toast.
        page.menu(11);
        assertEquals("已清空缓存", toast());
        assertTrue(cache.isEmpty());
    }

    @Test
    public void theCacheOutlivesARestartAndAFileHoldingAnythingElseIsNotRead() throws Exception {
        ImeHarness device = new ImeHarness();
        device.ime.inputState2.primaryCache.put("nihc", "你好");
        device.ime.onDestroy();
        // A new harness finds the entry again, so the cache is written out when the service is
        // destroyed and read back at the next start.
        assertEquals("你好", new ImeHarness().ime.inputState2.primaryCache.get("nihc"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DictToolsPage.file("cache_py.txt")))) {
            // Overwriting cache_py.txt with an ArrayList of the values makes the next start come
            // up with an empty cache instead of loading it.
            out.writeObject(new ArrayList<>(device.ime.inputState2.primaryCache.values()));
        }
        assertTrue(new ImeHarness().ime.inputState2.primaryCache.isEmpty());
    }
}
