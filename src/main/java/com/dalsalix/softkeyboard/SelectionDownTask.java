/*
 * Sends key code -27 with null neighbour codes through onGrantResult on the timer's thread, then
 * resets the shared isRecording flag.
 */
package com.dalsalix.softkeyboard;

import java.util.TimerTask;

/**
 * 选择模式下按下方向键后运行：从移动后的光标选到锚点（同键码 -27），然后允许下一次下键
 */
final class SelectionDownTask extends TimerTask {
	final SoftKeyboard keyboard;

	SelectionDownTask(final SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void run() {
		keyboard.onGrantResult(-27, null);
		keyboard.isRecording = false;
	}
}
