package com.dalsalix.softkeyboard;

/**
 * Listener of the long-press mini keyboard: passes every key on to the parent view's listener and
 * closes the mini keyboard once a key or text has gone out. Swipes on it do nothing.
 */
final class PopupActionListener implements KeyActionListener {
	final KeyboardView parent;

	PopupActionListener(KeyboardView parent) {
		this.parent = parent;
	}

	@Override
	public final void onGrantResult(int primaryCode, int[] keyCodes) {
		parent.keyActionListener.onGrantResult(primaryCode, keyCodes);
		parent.dismissPopup();
	}

	@Override
	public final void onKey(int primaryCode, int[] keyCodes, int numCount) {
		parent.keyActionListener.onKey(primaryCode, keyCodes, numCount);
		parent.dismissPopup();
	}

	@Override
	public final void onText(CharSequence text) {
		parent.keyActionListener.onText(text);
		parent.dismissPopup();
	}

	@Override
	public final void onPress(int primaryCode) {
		parent.keyActionListener.onPress(primaryCode);
	}

	@Override
	public final void onRelease(int primaryCode) {
		parent.keyActionListener.onRelease(primaryCode);
	}

	@Override
	public final void swipeLeft() {
	}

	@Override
	public final void swipeRight() {
	}

	@Override
	public final void swipeDown() {
	}

	@Override
	public final void swipeUp() {
	}
}
