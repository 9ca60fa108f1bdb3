package com.dalsalix.softkeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoftKeyboard extends BaseInputMethod implements	KeyActionListener {

	public InputView inputView;

	private CandidateBar candidateView;
	public PopupWindow candidatePopup;
	CandidatePopup candidateHelper;
	static int lastSoundId = 0;
	
	static int doubleQuoteToggle = 0;
	
	InputStats inputStats;

	KeyboardSwitcher keyboardSwitcher;

	static final int KEY_MENU = -12;
	static final int KEY_SEL_ALL = -21;
	static final int KEY_SEL_NONE = -20;
	static final int KEY_COPY = -22;
	static final int KEY_CUT = -23;
	static final int KEY_PASTE = -24;
	static final int KEY_UP = -8;
	static final int KEY_DOWN = -9;
	static final int KEY_SYMBOL = -2;
 
	private long lastVoiceTime;
	
	public KeyboardLayout alternateKeyboard;
	public KeyboardLayout headsetPhoneLayout;
	public KeyboardLayout numberKeyboard;
	public KeyboardLayout emojiKeyboard;
	public KeyboardLayout keyboardBase;

	public KeyboardLayout keyboardWubiA;
	public KeyboardLayout keyboardWubiB;
	public KeyboardLayout latinKeyboardB;
	public KeyboardLayout latinKeyboardA;
	public KeyboardLayout qwertyKeyboard;
	public KeyboardLayout capsKeyboard;
	
	public KeyboardLayout keyboardPortraitAlt;
	public KeyboardLayout keyboardLandscapeAlt;
	public KeyboardLayout latinKeyboardD;
	public KeyboardLayout currentKeyboard;
	
	public LatinKeyboardView keyboardView;
	
	int editorActionId = 0;
	int clipboardCodeA = 105;
	int candidateBarHeight = 100;
	int currentCandidate = 1;
	int composingSuffix = 0;
	KeyboardRow[] menuItems = new KeyboardRow[5];
	
	int autoTipsEnabled = 1;
	int colonKeyCode = 58;
	int composingFlag = 0;
	int aKeyCode = 0;
	int charInputKeyCode = 63;
	int cloudInputKeyCode = 58;
	int keyCodeD = 219;
	int extraMode = 0;
	int limitCount = 20;
	ArrayList pendingItems = new ArrayList<>();
	int itemIndex = 0;

	private boolean shiftLocked = false;
	private boolean isCapsToggled = false;
	boolean pendingFlag = false;

	public int keyboardMode = 0;

	InputState inputState2 = new InputState(this);

	public Map userDictionary = new HashMap<>();

	int compositionMode = 0;

	/**
	 * Lists the newest clipboard entries in a dialog. Only the newest 32 entries are ever shown,
	 * and unused slots in the chosen array stay "" and appear as blank rows.
	 */
	private void showClipboardDialog() {
		String[] items6 = {"", "", "", "", "", ""};
		String[] items12 = {"", "", "", "", "", "", "", "", "", "", "", ""};
		String[] items20 = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		String[] items32 = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""};
		int size = candidateHelper.entries.size();
		getApplicationContext();
		// newest entry first, in the smallest list that holds them all
		for (int i = 0; i < 32; i++) {
			if (i < size) {
				String entry = ((String) candidateHelper.entries.get(size - i - 1)).toString();
				if (size <= 6) {
					items6[i] = entry;
				} else if (size <= 12) {
					items12[i] = entry;
				} else if (size <= 20) {
					items20[i] = entry;
				} else {
					items32[i] = entry;
				}
			}
		}
		String[] items;
		if (size <= 6) {
			items = items6;
		} else if (size <= 12) {
			items = items12;
		} else if (size <= 20) {
			items = items20;
		} else {
			items = items32;
		}
		// Long entries are cut to 60 characters plus a count of the dropped ones. For example, 75
		// characters become the first 60 followed by "...省略15字". The listener receives these
		// shortened strings, not the stored entries.
		for (int i = 0; i < items.length; i++) {
			int length = items[i].length();
			if (length > 60) {
				items[i] = items[i].substring(0, 60) + "...省略" + (length - 60) + '字';
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("剪贴板")
				.setItems(items, new ClipboardItemClickListener(this, items))
				.setNeutralButton("清空", new ClipboardClearClickListener(this))
				.setNegativeButton("取消", new ClipboardCancelClickListener(this)).create();
		// On API 28 the dialog gets the system alert window type. Elsewhere it is attached to the
		// input view's window token. When that token is null, the dialog is shown with its default
		// window attributes.
		if (Build.VERSION.SDK_INT == 28) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		} else {
			IBinder thisToken = inputView.getWindowToken();
			if (thisToken != null) {
				Window thisWindow = dialog.getWindow();
				WindowManager.LayoutParams tempParams = thisWindow.getAttributes();
				tempParams.token = thisToken;
				tempParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				thisWindow.setAttributes(tempParams);
				thisWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		}
		dialog.show();
	}

	/**
	 * Builds a 12-character code from two digits of the year, eight characters of the subscriber
	 * or device id, and two digits of the month. Any exception returns the fixed fallback instead.
	 */
	private String buildDeviceCode() {
		String subscriberId;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			subscriberId = telephonyManager.getSubscriberId();
			if (subscriberId == null) {
				subscriberId = telephonyManager.getDeviceId();
				if (subscriberId == null) {
					subscriberId = "aaabbbb88899977";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "111111111111";
		}
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		// Timestamp.getYear() counts from 1900, so a three-digit value loses its leading digit
		// here.
		String year = ("" + timestamp.getYear()).substring(1, 3);
		// Ids shorter than 15 characters are replaced by a fixed run of eight '1's, keeping the
		// code at 12 characters.
		String digits = subscriberId.length() >= 15
				? year + subscriberId.substring(7, 15)
				: year + "11111111";
		// getMonth() is zero-based. The zero pad plus the last-two slice gives "03" for 3 and "11"
		// for 11.
		String month = "0" + timestamp.getMonth();
		String code = digits + month.substring(month.length() - 2, month.length());
		String result = "";
		// each digit is shifted into a letter, '0' becoming 'B'
		for (int i = 0; i < 12; i++) {
			char letter = (char) (code.charAt(i) + 66 - 48);
			result = result + String.valueOf(letter);
		}
		return result;
	}

	/**
	 * Returns true below API 23, and also whenever the reflective call fails.
	 */
	public static boolean canDrawOverlays(Context context) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		} else {
			try {
				Class<?> settingsClass = Settings.class;
				Method canDrawOverlaysMethod = settingsClass.getDeclaredMethod("canDrawOverlays", Context.class);

				return (Boolean) canDrawOverlaysMethod.invoke(null, context);
			} catch (Exception e) {
			}

		}
		return true;
	}

	/**
	 * Maps a one-character key label to its key code. Both "数" and "符" give KEY_SYMBOL, and
	 * unknown labels give 0. A null label throws.
	 */
	private static int keyCodeFromLabel(String label){
		int keyCode = 0;
		
		if(label.equals("全")){
			keyCode = KEY_SEL_ALL;
		}
		else if(label.equals("选")){
			keyCode = KEY_SEL_NONE;
		}
		else if(label.equals("复")){
			keyCode = KEY_COPY;
		}
		else if(label.equals("粘")){
			keyCode = KEY_PASTE;
		}
		else if(label.equals("剪")){
			keyCode = KEY_CUT;
		}
		else if(label.equals("菜")){
			keyCode = KEY_MENU;
		}
		else if(label.equals("数") || label.equals("符")){
			keyCode = KEY_SYMBOL;
		}
		else if(label.equals("←")){
			keyCode = -6;
		}
		else if(label.equals("→")){
			keyCode = -7;
		}
		else if(label.equals("↑")){
			keyCode = KEY_UP;
		}
		else if(label.equals("↓")){
			keyCode = KEY_DOWN;
		}
		else if(label.equals("回")){
			keyCode = 10;
		}
		else if(label.equals("删")){
			keyCode = Keyboard.KEYCODE_DELETE;
		}
		else if(label.equals("档")){
			keyCode = Keyboard.KEYCODE_SHIFT;
		}
		else if(label.equals("中")){
			keyCode = -10;
		}
		else if(label.equals("板")){
			keyCode = -26;
		}
		else if(label.equals("表")){
			keyCode = -4;
		}
		else if(label.equals("收")){
			keyCode = -28;
		}
		else if(label.equals("读")){
			keyCode = KEYCODE_VOICE;
		}
		return keyCode;
	}
	
	public static final int KEYCODE_VOICE = -103;

	private void vibrate2(long busySpeed) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(busySpeed);
	}

	/**
	 * In Latin layouts, capsState becomes 1 when shift is locked, 2 when shift is active but not
	 * locked, and 0 otherwise. Nothing changes without an editor or keyboard view.
	 */
	private void updateEditorState(EditorInfo attribute) {
		if (attribute != null && keyboardView != null) {
			if (isLatinMode()) {
				keyboardView.setShiftState(shiftLocked);
				if (shiftLocked) {
					inputState2.capsState = 1;
				} else {
					if (!keyboardView.isShiftActive()) {
						inputState2.capsState = 0;
					} else if (!shiftLocked && keyboardView.isShiftActive()) {
						inputState2.capsState = 2;
					}
				}
			}
		}
	}

	/**
	 * lastInput keeps the composing text from before clearComposition, so the prediction check
	 * further down still sees it.
	 */
	private void commitComposingText(InputConnection currentInputConnection) {
		
		String lastInput = inputState2.prevText;
		
		if(inputState2.prevText.length()>0 || inputState2.hasCandidate()){
			
			if (inputState2.prevText.contains("__")) {
				inputState2.outputText = inputState2.outputText
						.replace("＿", "");
			}
			
			String commitResult = inputState2.outputText;
			// Removes each parenthesised group that contains a pinyin vowel or n, then searches
			// again from the start. It stops at the first group holding none of them, so
			// "中(zhōng)文" commits as "中文". Each removal shortens the string, which ends the loop.
			if(inputState2.spellStep==1){
				// drop bracketed groups that hold pinyin
				int leftBracket = -1;int rightBracket=-1;
				leftBracket = inputState2.outputText.indexOf("(");
				rightBracket = inputState2.outputText.indexOf(")");
				String one = "";
				boolean skip = false;
				String pinyinVowel = "āáǎàaōóǒòoêēéěèeīíǐìiūúǔùuǖǘǚǜüńňn";
				while(leftBracket>=0 && rightBracket>=3){
					for(int i=leftBracket+1;i< rightBracket;i++){
						String c = commitResult.substring(i, i+1);
						if(pinyinVowel.indexOf(c)>=0){
							one = commitResult.substring(0, leftBracket) + 
								  commitResult.substring(rightBracket+1, commitResult.length());
							commitResult = one;
							
							skip = true;
							break;
						}
					}
					if(skip){
						leftBracket = commitResult.indexOf("(");
						rightBracket = commitResult.indexOf(")");
						skip = false;
						continue;
					}else{
						break;
					}
				}
			}
			
			currentInputConnection.commitText(commitResult, 1);
			
			// Adds the time since the last commit to the running totals. The first commit with no
			// start time counts as 1 ms.
			if(inputStats!=null){
				int length = inputState2.outputText.length();
				Timestamp now = new Timestamp(System.currentTimeMillis());
				inputStats.misses = length;
				if (inputStats.timestamp != null) {
					inputStats.period += now.getTime() - inputStats.timestamp.getTime();
				} else {
					inputStats.period = 1L;
				}
				inputStats.timestamp = now;
				inputStats.totalChars += inputStats.misses;
				inputStats.totalTime += inputStats.period;
			}
			
			// aheadCodes is the last two characters that went out: either the end of this output,
			// or the last character of the previous commit followed by a one-character output.
			String aheadCodes = "";
			if (inputState2.outputText.length() >= 2) {
				aheadCodes = inputState2.outputText.substring(inputState2.outputText.length()-2, inputState2.outputText.length());
				
			} else {
				if (inputState2.selectedText.length() > 0) {
					aheadCodes = inputState2.selectedText.substring(inputState2.selectedText.length()-1, inputState2.selectedText.length());
				}
				aheadCodes += inputState2.outputText;
			}
			// selectedText is set before clearComposition, so the text reader below speaks the
			// text just committed.
			inputState2.selectedText = inputState2.outputText;
			if (inputState2.predictionMode == 1) {
				if (inputState2.prevText.length() > 1 &&
						!inputState2.prevText.substring(0, 1).equals(inputState2.prefixMarker) && 
						!inputState2.prevText.substring(0, 1).equals(inputState2.quoteMarker) &&
						(inputState2.tempFlag != 1)) {
					if (inputState2.currentWord.length() > 0) {
							if (!inputState2.currentWord.equals(inputState2.outputText)) inputState2.currentWord = inputState2.previewCandidate();
					}
					inputState2.scheduleMessage(inputState2.inputBuffer, inputState2.composePos, inputState2.outputText);
				}
			}
			if ((!isWordMode() && !isPhraseMode()) || inputState2.predictionMode <= 0
					|| (!inputState2.hasCandidate() && (inputState2.prevText.length() <= 0
							|| !inputState2.prevText.substring(0, 1).equals(inputState2.prefixMarker)))) {
				if(inputState2.secondaryResults[0].value.equals("h")){
					inputState2.spellLimit = 1;
				}else{
					inputState2.spellLimit = 0;
				}
				inputState2.clearComposition();
				
				if(inputState2.voiceEnabled==1){
	                new TextReader(getApplicationContext(),inputState2.selectedText).start();
				}
			}
		
			if (keyboardView != null) {
				keyboardView.redraw();
			}
			
			if(inputState2.predictionMode==1 && 
			   (lastInput.length()<=0 || (!lastInput.substring(0, 1).equals(inputState2.prefixMarker) && !lastInput.substring(0, 1).equals(inputState2.quoteMarker)))){
				inputState2.updatePrediction();
				buildSuggestions();
			}
			// Only matches at even offsets count, so pairList is read as consecutive two-character
			// pairs. After a pair is completed, the key code -6 (the "←" key in keyCodeFromLabel)
			// is fed in.
			int foundInSymbol = inputState2.pairList.indexOf(aheadCodes);
			if(aheadCodes.length() == 2 && (foundInSymbol%2)==0 && foundInSymbol>=0){
				if(isCapsToggled){
					toggleCapsLock();
					Iterator<Keyboard.Key> keys = null;
					// keyboardMode 0 uses the portrait alternate layout, anything else the
					// landscape one. Only the first KEY_SEL_NONE key is pressed and released.
					if(keyboardMode==0){
						keys = keyboardPortraitAlt.getKeys().iterator();
					}else{
						keys = keyboardLandscapeAlt.getKeys().iterator();
					}
					while(keys.hasNext()){
					     Keyboard.Key key = keys.next();
					     if(key.codes[0]==KEY_SEL_NONE){
					    	 key.onPressed();
					    	 key.onReleased(true);
					    	 break;
					     }
					}
				}
				
				this.compositionMode=0;
				onGrantResult(-6,null);
			}
		}
		// Runs even when nothing was composing.
		if (keyboardView != null) {
			switchLayout(0);
		}
		refreshCandidateView();
	}

	/**
	 * Shows the candidate bar for a non-empty list or when the extract view is up, and otherwise
	 * leaves its visibility unchanged.
	 */
	private void setSuggestions(List stringList, boolean completions) {
		if (stringList != null && stringList.size() > 0) {
			setCandidatesViewShown(true);
		} else if (isExtractViewShown()) {
			setCandidatesViewShown(true);
		}
		if (candidateView != null) {
			candidateView.setCandidates(stringList, completions);
			if(inputState2.prevText.length()>0 && (inputState2.prevText.substring(0, 1).equals(inputState2.quoteMarker) || 
					inputState2.prevText.substring(0, 1).equals(inputState2.prefixMarker))){
			// Restores a scroll offset stored under the full composing text. The stored value must
			// parse as an int, or parseInt throws.
			Object scrollIdx = userDictionary.get(inputState2.prevText);
			if(scrollIdx!=null){
			 String scrollIdxStr = scrollIdx.toString();
			 int newOffset = Integer.parseInt(scrollIdxStr);
			 candidateView.scrollToOffset(newOffset);
			}
			}
		}
	}

	private void saveInputScheme(String scheme) {
		// commit() writes synchronously, so the scheme is stored before applyInputScheme runs.
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefsEditor.putString("G_SRFLX", scheme);
		prefsEditor.commit();
		applyInputScheme();
		if (inputState2.getCompositionState() > 1) {
			inputState2.schemeLoader.load(inputState2);
			inputState2.activeCodeTable = inputState2.extendedCodeTable;
		} else {
			inputState2.activeCodeTable = inputState2.basicCodeTable;
		}
	}

	/**
	 * Clears the composition and feeds its characters back through handleCharacterKey one by one.
	 * For the replay, suspendFlag is forced to 0 and resumeFlag to 1, and both are restored
	 * afterwards.
	 */
	public final void reprocessComposing() {
			int tmpResume = inputState2.resumeFlag;
			int tmpSuspend = inputState2.suspendFlag;
			if(inputState2.suspendFlag==1) inputState2.suspendFlag = 0;
			if (inputState2.resumeFlag == 0)  inputState2.resumeFlag = 1;
			String composing = "";
			if(this.inputState2.prevText.length()>0){
				composing = inputState2.prevText;
			}

			inputState2.clearComposition();
			refreshCandidateView();
			
			if(composing.length()>0){
				int i=0;
				while(i<composing.length()){
					char nextChar = composing.charAt(i);
					handleCharacterKey(nextChar);
					i++;
				}
			}

			inputState2.resumeFlag = tmpResume;
			inputState2.suspendFlag = tmpSuspend;
	}
	
	final void toggleCompletionView(){
			// Flips between 0 and 1 and stores the result as a boolean preference.
			inputState2.compViewOpen = (inputState2.compViewOpen+1)%2;
			SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEditor3 = sp3.edit();
			prefsEditor3.putBoolean("COMPVIEW_NOTCLOSE", inputState2.compViewOpen==1);
			prefsEditor3.commit();
			updateKeyboard();
			refreshCandidateView();
	}
	
	/**
	 * Meta state is carried across calls in lastVoiceTime. Returns false when the key yields no
	 * character or there is no input connection, so the event is not consumed.
	 */
	private boolean handlePhysicalKey(int keyCode, KeyEvent event){
        lastVoiceTime = MetaKeyKeyListener.handleKeyDown(lastVoiceTime, keyCode, event);
        
        int unicodeChar = event.getUnicodeChar(
        		MetaKeyKeyListener.getMetaState(lastVoiceTime));
        lastVoiceTime = MetaKeyKeyListener.adjustMetaAfterKeypress(lastVoiceTime);
        InputConnection ic = getCurrentInputConnection();
        if (unicodeChar != 0 && ic!=null) {
            if ((unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                unicodeChar = unicodeChar & KeyCharacterMap.COMBINING_ACCENT_MASK;
            }
            int composingLen = inputState2.prevText.length();
            // When the last composing character is a dead accent that combines with this key, it
            // is dropped and the combined character is entered instead.
            if (composingLen > 0) {
                StringBuilder clearComposingCode = new StringBuilder();
                clearComposingCode.setLength(0);
                clearComposingCode.append(inputState2.prevText);
                char accent = clearComposingCode.charAt(clearComposingCode.length() - 1);
                int composed = KeyEvent.getDeadChar(accent, unicodeChar);
                if(composed != 0) {
                    clearComposingCode.setLength(clearComposingCode.length() - 1);
                    unicodeChar = composed;
                    inputState2.prevText = clearComposingCode.toString();
                }
            }
            // With caps lock on, a to z are shifted down by 32 to A to Z.
            if(unicodeChar>='a' && unicodeChar<='z' && (((event.getMetaState() & KeyEvent.META_CAPS_LOCK_ON) != 0))){
            	unicodeChar = unicodeChar+65-97;
            } 
        	this.compositionMode=0;
        	int[] codecode = null;
        	onGrantResult(unicodeChar,codecode);

            return true;
        }
        return false;

	}

	private boolean isUnmatchedKey(int unicodeChar){
		return !inputState2.acceptKey(unicodeChar);
	}
	private void handleCharacterKey(int primaryCode) {
		
		// The first key of a new composition restarts the timing in inputStats.
		if (this.inputState2.prevText.length() == 0) {
			if(this.inputStats !=null) {
				inputStats.timestamp = new Timestamp(System.currentTimeMillis());
				inputStats.period=1;
				inputStats.misses= 0;
			}
		}

		if (this.inputState2.predictionMode == 1
				&& this.inputState2.prevText.length() > 0
				&& this.inputState2.upperCaseMode == 1
				&& (char) primaryCode >= 'A' && (char) primaryCode <= 'Z') {
			this.inputState2.jumpToChar((char) primaryCode);
			refreshCandidateView();
		}
		else if (!this.inputState2.acceptKey(primaryCode) && 
				((inputState2.prevText.length()==0 && primaryCode == inputState2.quoteMarker.charAt(0)) ||
				 (inputState2.prevText.length()==0 && (";,./".indexOf(primaryCode)>=0) && 
				   (inputState2.symbolKeys.indexOf(primaryCode)<0 || inputState2.punctuationMode!=1)))) {
			getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
		}
		else  {
			if(inputState2.completionFlag==0 && inputState2.getCompositionState()==3 && 
					inputState2.pinyinFlag==1){
				inputState2.keyLog.substring(inputState2.prevText.length(),
						inputState2.prevText.length()+1);
				commitComposingText(getCurrentInputConnection());
				inputState2.pendingCommit = 1;
			}
			
			// keyLog gains one flag per key: "1" while compositionMode is 2 or less, "0"
			// otherwise.
			if(compositionMode<=2){
				inputState2.keyLog += "1";
			}else{
				inputState2.keyLog += "0";
			}
			
			if (inputState2.letterKeys.indexOf((char) primaryCode) >= 0) {
				if(!this.inputState2.canCompose()){
					getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
				}else{
					// pendingKeys holds at most two keys. A third key starts a new pair, so a, b,
					// c give "a", "ab", then "c".
					if(inputState2.pendingKeys.length()>=2) inputState2.pendingKeys="";
					inputState2.pendingKeys += String.valueOf((char) primaryCode);
					inputState2.commitSegment("('"+inputState2.pendingKeys+"')", inputState2.pendingKeys.length());
					if(inputState2.isFinished()){
						commitComposingText(getCurrentInputConnection());
					}else{
						inputState2.updateDisplay();
						refreshCandidateView();
					}
				} 
			} else if (!this.inputState2.inputChar((char) primaryCode)) {
				vibrate2(40);
			}else{
				if(inputState2.isFinished()){
					commitComposingText(getCurrentInputConnection());
				}
			}
			
			// At every fourth input code, from the fourth on, a top candidate with a full
			// four-character code and a second one with a shorter code is committed on its own. It
			// is selected first unless the output already ends with its word.
			if (inputState2.autoSpaceFlag == 1 && this.inputState2.predictionMode == 1
					&& (this.inputState2.getCompositionState() != 3)
					&&
					(this.inputState2.inputBuffer.length()) % 4 == 0
					&& this.inputState2.inputBuffer.length() >= 4
							&& !this.inputState2.prevText.substring(0, 1).equals(inputState2.quoteMarker) && 
							!this.inputState2.prevText.substring(0, 1).equals(inputState2.prefixMarker)) {
				if (this.inputState2.primaryResults[1].code
						.length() < 4
						&& this.inputState2.primaryResults[0].code.length() == 4) {
					if (this.inputState2.primaryResults[0].code.length() >= 4
							&& !this.inputState2.outputText.substring(
									this.inputState2.outputText.length()
											- this.inputState2.primaryResults[0].word.length(),
									this.inputState2.outputText.length())
									.equals(this.inputState2.primaryResults[0].word)) {
						inputState2.selectByIndex(0);
					}

					this.inputState2.currentWord = this.inputState2.previewCandidate();
					commitComposingText(getCurrentInputConnection());
				} else if (this.inputState2.autoSpaceFlag == 1
						&& this.inputState2.autoSpaceLevel == 1) {
					vibrate2(30);
				}
			}
			
			refreshCandidateView();
		}
	}
	
	/**
	 * Gives each listed key code a distinct one-character label, and "NO MATCH" for any other.
	 * Code 32 has a label here but no entry in keyCodeFromLabel.
	 */
	static String keyCodeToLabel(int keyCode) {
		String label = "NO MATCH";

		if (keyCode == KEY_MENU) {
			label = "0";
		} else if (keyCode == KEY_SYMBOL) {
			label = "1";
		} else if (keyCode == KEY_SEL_NONE) {
			label = "2";
		} else if (keyCode == KEY_SEL_ALL) {
			label = "3";
		} else if (keyCode == KEY_COPY) {
			label = "4";
		} else if (keyCode == KEY_CUT) {
			label = "5";
		} else if (keyCode == KEY_PASTE) {
			label = "6";
		} else if (keyCode == -10) {
			label = "7";
		} else if (keyCode == -6) {
			label = "8";
		} else if (keyCode == -7) {
			label = "9";
		} else if (keyCode == KEY_UP) {
			label = "A";
		} else if (keyCode == KEY_DOWN) {
			label = "B";
		} else if (keyCode == Keyboard.KEYCODE_DELETE) {
			label = "C";
		} else if (keyCode == 10) {
			label = "D";
		} else if (keyCode == Keyboard.KEYCODE_SHIFT) {
			label = "E";
		} else if (keyCode == 32) {
			label = "F";
		} else if (keyCode == -26) {
			label = "G";
		} else if (keyCode == -4) {
			label = "H";
		} else if (keyCode == -28) {
			label = "I";
		} else if (keyCode == KEYCODE_VOICE) {
			label = "J";
		}

		return label;
	}

	/**
	 * Sends a down and then an up event, and does nothing without an input connection.
	 */
	private void sendKeyDownUp(int keyEventCode) {
		if(getCurrentInputConnection()!=null){
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}

	}

	private void handleFunctionKey(int primaryCode) {

		switch (primaryCode) {
		case 10:
			// A positive editorActionId runs that editor action instead of sending a raw Enter.
			if (editorActionId > 0) {
				sendDefaultEditorAction(true);
				InputConnection inputConnection = getCurrentInputConnection();
				if (inputConnection != null) {
					inputConnection.performEditorAction(editorActionId);
				}
			} else {
				sendKeyDownUp(KeyEvent.KEYCODE_ENTER);
			}
			break;
		default:
			if (primaryCode >= 48 && primaryCode <= 57) {
				Character num = (char) primaryCode;
				String strNum = num.toString();
				commitText(strNum);
				break;
			}

			// Replaces ASCII punctuation with the character at the same index in symbolListSrc, so
			// both strings must stay aligned. A '.' keeps its ASCII form on latinKeyboardA,
			// latinKeyboardB and numberKeyboard.
			if (isPreferredLayoutEnabled() && (primaryCode != 46 || currentKeyboard != latinKeyboardA && 
					currentKeyboard != latinKeyboardB && currentKeyboard != numberKeyboard)) {
				
				String symbolList = ",.?!:;'\"\\-()";
				String m = String.valueOf((char)primaryCode);
				int pos = symbolList.indexOf(m);
				if(pos>=0){
					String symbolListSrc = "，。？！：；’”、－（）";
					char chineseSymbol = symbolListSrc.charAt(pos);
					// Double and single quotes alternate between opening and closing forms. The
					// toggles are static, so they are shared across instances.
					if(chineseSymbol == '”'){
						chineseSymbol = doubleQuoteToggle==0?'“':chineseSymbol;
						doubleQuoteToggle = (doubleQuoteToggle+1)%2;
					}
					if(chineseSymbol == '’'){
						chineseSymbol = lastSoundId==0?'‘':chineseSymbol;
						lastSoundId = (lastSoundId+1)%2;
					}
					primaryCode = chineseSymbol;
				}
				
			}
			if (primaryCode != 32) {
				removeSpaceBeforeCursor();
			}
			
			if(getCurrentInputConnection()!=null){
				getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
			}
			break;
		}

		// Every path through the switch, digits and Enter included, reaches this pair check on the
		// last two characters committed.
		String aheadCodes = "";
		if (this.inputState2.selectedText.length() > 0) {
			aheadCodes = this.inputState2.selectedText.substring(this.inputState2.selectedText.length() - 1,
					this.inputState2.selectedText.length());
		}
		this.inputState2.selectedText = String.valueOf(((char) primaryCode));
		aheadCodes += this.inputState2.selectedText;
		int foundInSymbol = this.inputState2.pairList.indexOf(aheadCodes);
		if(aheadCodes.length() == 2 && (foundInSymbol%2)==0 && foundInSymbol>=0){
			this.compositionMode=0;
			onGrantResult(-6,null);
		}
	}

	/**
	 * Both checks compare layout objects by identity.
	 */
	public final boolean isLatinMode(){
		return currentKeyboard == capsKeyboard || currentKeyboard == keyboardWubiB ||
				currentKeyboard == keyboardWubiA || currentKeyboard == qwertyKeyboard
				|| currentKeyboard == headsetPhoneLayout;
	}
	public final boolean isSymbolMode() {
		return currentKeyboard == latinKeyboardA
				|| currentKeyboard == alternateKeyboard
				|| currentKeyboard == latinKeyboardB
				|| currentKeyboard == numberKeyboard
				|| currentKeyboard == keyboardBase
				|| currentKeyboard == latinKeyboardD
				|| currentKeyboard == emojiKeyboard;
	}
}
