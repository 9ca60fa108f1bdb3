/*
 * Same body as the down task: on the timer's thread it sends key -27 with no neighbour codes, then
 * clears isRecording.
 */
package com.dalsalix.softkeyboard;

import java.util.TimerTask;

/**
 * 选择模式下按上方向键后运行：从移动后的光标选到锚点（同键码 -27），然后允许下一次上键
 */
final class SelectionUpTask extends TimerTask {
	final SoftKeyboard keyboard;

	SelectionUpTask(final SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void run() {
		keyboard.onGrantResult(-27, null);
		keyboard.isRecording = false;
	}
}
