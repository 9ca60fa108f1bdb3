/*
 * Folder browser: lists a directory in a ListActivity and opens a folder when its row is tapped.
 * listDirectory rebuilds two parallel lists, display names in entries and full paths in paths,
 * whose indexes match the positions passed to onListItemClick. Plain files are listed, but tapping
 * them does nothing.
 */
package com.lantania;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFileManager extends ListActivity {

    /**
     * Kept index-aligned with paths; both are replaced on each listing.
     */
    private List entries;
    private List paths;

    private String rootDir;
    private String currentDir;
    private Context context;

    /**
     * Lists the folder named by the intent's data (a file: Uri), or the external storage root
     * when there is none; that folder is the root of the browsing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootDir = getIntent().getData() != null ? getIntent().getData().getPath()
                : Environment.getExternalStorageDirectory().getPath();
        currentDir = rootDir;
        listDirectory(rootDir);
    }
    
    private void listDirectory(String currentDir) {
        entries = new ArrayList();
        paths = new ArrayList();

        File selected = new File(currentDir);
        File[] files = selected.listFiles();

        // Outside the root, two extra rows labelled b1 and b2 come first and point to the root and
        // the parent folder, so positions 0 and 1 refer to them.
        if (!currentDir.equals(rootDir)) {
            // Root Directory
            entries.add("b1");
            paths.add(rootDir);

            // Parent Directory
            entries.add("b2");
            paths.add(selected.getParent());
        }

        // listFiles() returns null for unreadable directories
        if (files != null) {
            // Entries follow the order in which listFiles returns them, with no sorting.
            for (int i = 0; i < files.length; i++) {
                File currentFile = files[i];
                entries.add(currentFile.getName());
                paths.add(currentFile.getPath());
            }
        }

        FileListAdapter adapter = new FileListAdapter(this.context, entries, paths);
        setListAdapter(adapter);

    }

    @Override
    public void onListItemClick(ListView listView, 
            View view, int position, long id) {
        // Paths that are not directories, including ones that no longer exist, are ignored.
        File file = new File((String) paths.get(position));

        if (file.isDirectory()) {
            // Updates the field; the parameter of listDirectory has the same name and shadows it.
            currentDir = (String) paths.get(position);
            listDirectory((String) paths.get(position));
        }
    }

}
