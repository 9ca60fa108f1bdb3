/*
 * Browses folders in a ListActivity. Tapping a folder row lists that folder, while tapping a file
 * does nothing. fileNames and filePaths are parallel lists rebuilt for each folder, so a list
 * position indexes both. Below the root folder, two extra rows labelled b1 and b2 lead to the root
 * and to the parent folder.
 */
package com.dalsalix.softkeyboard;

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
	private List fileNames;
	private List filePaths;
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

	/**
	 * listFiles returns null for an unreadable folder or a path that is not a folder. The loop
	 * guard then leaves only the navigation rows.
	 */
	private void listDirectory(String directory) {
		fileNames = new ArrayList();
		filePaths = new ArrayList();

		File dir = new File(directory);
		File[] files = dir.listFiles();

		// Navigation rows are added only below the root, so the root listing starts directly with
		// its entries.
		if (!directory.equals(rootDir)) {
			fileNames.add("b1");
			filePaths.add(rootDir);

			fileNames.add("b2");
			filePaths.add(dir.getParent());
		}
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			fileNames.add(file.getName());
			filePaths.add(file.getPath());
		}

		setListAdapter(new FileListAdapter(context, fileNames, filePaths));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes filePaths directly because the adapter was built from the same
		// lists in the same order.
		File file = new File((String) filePaths.get(position));
		if (file.isDirectory()) {
			currentDir = (String) filePaths.get(position);
			listDirectory((String) filePaths.get(position));
		}
	}
}
