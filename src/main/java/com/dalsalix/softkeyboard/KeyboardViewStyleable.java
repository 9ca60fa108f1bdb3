package com.dalsalix.softkeyboard;

/**
 * The attribute arrays KeyboardView reads by index.
 */
final class KeyboardViewStyleable {
	/**
	 * Index 1 key background, 2 function-key background, 3 key text size, 4 label text size, 5
	 * key text colour, 6 hint colour, 7 alt colour, 8 preview layout, 10 preview offset, 11
	 * preview height, 12 vertical correction, 13 popup layout, 14 shadow colour, 15 shadow radius
	 * (declare-styleable KeyboardView in attrs.xml, declared in this order).
	 */
	static final int[] keyboardViewAttrs = R.styleable.KeyboardView;

	/**
	 * Read from the theme; only index 10, the dim amount behind the mini keyboard, is used. The
	 * ten attributes before it only hold its place, since the array must rise by id.
	 */
	static final int[] themeAttrs = { android.R.attr.theme, android.R.attr.label, android.R.attr.icon,
			android.R.attr.name, android.R.attr.manageSpaceActivity, android.R.attr.allowClearUserData,
			android.R.attr.permission, android.R.attr.readPermission, android.R.attr.writePermission,
			android.R.attr.protectionLevel, android.R.attr.backgroundDimAmount };
}
