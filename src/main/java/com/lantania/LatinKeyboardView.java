/*
 * Keyboard view whose long-press handling replaces the default popup with configurable output.
 * showPopupKeyboard first looks the key up in mapping strings held by the keyboard's settings
 * (nine-key, symbol or qwerty, depending on the layout), then checks a set of special key codes,
 * then the function-key table. It falls back to the parent popup only when none of these match.
 * Outputs are sent to the key listener as key codes, except nine-key outputs outside the
 * alternative mode, which are committed as text. setSoftKeyboard must be called before any long
 * press, since every path reads the keyboard.
 */
package com.lantania;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

public class LatinKeyboardView extends KeyboardView {
	
	/**
	 * Only this constructor turns off haptic feedback; the three-argument one keeps the default.
	 */
	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setHapticFeedbackEnabled(false); //消除震动
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void setSoftKeyboard(SoftKeyboard softKeyboard) {
		this.ime = softKeyboard;
	}

	/**
	 * Paths that return true end here without calling the parent popup; the other paths return
	 * whatever the parent method returns.
	 */
	@Override
	protected final boolean showPopupKeyboard(Keyboard.Key key) {
		// 长按时先清除按键状态
		resetMode();
		this.ime.cloudState=5;
		
		// 当处于9键版的时候，按住键盘生成一个九键功能
		if (this.ime.settings.isNineKeyMode() && this.ime.isPrimaryKeyboard()) {
			// Maps the key's first code, as a one-character string, through nineKeyMap and uses
			// the first character of the result; a null or empty result falls through to the
			// special-code checks below.
			String mapped = this.ime.settings.nineKeyMap.lookup(
					String.valueOf((char) key.codes[0]));
			if (mapped != null && mapped.length() > 0) {
				char ch = mapped.charAt(0);
				// With nineKeyLongPressMode 1 and hardKeyboardMode 0 the alternative tables are
				// used; otherwise the custom table takes precedence over the default one. Lookup
				// is by position: if ch is at index 2 of nineKeyKeys and nineKeyCustomOutputs has
				// only 2 characters, the character at index 2 of nineKeyOutputs is committed.
				if (this.ime.settings.nineKeyLongPressMode == 1
						&& this.ime.hardKeyboardMode == 0) {
					int order;
					if ((order = this.ime.settings.nineKeyAltKeys
							.indexOf(ch)) >= 0) {
						if (this.ime.settings.nineKeyAltOutputs
								.length() > order) {
							this.getKeyListener()
									.onKey(
											this.ime.settings.nineKeyAltOutputs
													.charAt(order), null);
						}
					}
				} else {
					int order;
					if ((order = this.ime.settings.nineKeyKeys
							.indexOf(ch)) >= 0) {
						if (this.ime.settings.nineKeyCustomOutputs
								.length() > order) {
							this.ime
									.commitText(
											(CharSequence) this.ime.settings.nineKeyCustomOutputs
													.substring(order, order + 1));
						} else if (this.ime.settings.nineKeyOutputs
								.length() > order) {
							this.ime
									.commitText(
											(CharSequence) this.ime.settings.nineKeyOutputs
													.substring(order, order + 1));
						}
					}
				}
				// The long press is consumed even when no table had an entry for ch.
				return true;
			}
		} else if (this.ime.isQwertLayout()) {
			int keyCode = key.codes[0];
			// Upper-cases a lower-case letter when shift is on, or when upperCaseMode and
			// inputMode are both 1, so 'a' is looked up as 'A'.
			if (this.ime.currentKeyboard.isShifted()
					|| (this.ime.settings.upperCaseMode == 1
					    && this.ime.settings.inputMode == 1)) {
				if (Character.isLowerCase(key.codes[0])) {
					String keyLabel = String
							.valueOf((char) key.codes[0]);
					keyCode = keyLabel.toUpperCase().charAt(0);
				}
			}

			if (this.ime.isSymbolKeyboard()) {
				int order;
				if ((order = this.ime.settings.symbolKeys
						.indexOf(keyCode)) >= 0) { 
					if (this.ime.settings.symbolCustomOutputs.length() > order) {
						// A custom output character is first tried as a key name through
						// keyCodeForName; a non-zero result is sent instead of the character
						// itself.
						int keyCode_sc = this.ime.keyCodeForName(this.
									ime.settings.symbolCustomOutputs.substring(order, order + 1));
						if (keyCode_sc != 0){
							this.getKeyListener().onKey(keyCode_sc, null);
						} else {
							this.getKeyListener().onKey(this.ime.settings.
									symbolCustomOutputs.charAt(order), null);
						}
					} else if (this.ime.settings.symbolOutputs.length() > order) {
						this.getKeyListener().onKey(this.ime.settings.
									symbolOutputs.charAt(order), null);
					}
					return true;
				}
			} else {
				int order;
				if ((order = this.ime.settings.qwertyKeys
						.indexOf(keyCode)) >= 0) {
					if (this.ime.settings.qwertyCustomOutputs.length() > order) {
						int keyCode_sc = this.ime.keyCodeForName(
								this.ime.settings.qwertyCustomOutputs.substring(order, order + 1));
						if (keyCode_sc != 0){
							this.getKeyListener().onKey(keyCode_sc, null);
						} else {
						this.getKeyListener().onKey(
								this.ime.settings.qwertyCustomOutputs.charAt(order), null);
						}
					} else if (this.ime.settings.qwertyOutputs.length() > order) {
						this.getKeyListener().onKey(
								this.ime.settings.qwertyOutputs.charAt(order), null);
					}
					return true;
				}
			}
		}

		// Code -10 sends -29 when all the listed settings hold and a new candidate differs from
		// the last one, and otherwise switches the keyboard mode; the keyboard is refreshed in
		// both cases.
		if (key.codes[0] == -10){
			if(this.ime.settings.symbolKeyFunction == 1 && this.ime.settings.inputMode == 1 
					&& this.ime.settings.functionState == 0 
					&& (this.ime.settings.composingText.length()>0) 
					&& (this.ime.settings.candidateText.length() > 0 
					&& !(this.ime.settings.lastCandidateText.equals(this.ime.settings.candidateText)))){
				getKeyListener().onKey(-29, null);
			} else {
				this.ime.switchKeyboardMode(1);
			}
			this.ime.refreshKeyboard();
			return true;
		}
		// 将特殊按键组合到长按事件
		else if (key.codes[0] == -12) {
			return true;
		} else if (key.codes[0] == -100) {
			this.getKeyListener().onKey(-12, null);
			return true;
		} else if (key.codes[0] == -24) {
			this.getKeyListener().onKey(-26, null);
			return true;
		} else if (key.codes[0] == -22) {
			this.getKeyListener().onKey(-28, null);
			return true;
		} else if (key.codes[0] == -101) {
			this.getKeyListener().onKey(-103, null);
			return true;
		} else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
			// When composing text exists, the keyboard is closed and -11 is sent; otherwise the
			// normal popup runs.
			if (this.ime.settings.composingText.length()>0){
				this.cancelKeyRepeat();//一定要先取消按键激活
				this.closeKeyboard();
				this.getKeyListener().onKey(-11, null);
				return true;
			} else {
				return super.showPopupKeyboard(key);
			}
		} else if (key.codes[0] == ' ') {
			// Space is marked repeatable before the parent handles it.
			key.repeatable = true;
		    return super.showPopupKeyboard(key);
		} else if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
			this.getKeyListener().onKey(63, null);
			return true;
		}
		else {
			int order;
			// Remaining keys use the function-key table, custom outputs first, with no
			// keyCodeForName translation; keys that are not in the table get the parent popup.
			if ((order = this.ime.settings.functionKeys
					.indexOf(key.codes[0])) >= 0) {
				if (this.ime.settings.functionCustomOutputs.length() > order) {
					this.getKeyListener().onKey(this.ime.settings.functionCustomOutputs.charAt(order), null);
				} else if (this.ime.settings.functionOutputs.length() > order) {
					this.getKeyListener().onKey(this.ime.settings.functionOutputs.charAt(order), null);
				}
				return true;
			}
			return super.showPopupKeyboard(key);
		}
	}

}
