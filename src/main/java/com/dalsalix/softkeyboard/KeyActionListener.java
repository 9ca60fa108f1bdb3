/*
 * Callbacks that a keyboard view sends to its owner: key codes and text for input, press and
 * release around each key, and four swipe directions.
 */
package com.dalsalix.softkeyboard;

/**
 * 键盘视图的按键回调，由 SoftKeyboard 实现
 */
interface KeyActionListener {

	/** 单个键码（不带按键类型） */
	void onGrantResult(int primaryCode, int[] keyCodes);

	/** 键码，附近键码，按键类型（1 普通键，2 多键码或长标签） */
	void onKey(int primaryCode, int[] keyCodes, int numCount);

	void onText(CharSequence text);

	void onPress(int primaryCode);

	void onRelease(int primaryCode);

	void swipeLeft();

	void swipeRight();

	void swipeDown();

	void swipeUp();
}
