package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The file browser lists a folder and enters a subfolder. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private static List<String> names(ListAdapter list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(new File((String) list.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void listsTheFolderAndEntersASubfolder() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "znlxlm");
        new File(root, "dict").mkdirs();
        new File(root, "learn.txt").createNewFile();
        new File(root, "dict/cku.txt").createNewFile();
        MyFileManager browser = Robolectric.buildActivity(MyFileManager.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(root))).setup().get();
        List<String> top = names(browser.getListAdapter());
        Collections.sort(top);
        assertEquals(List.of("dict", "learn.txt"), top);

        browser.getListView().performItemClick(null, names(browser.getListAdapter()).indexOf("dict"), 0);
        // below the root: the root, the parent, then the folder's files
        ListAdapter inside = browser.getListAdapter();
        assertEquals(List.of("znlxlm", "znlxlm", "cku.txt"), names(inside));

        // a file is not entered; with no folder in the intent the storage root is listed
        browser.getListView().performItemClick(null, 2, 0);
        assertSame(inside, browser.getListAdapter());
        MyFileManager storage = Robolectric.buildActivity(MyFileManager.class).setup().get();
        assertEquals(List.of("znlxlm"), names(storage.getListAdapter()));
        // a folder that is not there lists nothing
        MyFileManager missing = Robolectric.buildActivity(MyFileManager.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(root, "gone")))).setup().get();
        assertEquals(0, missing.getListAdapter().getCount());
    }
}
