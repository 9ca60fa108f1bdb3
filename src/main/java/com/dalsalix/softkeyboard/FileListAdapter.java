/*
 * Adapts two parallel lists for a ListView: rows are counted and labelled from fileNames, while
 * getItem hands back the entry at the same index of filePaths, so both lists must keep the same
 * length and order.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * MyFileManager 的列表适配器：每行显示一个文件名，位置与 filePaths 一一对应。
 */
public class FileListAdapter extends BaseAdapter {
	private List fileNames;
	private List filePaths;

	public FileListAdapter(Context context, List fileNames, List filePaths) {
		this.fileNames = fileNames;
		this.filePaths = filePaths;
	}

	public int getCount() {
		return fileNames.size();
	}

	public Object getItem(int position) {
		return filePaths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the old row only when it is a TextView, and otherwise builds a new one.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		textView.setText((String) fileNames.get(position));
		return textView;
	}
}
