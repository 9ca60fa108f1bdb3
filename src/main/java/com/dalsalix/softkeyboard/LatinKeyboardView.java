/*
 * Keyboard view that replaces long-press handling. A long press is mapped through lookup strings
 * in the keyboard's inputState2 to another character or command code, which is sent through
 * onGrantResult, or to text passed to onText. Checks run in order: the symbol layout when gSrflx
 * is 3, then Latin mode, then special key codes, then the 123 table, and finally the default
 * handling. setSoftKeyboard must be called before any long press, because handleLongPress reads
 * the keyboard at once.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

public class LatinKeyboardView extends KeyboardView 
{
	public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Haptic feedback is turned off only by this constructor; the three-argument one leaves
        // the default.
        this.setHapticFeedbackEnabled(false);
    }
    
    @Override
	public final void setSoftKeyboard(SoftKeyboard keyboard) {
		this.softKeyboard = keyboard;
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected final boolean handleLongPress(Keyboard.Key key) 
    {	this.resetPending();
    	softKeyboard.compositionMode=5;
		
    	// The key's character is mapped through speller.mapChars, and its position in strYZyT or
    	// strYZyQwert picks the character at the same position in the long-press string. If k is
    	// at index 2 of strYZyT, character 2 of strDZyTLongPress is sent. The T table applies only
    	// when isTKeyb is 1 and keyboardMode is 0.
    	if(softKeyboard.inputState2.gSrflx == 3 && softKeyboard.isSymbolLayout())//网站输入状态时，且打开了网站简码开关时，才有网站名称输出
		{
			String s = softKeyboard.inputState2.speller.mapChars(String.valueOf((char)key.codes[0]));
			if(s!=null && s.length()>0)
			{
				char k = s.charAt(0);
				if(softKeyboard.inputState2.isTKeyb==1&& softKeyboard.keyboardMode == 0)
				{
					int kol = softKeyboard.inputState2.strYZyT.indexOf(k);
					if(kol>=0)
					{
						if(softKeyboard.inputState2.strDZyTLongPress.length() > kol)
						{
							getKeyboardActionListener().onGrantResult(softKeyboard.inputState2.strDZyTLongPress.charAt(kol), null);
						}
					}
				}
				else
				{
					int kol = softKeyboard.inputState2.strYZyQwert.indexOf(k);
					if(kol>=0)
					{
						if(softKeyboard.inputState2.strDZyQwertLongPress.length() > kol)
						{
							softKeyboard.onText(softKeyboard.inputState2.strDZyQwertLongPress.substring(kol, kol+1));
						}
						else if(softKeyboard.inputState2.strDZyQwert.length() > kol)
						{
							softKeyboard.onText(softKeyboard.inputState2.strDZyQwert.substring(kol, kol+1));
						}
					}
				}
				// Returns true whenever mapChars gave a non-empty string, even if no table
				// matched, so default handling is skipped.
				return true;
			}
		}
		else if(softKeyboard.isLatinMode())
		{
			int kc = key.codes[0];
			// Lowercase codes are upper-cased when the keyboard is shifted, or when keyUpper is 1
			// in inputMode 1. For example, 'a' becomes 'A' before the lookup.
			if((softKeyboard.currentKeyboard.isShifted() || (softKeyboard.inputState2.keyUpper==1 && softKeyboard.inputState2.inputMode==1)) && Character.isLowerCase(key.codes[0]))
			{
				kc = String.valueOf((char)key.codes[0]).toUpperCase().charAt(0);
			}
			if(softKeyboard.isQwertyTKeyboard())
			{
				// When strDLongPress is too short for the index, keyNeighbors at the same index is
				// used instead. A key found in keyChars returns true even if neither string
				// reaches its index.
				int kol = softKeyboard.inputState2.keyChars.indexOf(kc);
				if(kol>=0)
				{
					if(softKeyboard.inputState2.strDLongPress.length() > kol)
					{
						getKeyboardActionListener().onGrantResult(softKeyboard.inputState2.strDLongPress.charAt(kol), null);
					}
					else if(softKeyboard.inputState2.keyNeighbors.length() > kol)
					{
						getKeyboardActionListener().onGrantResult(softKeyboard.inputState2.keyNeighbors.charAt(kol), null);
					}
					return true;
				}
			}
			else
			{
				int kol = softKeyboard.inputState2.strYQwert.indexOf(kc);
				if(kol>=0)
				{
					if(softKeyboard.inputState2.strDQwertLongPress.length() > kol)
					{
						getKeyboardActionListener().onGrantResult(softKeyboard.inputState2.strDQwertLongPress.charAt(kol), null);
					}
					else if(softKeyboard.inputState2.strDQwert.length() > kol)
					{
						getKeyboardActionListener().onGrantResult(softKeyboard.inputState2.strDQwert.charAt(kol), null);
					}
					return true;
				}
			}
		}
		// In inputMode 1 with cnenkeyOutCloud set, code -29 is sent when nothing is selected,
		// there is composing text and the candidate differs from commitText. In every other case
		// the shift state is cycled, and the candidate view is refreshed either way.
		if(key.codes[0] == -10)//点击软键盘shift键
		{
			if(softKeyboard.inputState2.cnenkeyOutCloud == 1 && softKeyboard.inputState2.inputMode==1)//这个标志只有在拼音模式下才有
			{
				if(softKeyboard.inputState2.selectionFlag == 0 && softKeyboard.inputState2.prevText.length()>0 && softKeyboard.inputState2.candidateText.length() > 0 && !softKeyboard.inputState2.commitText.equals(softKeyboard.inputState2.candidateText))
				{
					getKeyboardActionListener().onGrantResult(-29, null);
				}
				else
				{
					softKeyboard.cycleShiftState(1);
				}
			}
			else
			{
				softKeyboard.cycleShiftState(1);
			}
			softKeyboard.refreshCandidateView();
			return true;
		}
		// These special keys each send a fixed partner code on long press: -12 and -100 swap, -24
		// sends -26, -22 sends -28, and -101 sends -103.
		if(key.codes[0] == -12)
		{
			getKeyboardActionListener().onGrantResult(-100, null);
			return true;
		}
		if(key.codes[0] == -100)
		{
			getKeyboardActionListener().onGrantResult(-12, null);
			return true;
		}
		if(key.codes[0] == -24)
		{
			getKeyboardActionListener().onGrantResult(-26, null);
			return true;
		}
		if(key.codes[0] == -22)
		{
			getKeyboardActionListener().onGrantResult(-28, null);
			return true;
		}
		if(key.codes[0] == -101)
		{
			getKeyboardActionListener().onGrantResult(-103, null);
			return true;
		}
		if(key.codes[0] == -5)//点击软键盘backspace键
		{
			// With composing text it stops the key repeat, ends the touch and sends -11;
			// otherwise the press falls through to the remap table.
			if(softKeyboard.inputState2.prevText.length()>0)
			{
				cancelKeyRepeat();
				cancelGesture();
				getKeyboardActionListener().onGrantResult(-11, null);
			 return true;
			}
		}
		// With keySpaceLongpressSpeech at 1, repeat is turned off and -101 is sent. Otherwise the
		// key is made repeatable and default handling takes over.
		if(key.codes[0] == 32)//点击软键盘空格键
		{
			if(softKeyboard.inputState2.keySpaceLongpressSpeech==1)
			{
				key.repeatable=false;
				getKeyboardActionListener().onGrantResult(-101, null);
				return true;
			}
			else
			{
				key.repeatable=true;
				return super.handleLongPress(key);
			}
    	} 
		// A long press on key -2 sends '?'.
		if(key.codes[0]==-2)
		{
			getKeyboardActionListener().onGrantResult('?', null);
			return true;
		}
		// The last table: the key code's position in strY123 picks from strD123LongPress, then
		// from strD123. A code at index 0 sends character 0, and any code found returns true.
		int kol = softKeyboard.inputState2.strY123.indexOf(key.codes[0]);
		if(kol>=0)
		{
			if(softKeyboard.inputState2.strD123LongPress.length() > kol)
			{
				getKeyboardActionListener().onGrantResult(softKeyboard.inputState2.strD123LongPress.charAt(kol), null);
			}
			else if(softKeyboard.inputState2.strD123.length() > kol)
			{
				getKeyboardActionListener().onGrantResult(softKeyboard.inputState2.strD123.charAt(kol), null);
			}
			return true;
		}
		return super.handleLongPress(key);
    }
    
   
}
