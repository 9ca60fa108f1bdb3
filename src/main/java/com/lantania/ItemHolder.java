package com.lantania;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the layout items for a List entry, <br>
 * so we don't have to search for them each time. <br>
 * This is very useful for scrolling performance.
 */
final class ItemHolder {
	ImageView imageView;
	TextView textView;
	final FileListAdapter owner;
	private ItemHolder(FileListAdapter owner) {
		this.owner = owner;
	}

	// Package-visible entry point used by the adapter
	ItemHolder(FileListAdapter owner, byte unused) {
		this(owner);
	}
}
