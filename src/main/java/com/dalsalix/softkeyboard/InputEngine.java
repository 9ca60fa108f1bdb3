/*
 * Keeps the composition state of a keyboard input engine and turns each typed key into candidates.
 * inputChar inserts a key into prevText at selectedIndex. Depending on inputMode() and on whether
 * the input starts with prefixKey or specialKey, it then derives inputBuffer, which uses two
 * characters per syllable, so column cursorPos / 2 - 1 is the syllable before the cursor. Lookups
 * fill mainTable (row hits - 1 holds words of that many syllables, one column per syllable) and
 * the lists primary, results, merged, backupResults, pyResults and codeResults, from which
 * commitText and currentText are built. selectByIndex, deleteChar and the cursor methods move
 * cursorPos and sentenceStart, then call updateComposition to look up again; cloud requests leave
 * through handler messages or a PinyinLookupThread. loadPreferences and loadConfigStrings fill the
 * setting and key-table fields, and setKeyboard must run before any method that reads keyboard.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputConnection;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public final class InputEngine extends CandidateEngine {
	/**
	 * Column count cursorPos / 2, recorded when an extra key narrowed the lookup in inputChar or
	 * when selectByIndex took a code of odd length 3 or more; initTables sets it back to 0.
	 */
	public int composePos;
	SoftKeyboard keyboard;
	/**
	 * Handed to each PinyinLookupThread that fetchCandidates starts, and copied into
	 * lastRequestTime when fetchCandidates posts the local top word instead.
	 */
	public Timestamp requestTime;
	public Timestamp lastRequestTime;
	String keyCode = "0";
	/**
	 * Holds CONVERSION_SET_K after loadPreferences, with its middle eight characters passed
	 * through decodeSetting.
	 */
	String pendingText = "";
	String conversionType = "0";
	String matchType = "0";
	/**
	 * Set to true by scheduleMessage as it posts its delayed what=5 message.
	 */
	Boolean pendingRequest = false;
	String mode = "0";
	String lastDict = "";
	/**
	 * cursorPos / 2 after an extra key matched in inputChar; fillKeyCodes rewrites mainTable only
	 * while this is 0, and initTables clears it.
	 */
	public int selectedCount = 0;
	/**
	 * Word and code of the last chosen candidate; updatePrediction looks up entries following
	 * them, and an empty currentWord makes it set candidateState to 0.
	 */
	public String currentWord = "";
	public String currentCode = "";
	public String commitText2 = "";
	public String lastCommit = "";
	// The last text committed; unlike lastCommit (cleared on every key) it lasts until the next
	// commit, so the pair check sees an opening mark typed with the key before.
	public String selectedText = "";
	public int spellLimit = 0;
	/**
	 * 1 once a selection has finished the composition; isFinished reads it, while tryAutoCorrect
	 * and initTables set it back to 0.
	 */
	protected int resultFlag = 0;
	protected int tempFlag = 0;
	/**
	 * 1 while updatePrediction, with Lx on, has found following entries; hasCandidate needs it
	 * above 0, and acceptsKey sets it to 0 on every call.
	 */
	int candidateState = 0;
	/**
	 * Paging and selection position: keyCount, cursorX, cursorY and colCount. Letter selection in
	 * inputChar picks index k + colCount + cursorY * 26.
	 */
	public KeyboardMetrics pageState = new KeyboardMetrics();
	/**
	 * Scratch builder reused to insert into or delete from prevText and fullMask; its content is
	 * only meaningful right after the call that filled it.
	 */
	public StringBuilder buffer = new StringBuilder();
	public int tempIndex = 0;
	String prevInput = "";
	String prevCode = "";
	int spellStep = 1;
	/**
	 * Receives the what=2 message carrying the local top word from fetchCandidates and the delayed
	 * what=5 message from scheduleMessage.
	 */
	Handler handler = new MessageHandler(this);
	public Context context;
	// Settings read by loadPreferences (switches are 1 or 0; initial values as in the preference screens)
	String gKeybSkin = "zdy";
	String gKeybSkinWg = "skin";
	String keydownSoundType = "1";
	String gCompBg = "13";
	int conversionSetPldrcbkldyz = 0;
	int conversionSetGbk = 0;
	int conversionSetQucongchuli = 0;
	int isSpasqpMod = 0;
	int isFzmsrzKb = 0;
	/**
	 * On by default. In inputMode() 4, inputChar uses it to trim a lone trailing '_' from the
	 * decoded buffer and to skip the refresh for odd buffers longer than 2 characters.
	 */
	int isFzmsrzZj = 1;
	int isJzfzm = 0;
	int isFzmdzgl = 0;
	int conversionSetPunct = 0;
	int enDict = 0;
	int butShowKeyboard = 0;
	int ryjAsJiugong = 0;
	/**
	 * On by default. Together with altLock it makes isComposingEnd true for prefixed input, and
	 * moveCursorRight toggles altLock only while it is on.
	 */
	int szjpAsJiugong = 1;
	int numKeyAsBh = 0;
	int char2Bh = 0;
	int upperAutoLock = 0;
	int entkeyToQwert = 0;
	int endictkeyToQwert = 0;
	int hpTKeyb = 0;
	int keydownSound = 0;
	int keydownVibrate = 0;
	int keyUpper = 0;
	int showKeyChar = 1;
	int keyboardZyColors = 0;
	int showLongpressKey = 0;
	int showSlidedownKey = 0;
	int showLongpressKeyZy = 0;
	int showHzzg = 0;
	int showSptips = 0;
	int showSrflx = 0;
	int compzoomWithFont = 0;
	int keyY1 = 0;
	int keydownVibrateVol = 30;
	int longpressKeyY1 = 0;
	int slidedownKeyY1 = 0;
	int douhaoKeyX1 = 0;
	int juhaoKeyX1 = 0;
	int gSlideMgd = 0;
	int gCanScrollMgd = 0;
	int gKbviewVgap = 0;
	int gKbviewPadtop = 0;
	int gKbviewPadbottom = 0;
	int gKbviewPadleft = 0;
	int gKbviewPadright = 0;
	int gCompFont = 0;
	int gCompFont1 = 0;
	int gKbviewFont = 0;
	int gSubkeyFont = 0;
	int gCompCandHeigth = 0;
	int gCompCandGap = 0;
	int gCompCandWidth = 0;
	int gCanCloseButtonSize = 0;
	int isHpFullscreen = 0;
	int keydownTips = 0;
	int keydownTipsOnlyqwert = 0;
	int keydownTipsLocatetype = 0;
	int swipedownClose = 0;
	int keySlideUp = 0;
	int keySlideDown = 0;
	int fullqwertySlideLeftRight = 0;
	int keySpaceSlide = 0;
	int keybSkinCompBgAutochoose = 0;
	int keybSkinPng = 0;
	int keybBackgroundPng = 0;
	int compviewCursorBig = 0;
	int compviewDanziShowfzm = 0;
	int compviewDanziShowfzmInputpyok = 0;
	int compviewTextUnderline = 0;
	int compviewUseSplitline = 0;
	int compviewNoshowCloseButton = 0;
	int compviewPystrSplittype = 0;
	int compviewNotclose = 1;
	int compviewAutoclose = 0;
	int compviewAutocloseHp = 0;
	int compviewShowAdvertise = 1;
	int advsxFlag = 1;
	int conversionSetLx = 0;
	int conversionSetCtsmsp = 1;
	int conversionSetCtsmspCmtx = 0;
	int conversionSetYjsryxdzsm = 0;
	int conversionSetDenmoInputSpeed = 5;
	int conversionSetZnjb = 0;
	int conversionSetZnjbDy = 0;
	int conversionSetJpspeed = 0;
	int conversionSetCqlx = 0;
	int conversionSetJzsryjcy = 0;
	int conversionSetBzjyjzpd = 0;
	int conversionSetGddygd = 0;
	int conversionSetDhxjzdwxz = 0;
	int conversionSetCandidateSimple = 0;
	int conversionSetXzchzdtxygz = 0;
	int conversionSetXzchLockJz = 0;
	int conversionSetCusorstep = 0;
	int conversionSetXwzzdsc = 0;
	int conversionSetFzmdzzdxz = 0;
	int conversionSetDdzdsc = 0;
	int conversionSetXzhqtzcbzdb = 0;
	int conversionSetKsdwxz = 0;
	int conversionSetAutocorrect = 0;
	int conversionSetCorrectMod = 0;
	int conversionSetEnterToEngUpper = 0;
	int conversionSetEnterToEngAddcy = 0;
	int spaceSrdylxc = 0;
	int conversionSetAutospacePress = 0;
	int conversionSetBiaodianAutoDeletespace = 0;
	int conversionSetEnBiaodian = 0;
	int conversionSetAutospeechInput = 0;
	int conversionSetComputeInputspeed = 0;
	int conversionSetClipboardAutosave = 0;
	int conversionSetClipboardNolog = 0;
	int conversionSetClipboardNologYzm = 0;
	int conversionSetSpjpdzc = 0;
	/**
	 * 1 lets inputChar and deleteChar call fetchCandidates when inputMode() is above 1.
	 */
	int isCloud = 0;
	/**
	 * With 1, fetchCandidates first tries to post the local top candidate; with 0 it always starts
	 * a PinyinLookupThread. With 0, clearComposition also clears the editor's composing text when
	 * candidateText is not empty.
	 */
	int isCloudMod = 1;
	int cnenkeyOutCloud = 0;
	int cloudDelay = 0;
	int cloudDelayTime = 2;
	int cloudBdSearch = 0;
	int cloudShowWhenDiff = 0;
	int keySpaceLongpressSpeech = 0;
	int voidInputSh = 0;
	int voidInputBd = 0;
	int voidInputCopy = 0;
	int voidShowInputkb = 0;
	int yuyinDelayTime = 1;
	int isHw = 0;
	int isHwJianti = 0;
	int isHwSlideOnoff = 0;
	int hwDelay = 1;
	int hwfzmReconMod = 1;
	int isHwShowPy = 0;
	int isHwAutoLastinput = 0;
	int isHwReconNow = 0;
	int isHwFzm = 1;
	int isHwFzmMohu = 0;
	int allowAltkeyLock = 0;
	int rightaltAsSpace = 0;
	int mohuUv = 0;
	int fenchuanCiYouxian = 0;
	int fenchuanJianjieMod = 0;
	int znFenchuanJb = 0;
	int wbIssmsrdzc = 0;
	int wbSzcjmRule = 0;
	// Key tables read by loadConfigStrings from the key-table ini
	String subInputMod = "";
	String useKeycodes = "";
	String selfUseKeycodes = "";
	String tsfzmKeycodes = "";
	String strYMultiState = "";
	String strDMultiState = "";
	String strYMultiStateFunc = "";
	String strDMultiStateFunc = "";
	String funcKeyY = "";
	String funcKeyDUp = "";
	String funcKeyDDown = "";
	String enSpecialKeyEntry = "";
	String cjAbc = "";
	String cjPp = "";
	String cjZy = "";
	String abc2bmstrY1 = "";
	String abc2bmstrD1 = "";
	String abc2bmstrY2 = "";
	String abc2bmstrD2 = "";
	String strYZy = "";
	String strDZy = "";
	String strYSp = "";
	String strDSp = "";
	String strDSpLongPress = "";
	String strYQp = "";
	String strDQp = "";
	String strDQpLongPress = "";
	String strYJg = "";
	String strDJg = "";
	String strDJgLongPress = "";
	String strDJgBc = "";
	String hardkbKeyAbc2jgY = "";
	String hardkbKeyAbc2jgD = "";
	String hardkbKeyNum2jgY = "";
	String hardkbKeyNum2jgD = "";
	String hardkbKeyNum2jgBhY = "";
	String hardkbKeyNum2jgBhD = "";
	String hardkbKeyChar2bhY = "";
	String hardkbKeyChar2bhD = "";
	String pyStrY = "";
	String pyStrD = "";
	String strYQwert = "";
	String strDQwert = "";
	String strDQwertLongPress = "";
	String strDQwertLeft = "";
	String strDQwertRight = "";
	String strDQwertDown = "";
	String strDQwertTl = "";
	String strDQwertTm = "";
	String strDQwertTr = "";
	String strDQwertBl = "";
	String strDQwertBm = "";
	String strDQwertBr = "";
	String strYT = "";
	String strDT = "";
	String strDTDown = "";
	String strDTTl = "";
	String strDTTm = "";
	String strDTTr = "";
	String strDTBl = "";
	String strDTBm = "";
	String strDTBr = "";
	String strYTQp = "";
	String strDTQp = "";
	String strDTQpDown = "";
	String strDTQpTl = "";
	String strDTQpTm = "";
	String strDTQpTr = "";
	String strDTQpBl = "";
	String strDTQpBm = "";
	String strDTQpBr = "";
	String strYTJg = "";
	String strDTJg = "";
	String strDTJgDown = "";
	String strDTJgTl = "";
	String strDTJgTm = "";
	String strDTJgTr = "";
	String strDTJgBl = "";
	String strDTJgBm = "";
	String strDTJgBr = "";
	String strY123 = "";
	String strD123 = "";
	String strD123LongPress = "";
	String strYZyQwert = "";
	String strDZyQwert = "";
	String strDZyQwertLongPress = "";
	String strYZyT = "";
	String strDZyT = "";
	String strDZyTLongPress = "";
	String strYAlt = "";
	String strDAlt = "";
	String strDAltEn = "";
	String mohuStrZy1 = "";
	String mohuStrZd1 = "";
	String[] subInputModParts = new String[0];
	String[] strDSptipsAz = new String[0];
	// Composition state
	String fullMask = "1111111111111111";
	/**
	 * refreshCodes mixes its characters into currentText according to usedFlags; initTables
	 * empties it, so clearComposition must read it before calling initTables.
	 */
	String candidateText = "";
	/**
	 * Text of the row-0 cell before the cursor when that cell is selected, otherwise empty;
	 * inputChar and moveCursorLeft refresh it.
	 */
	String currentInput = "";
	/**
	 * 1 after selectByIndex, moveCursorEnd, moveCursorRight or syncCursor switch an inputMode() 3
	 * composition to selection with the cursor at the end. deleteChar, resetCursor and
	 * moveCursorRight set it back to 0.
	 */
	int reverseMode = 0;
	/**
	 * Toggled between 0 and 1 by moveCursorRight while szjpAsJiugong is on; isComposingEnd reads
	 * it, and deleteChar and initTables clear it.
	 */
	int altLock = 0;
	int toggleState = 0;
	/**
	 * When it is 1 and the cursor is even, deleteChar takes the undo-filter path instead of
	 * removing a key. selectByIndex, deleteChar and initTables clear it, and so does inputChar for
	 * an even buffer when isFzmsrzZj is on.
	 */
	int resetFlag = 0;
	int pendingReset = 0;
	/**
	 * Last value returned by buildKeyRow.
	 */
	int candidateCount = 0;
	/**
	 * Weight given to the single characters of a chosen phrase, and added to longer phrases that
	 * should lose to single characters; above every dictionary p and below noCost.
	 */
	int boostWeight = 100000;
	/**
	 * When inputBuffer is longer than maxCodeLength and also longer than this, inputChar takes its
	 * first merge branch whatever results[0] holds.
	 */
	int maxLongCodeLen = 24;
	// Key handling, set by SoftKeyboard
	int hardKeyboard = 0;
	int zhuyinMode = 0;
	int altSelectMode = 0;
	/**
	 * With value 2 and altSelectMode 0, a key pressed while isComposingEnd() is true picks a
	 * candidate by its letter position instead of extending the code.
	 */
	int selectionKeyMode = 0;
	int pinyinKeyb = 0;
	int useSelfKeys = 0;
	/**
	 * 1 makes scheduleMessage call mergeAdjacentWords even when its count argument is 0.
	 */
	int alwaysRebalance = 0;
	/**
	 * Key classes tested by acceptsKey; whether a key is taken also depends on inputMode and on
	 * what prevText starts with.
	 */
	String primaryKeys = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String secondaryKeys = "0123456789";
	String tertiaryKeys = "'";
	String symbolKeys = ",.;/";
	/**
	 * Letter order used to pick candidates by key: a key whose index here is under 26 selects that
	 * candidate.
	 */
	String defaultKeycodes = "abcdefghijklmnopqrstuvwxyz";
	// Set and read by SoftKeyboard and the views
	int shiftPhase = 0;           // the edit keypad is shown
	int selectionFlag = 0;        // 1 while selected text is retyped through its codes
	int candidateIndex = 0;
	int resumeFlag = 0;
	int pinyinFlag = 0;
	int autoSuggest = 0;
	int altLatin = 0;             // digit keys pick candidates
	String cycleKey = ";";
	int commitOnEnter = 1;        // enter commits the typed keys
	int processMode = 0;
	int candidateWindowMode = 0;
	int resetOnModeSwitch = 0;
	int cycleAllModes = 0;
	String hintSuffix = "";
	int appendMarker = 0;
	int markerEnabled = 0;
	String lastCommitAlt = "";
	int inputLocked = 0;
	int fastMode = 0;             // cloud lookup without the extra 50 ms
	String lastSegment = "";      // last segment typed by DemoTypingThread
	String registerFlag = "0";
	String trialExpired = "0";
	String statusDigitHigh = "0";
	String statusDigitLow = "0";
	String licenseKeyCopy = "";  // third copy of the licence value, checked by KeyboardView; nothing stores it
	String previousWord = "";
	int candidateAnchor = 0;      // 1: on qwerty the candidate window sits one window lower
	int lastAction = 0;
	int autoFirstPage = 0;        // a page key with no selection selects the next candidate

	/**
	 * Keeps the context, which loadPreferences uses to reach the default SharedPreferences.
	 */
	public InputEngine(Context context) {
		this.context = context;
		// The decoder is given this engine's dbHelper, so both use the same helper object.
		this.contextState.dbHelper = this.dbHelper;
	}

	/**
	 * Sorts prevText into the classes acceptsKey uses. 4 is a lone prefixKey on a hardware
	 * keyboard. 2 is a lone prefixKey otherwise, or text whose part after the first character
	 * equals primary[0].word, whatever that first character is. 1 is other text starting with
	 * prefixKey, 3 is text starting with specialKey, and 0 is anything else. The order of tests
	 * matters, because a lone prefix key also passes the tests for 2 and 1. With prefixKey 'v',
	 * "v" gives 4 or 2, and "vab" gives 1 unless primary[0].word is "ab".
	 */
	private int classifyInput() {
		int result = 1;
		if (prevText.length() == 1 && prevText.substring(0, 1).equals(prefixKey) && hardKeyboard == 1) {
			result = 4;
		} else if ((prevText.length() == 1 && prevText.substring(0, 1).equals(prefixKey))
				|| (prevText.length() > 1 && prevText.substring(1, prevText.length()).equals(primary[0].word))) {
			result = 2;
		} else if (prevText.length() > 0 && prevText.substring(0, 1).equals(prefixKey)) {
			result = 1;
		} else if (prevText.length() > 0 && prevText.substring(0, 1).equals(specialKey)) {
			result = 3;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Sends the cloud request for the buffer, or posts the local top word instead when it already
	 * covers the buffer. With isCloudMod 1, a top code at least as long as inputBuffer is posted
	 * to handler as message 2 with the buffer length; so is a code one character shorter when the
	 * buffer ends in '_'. Otherwise, an even buffer of 4 or more characters whose top result falls
	 * short or differs from currentText starts a PinyinLookupThread on bestCode, converted to
	 * pinyin text with each '_' turned into an apostrophe. With isCloudMod 0 the thread starts
	 * every time. Always returns 1.
	 */
	private int fetchCandidates() {
		if (isCloudMod == 1) {
			if (primary[0].code.length() >= inputBuffer.length()
					|| primary[0].code.length() == inputBuffer.length() - 1 && inputBuffer.charAt(inputBuffer.length() - 1) == '_') {
				// In shape-code mode the top entry must also span all of prevText (flags equal to
				// its length), or have flags 0, to count as covering the buffer.
				if (!isShapeCodeMode() || primary[0].flags == prevText.length() || primary[0].flags == 0) {
					String result = primary[0].word;

					// The message carries the word in obj and the buffer length in arg1;
					// requestTime is copied to lastRequestTime before the send.
					Message message = new Message();
					message.obj = result;
					message.what = 2;
					message.arg1 = inputBuffer.length();
					lastRequestTime = requestTime;

					handler.sendMessage(message);
					tempIndex = 0;
				} else if ((primary[0].code.length() < inputBuffer.length() || !primary[0].word.equals(currentText)) && inputBuffer.length() >= 4
						&& inputBuffer.length() % 2 == 0) {
					String inputCode = this.bestCode;

					String strID = this.contextState.toPinyinText(inputCode).replaceAll("_", "'");
					new PinyinLookupThread(keyboard.settingsStore, strID, handler, requestTime, this).start();
				}
			} else if ((primary[0].code.length() < inputBuffer.length() || !primary[0].word.equals(currentText)) && inputBuffer.length() >= 4
					&& inputBuffer.length() % 2 == 0) {
				String inputCode = this.bestCode;

				String strID = this.contextState.toPinyinText(inputCode).replaceAll("_", "'");
				new PinyinLookupThread(keyboard.settingsStore, strID, handler, requestTime, this).start();
			}
		} else {
			String inputCode = this.bestCode;

			String strID = this.contextState.toPinyinText(inputCode).replaceAll("_", "'");
			new PinyinLookupThread(keyboard.settingsStore, strID, handler, requestTime, this).start();
		}
		return 1;
	}

	/**
	 * Adds candidates that the plain lookup misses and returns the count from its last copy into
	 * results, or 0 when nothing was added. First, when fewer syllables were decoded than keys
	 * were typed, it tries the keys as initials (each key followed by '_'). For scheme 3 with
	 * isTKeyb it instead maps each key through mohuStrZy1 and mohuStrZd1. Up to two hits are
	 * merged in. Then, with the cursor at the end, lookupInput results for the raw keys are
	 * merged. Finally the words date and time, or layout-specific spellings of them, add today's
	 * date or the current time as top entries.
	 */
	private int matchInput() {
		String str1 = "";
		int n2 = 0;
		// With MuzhijianpanLx 2 and isTKeyb, more than 7 keys skip every step, including the date
		// and time words.
		if (conversionSetMuzhijianpanLx == 2 && isTKeyb == 1 && prevText.length() > 7) {
			return n2;
		}
		// The typed keys without the prefix key; the initials, date and time tests all work on
		// this string.
		String str2 = prevText.replace(prefixKey, "");
		if ((isTKeyb == 1 && gSrflx != 3 || isAltLayout() && inputMode() == 3 || inputMode() == 4 || inputMode() == 2)
				&& inputBuffer.length() == cursorPos) {
			// Initials are tried only when there are fewer syllables than keys, and only for 3 to
			// maxCodeLength keys. Keys "abcd" with a 6-character buffer (3 syllables) give the
			// pattern "a_b_c_d_".
			if (inputBuffer.length() > 2 && inputBuffer.length() / 2 < str2.length() && str2.length() >= 3 && str2.length() <= maxCodeLength) {
				str1 = "";
				for (int i = 0; i < str2.length(); ++i) {
					str1 = String.valueOf(str1) + str2.substring(i, i + 1) + "_";
				}
			}
		} else if (isTKeyb == 1 && gSrflx == 3 && inputBuffer.length() == cursorPos && inputBuffer.length() > 2
				&& (inputBuffer.length() / 2 < str2.length() || results[0].word.length() < str2.length()) && str2.length() >= 3
				&& str2.length() <= maxWordSyllables) {
			// For scheme 3, each key listed in mohuStrZy1 becomes the two characters at twice its
			// index in mohuStrZd1; unlisted keys are kept as typed. This branch also runs when the
			// top result's word is shorter than the keys.
			str1 = "";
			for (int i = 0; i < str2.length(); ++i) {
				int index = mohuStrZy1.indexOf(str2.substring(i, i + 1));
				if (index >= 0) {
					str1 = String.valueOf(str1) + mohuStrZd1.substring(index * 2, index * 2 + 2);
				} else {
					str1 = String.valueOf(str1) + str2.substring(i, i + 1);
				}
			}
		}
		if (str1.length() > 0) {
			int n;
			if (inputMode() == 2 && conversionSetSpjpdzc == 1) {
				n = lookupSyllableCount(str1, 1, "", "11111111111111111111111111111111", str1.length() / 2, 0, 0);
			} else if ((inputMode() == 3 && !isAltLayout() || conversionSetSpjpdzc == 1 && (inputMode() == 4 || inputMode() == 3 && isAltLayout()))
					&& (inputMode() != 3 || !schemeKey.equals("1") && !schemeKey.equals("b") || !matchesKeyMask(str1))) {
				// Fuzzy search runs for inputMode() 3 off the alternate layout, or with Spjpdzc on
				// for mode 4 or alternate mode 3. In mode 3 with schemeKey "1" or "b", a key fixed
				// by keyMask stops it. The mask built here has '0' under each '_' and, for key
				// characters, the keyMask character at (j + 1) / 2, padded with ones. Pattern
				// "a_b_" with keyMask "01" gives "0010".
				String keyMask = "";
				for (int j = 0; j < str1.length(); ++j) {
					if (str1.charAt(j) == '_') {
						keyMask = String.valueOf(keyMask) + '0';
					} else {
						keyMask = String.valueOf(keyMask) + (String.valueOf(this.keyMask) + "11111111111111111111111111111111").charAt((j + 1) / 2);
					}
				}
				n = searchFuzzy(str1, keyMask, str1.length() / 2);
			} else {
				n = 0;
			}
			int n3 = inputBuffer.length() / 2;
			// At most two initials hits are kept. Each is stamped as covering the whole buffer
			// (hits = buffer length / 2, code = inputBuffer) before the level merge.
			if (n > 2) {
				n = 2;
			}
			for (int i = 0; i < n; ++i) {
				primary[i].hits = n3;
				primary[i].code = inputBuffer;
			}
			int n5 = insertLevelEntries(merged, maxCandidates, primary, n, 1);
			n5 = copyLimited(primary, n5, merged);
			n2 = copyLimited(results, n5, primary);
		}
		// This lookup on the raw keys replaces the count from the initials step.
		if (inputBuffer.length() == cursorPos) {
			n2 = lookupInput(str2, inputBuffer.length());
			if (n2 > 0) {
				int n6 = inputBuffer.length() / 2;
				for (int i = 0; i < n2; ++i) {
					primary[i].hits = n6;
					primary[i].code = inputBuffer;
					// With Gddygd on, these entries get value "g"; selectByIndex takes "g" entries
					// as a finished word without placing them in mainTable.
					if (conversionSetGddygd == 1) {
						primary[i].value = "g";
					}
				}
				int n7;
				// Level merge happens only when Gddygd is off and merged already holds an entry;
				// otherwise copyEntries combines the two lists instead.
				if (conversionSetGddygd == 0 && merged[0].code.length() > 0) {
					int n8 = insertLevelEntries(merged, maxCandidates, primary, n2, 1);
					n7 = copyLimited(primary, n8, merged);
				} else {
					int n8 = copyEntries(primary, n2, merged, maxCandidates);
					n7 = copyLimited(merged, n8, primary);
				}
				n2 = copyLimited(results, n7, primary);
			}
		}
		int n10 = 0;
		// Typing date, or one of the listed spellings on the matching layout, offers today's date
		// in two forms. Each has value "z" and frequency 4 and spans the whole buffer.
		if (str2.equals("date") || keyboard.isJgQwertyTKeyboard() && str2.equals("datd") || str2.equals("\u3125\u3109")
				|| keyboard.isQwertyTLayout() && str2.equals("sarw")) {
			Date date = new Date();

			new ChineseDateFormatter();
			// Formats year-month-day without zero padding (Date counts months from 0 and years
			// from 1900) and appends the weekday name.
			primary[0].word = ChineseDateFormatter.toChineseDate(String.valueOf(date.getYear() + 1900) + "-" + (date.getMonth() + 1)
					+ "-" + date.getDate())
					+ weekdayName(date);
			primary[0].code = inputBuffer;
			primary[0].frequency = 4;
			primary[0].value = "z";
			primary[0].hits = (inputBuffer.length() / 2);

			// Second form: the same numbers joined by the escaped characters, then the weekday.
			primary[1].word = ((date.getYear() + 1900) + "\u5E74" + (date.getMonth() + 1) + "\u6708" + date.getDate() + "\u65E5" + weekdayName(date));
			primary[1].code = inputBuffer;
			primary[1].frequency = 4;
			primary[1].value = "z";

			primary[1].hits = (inputBuffer.length() / 2);
			n10 = 2;
		}
		// Typing time, or a listed spelling, adds the current time after any date entries; n10
		// counts the special entries made so far.
		if (str2.equals("time") || str2.equals("\u3125\u310A") || keyboard.isJgQwertyTKeyboard() && str2.equals("tgmd")
				|| keyboard.isSpaceQwertyTKeyboard() && str2.equals("tume")
				|| keyboard.isQwertyTLayout() && str2.equals("rimw")) {
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			// Scheme 3 uses a different hour character from the other schemes.
			if (gSrflx == 3) {
				primary[n10].word = (timestamp.getHours() + "\u9EDE" + timestamp.getMinutes() + "\u5206" + timestamp.getSeconds() + "\u79D2");
			} else {
				primary[n10].word = (timestamp.getHours() + "\u70B9" + timestamp.getMinutes() + "\u5206" + timestamp.getSeconds() + "\u79D2");
			}
			primary[n10].code = inputBuffer;
			primary[n10].frequency = 4;
			primary[n10].value = "z";

			primary[n10].hits = (inputBuffer.length() / 2);
			n10++;
			// After noon a 12-hour form is added as well: hour 15 gives 3. Hour 12 itself gets no
			// second entry.
			if (timestamp.getHours() > 12) {
				if (gSrflx == 3) {
					primary[n10].word = ("PM" + (timestamp.getHours() - 12) + "\u9EDE" + timestamp.getMinutes() + "\u5206" + timestamp
							.getSeconds() + "\u79D2");
				} else {
					primary[n10].word = ("\u4E0B\u5348" + (timestamp.getHours() - 12) + "\u70B9" + timestamp.getMinutes() + "\u5206" + timestamp
							.getSeconds() + "\u79D2");
				}
				primary[n10].code = inputBuffer;
				primary[n10].frequency = 4;
				primary[n10].value = "z";
				primary[n10].hits = (inputBuffer.length() / 2);
				n10++;
			}
		}
		// Special entries are merged only when more than one key was typed. Slot 0 of primary is
		// swapped with slot n10, the first slot after the special entries, before the copy into
		// results.
		if ((n10 > 0) && (str2.length() > 1)) {
			int n11 = copyEntries(primary, n10, merged, maxCandidates);

			WordRecord tempEntry = primary[0];
			primary[0] = primary[n10];
			primary[n10] = tempEntry;

			n11 = copyLimited(merged, n11, primary);
			n2 = copyLimited(results, n11, primary);
		}
		return n2;
	}

	/**
	 * Turns the syllable before the cursor into a gap. Its two code characters become "__",
	 * prevText becomes the new buffer with the selection at its end, and mainTable words reaching
	 * that column are cleared; row 0 of the column gets a placeholder with notFoundWeight. Buffer
	 * "abcdef" with cursorPos 4 becomes "ab__ef" with sentenceStart 2. A cursor below 2 leaves
	 * everything unchanged. deleteChar calls this when the cursor is inside the buffer.
	 */
	private void collapseSegments() {
		if (this.cursorPos >= 2) {
			String head = this.inputBuffer.substring(0, this.cursorPos - 2);
			String tail = this.inputBuffer.substring(this.cursorPos, this.inputBuffer.length());
			this.inputBuffer = head;
			this.inputBuffer = this.inputBuffer + "__";
			this.inputBuffer = this.inputBuffer + tail;
			this.prevText = this.inputBuffer;
			this.selectedIndex = this.inputBuffer.length();
			this.pageIndex = this.selectedIndex;
			// Marks column (cursorPos + 1) / 2, the one just after the gap, as used before looking
			// up up to the cursor.
			this.usedFlags[(this.cursorPos + 1) / 2] = 1;
			lookupCandidates(this.inputBuffer.substring(0, this.cursorPos), 0, 0, 1, 0, this.cursorPos);
			// Scans from maxWordSyllables columns before the gap up to it. A cell in row r of
			// column c spans columns c to c + r, so the test c + r >= end picks exactly the words
			// that reach the gap column.
			int start = this.cursorPos / 2 - 1 - this.maxWordSyllables;
			int end = this.cursorPos / 2 - 1;
			for (int col = start < 0 ? 0 : start; col <= end; col++) {
				for (int row = 0; row < this.maxWordSyllables; row++) {
					if (col + row < this.inputBuffer.length() / 2 && col + row >= end && this.mainTable[row][col].text.length() > 0) {
						if (col == this.cursorPos / 2 - 1 && row == 0) {
							this.mainTable[0][this.cursorPos / 2 - 1].text = "\uff3f";
							this.mainTable[0][this.cursorPos / 2 - 1].code = "__";
							this.mainTable[0][this.cursorPos / 2 - 1].weight = this.notFoundWeight;
						} else {
							this.mainTable[row][col].text = "";
							this.mainTable[row][col].code = "";
							this.mainTable[row][col].weight = this.noCost;
						}
					}
				}
			}
			updateDisplay();
			this.sentenceStart = this.cursorPos - 2;
		}
	}

	// Puts the typed letters into the non-'_' positions of the code.
	public static String lastDigitOf2(String code, String letters) {
		int index = 0;
		String result = "";
		for (int i = 0; i < code.length(); i++) {
			if (code.charAt(i) == '_') {
				result = result + "_";
			} else {
				// Once letters run out, the code's own character stays. index counts only non-'_'
				// places, so code "ab_c" with letters "xy" gives "xy_c".
				if (letters.length() < index + 1) {
					result = result + code.substring(i, i + 1);
				} else {
					result = result + letters.substring(index, index + 1);
				}
				index++;
			}
		}
		return result;
	}

	/**
	 * Index 0 of the table matches Calendar.SUNDAY (1), so DAY_OF_WEEK - 1 maps 1..7 to 0..6; the
	 * w < 0 guard only matters for an out-of-range field.
	 */
	private static String weekdayName(Date date) {
		String weekDays[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return weekDays[w];
	}

	/**
	 * Re-splits the composition after a shape-code candidate that spans flags extra keys; nothing
	 * happens when flags is 0. It grows contextState.resultSize by flags and finds the best path
	 * for the new span and for the rest. If the rebuilt text differs from before, it replaces
	 * inputBuffer and segments, rebuilds mainTable from sentenceStart and writes the candidate as
	 * the selected cell; otherwise it restores the table saved by backupTable. results is saved to
	 * a fresh array first, and that array is copied back into results and primary at the end.
	 */
	private void adjustLongWordScore(WordRecord paramCandidate) {
		if (paramCandidate.flags != 0) {
			WordRecord[] arrayOfCandidateEntry = new WordRecord[maxCandidates];
			// loopIndex is a field that several methods use as a loop counter; here it only fills
			// the fresh array.
			this.loopIndex = 0;
			while (this.loopIndex < maxCandidates) {
				WordRecord localCandidate = new WordRecord(this.loopIndex, "", "", 0, "", "");
				arrayOfCandidateEntry[this.loopIndex] = localCandidate;
				this.loopIndex++;
			}
			copyLimited(arrayOfCandidateEntry, maxCandidates, this.results);
			String str1 = this.contextState.currentText;

			this.contextState.resultSize = this.contextState.resultSize + paramCandidate.flags;

			this.contextState.backupTable();
			this.contextState.computeBestPath(this.contextState.resultSize - paramCandidate.flags, this.contextState.resultSize);

			// Single-vowel codes a, o and e are doubled, and odd codes of length 3 or more lose
			// their last character, so the path search gets an even code: "abc" becomes "ab" and
			// "a" becomes "aa".
			String str2 = paramCandidate.code;
			if (str2.equals("a")) {
				str2 = "aa";
			} else if (str2.equals("o")) {
				str2 = "oo";
			} else if (str2.equals("e")) {
				str2 = "ee";
			}
			String trimmed = (str2.length() >= 3) && (str2.length() % 2 == 1) ? str2.substring(0, str2.length() - 1) : str2;

			int i = this.contextState.findPathIndex(this.contextState.resultSize, trimmed);
			if (i >= 0) {
				this.contextState.markPositions(this.contextState.resultSize - paramCandidate.flags, this.contextState.resultSize,
						this.contextState.pathIndexes[this.contextState.resultSize - 1][i]);
			}
			this.contextState.buildCombinations(this.contextState.resultSize, this.prevText.length());
			String tailText = this.contextState.currentText;
			this.contextState.computeBestPath(this.contextState.resultSize, this.prevText.length());

			int m = this.contextState.findPathIndex(this.prevText.length(), tailText);
			if (m >= 0) {
				this.contextState.markPositions(this.contextState.resultSize, this.prevText.length(),
						this.contextState.pathIndexes[this.prevText.length() - 1][m]);
			}
			this.contextState.buildCombinations(0, this.prevText.length());
			// Only a changed split rebuilds the grid; an unchanged split restores the backup and
			// clears the longer-word rows instead.
			if (!this.contextState.currentText.equals(str1)) {
				this.contextState.fillSegmentRows(this.prevText, 0);
				this.segments = this.contextState.segments;
				this.inputBuffer = this.contextState.currentText;

				// Moves the cursor to the new end when it had fallen past it, or when the buffer
				// grew and the cursor was at or beyond the old end; sentenceStart is then kept at
				// least one pair before the cursor.
				if ((this.cursorPos > this.inputBuffer.length())
						|| ((this.inputBuffer.length() > str1.length()) && (this.cursorPos >= str1.length()))) {
					this.cursorPos = this.inputBuffer.length();
					if (this.sentenceStart >= this.cursorPos) {
						this.sentenceStart = (this.cursorPos - 2);
					}
				}
				for (int i2 = this.sentenceStart / 2; i2 < this.inputBuffer.length() / 2; i2++) {
					for (int k3 = 0; k3 < this.maxWordSyllables; k3++) {
						if (this.mainTable[k3][i2].weight != this.noCost) {
							this.mainTable[k3][i2].weight = this.noCost;
							this.mainTable[k3][i2].text = "";
							this.mainTable[k3][i2].code = "";
							this.mainTable[k3][i2].selected = 0;
						}
					}
				}
				// The candidate's last column, sentenceStart / 2 + hits - 1, is marked used only
				// while rebuildGrid runs, then freed again.
				this.usedFlags[(this.sentenceStart / 2 + paramCandidate.hits - 1)] = 1;

				rebuildGrid(this.inputBuffer, 0, this.sentenceStart / 2 + paramCandidate.hits, 0);

				this.usedFlags[(this.sentenceStart / 2 + paramCandidate.hits - 1)] = 0;
				// The candidate goes in row hits - 1 at column sentenceStart / 2 as the selected
				// cell. For multi-syllable words, each character also gets a row-0 cell weighted
				// boostWeight with its two code characters, so code must hold at least 2 * hits
				// characters.
				this.mainTable[(paramCandidate.hits - 1)][(this.sentenceStart / 2)].weight = paramCandidate.frequency;
				this.mainTable[(paramCandidate.hits - 1)][(this.sentenceStart / 2)].text = paramCandidate.word;
				this.mainTable[(paramCandidate.hits - 1)][(this.sentenceStart / 2)].code = paramCandidate.code;
				this.mainTable[(paramCandidate.hits - 1)][(this.sentenceStart / 2)].selected = 1;
				if (paramCandidate.hits > 1) {
					for (int i2 = 0; i2 < paramCandidate.hits; i2++) {
						this.mainTable[0][(this.sentenceStart / 2 + i2)].weight = this.boostWeight;
						this.mainTable[0][(this.sentenceStart / 2 + i2)].text = paramCandidate.word.substring(i2, i2 + 1);
						this.mainTable[0][(this.sentenceStart / 2 + i2)].code = paramCandidate.code.substring(i2 * 2, (i2 + 1) * 2);
						this.mainTable[0][(this.sentenceStart / 2 + i2)].selected = 0;
					}
				}
				this.candidateCount = buildKeyRow(this.inputBuffer.length() / 2);
				this.commitText = this.currentText;
			} else {
				// Unchanged split: restores the table and clears the longer-word rows over the
				// candidate's columns, keeping row 0.
				this.contextState.restoreTable();
				for (int i3 = this.sentenceStart / 2; i3 < this.sentenceStart / 2 + paramCandidate.hits; i3++) {
					for (int row = 1; row < this.maxWordSyllables; row++) {
						if (this.mainTable[row][i3].weight != this.noCost) {
							this.mainTable[row][i3].weight = this.noCost;
							this.mainTable[row][i3].text = "";
							this.mainTable[row][i3].code = "";
							this.mainTable[row][i3].selected = 0;
						}
					}
				}
				this.contextState.buildCombinations(0, this.prevText.length());

				// Backquote marks are stripped from the rebuilt text before the key row is built.
				this.contextState.currentText = this.contextState.currentText.replace("`", "");

				this.candidateCount = buildKeyRow(this.inputBuffer.length() / 2);
				this.commitText = this.currentText;
			}
			copyLimited(this.results, maxCandidates, arrayOfCandidateEntry);
			copyLimited(this.primary, maxCandidates, arrayOfCandidateEntry);
		}
	}

	// Reverses the character shift applied in lastDigitOf.
	private static String decodeSetting(String paramString) {
		String result = "";
		// Any length other than 8 yields eight '1' characters.
		if (paramString.length() != 8) {
			result = "11111111";
		} else {
			for (int i = 0; i < paramString.length(); i++) {
				// Each character is lowered by 5 plus its position mod 5: position 0 by 5,
				// position 3 by 8, position 6 by 6.
				char c = (char) (paramString.charAt(i) - 5 - i % 5);
				result = result + String.valueOf(c);
			}
		}
		return result;
	}

	/**
	 * Counts matches for an initials pattern such as "a_b_" (2 syllables). inputMode() 2 uses
	 * lookupSyllableCount, and modes 3 and 4 use searchFuzzy, both with an all-ones mask; an empty
	 * pattern or any other mode gives 0.
	 */
	private int countCandidates(String paramString) {
		int i = 0;
		if (paramString.length() > 0) {
			if (inputMode() == 2) {
				i = lookupSyllableCount(paramString, 1, "", "1111111111111111", paramString.length() / 2, 0, 0);
			} else if ((inputMode() == 4) || (inputMode() == 3)) {
				i = searchFuzzy(paramString, "1111111111111111", paramString.length() / 2);
			}
		}
		return i;
	}

	/**
	 * True when keyMask fixes one of the keys of an initials pattern ('a_b_' has its keys at the
	 * even places): a fixed key is taken as typed, so the pattern is not expanded by initials.
	 */
	private boolean matchesKeyMask(String pattern) {
		String mask = this.keyMask + "11111111111111111111111111111111";
		// Visits every second pattern place but reads mask character i / 2, so "a_b_c_" checks
		// mask characters 0, 1 and 2. An empty keyMask is padded with ones and gives false.
		for (int i = 0; i < pattern.length(); i += 2) {
			if (mask.charAt(i / 2) == '0') {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a 12-character value, takes characters 2 to 9 and raises each by 5 plus its position mod
	 * 5, the inverse of decodeSetting, and also stores the result in currentText. Any other length
	 * is returned unchanged with nothing stored. It uses the shared loopIndex field as its
	 * counter.
	 */
	public final String lastDigitOf(String paramString) {
		String str = "";

		if (paramString.length() == 12) {
			str = paramString.substring(2, 10);
			paramString = "";
			for (this.loopIndex = 0; this.loopIndex < 8; ++this.loopIndex) {
				char c = (char) (str.charAt(this.loopIndex) + 5 + this.loopIndex % 5);
				paramString = paramString + c;
			}
			this.currentText = paramString;
			return this.currentText;
		}
		return paramString;
	}

	/**
	 * Clears all composition state back to empty input, including the decoder through
	 * contextState.resetAll. keyMask becomes empty rather than all ones; deleteChar refills an
	 * empty keyMask from fullMask.
	 */
	final void initTables() {
		this.prevText = "";
		this.quotedInput = "";
		this.suffixInput = "";
		this.dictInput = "";
		this.fullMask = "1111111111111111";

		this.commitText = "";
		this.nextText = "";
		this.inputBuffer = "";
		this.composingText = "";
		this.wordCount = 0;
		this.cursorPos = 0;
		this.sentenceStart = 0;
		this.pageIndex = 0;
		this.selectedIndex = 0;
		this.composePos = 0;
		this.selectedCount = 0;
		this.resultFlag = 0;
		this.tempFlag = 0;
		this.reverseMode = 0;
		this.pageState.keyCount = 0;
		this.altLock = 0;
		this.toggleState = 0;
		this.candidateText = "";
		this.contextState.resultSize = 0;
		this.contextState.resetAll();
		this.resetFlag = 0;

		this.keyMask = "";
	}

	/**
	 * Moves the cursor to just after the nearest syllable, searching backwards with wrap-around,
	 * whose first code character equals c. The buffer is uppercased before comparing, so c must be
	 * uppercase to match. It acts only with input present, inputMode 1 and Ksdwxz on. Buffer
	 * "abcdef" with cursorPos 6 and c 'A' checks index 2, then 0, and puts the cursor at 2. A
	 * cursor below 4 starts the search from the last pair.
	 */
	final void jumpToChar(char c) {
		String uppercase = this.inputBuffer.toUpperCase();
		int length = this.inputBuffer.length();
		if (this.prevText.length() > 0 && inputMode == 1 && this.conversionSetKsdwxz == 1) {
			int k = this.cursorPos - 4;
			// Runs length / 2 + 1 times, so every pair is checked at least once before giving up.
			for (int j = 0; j <= length; j += 2) {
				if (k < 0) {
					k = length - 2;
				}
				char charAt = uppercase.charAt(k);
				if (charAt == c) {
					this.wordCount = k + 2;
					this.cursorPos = k + 2;
					updateComposition(this.inputBuffer, this.cursorPos, 0);
					tryAutoCorrect();
					return;
				}
				k -= 2;
			}
		}
	}

	/**
	 * Must be set before any method that reads keyboard, such as fetchCandidates, matchInput,
	 * commitSegment, clearComposition, the cursor methods' layout switch and loadConfigStrings.
	 */
	public final void setKeyboard(SoftKeyboard paramSoftKeyboard) {
		this.keyboard = paramSoftKeyboard;
	}

	/**
	 * Takes an input scheme (G_SRFLX) and its main dictionary: simplified pinyin lhlsp.db,
	 * traditional pinyin and zhuyin lhlsp_f.db, wubi lhlwb.db. The caller reopens dbHelper.
	 */
	public final void setMode(int srflx) {
		this.gSrflx = srflx;
		if (srflx == 5) {
			this.rootPath = "lhlwb.db";
		} else if (srflx == 2 || srflx == 3) {
			this.rootPath = "lhlsp_f.db";
		} else {
			this.rootPath = "lhlsp.db";
		}
	}

	/**
	 * Counts the Chinese characters (CJK unified ideographs) in prevInput.
	 */
	final int countChineseChars() {
		int count = 0;
		for (int i = 0; i < this.prevInput.length(); i++) {
			char c = this.prevInput.charAt(i);
			if (c >= '\u4e00' && c <= '\u9fa5') {
				count++;
			}
		}
		return count;
	}

	/**
	 * Narrows the candidates with a filter string such as "('x')" (paramString, whose length is
	 * paramInt), passed on to lookupWords, then refreshes the display. Prefixed input searches an
	 * initials pattern of the typed keys outside inputMode() 1, or inputBuffer inside it. Other
	 * input in mode 2 or more searches from sentenceStart (direction -1) or up to the cursor
	 * through keyboard.inputState2. With Fzmdzzdxz on, a single match is picked at once; several
	 * matches are written into mainTable with fillTableEntry. Returns early when the buffer
	 * without apostrophes is empty or keyMask is shorter than 2.
	 */
	final void commitSegment(String paramString, int paramInt) {
		String str2 = this.inputBuffer.replaceAll("'", "");
		if ((str2.length() == 0) || (str2.length() == 0) || (this.keyMask.length() < 2))
			return;
		if (this.prevText.substring(0, 1).equals(this.prefixKey)) {
			if (inputMode() != 1) {
				String str1 = this.prevText.replaceAll(this.prefixKey, "");
				String str3 = "";
				for (int i = 0; i < str1.length(); i++) {
					str3 = str3 + str1.substring(i, i + 1) + "_";
				}
				// Direction -1 searches from position 0; direction 1 from the end of the pattern.
				if (this.conversionSetJzxzfx == -1)
					lookupWords(0, str3, 0, paramString, paramInt);
				else
					lookupWords(0, str3, str3.length(), paramString, paramInt);
			} else if (this.conversionSetJzxzfx == -1) {
				lookupWords(0, this.inputBuffer, 0, paramString, paramInt);
			} else {
				lookupWords(0, this.inputBuffer, this.inputBuffer.length(), paramString, paramInt);
			}

		} else if (inputMode() >= 2) {
			int found;
			if (this.conversionSetJzxzfx == -1) {
				found = lookupWords(1, this.inputBuffer, this.sentenceStart, paramString, paramInt);
			} else {
				found = this.keyboard.inputState2.lookupWords(1, this.inputBuffer.substring(0, this.cursorPos), this.cursorPos,
						paramString, paramInt);
			}
			if (found == 1) {
				if (this.conversionSetFzmdzzdxz == 1) {
					selectByIndex(0);
					if (isFinished())
						return;
				}
			} else if (found > 0) {
				if (this.conversionSetJzxzfx == 1) {
					fillTableEntry(this.inputBuffer.length() / 2, this.cursorPos, 0, 0);
				} else {
					// For direction -1 the cursor is moved to the end of the top match
					// (sentenceStart + hits * 2) only while fillTableEntry runs, then put back.
					int savedCursor = this.cursorPos;

					this.cursorPos = (this.sentenceStart + this.primary[0].hits * 2);

					fillTableEntry(this.inputBuffer.length() / 2, this.cursorPos, 0, 0);

					this.cursorPos = savedCursor;
				}
			}
		}

		updateDisplay();
	}

	/**
	 * Looks up candidates again for code up to end, the cursor position; any mode other than 0
	 * does nothing. It clears the pending filters. It then re-splits shape-code input through
	 * contextState, looks up by code from sentenceStart (direction -1 with an even end), or looks
	 * up the head of the code, and resets paging. When end has reached the end of code and
	 * sentenceStart is 0, matchInput adds its extra entries.
	 */
	public final void updateComposition(String code, int end, int mode) {
		if (mode == 0) {
			this.quotedInput = "";
			this.suffixInput = "";
			this.dictInput = "";
			if (code.length() >= end) {
				String head = code.substring(0, end);
				// The shape-code re-split needs 3 or more keys or 4 or more buffer characters, no
				// apostrophe in prevText, and no '_' in the buffer except as its last character.
				if (isShapeCodeMode() && (this.prevText.length() >= 3 || this.inputBuffer.length() >= 4) && this.prevText.indexOf("'") < 0
						&& (this.inputBuffer.indexOf('_') < 0 || this.inputBuffer.indexOf('_') == this.inputBuffer.length() - 1)) {
					this.contextState.resultSize = this.contextState.digitOffset(this.sentenceStart, this.prevText.length(), this.inputBuffer);
					this.contextState.expandSpelling(this.prevText, this.contextState.resultSize, this.sentenceStart / 2);
					String oldBuffer = this.inputBuffer;
					this.inputBuffer = this.contextState.currentText;
					// The cursor goes to the new end when it was past it, or when the buffer grew
					// and the cursor was at the old end: old "abcd", new "abcdef" and end 4 give
					// cursorPos 6.
					if (end > this.inputBuffer.length() || this.inputBuffer.length() > oldBuffer.length() && end >= oldBuffer.length()) {
						this.cursorPos = this.inputBuffer.length();
						if (this.sentenceStart >= this.cursorPos) {
							this.sentenceStart = this.cursorPos - 2;
						}
					}
					if (!this.inputBuffer.equals(oldBuffer)) {
						this.contextState.fillSegmentRows(this.prevText, this.contextState.resultSize);
						this.segments = this.contextState.segments;
						for (int col = this.sentenceStart / 2; col < this.inputBuffer.length() / 2; col++) {
							for (int row = 0; row < this.maxWordSyllables; row++) {
								if (this.mainTable[row][col].weight != this.noCost) {
									this.mainTable[row][col].weight = this.noCost;
									this.mainTable[row][col].text = "";
									this.mainTable[row][col].code = "";
									this.mainTable[row][col].selected = 0;
								}
							}
						}
						// The column before sentenceStart is flagged used only while rebuildGrid
						// runs and freed afterwards.
						if (this.sentenceStart >= 2) {
							this.usedFlags[this.sentenceStart / 2 - 1] = 1;
						}
						rebuildGrid(this.inputBuffer, 1, this.sentenceStart / 2, 0);
						if (this.sentenceStart >= 2) {
							this.usedFlags[this.sentenceStart / 2 - 1] = 0;
						}
						this.candidateCount = buildKeyRow(this.inputBuffer.length() / 2);
						this.commitText = this.currentText;
					}
					// buildCandidates gets the number of syllables after sentenceStart and the
					// tail of prevText from resultSize on.
					buildCandidates(this.inputBuffer.length() / 2 - this.sentenceStart / 2,
							this.prevText.substring(this.contextState.resultSize, this.prevText.length()));
				} else if (this.conversionSetJzxzfx == -1 && end % 2 != 1) {
					lookupByCode(code, 0, this.sentenceStart);
				} else {
					lookupCandidates(head, 0, 1, 0, 0, end);
				}
				this.pageState.keyCount = 0;
				this.pageState.cursorX = 0;
			}
			if (code.length() <= end && this.sentenceStart == 0 && mode == 0) {
				matchInput();
			}
		}
	}

	/**
	 * Posts a what=5 message to handler after 2 seconds, with obj
	 * "paramString2|currentWord|bestCode" (for example "x|ab|cd") and the buffer length in arg1,
	 * and sets pendingRequest. Before that, unless Jzsryjcy and Bzjyjzpd are both on, it calls
	 * mergeAdjacentWords with paramString1's syllable count, provided paramInt is positive or
	 * alwaysRebalance is 1.
	 */
	final void scheduleMessage(String paramString1, int paramInt, String paramString2) {
		if ((this.conversionSetJzsryjcy == 0) || ((this.conversionSetJzsryjcy == 1) && (this.conversionSetBzjyjzpd == 0))) {
			if ((paramInt > 0) || (this.alwaysRebalance == 1)) {
				int i = paramString1.length() / 2;
				mergeAdjacentWords(i);
			}
		}
		Message localMessage = new Message();
		localMessage.obj = (paramString2 + "|" + this.currentWord + "|" + this.bestCode);
		localMessage.what = 5;
		localMessage.arg1 = this.inputBuffer.length();
		this.pendingRequest = Boolean.valueOf(true);

		this.handler.sendMessageDelayed(localMessage, 2000L);
	}

	/**
	 * Returns true when primary[paramInt].word repeats an earlier entry within a window. The
	 * window is all of 0 to paramInt - 1 for indexes up to 10, the 10 before it for 11 to 19, and
	 * only the entry just before for 20 and above. Index 15 checks 5 to 14; index 25 checks only
	 * 24.
	 */
	final boolean resetRow(int paramInt) {
		boolean result = false;
		int k;
		if (paramInt > 10) {
			if (paramInt < 20)
				k = paramInt - 10;
			else
				k = paramInt - 1;
		} else
			k = 0;
		for (int i = k; i < paramInt; i++)
			if (this.primary[paramInt].word.equals(this.primary[i].word)) {
				result = true;
				break;
			}
		return result;
	}

	/**
	 * Returns 1 when one of the first 20 results, stopping at the first empty word, has this word
	 * and value "3", otherwise 0; the result is a flag, not a count.
	 */
	final int findMatchCount(String paramString) {
		int i = 0;
		for (int k = 0; k < 20 && this.results[k].word.length() > 0; k++)
			if (this.results[k].word.equals(paramString))
				if ((this.results[k].value.equals("3")) || (this.results[k].value.equals("3"))) {
					i = 1;
					break;
				}
		return i;
	}

	/**
	 * Works like commitSegment but for a dictionary filter. It stores paramString1 in dictInput,
	 * which selectByIndex replays later, searches with lookupWordsByCode, and fills mainTable when
	 * anything matched, without picking a single match automatically. Prefixed input builds its
	 * pattern from keyboard.inputState2's keys outside inputMode() 1 and uses composingText inside
	 * it. Any other input searches inputBuffer whatever the mode. It returns at once when the
	 * buffer without apostrophes is empty, and prevText must not be empty.
	 */
	final void processSelection(String paramString1, String paramString2) {
		String str2 = this.inputBuffer.replaceAll("'", "");
		if ((str2.length() == 0) || (str2.length() == 0))
			return;
		this.dictInput = paramString1;
		if (this.prevText.substring(0, 1).equals(this.prefixKey)) {
			if (inputMode() != 1) {
				String str = this.keyboard.inputState2.prevText.replaceAll(this.keyboard.inputState2.prefixKey, "");
				String str3 = "";
				for (int i = 0; i < str.length(); i++) {
					str3 = str3 + str.substring(i, i + 1) + "_";
				}
				if (this.conversionSetJzxzfx == -1)
					lookupWordsByCode(0, str3, 0, paramString1, paramString2);
				else
					lookupWordsByCode(0, str3, str3.length(), paramString1, paramString2);
			} else if (this.conversionSetJzxzfx == -1) {
				lookupWordsByCode(0, this.composingText, 0, paramString1, paramString2);
			} else {
				lookupWordsByCode(0, this.composingText, this.composingText.length(), paramString1, paramString2);
			}

		} else {
			int m;
			if (this.conversionSetJzxzfx == -1)
				m = lookupWordsByCode(1, this.inputBuffer, this.sentenceStart, paramString1, paramString2);
			else
				m = lookupWordsByCode(1, this.inputBuffer.substring(0, this.cursorPos), this.cursorPos, paramString1, paramString2);
			if (m > 0)
				if (this.conversionSetJzxzfx == 1) {
					fillTableEntry(this.inputBuffer.length() / 2, this.cursorPos, 0, 0);
				} else {
					int k = this.cursorPos;

					this.cursorPos = (this.sentenceStart + this.primary[0].hits * 2);

					fillTableEntry(this.inputBuffer.length() / 2, this.cursorPos, 0, 0);

					this.cursorPos = k;
				}
		}

		updateDisplay();
	}

	/**
	 * Resets the composition and the candidate lists. With isCloudMod 0 and some candidateText, it
	 * also clears the editor's composing text when an InputConnection exists. The test runs before
	 * initTables because initTables empties candidateText. Always returns true.
	 */
	final boolean clearComposition() {
		boolean hadComposition;
		if ((this.isCloudMod == 0) && (this.candidateText.length() > 0)) {
			hadComposition = true;
		} else {
			hadComposition = false;
		}
		initTables();
		resetAll();
		clearResults();
		if (hadComposition) {
			InputConnection ic = this.keyboard.getCurrentInputConnection();
			if (ic != null) {
				ic.setComposingText("", 1);
			}
		}
		return true;
	}

	/**
	 * Handles one typed key. It returns false only when the key is refused: the composition has
	 * reached maxSyllables, or a prefix key follows a trailing prefix key. When isComposingEnd()
	 * is false, the key is inserted into prevText and the buffer is decoded and looked up again.
	 * When it is true, the key fills a gap at the cursor, picks a candidate by letter, or narrows
	 * the candidates as an extra code key. Afterwards commitText, currentText and currentInput are
	 * brought up to date.
	 */
	public final boolean inputChar(char input) {
		// Filters from the previous key are dropped; only the extra-key path below sets
		// suffixInput again.
		quotedInput = "";
		suffixInput = "";
		dictInput = "";

		String previousText = "";
		if (!isComposingEnd()) {
			int length = this.prevText.length();
			// With Ctsmsp on, a fifth key after four plain keys (inputMode 1, inputMode() not 3)
			// first asks the keyboard to commit the top candidate when its code has 4 or more
			// characters; the key is then still inserted.
			if ((this.conversionSetCtsmsp == 1) && (length == 4)
					&& (this.inputMode == 1) && (inputMode() != 3) && (this.primary[0].code.length() >= 4)
					&& (!this.prevText.substring(0, 1).equals(this.prefixKey)) && (!this.prevText.substring(0, 1).equals(this.specialKey))) {
				this.keyboard.commitFirstCandidate();
				this.candidateState = 0;
			}
			// A full composition refuses the key.
			if ((this.prevText.length() >= this.maxSyllables) || (this.inputBuffer.length() >= this.maxSyllables)) {
				return false;
			}
			// Refuses a prefix key typed right after a trailing prefix key in inputMode() 3 or
			// more.
			if ((this.inputMode == 1) && (this.prevText.length() > 0) && (inputMode() >= 3) && (!this.prevText.substring(0, 1).equals(this.specialKey))
					&& (this.prevText.substring(this.prevText.length() - 1, this.prevText.length()).equals(this.prefixKey))
					&& (input == this.prefixKey.charAt(0))) {
				return false;
			}
			if (this.pendingReset == 1) {
				this.pendingReset = 0;
			}
			// Typing inside prevText shifts fullMask: its last character is inserted at
			// selectedIndex and the mask is cut back to its length, so "0110" with selectedIndex 1
			// becomes "0011".
			if (this.selectedIndex < this.prevText.length()) {
				this.buffer.setLength(0);
				this.buffer.append(this.fullMask);

				this.buffer.insert(this.selectedIndex, this.fullMask.substring(this.fullMask.length() - 1, this.fullMask.length())).setLength(
						this.fullMask.length());
				this.fullMask = this.buffer.toString();
			}

			// keyMask restarts from fullMask; the decoders below replace it with
			// contextState.keyMask.
			this.keyMask = this.fullMask;

			this.buffer.setLength(0);
			this.buffer.append(this.prevText);
			this.prevText = this.buffer.insert(this.selectedIndex, input).toString();

			this.selectedIndex += 1;
			this.pageIndex += 1;
			// Plain keys in inputMode() 3 or 4 are decoded from the whole of prevText; the
			// previous buffer is kept so the first changed column can be found further down.
			if ((this.inputMode == 1) && (inputMode() >= 3) && (!this.prevText.substring(0, 1).equals(this.specialKey))
					&& (!this.prevText.substring(0, 1).equals(this.prefixKey))) {
				previousText = this.inputBuffer;

				this.contextState.keyMask = this.fullMask;
				if (inputMode() == 3) {
					this.inputBuffer = this.contextState.decodeInput(this.prevText, this.selectedIndex - 1);
					if (isShapeCodeMode()) {
						this.wordCache = this.contextState.wordCache;
					}
				} else if (inputMode() == 4) {
					// Mode 4 lays the typed keys into the decoded code's non-'_' places with
					// lastDigitOf2.
					this.contextState.decodeInput(this.prevText, this.selectedIndex - 1);
					this.inputBuffer = lastDigitOf2(this.contextState.currentText, this.prevText);

					this.segments = this.contextState.segments;
				}
				// With isFzmsrzZj on in mode 4, a lone trailing '_' after a full character is
				// dropped: "abc_" becomes "abc".
				if ((this.inputBuffer.length() > 2) && (this.isFzmsrzZj == 1) && (inputMode() == 4)
						&& (this.inputBuffer.charAt(this.inputBuffer.length() - 1) == '_')
						&& (this.inputBuffer.charAt(this.inputBuffer.length() - 3) != '_')) {
					this.inputBuffer = this.inputBuffer.substring(0, this.inputBuffer.length() - 1);
				}
				this.cursorPos = this.inputBuffer.length();
				this.wordCount = this.inputBuffer.length();

				// keyMask is padded to an even length: "101" becomes "1011".
				this.keyMask = this.contextState.keyMask;
				if (this.keyMask.length() % 2 == 1) {
					this.keyMask = (this.keyMask + '1');
				}
			} else if ((this.prevText.substring(0, 1).equals(this.prefixKey)) && (this.prevText.length() > 1)) {
				// Prefixed keys are decoded without the prefix into composingText; inputBuffer is
				// left as it was and the cursor moves one place.
				this.contextState.keyMask = this.fullMask;

				this.composingText = this.contextState.decodeInput(this.prevText.substring(1, this.prevText.length()), this.prevText.length() - 2);

				this.cursorPos += 1;
				this.wordCount += 1;

				this.keyMask = this.contextState.keyMask;
				if (this.keyMask.length() % 2 == 1) {
					this.keyMask = (this.keyMask + '1');
				}
			} else {
				// Any other input is used exactly as typed.
				this.cursorPos += 1;
				this.wordCount += 1;

				this.inputBuffer = this.prevText;
			}
		}

		// Edit path: the key is applied at the cursor instead of being appended.
		if (isComposingEnd()) {
			this.buffer.setLength(0);
			String substring = this.buffer.append(input).toString();
			// The syllable before the cursor is a gap left by collapseSegments (its code starts
			// with '_'). The key plus '_' fills it, so "ab__cd" with cursorPos 4 and key 'x'
			// becomes "abx_cd".
			if ((this.cursorPos / 2 - 1 >= 0) && (this.cursorPos < this.inputBuffer.length())
					&& (this.mainTable[0][(this.cursorPos / 2 - 1)].code.substring(0, 1).equals("_"))) {
				String substring2 = substring + "_";
				// Mode 4 rebuilds that column's segment list, at most 16 entries, from the
				// speller's buffers.
				if (inputMode() == 4) {
					this.speller.buildCandidates(substring2, "11", "T_KEY", 1, 0);
					for (this.loopIndex = 0; (this.loopIndex < 16) && (this.speller.buffers[this.loopIndex].length() > 0); this.loopIndex += 1) {
						this.segments[(this.cursorPos / 2 - 1)][this.loopIndex] = this.contextState.getFirstCodes(this.schemeKey,
								this.speller.buffers[this.loopIndex].toString(), 1);
					}
				}
				if (this.conversionSetJzxzfx == 1) {
					lookupCandidates(
							this.inputBuffer.substring(0, this.cursorPos - 2) + substring2,
							1, 1, 0, 0, this.cursorPos);
				} else {
					lookupByCode(this.inputBuffer.substring(0, this.cursorPos - 2) + substring2, 0, this.sentenceStart);

					this.mainTable[0][(this.cursorPos / 2 - 1)].text = this.primary[0].word;
					this.mainTable[0][(this.cursorPos / 2 - 1)].weight = this.primary[0].frequency;
				}
				this.mainTable[0][(this.cursorPos / 2 - 1)].code = substring2;

				this.inputBuffer = (this.inputBuffer.substring(0, this.cursorPos - 2) + substring2 + this.inputBuffer.substring(this.cursorPos - 2 + 2,
						this.inputBuffer.length()));
				// In mode 3 prevText keeps its keys; other modes patch prevText in step with the
				// buffer.
				if (inputMode() != 3) {
					this.prevText = (this.prevText.substring(0, this.cursorPos - 2) + substring + this.prevText.substring(this.cursorPos - 2 + 1,
							this.prevText.length()));
				}
				int tsn = this.inputBuffer.length() / 2;
				this.candidateCount = buildKeyRow(tsn);

				this.commitText = this.currentText;
				// An odd buffer's last, unpaired key is shown after the converted text.
				if (this.inputBuffer.length() % 2 == 1) {
					this.commitText = (this.commitText + this.inputBuffer.substring(this.inputBuffer.length() - 1, this.inputBuffer.length()));
				}
				this.wordCount = (this.inputBuffer.length() - this.commitText.length() + segmentLength(this.cursorPos, this.inputBuffer.length() / 2));
				// With mode 1, this updateComposition call changes nothing.
				updateComposition(this.inputBuffer, this.cursorPos, 1);
			} else if ((inputMode() != 3) && (this.cursorPos < this.inputBuffer.length()) && (this.mainTable[0][(this.cursorPos / 2 - 1)].code.length() > 1)
					&& (this.mainTable[0][(this.cursorPos / 2 - 1)].code.substring(1, 1 + 1).equals("_"))) {
				// The syllable before the cursor has '_' as its second character, so the key takes
				// its place: code "x_" and key 'y' become "xy".
				String substring2 = this.mainTable[0][(this.cursorPos / 2 - 1)].code = this.mainTable[0][(this.cursorPos / 2 - 1)].code.substring(0, 1) + substring;

				if (inputMode() == 4) {
					this.speller.buildCandidates(substring2, "11", "T_KEY", 1, 0);
					// k counts only non-empty codes, so the column's segment list stays packed at
					// the front.
					int k = 0;
					for (this.loopIndex = 0; (this.loopIndex < 16) && (this.speller.buffers[this.loopIndex].length() > 0); this.loopIndex += 1) {
						this.segments[(this.cursorPos / 2 - 1)][this.loopIndex] = "";
						this.segments[(this.cursorPos / 2 - 1)][k] = this.contextState.getFirstCodes(this.schemeKey,
								this.speller.buffers[this.loopIndex].toString(), 1);
						if (!this.segments[(this.cursorPos / 2 - 1)][k].isEmpty()) {
							k++;
						}
					}
				}
				if (this.conversionSetJzxzfx == 1) {
					lookupCandidates(
							this.inputBuffer.substring(0, this.cursorPos - 1) + substring,
							1, 1, 0, 0, this.cursorPos);
				} else {
					lookupByCode(this.inputBuffer.substring(0, this.cursorPos - 1) + substring, 0, this.sentenceStart);

					this.mainTable[0][(this.cursorPos / 2 - 1)].code = this.primary[0].code;
					this.mainTable[0][(this.cursorPos / 2 - 1)].text = this.primary[0].word;

					this.mainTable[0][(this.cursorPos / 2 - 1)].weight = this.primary[0].frequency;
				}
				this.inputBuffer = (this.inputBuffer.substring(0, this.cursorPos - 1) + substring + this.inputBuffer.substring(this.cursorPos,
						this.inputBuffer.length()));
				if (inputMode() != 3) {
					this.prevText = (this.prevText.substring(0, this.cursorPos - 1) + substring + this.prevText.substring(this.cursorPos,
							this.prevText.length()));
				}
				int tsn = this.inputBuffer.length() / 2;
				this.candidateCount = buildKeyRow(tsn);

				this.commitText = this.currentText;
				if (this.inputBuffer.length() % 2 == 1) {
					this.commitText = (this.commitText + this.inputBuffer.substring(this.inputBuffer.length() - 1, this.inputBuffer.length()));
				}
				this.wordCount = (this.inputBuffer.length() - this.commitText.length() + segmentLength(this.cursorPos, this.inputBuffer.length() / 2));
				updateComposition(this.inputBuffer, this.cursorPos, 0);
			} else if ((this.selectionKeyMode == 2) && (this.altSelectMode == 0)) {
				// Letter selection: the key's index in useKeycodes (zhuyinMode 1 in mode 3) or in
				// a to z picks candidate index + colCount + cursorY * 26, so 'c' with colCount 0
				// and cursorY 1 picks 28. Only indexes under 26 act, and cursorY goes back to 0.
				int k;
				if ((this.zhuyinMode == 1) && (inputMode() == 3))
					k = this.useKeycodes.indexOf(substring);
				else {
					k = this.defaultKeycodes.indexOf(substring);
				}
				if ((k >= 0) && (k < 26)) {
					selectByIndex(k + this.pageState.colCount + this.pageState.cursorY * 26);
					this.pageState.cursorY = 0;
				}
			} else {
				// Extra code key: a two-character keyMask gets fullMask's last character appended,
				// and an odd one has its last character replaced by it.
				if ((this.keyMask.length() == 2) && (this.keyMask.length() < this.fullMask.length())) {
					this.keyMask = (this.keyMask + this.fullMask.substring(this.fullMask.length() - 1, this.fullMask.length()));
				} else if (this.keyMask.length() % 2 == 1) {
					this.keyMask = (this.keyMask.substring(0, this.keyMask.length() - 1) + this.fullMask.substring(this.fullMask.length() - 1,
							this.fullMask.length()));
				}
				// The cell code is cut to its syllable's two characters, or taken from the buffer
				// at the cursor when fuzzyEnabled or isTKeyb is 1.
				if ((this.fuzzyEnabled != 1) && (this.isTKeyb != 1) || (this.cursorPos < 2)) {
					this.mainTable[0][(this.cursorPos / 2 - 1)].code = this.mainTable[0][(this.cursorPos / 2 - 1)].code.substring(0, 2);
				} else {
					this.mainTable[0][(this.cursorPos / 2 - 1)].code = this.inputBuffer.substring(this.cursorPos - 2, this.cursorPos);
				}
				// With zhuyinMode 1, a key found in cjZy is swapped for the character at the same
				// place in cjAbc.
				if (this.zhuyinMode == 1) {
					int index = this.cjZy.indexOf(substring);
					if (index >= 0) {
						substring = this.cjAbc.substring(index, index + 1);
					}
				}
				// The key is appended to the cell code only for this lookup and cut back to two
				// characters right afterwards, whatever the result.
				this.mainTable[0][(this.cursorPos / 2 - 1)].code += substring;

				collectSegments(this.cursorPos / 2 - this.mainTable[0][(this.cursorPos / 2 - 1)].code.length() / 2, this.cursorPos / 2);
				int k;
				if (this.conversionSetJzxzfx == 1) {
					k = lookupCandidates(this.mainTable[0][(this.cursorPos / 2 - 1)].code, 0, 1, 1, 0, this.cursorPos);
				} else {
					k = lookupByCode(this.mainTable[0][(this.cursorPos / 2 - 1)].code, 1, this.sentenceStart);
				}
				this.mainTable[0][(this.cursorPos / 2 - 1)].code = this.mainTable[0][(this.cursorPos / 2 - 1)].code.substring(0, 2);
				// In shape-code mode a top result of value "Z" counts as no match.
				if ((isShapeCodeMode()) && (this.results[0].value.equals("Z")))
					k = 0;
				// A match keeps the key as suffixInput, which selectByIndex replays, marks the
				// column in depthMarks and records selectedCount.
				if (k > 0) {
					this.suffixInput = substring;
					this.composePos = (this.cursorPos / 2);
					this.depthMarks[(this.cursorPos / 2 - 1)] = 1;
					fillKeyCodes();
					this.selectedCount = (this.cursorPos / 2);
					// With Fzmdzzdxz on, a single match is picked at once. Several matches are
					// written into mainTable; for direction -1 the cursor moves to the match's end
					// only while fillTableEntry runs.
					if (k == 1) {
						if (this.conversionSetFzmdzzdxz == 1) {
							selectByIndex(0);
						}
						if (isFinished())
							return true;
					} else {
						if ((this.conversionSetJzxzfx == 1) && (this.cursorPos / 2 - this.primary[0].hits >= 0)) {
							fillTableEntry(this.inputBuffer.length() / 2, this.cursorPos, 0, 0);
						} else if (this.conversionSetJzxzfx == -1) {
							int savedCursor = this.cursorPos;

							this.cursorPos = (this.sentenceStart + this.primary[0].hits * 2);

							fillTableEntry(this.inputBuffer.length() / 2, this.cursorPos, 0, 0);

							this.cursorPos = savedCursor;
						}
						updateDisplay();
						this.wordCount = this.inputBuffer.length() - this.commitText.length()
								+ segmentLength(this.cursorPos, this.inputBuffer.length() / 2);
					}
				} else {
					this.mainTable[0][(this.cursorPos / 2 - 1)].code = this.mainTable[0][(this.cursorPos / 2 - 1)].code.substring(0, 2);
				}
			}
		} else {
			// Decode path for modes 3 and 4: j counts the leading syllable pairs unchanged from
			// the previous buffer, and the grid is rebuilt from column j. Old "abcd" and new
			// "abce" give j 1.
			if ((this.inputMode == 1) && (inputMode() >= 3) && (!this.prevText.substring(0, 1).equals(this.specialKey))
					&& (!this.prevText.substring(0, 1).equals(this.prefixKey))) {
				int k = this.inputBuffer.length() > previousText.length() ? this.inputBuffer.length() : previousText.length();
				int j;
				for (j = 0; (j < k / 2) && (this.inputBuffer.length() >= j * 2 + 2) && (previousText.length() >= j * 2 + 2)
						&& (this.inputBuffer.substring(j * 2, j * 2 + 2).equals(previousText.substring(j * 2, j * 2 + 2))); j++)
					;

				if (j <= this.inputBuffer.length() / 2) {
					this.segments = this.contextState.segments;
					rebuildGrid(this.inputBuffer, 1, j, 0);
					this.candidateCount = buildKeyRow(this.inputBuffer.length() / 2);
					// With Sxw on, even buffers of 6 or more characters that do not end in '_' get
					// their last segment refined.
					if ((this.inputBuffer.length() >= 2) && (this.conversionSetSxw == 1)
							&& (!this.inputBuffer.substring(this.inputBuffer.length() - 1, this.inputBuffer.length()).equals("_"))
							&& (this.inputBuffer.length() % 2 == 0) && (this.inputBuffer.length() >= 6)) {
						refineLastSegment(this.inputBuffer);
					}
					// Shape-code input goes through buildCandidates. With Cqlx on and 10 or more
					// buffer characters, pyResults entries are merged in by level when pyResults'
					// top word has 5 or more characters.
					if ((isShapeCodeMode()) && ((this.prevText.length() >= 3) || (this.inputBuffer.length() >= 2))
							&& (this.prevText.indexOf("'") < 0)
							&& ((this.inputBuffer.indexOf('_') < 0) || (this.inputBuffer.indexOf('_') == this.inputBuffer.length() - 1))) {
						if ((this.inputBuffer.length() >= 10) && (this.conversionSetCqlx == 1)) {
							copyLimited(this.contextState.pyResults, maxCandidates, this.results);
						}
						buildCandidates(this.inputBuffer.length() / 2, this.prevText);
						if ((this.inputBuffer.length() >= 10) && (this.conversionSetCqlx == 1) && (this.contextState.pyResults[0].word.length() >= 5)) {
							int rankedCount = countLevelEntries(this.results, this.inputBuffer.length() / 2);
							int pyCount = countLevelEntries(this.contextState.pyResults, this.inputBuffer.length() / 2);

							copyEntriesRange(this.contextState.pyResults, pyCount, this.results, rankedCount, maxCandidates);
							copyLimited(this.results, maxCandidates, this.contextState.pyResults);
							copyLimited(this.backupResults, maxCandidates, this.results);
							copyLimited(this.merged, maxCandidates, this.results);
							copyLimited(this.primary, maxCandidates, this.backupResults);
						}
					} else if ((this.conversionSetJzxzfx == -1) && (this.inputBuffer.length() == 2)) {
						// For direction -1, a single syllable reuses backupResults.
						copyLimited(this.backupResults, maxCandidates, this.results);
					} else if ((this.conversionSetJzxzfx == -1) && (this.inputBuffer.length() % 2 == 0)
							&& (this.inputBuffer.length() >= 4)) {
						// Longer even buffers: past maxCodeLength, and past maxLongCodeLen or with
						// a top code that does not cover the buffer, the backup lists replace the
						// current ones. If the first changed column j lies before the backup's
						// span, the buffer is looked up again. Otherwise backup and current
						// results are merged by level counts.
						if ((this.inputBuffer.length() > this.maxCodeLength)
								&& ((this.inputBuffer.length() > this.maxLongCodeLen) || (this.inputBuffer.length() <= this.maxCodeLength)
										|| (this.results[0].code.length() != this.inputBuffer.length()))) {
							copyLimited(this.results, maxCandidates, this.backupResults);
							copyLimited(this.primary, maxCandidates, this.backupResults);
							copyLimited(this.merged, maxCandidates, this.backupResults);
						} else if (j < this.backupResults[0].hits) {
							int count = lookupByCode(this.inputBuffer, 0, this.sentenceStart);
							copyLimited(this.backupResults, count, this.results);
							copyLimited(this.codeResults, maxCandidates, this.results);
						} else {
							if ((this.inputBuffer.length() >= 10) && (this.conversionSetCqlx == 1)) {
								moveNonEmpty(this.backupResults, this.primary);
								copyLimited(this.backupResults, maxCandidates, this.primary);
							}
							int rankedCount = countLevelEntries(this.results, this.inputBuffer.length() / 2);
							int overflowCount = countLevelEntries(this.backupResults, this.inputBuffer.length() / 2);
							copyEntriesRange(this.results, rankedCount, this.backupResults, overflowCount, maxCandidates);
							copyLimited(this.backupResults, maxCandidates, this.results);

							copyLimited(this.merged, maxCandidates, this.results);
							copyLimited(this.primary, maxCandidates, this.backupResults);
							copyLimited(this.codeResults, maxCandidates, this.primary);
						}
					}
					// matchInput always runs on this path, adding initials, date and time entries.
					matchInput();
				}
				// Odd mode 4 buffers of 3 or more characters are looked up again at the cursor.
				if ((inputMode() == 4) && (this.inputBuffer.length() >= 3) && (this.inputBuffer.length() % 2 == 1)) {
					updateComposition(this.inputBuffer, this.cursorPos, 0);
				}
			} else {
				// Undecoded input is used as typed. Even buffers in inputMode 1 get a prefix
				// lookup and the same merging as above; odd ones are refreshed further down.
				this.inputBuffer = this.prevText;
				if ((!this.prevText.substring(0, 1).equals(this.specialKey)) && (!this.prevText.substring(0, 1).equals(this.prefixKey))
						&& (this.inputMode == 1) && (this.inputBuffer.length() > 0) && (this.inputBuffer.length() % 2 == 0)) {
					lookupPrefix(this.inputBuffer, 1, 0, this.cursorPos);
					this.candidateCount = buildKeyRow(this.inputBuffer.length() / 2);

					if ((this.inputBuffer.length() >= 2) && (this.conversionSetSxw == 1)
							&& (!this.inputBuffer.substring(this.inputBuffer.length() - 1, this.inputBuffer.length()).equals("_"))
							&& (this.inputBuffer.length() % 2 == 0) && (this.inputBuffer.length() >= 6)) {
						refineLastSegment(this.inputBuffer);
					}
					if ((this.conversionSetJzxzfx == -1) && (this.inputBuffer.length() == 2)) {
						copyLimited(this.backupResults, maxCandidates, this.results);
					}
					if ((this.conversionSetJzxzfx == -1) && (this.inputBuffer.length() % 2 == 0)
							&& (this.inputBuffer.length() >= 4)) {
						if ((this.inputBuffer.length() > this.maxCodeLength)
								&& ((this.inputBuffer.length() > this.maxLongCodeLen) || (this.inputBuffer.length() <= this.maxCodeLength)
										|| (this.results[0].code.length() != this.inputBuffer.length()))) {
							copyLimited(this.results, maxCandidates, this.backupResults);
							copyLimited(this.primary, maxCandidates, this.backupResults);
							copyLimited(this.merged, maxCandidates, this.results);
						} else {
							int rankedCount = countLevelEntries(this.results, this.inputBuffer.length() / 2);
							int overflowCount = countLevelEntries(this.backupResults, this.inputBuffer.length() / 2);
							copyEntriesRange(this.results, rankedCount, this.backupResults, overflowCount, maxCandidates);
							copyLimited(this.backupResults, maxCandidates, this.results);

							copyLimited(this.merged, maxCandidates, this.results);
							copyLimited(this.primary, maxCandidates, this.backupResults);
							copyLimited(this.codeResults, maxCandidates, this.primary);
						}
					}
					matchInput();
				}
			}
			// Unprefixed input then updates the cloud request and the text to commit.
			if ((!this.prevText.substring(0, 1).equals(this.prefixKey)) && (!this.prevText.substring(0, 1).equals(this.specialKey))) {
				if (this.inputMode == 1) {
					// Cloud lookups run only outside the edit path. keyMask is refreshed from the
					// decoder in mode 3 and up, and from fullMask in mode 2.
					if ((this.isCloud == 1) && (inputMode() > 1) && (!isComposingEnd())) {
						if (inputMode() > 2) {
							this.keyMask = this.contextState.keyMask;
							if (this.keyMask.length() % 2 == 1) {
								this.keyMask = (this.keyMask + '1');
							}
						} else {
							this.keyMask = this.fullMask;
						}
						fetchCandidates();
					}
					this.commitText = this.currentText;

					// Odd buffers add the last key to commitText and look up again, except in mode
					// 4 with isFzmsrzZj for buffers longer than 2.
					if (this.inputBuffer.length() % 2 == 1) {
						this.commitText = (this.commitText + this.inputBuffer.substring(this.inputBuffer.length() - 1, this.inputBuffer.length()));
						if ((this.inputBuffer.length() <= 2) || (this.isFzmsrzZj != 1) || (inputMode() != 4)) {
							updateComposition(this.inputBuffer, this.cursorPos, 0);
						}
					} else if ((this.resetFlag == 1) && (this.isFzmsrzZj == 1)) {
						this.resetFlag = 0;
					}
					// A single key, or an even buffer as long as the top code, commits the top
					// word when it qualifies. In shape-code mode the word must not have value "Z"
					// and must span all keys or have flags 0; otherwise its code must cover the
					// buffer. When there is no top word, the buffer itself is used.
					if ((this.inputBuffer.length() == 1) || (this.inputBuffer.length() == this.primary[0].code.length())
							&& (this.inputBuffer.length() % 2 == 0)) {
						if (this.primary[0].word.length() > 0) {
							if ((this.inputBuffer.length() > 1) && isShapeCodeMode() && !this.primary[0].value.equals("Z")
									&& ((this.primary[0].flags == this.prevText.length()) || (this.primary[0].flags == 0))
									|| !isShapeCodeMode() && (this.primary[0].code.length() >= this.inputBuffer.length())) {
								this.commitText = this.primary[0].word;
								this.bestCode = this.primary[0].code;
							} else if (this.inputBuffer.length() == 1) {
								this.commitText = this.primary[0].word;
								this.bestCode = this.primary[0].code;
							}
						} else {
							this.commitText = this.inputBuffer;
						}
						this.currentText = this.commitText;
					}
				} else if ((this.inputMode == 2) && (!this.prevText.substring(0, 1).equals(this.specialKey))) {
					// inputMode 2: buffers of up to 12 characters are looked up with the matching
					// part of fullMask. Longer ones become a single literal candidate of value
					// "c", with the typed text as word and code.
					if (this.inputBuffer.length() <= 12) {
						String str3 = this.fullMask.substring(0, this.inputBuffer.length());
						lookupSyllable(this.inputBuffer, str3);
						this.mainTable[0][0].text = this.primary[0].word;
						this.mainTable[0][0].code = this.inputBuffer;
						this.mainTable[0][0].weight = this.primary[0].frequency;
						this.currentText = this.primary[0].word;
						this.commitText = this.inputBuffer;
					} else {
						this.primary[0].word = this.prevText;
						this.primary[0].code = this.prevText;
						this.primary[0].frequency = this.prevText.length();
						this.primary[0].note = "";
						this.primary[0].timestamp = 1L;
						this.primary[0].value = "c";

						copyLimited(this.results, 1, this.primary);
						this.mainTable[0][0].text = this.prevText;
						this.mainTable[0][0].code = this.prevText;
						this.mainTable[0][0].weight = this.prevText.length();
						this.commitText = this.prevText;
						this.currentText = this.prevText;
					}
				}
			} else if ((this.prevText.length() == 1) && (this.prevText.substring(0, 1).equals(this.prefixKey))) {
				// A lone prefix key lists the symbols for the first character of the en or ch
				// special-key entry, with the prefix key itself added as an entry through
				// copyEntries.
				int j;
				if (this.inputMode == 2)
					j = punctuationCandidates(this.enSpecialKeyEntry.charAt(0));
				else {
					j = punctuationCandidates(this.chSpecialKeyEntry.charAt(0));
				}
				this.primary[0].word = this.prefixKey;
				this.primary[0].code = this.prefixKey;

				this.primary[0].note = "";
				j = copyEntries(this.primary, 1, this.results, j);
				copyLimited(this.results, j, this.primary);
				this.mainTable[0][0].text = this.primary[0].word;
				this.mainTable[0][0].code = this.inputBuffer;
				this.mainTable[0][0].weight = this.primary[0].frequency;
				this.currentText = this.primary[0].word;
				this.commitText = this.prevText;
			} else if ((this.prevText.length() > 0) && (this.prevText.substring(0, 1).equals(this.prefixKey))) {
				int j;
				// Prefixed inputMode() 1 text of up to 17 characters is searched with wildcards.
				// Once composingText is not empty, commitText shows the prefix key plus
				// contextState.lastInitialsCap.
				if ((this.prevText.length() <= 17) && (inputMode() == 1)) {
					String str3 = this.keyMask.substring(0, this.composingText.length());
					j = searchWithWildcard(this.prevText, str3, this.composingText);
					this.mainTable[0][0].text = this.primary[0].word;
					this.mainTable[0][0].code = this.inputBuffer;
					this.mainTable[0][0].weight = this.primary[0].frequency;
					this.currentText = this.primary[0].word;
					if (this.composingText.equals(""))
						this.commitText = this.prevText;
					else {
						this.commitText = (this.prefixKey + this.contextState.lastInitialsCap);
					}
				} else if ((this.prevText.length() <= 9) && (inputMode() > 1)) {
					// Prefixed text of up to 9 characters in other modes is searched as an
					// initials pattern; more keys than maxWordSyllables give an empty pattern and
					// so no match. Cqlx is forced on only for exactly 9 characters and restored
					// afterwards. No match gives three literal entries: "vabc" offers "abc", "ABC"
					// and "Abc".
					String str = "";
					String str3 = this.prevText.replaceAll(this.prefixKey, "");
					if ((str3.length() > 0) && (str3.length() <= this.maxWordSyllables)) {
						str = "";
						for (int i = 0; i < str3.length(); i++) {
							str = str + str3.substring(i, i + 1) + "_";
						}
					}
					clearResults();

					int savedCqlx = this.conversionSetCqlx;
					if (this.prevText.length() == 9) {
						this.conversionSetCqlx = 1;
					}
					j = countCandidates(str);
					this.conversionSetCqlx = savedCqlx;
					// Blanks the slot after the last match as an end marker when there is room.
					if (j < this.maxCandidates) {
						this.primary[j].word = "";
					}
					if (j == 0) {
						j = 3;
						this.primary[0].word = this.prevText.substring(1, this.prevText.length());
						this.primary[0].code = this.prevText.substring(1, this.prevText.length());
						this.primary[0].note = "";
						this.primary[1].word = this.primary[0].word.toUpperCase();
						this.primary[1].code = this.prevText.substring(1, this.prevText.length());
						this.primary[1].note = "";
						this.primary[2].word = (this.primary[0].word.substring(0, 1).toUpperCase() + this.primary[0].word
								.substring(1, this.primary[0].word.length()));
						this.primary[2].code = this.prevText.substring(1, this.prevText.length());
						this.primary[2].note = "";
						copyLimited(this.results, 3, this.primary);
					}

					this.mainTable[0][0].text = this.primary[0].word;
					this.mainTable[0][0].code = this.inputBuffer;
					this.mainTable[0][0].weight = this.primary[0].frequency;
					this.currentText = this.primary[0].word;
					this.commitText = this.prevText.toUpperCase();
				} else {
					// Longer prefixed text gets only the three literal entries.
					j = 3;
					this.primary[0].word = this.prevText.substring(1, this.prevText.length());
					this.primary[0].code = this.prevText.substring(1, this.prevText.length());
					this.primary[0].note = "";
					this.primary[1].word = this.primary[0].word.toUpperCase();
					this.primary[1].code = this.prevText.substring(1, this.prevText.length());
					this.primary[1].note = "";
					this.primary[2].word = (this.primary[0].word.substring(0, 1).toUpperCase() + this.primary[0].word
							.substring(1, this.primary[0].word.length()));
					this.primary[2].code = this.prevText.substring(1, this.prevText.length());
					this.primary[2].note = "";
					copyLimited(this.results, 3, this.primary);
					this.mainTable[0][0].text = this.prevText;
					this.mainTable[0][0].code = this.prevText;
					this.mainTable[0][0].weight = this.prevText.length();

					this.commitText = this.prevText;
					this.currentText = this.prevText;
				}
				// With the filter options on, the shown entries are also kept in pyResults
				// (direction 1) or codeResults (direction -1), ended by an empty slot.
				if (((inputMode() >= 2) && ((this.prefixFilter == 1) || (this.fuzzyFilterEnabled == 1)))
						|| ((inputMode() == 1) && ((this.strokePrefixFilter == 1) || (this.strokeFuzzyFilter == 1)))) {
					if (this.conversionSetJzxzfx == 1) {
						copyLimited(this.pyResults, j, this.primary);
						if (j < this.maxCandidates) {
							this.pyResults[j].word = "";
							this.pyResults[j].code = "";
						}
					} else {
						copyLimited(this.codeResults, j, this.primary);
						if (j < this.maxCandidates) {
							this.codeResults[j].word = "";
							this.codeResults[j].code = "";
						}
					}
				}
			} else if ((this.prevText.length() > 0) && (this.prevText.substring(0, 1).equals(this.specialKey))) {
				// specialKey input lists the symbols for its last character.
				punctuationCandidates(this.prevText.charAt(this.prevText.length() - 1));
				this.mainTable[0][0].text = this.primary[0].word;
				this.mainTable[0][0].code = this.inputBuffer;
				this.mainTable[0][0].weight = this.primary[0].frequency;
				this.currentText = this.primary[0].word;
				this.commitText = this.prevText;
			}
		}
		// currentInput follows the selected row-0 cell before the cursor.
		if ((this.inputMode == 1) && (this.cursorPos >= 2)) {
			if (this.mainTable[0][(this.cursorPos / 2 - 1)].selected == 1)
				this.currentInput = this.mainTable[0][(this.cursorPos / 2 - 1)].text;
			else {
				this.currentInput = "";
			}
		}
		return true;
	}

	/**
	 * Decides whether a key code goes into the composition. The tests, in order: a prefix or
	 * special key as the first key is taken. The prefix key is taken anywhere when inputMode is
	 * above 1, or is 1 with inputMode() 3. In inputMode 2, letters are taken, and after the first
	 * key so are digits, apostrophe and, on the soft keyboard, symbols. Letters are taken for
	 * quick locate on a hardware keyboard with Ksdwxz. The checks below follow. The method also
	 * sets candidateState to 0 on every call, so hasCandidate is false afterwards.
	 */
	final boolean acceptsKey(int input) {
		candidateState = 0;
		boolean result;
		if ((this.inputMode > 0) && (this.prevText.length() == 0) && (input == this.prefixKey.charAt(0))) {
			result = true;
		} else if ((this.inputMode <= 1)
				&& ((this.inputMode != 1) || (inputMode() != 3)) || (input != this.prefixKey.charAt(0))) {
			if ((this.inputMode > 0) && (this.prevText.length() == 0) && (input == this.specialKey.charAt(0))) {
				result = true;
			} else if ((this.inputMode == 2) && (this.primaryKeys.indexOf(input) >= 0)) {
				result = true;
			} else if ((this.inputMode == 2) && (this.prevText.length() > 0)
					&& ((this.secondaryKeys.indexOf(input) >= 0) || (this.tertiaryKeys.indexOf(input) >= 0))) {
				result = true;
			} else if ((this.inputMode == 2) && (this.hardKeyboard == 0) && (this.prevText.length() > 0)
					&& (this.symbolKeys.indexOf(input) >= 0)) {
				result = true;
			} else if ((this.hardKeyboard == 1) && (this.conversionSetKsdwxz == 1) && (this.inputMode == 1)
					&& (this.prevText.length() > 0) && (this.primaryKeys.indexOf(input) >= 0)) {
				result = true;
			} else {
				String localObject = this.useSelfKeys == 1 ? this.selfUseKeycodes : this.useKeycodes;

				// With zhuyinMode 1, the soft keyboard refuses these four symbol keys. Digits are
				// then taken after a prefix or special first key, and symbols, digits and
				// apostrophe are taken mid-input while Ddzdsc is off.
				if ((this.hardKeyboard == 0) && (this.zhuyinMode == 1) && (";,./".indexOf(input) >= 0)) {
					result = false;
				} else if ((input >= 48) && (input <= 57) && (this.prevText.length() > 0) && ((this.prevText.substring(0, 1).equals(this.specialKey))
						|| (this.prevText.substring(0, 1).equals(this.prefixKey)))) {
					result = true;
				} else if ((this.conversionSetDdzdsc == 0) && (this.prevText.length() > 0)
						&& ((this.symbolKeys.indexOf(input) >= 0) || (this.secondaryKeys.indexOf(input) >= 0)
								|| (this.tertiaryKeys.indexOf(input) >= 0))) {
					result = true;
				} else if ((this.hardKeyboard == 1) && (this.gSrflx == 3) && (inputMode() == 3) && (this.reverseMode == 0)
						&& (input >= 48) && (input <= 57)) {
					// Scheme 3 on a hardware keyboard in mode 3 outside reverse mode takes a digit
					// only when abc2bmstrY1 lists it.
					result = (this.abc2bmstrY1.indexOf(input) >= 0) && (this.hardKeyboard == 1);
				} else if ((classifyInput() == 4) && (this.symbolKeys.indexOf(input) >= 0)) {
					// A lone prefix key on a hardware keyboard (class 4) refuses symbol keys.
					result = false;
				} else {
					// Last, the key is taken if it is in the active key list (selfUseKeycodes when
					// useSelfKeys is 1) or fits prevText's class: class 2 takes symbols, letters
					// and digits, class 1 digits, and class 3 symbols, apostrophe and digits.
					result = ((localObject).indexOf(input) >= 0)
							|| ((classifyInput() == 2) && ((this.symbolKeys.indexOf(input) >= 0) || (this.primaryKeys.indexOf(input) >= 0) || (this.secondaryKeys
									.indexOf(input) >= 0)))
							|| ((classifyInput() == 1) && (this.secondaryKeys.indexOf(input) >= 0))
							|| ((classifyInput() == 3) && ((this.symbolKeys.indexOf(input) >= 0) || (this.tertiaryKeys.indexOf(input) >= 0) || (this.secondaryKeys
									.indexOf(input) >= 0)));
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * True while updatePrediction's entries are active and the first one is not empty; isFinished
	 * treats that as finished.
	 */
	final boolean hasCandidate() {
		return (candidateState > 0) && (this.primary[0].word.length() > 0);
	}

	/**
	 * Takes entry keyCount + paramInt of the current page as the chosen word. For a pick other
	 * than the page's first, it rewrites priorities in one transaction: the chosen entry is given
	 * results[0]'s frequency and, when it is not entry 0 overall, results[0] is given that
	 * frequency + 1. Entries of value "9" are also passed to recordUserInput. The database is
	 * opened first if it is closed. Always returns true.
	 */
	final boolean rankDuplicates(int paramInt) {
		this.currentText = this.results[(this.pageState.keyCount + paramInt)].word;
		this.currentWord = this.results[(this.pageState.keyCount + paramInt)].word;
		this.currentCode = "";
		if (this.results[(this.pageState.keyCount + paramInt)].value.equals("9")) {
			recordUserInput(this.results[(this.pageState.keyCount + paramInt)].word, this.currentWord, "");
		}
		if (paramInt != 0) {
			boolean bool = this.dbHelper.database.isOpen();
			if (!bool) {
				this.dbHelper.open();
			}
			this.dbHelper.database.beginTransaction();
			updatePriority(this.results[(this.pageState.keyCount + paramInt)].value, this.results[(this.pageState.keyCount + paramInt)].timestamp,
					this.results[0].frequency);
			if (this.pageState.keyCount + paramInt != 0) {
				updatePriority(this.results[0].value, this.results[0].timestamp, this.results[0].frequency + 1);
			}
			// The transaction is marked successful right after the two updates and always ended in
			// finally.
			try {
				this.dbHelper.database.setTransactionSuccessful();
			} finally {
				this.dbHelper.database.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Returns the selected word at the cursor (direction 1) or at sentenceStart (direction -1) and
	 * puts its code in currentCode, or returns "" when none is selected. Row k at column c holds a
	 * word of k + 1 syllables that starts at c.
	 */
	public final String getCurrentCandidate() {
		int row = 0;
		int n = this.inputBuffer.length();
		String localObject;
		if (n == 0) {
			localObject = "";
		} else {
			if (conversionSetJzxzfx == 1) {
				// An odd or zero cursor falls back to the top candidate.
				if (cursorPos % 2 != 0 || cursorPos <= 0) {
					localObject = this.primary[0].word;
					this.currentCode = this.primary[0].code;
					return localObject;
				}
				int k;
				// Looks for a selected word ending at the cursor's column, starting from row 0:
				// cursorPos 6 checks row 0 at column 2, row 1 at column 1, then row 2 at column 0.
				for (k = 0; (k < this.maxWordSyllables) && (this.cursorPos / 2 - 1 - k >= 0)
						&& (this.mainTable[k][(this.cursorPos / 2 - 1 - k)].selected != 1); k++)
					;
				if (k != this.maxWordSyllables) {
					row = k;
				}
				if ((this.cursorPos / 2 - 1 - row >= 0)
						&& (this.mainTable[row][(this.cursorPos / 2 - 1 - row)].selected == 1)) {
					localObject = this.mainTable[row][(this.cursorPos / 2 - row - 1)].text;
					this.currentCode = this.mainTable[row][(this.cursorPos / 2 - row - 1)].code;
					return localObject;
				}
			} else {
				// Direction -1 reads the words starting at column sentenceStart / 2; an odd
				// sentenceStart falls back to the top candidate.
				if (this.sentenceStart % 2 != 0) {
					localObject = this.primary[0].word;
					this.currentCode = this.primary[0].code;
					return localObject;
				}
				int k;
				// The scan stops early once sentenceStart / 2 + 1 + k reaches the buffer length in
				// characters.
				for (k = 0; (k < this.maxWordSyllables) && (this.sentenceStart / 2 + 1 + k < n)
						&& (this.mainTable[k][(this.sentenceStart / 2)].selected != 1); k++)
					;
				if (k != this.maxWordSyllables) {
					row = k;
				}
				if (this.mainTable[row][(this.sentenceStart / 2)].selected == 1) {
					localObject = this.mainTable[row][(this.sentenceStart / 2)].text;
					this.currentCode = this.mainTable[row][(this.sentenceStart / 2)].code;
					return localObject;
				}
			}
			localObject = "";
		}
		return localObject;
	}

	/**
	 * Applies candidate paramInt of results and returns false only when nothing is typed or that
	 * slot is empty. A shape-code "Z" entry makes it re-split the input. For plain input it writes
	 * the word into mainTable and either finishes the composition (resultFlag 1, currentText and
	 * currentWord set) or continues with the cursor moved. Prefixed and special input just take
	 * the word. The chosen entry is copied first because the lists it came from may be refilled
	 * below.
	 */
	public final boolean selectByIndex(int paramInt) {
		WordRecord localCandidate = new WordRecord();
		this.resetFlag = 0;
		boolean result;
		if (this.prevText.length() == 0) {
			result = false;
		} else {
			this.toggleState = 0;
			// The first pick in inputMode() 3 switches to reverse mode with the cursor at the end
			// of the buffer.
			if ((this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 0)
					&& (!this.prevText.substring(0, 1).equals(this.specialKey))
					&& (!this.prevText.substring(0, 1).equals(this.prefixKey)) && (this.prevText.length() > 1)) {
				this.reverseMode = 1;
				this.wordCount = this.inputBuffer.length();
				this.cursorPos = this.wordCount;
			}
			if (this.results[paramInt].word.isEmpty()) {
				result = false;
			} else {
				copyRecord(localCandidate, this.results[paramInt]);
				if ((!this.prevText.substring(0, 1).equals(this.prefixKey))
						&& (!this.prevText.substring(0, 1).equals(this.specialKey))) {
					// A "Z" entry's flags (1 to 6) picks which of the decoder's span lists is
					// copied into primary and on into results, pyResults and codeResults; other
					// spans leave primary as it is. The new top entry then drives
					// adjustLongWordScore, and the decoder's resultSize is moved back by the span.
					if ((isShapeCodeMode()) && (localCandidate.value.equals("Z"))) {
						int span = localCandidate.flags;
						if (span == 1)
							copyLimited(this.primary, maxCandidates, this.contextState.singleCandidates);
						else if (span == 2)
							copyLimited(this.primary, maxCandidates, this.contextState.doubleCandidates);
						else if (span == 3)
							copyLimited(this.primary, maxCandidates, this.contextState.tripleCandidates);
						else if (span == 4)
							copyLimited(this.primary, maxCandidates, this.contextState.quadCandidates);
						else if (span == 5)
							copyLimited(this.primary, maxCandidates, this.contextState.quintCandidates);
						else if (span == 6) {
							copyLimited(this.primary, maxCandidates, this.contextState.sextCandidates);
						}
						copyLimited(this.results, maxCandidates, this.primary);

						copyLimited(this.pyResults, maxCandidates, this.primary);
						copyLimited(this.codeResults, maxCandidates, this.primary);

						copyRecord(localCandidate, this.results[0]);
						adjustLongWordScore(localCandidate);

						this.contextState.resultSize = (this.contextState.resultSize - localCandidate.flags);

						if (this.conversionSetJzxzfx == -1) {
							this.cursorPos = (this.sentenceStart + 2);
						}
						// After the re-split the candidates are looked up from sentenceStart, and
						// the first non-empty pending filter is replayed: quoted input, then the
						// suffix key, then the dictionary filter.
						lookupByCode(this.inputBuffer, 0, this.sentenceStart);
						if (this.quotedInput.length() > 0)
							commitSegment("('" + this.quotedInput + "')", this.quotedInput.length());
						else if (this.suffixInput.length() > 0)
							lookupByCode(this.mainTable[0][(this.cursorPos / 2 - 1)].code + this.suffixInput, 1, this.sentenceStart);
						else if (this.dictInput.length() > 0)
							processSelection(this.dictInput, "('')");
						result = true;
					} else {
						if ((this.inputMode == 1) && isShapeCodeMode() && ((this.prevText.length() >= 3)
								|| (this.inputBuffer.length() >= 4)) && (this.prevText.indexOf("'") < 0)) {
							adjustLongWordScore(localCandidate);
						}
						fillKeyCodes();
						// Direction -1: when the column before an even cursor is free, both cursor
						// and sentenceStart jump past the chosen word, so sentenceStart 2 with a
						// 2-syllable pick gives 6.
						if ((this.conversionSetJzxzfx == -1) && (this.cursorPos % 2 != 1)
								&& (this.usedFlags[((this.cursorPos + 1) / 2 - 1)] == 0)) {
							this.cursorPos = (this.sentenceStart + localCandidate.hits * 2);
							this.sentenceStart = this.cursorPos;
						}
						// inputMode 2 takes the word at once with an empty currentWord. Picking a
						// lower entry whose code is no longer than its word rewrites priorities in
						// englishDb within a transaction.
						if (this.inputMode == 2) {
							this.currentText = localCandidate.word;

							this.resultFlag = 1;

							if (this.inputMode == 2)
								this.currentWord = "";
							else {
								this.currentWord = this.currentText;
							}
							if ((paramInt != 0)
									&& (this.results[paramInt].code.length() <= this.results[paramInt].word.length())) {
								this.englishDb.open();
								this.englishDb.database.beginTransaction();
								updatePriority(this.results[paramInt].value,
										this.results[paramInt].timestamp,
										this.results[0].frequency);

								updatePriority(this.results[0].value,
										this.results[0].timestamp,
										this.results[0].frequency + 1);
								try {
									this.englishDb.database.setTransactionSuccessful();
								} finally {
									this.englishDb.database.endTransaction();
								}
							}
							result = true;
						} else if ((!this.results[paramInt].value.equals("g"))
								&& ((this.results[paramInt].hits * 2 <= this.cursorPos) || (this.cursorPos <= 1))) {
							// The entry is placed when it is not a "g" entry and its span fits
							// before the cursor (or the cursor is 0 or 1). applyCandidate runs
							// only when the word differs from the current one or the cursor is
							// odd.
							if ((!this.results[paramInt].word.equals(getCurrentCandidate())) || (this.cursorPos % 2 == 1)) {
								applyCandidate(this.inputBuffer.length() / 2, paramInt, this.cursorPos, 0);
							}
							// With Ctsmsp on, a pick covering the whole buffer, or a single key,
							// finishes the composition.
							if ((this.conversionSetCtsmsp == 1) && (inputMode() != 3)
									&& (!this.prevText.substring(0, 1).equals(this.prefixKey))
									&& (!this.prevText.substring(0, 1).equals(this.specialKey))) {
								if ((this.inputBuffer.length() == 1) || (this.inputBuffer.length() <= localCandidate.code.length())) {
									this.currentText = localCandidate.word;
									this.resultFlag = 1;
									this.currentWord = localCandidate.word;
									this.currentCode = localCandidate.code;
									return true;
								}
							} else if ((this.prevText.length() == 1) || (this.inputBuffer.length() == 1) || (this.inputBuffer.equals(localCandidate.code))
									|| ((inputMode() == 3) && (localCandidate.hits * 2 >= this.inputBuffer.length()))
									|| (((this.fuzzyEnabled == 1) || (this.pinyinKeyb == 1) || (this.isTKeyb == 1)) && (localCandidate.code.length() >= this.inputBuffer.length()))
									|| ((localCandidate.word.length() >= this.inputBuffer.length() / 2) && (localCandidate.hits == this.maxWordSyllables))) {
								// The pick finishes when it covers all input: one key, a code
								// equal to the buffer, a mode 3 span covering it, a code long
								// enough with fuzzy, pinyinKeyb or isTKeyb, or a word of
								// maxWordSyllables syllables. The text fields are skipped only for
								// a 2-character buffer matching the code length whose column
								// before the cursor is already used.
								if ((this.cursorPos < 2)
										|| (this.usedFlags[((this.cursorPos + 1) / 2 - 1)] != 1)
										|| (this.inputBuffer.length() != localCandidate.code.length())
										|| (this.inputBuffer.length() != 2)) {
									this.currentText = localCandidate.word;
									// Type 'a' entries get a trailing space, and are uppercased
									// when capsMode is 1.
									if (localCandidate.value.equals("a")) {
										if (this.capsMode == 1) {
											this.currentText = this.currentText.toUpperCase();
										} else if (this.capsMode == 2) {
											String.valueOf(this.currentText.toCharArray(), 0, 1);
											String.valueOf('a');
										}
										this.currentText = this.currentText + " ";
									}
									this.currentWord = localCandidate.word;
									this.currentCode = localCandidate.code;
									localCandidate.value.equals("c");
								}
								this.resultFlag = 1;
								return true;
							}
							// Odd codes outside mode 3: a code of 3 or more characters at the end
							// of an odd buffer drops the unpaired key from buffer and prevText, so
							// "abc" becomes "ab". A 1-character code pads an odd buffer longer
							// than 2 with '_', so "abcde" becomes "abcde_".
							if ((inputMode() != 3) && (localCandidate.code.length() % 2 == 1)) {
								if (localCandidate.code.length() >= 3) {
									this.composePos = (this.cursorPos / 2);
									this.depthMarks[(this.cursorPos / 2 - 1)] = 1;
									if ((this.inputBuffer.length() == this.cursorPos)
											&& (this.inputBuffer.length() % 2 == 1)) {
										this.inputBuffer = this.inputBuffer.substring(0, this.inputBuffer.length() - 1);
										this.prevText = this.prevText.substring(0, this.prevText.length() - 1);
										this.wordCount -= 1;
										this.cursorPos -= 1;
										this.pageIndex -= 1;
										this.selectedIndex -= 1;
									}
								} else if ((this.inputBuffer.length() == this.cursorPos) && (this.inputBuffer.length() > 2)
										&& (this.inputBuffer.length() % 2 == 1)) {
									this.inputBuffer += "_";
									this.prevText += "_";
									this.wordCount += 1;
									this.cursorPos += 1;
									this.pageIndex += 1;
									this.selectedIndex += 1;
								}
								this.candidateCount = buildKeyRow(this.inputBuffer.length() / 2);
								this.commitText = this.currentText;
							} else {
								this.candidateCount = buildKeyRow(this.inputBuffer.length() / 2);
								this.commitText = this.currentText;
							}
							// A one-key buffer commits the word itself.
							if (this.inputBuffer.length() == 1) {
								this.commitText = localCandidate.word;
								this.currentText = this.commitText;
								this.currentWord = localCandidate.word;
							}
							if ((this.inputBuffer.length() % 2 == 1) && (this.inputBuffer.length() > 1)) {
								this.commitText = this.commitText
										+ this.inputBuffer.substring(this.inputBuffer.length() - 1, this.inputBuffer.length());
							}
							// With Xzchzdtxygz on (outside the same 2-character case), a pick
							// ending short of the cursor moves an even cursor back by the word's
							// span: cursorPos 8 with 2 syllables gives 4. Otherwise the cursor
							// goes to the end, and the pick finishes with Xwzzdsc on in direction
							// 1, when its code covers the whole buffer, or for a one-character
							// code in a buffer of at most 2.
							if ((this.conversionSetXzchzdtxygz == 1) && ((this.cursorPos < 2)
									|| (this.usedFlags[((this.cursorPos + 1) / 2 - 1)] != 1)
									|| (this.inputBuffer.length() != localCandidate.code.length())
									|| (this.inputBuffer.length() != 2))) {
								if ((this.cursorPos > localCandidate.code.length())
										&& ((inputMode() != 3) || (this.cursorPos > localCandidate.hits * 2))) {
									if (this.cursorPos > 2) {
										if ((this.cursorPos % 2 == 0) && (this.cursorPos > localCandidate.code.length())) {
											this.cursorPos -= localCandidate.hits * 2;
										}
										this.wordCount = (this.inputBuffer.length() - this.commitText.length()
												+ segmentLength(this.cursorPos, this.inputBuffer.length() / 2));
									}
								} else {
									this.wordCount = this.inputBuffer.length();
									this.cursorPos = this.wordCount;
									this.pageState.cursorX = 0;
									if (((this.conversionSetXwzzdsc == 1) && (this.conversionSetJzxzfx == 1))
											|| (this.cursorPos <= localCandidate.code.length())
											|| ((localCandidate.code.length() == 1) && (this.inputBuffer.length() <= 2))) {
										this.resultFlag = 1;
									}
									this.currentWord = localCandidate.word;
									this.currentCode = localCandidate.code;
									if (this.resultFlag == 1) {
										if (this.conversionSetJzxzfx == -1) {
											this.sentenceStart -= 2;
											this.cursorPos = (this.sentenceStart + 2);
										}
										return true;
									}
								}
							}
							// Direction 1 with XzchLockJz marks the picked word's columns used
							// when the cursor is at the end: cursorPos 8 with 2 syllables locks
							// columns 2 and 3.
							if ((this.conversionSetJzxzfx == 1) && (this.cursorPos == this.inputBuffer.length())
									&& (this.conversionSetXzchzdtxygz == 0) && (this.conversionSetXzchLockJz == 1)) {
								for (int n = this.cursorPos / 2 - localCandidate.hits; n < this.cursorPos / 2; n++) {
									if (n >= 0) {
										this.usedFlags[n] = 1;
									}
								}
							}

							// Direction -1 with Xwzzdsc finishes once sentenceStart has passed the
							// buffer end, stepping sentenceStart back one pair.
							if ((this.conversionSetXwzzdsc == 1) && (this.conversionSetJzxzfx == -1)
									&& (this.sentenceStart >= this.inputBuffer.length())) {
								this.pageState.cursorX = 0;
								this.resultFlag = 1;

								this.currentWord = localCandidate.word;
								this.currentCode = localCandidate.code;
								this.sentenceStart -= 2;
								this.cursorPos = (this.sentenceStart + 2);
								result = true;
							} else {
								// Otherwise direction -1 puts the cursor one pair after
								// sentenceStart, or at the end when sentenceStart has reached it,
								// and the candidates are looked up again.
								if (this.conversionSetJzxzfx == -1) {
									if (this.sentenceStart < this.inputBuffer.length())
										this.cursorPos = (this.sentenceStart + 2);
									else {
										this.cursorPos = this.inputBuffer.length();
										this.sentenceStart = this.cursorPos - 2;
									}
								}
								updateComposition(this.inputBuffer, this.cursorPos, 0);
								result = true;
							}
						} else {
							// "g" entries, and spans longer than the cursor, are taken as the
							// finished word.
							this.currentText = localCandidate.word;
							this.currentWord = this.currentText;

							this.resultFlag = 1;
							result = true;
						}
					}
				} else {
					// Prefixed or special input takes the word. A lower pick of the same length as
					// the top word rewrites priorities with it, without a transaction here.
					this.currentText = localCandidate.word;
					this.resultFlag = 1;

					this.currentWord = currentText;
					if ((!localCandidate.word.equals(this.results[0].word))
							&& (localCandidate.word.length() == this.results[0].word.length())) {
						updatePriority(localCandidate.value,
								localCandidate.timestamp,
								this.results[0].frequency);

						updatePriority(this.results[0].value,
								this.results[0].timestamp,
								this.results[0].frequency + 1);
					}
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the selected word ending at the buffer end by forcing direction 1 during
	 * getCurrentCandidate. cursorPos and wordCount stay at the end afterwards, and currentCode may
	 * change.
	 */
	public final String previewCandidate() {
		this.cursorPos = (this.wordCount = this.inputBuffer.length());
		int tmpTernaryOp = this.conversionSetJzxzfx;
		this.conversionSetJzxzfx = 1;
		String str = getCurrentCandidate();
		this.conversionSetJzxzfx = tmpTernaryOp;
		return str;
	}

	/**
	 * Mixes candidateText and currentText by usedFlags: a used place keeps currentText's character
	 * and a free one takes candidateText's, so "ABCD" and "abcd" with flags 0,1,1,0 give "AbcD".
	 * With paramInt 1, each character is also written to row 0 with its code pair from bestCode
	 * (padded with '_' when odd). With Xzhqtzcbzdb on and autocorrect off, the longer-word rows of
	 * each column are raised by boostWeight.
	 */
	public final void refreshCodes(int paramInt) {
		String str = "";
		for (int i = 0; i < this.candidateText.length(); i++) {
			if (this.usedFlags[i] == 0) {
				str = str + this.candidateText.substring(i, i + 1);
			} else {
				str = str + this.currentText.substring(i, i + 1);
			}
		}
		this.currentText = str;
		this.commitText = this.currentText;
		if (paramInt != 1) {
			return;
		}
		for (int i = 0; i < this.currentText.length(); i++) {
			this.mainTable[0][i].text = this.currentText.substring(i, i + 1);
			str = this.bestCode;
			if (str.length() % 2 == 1) {
				str = str + "_";
			}
			this.mainTable[0][i].code = str.substring(i * 2, i * 2 + 2);
			if ((this.conversionSetXzhqtzcbzdb == 1) && (this.conversionSetAutocorrect == 0)) {
				for (int j = 1; j < this.maxWordSyllables; j++) {
					if (this.mainTable[j][i].weight < this.boostWeight) {
						this.mainTable[j][i].weight += this.boostWeight;
					}
				}
			}
		}
	}

	/**
	 * True for inputMode 1 with something typed, when the input does not start with specialKey, is
	 * not a lone prefix key, and the top result is not of value "h".
	 */
	final boolean canCompose() {
		return (this.inputMode == 1)
				&& (((this.prevText.length() <= 0) || (!this.prevText.substring(0, 1).equals(this.specialKey))))
				&& (((this.prevText.length() != 1) || (!this.prevText.substring(0, 1).equals(this.prefixKey))))
				&& (this.prevText.length() > 0) && (!this.results[0].value.equals("h"));
	}

	/**
	 * With autocorrect on, when the entry after the current candidate in results has a word of the
	 * same length, selects that entry instead and looks up again, with Xzchzdtxygz off meanwhile.
	 * The scan skips entries until it meets the current word, stopping at an empty or shorter
	 * word. When it stops at index 0 without a match, i is 0 as well, so entry 1 is tested the
	 * same way. Results "ab", "cd", "e" with current "ab" select "cd". resultFlag is always
	 * cleared at the end.
	 */
	final void tryAutoCorrect() {
		if ((this.prevText.length() > 0) && (this.inputMode == 1)
				&& (this.conversionSetAutocorrect == 1)) {
			String currentText = getCurrentCandidate();
			int idx = 0;
			while (true) {
				int i;
				if (idx < maxCandidates && this.results[idx].word.length() > 0
						&& this.results[idx].word.length() >= currentText.length()) {
					if (!currentText.equals(this.results[idx].word)) {
						idx++;
						continue;
					}
					i = idx;
				} else {
					i = 0;
				}
				if ((i == idx) && (this.results[(i + 1)].word.length() == currentText.length())) {
					int tmpCH = this.conversionSetXzchzdtxygz;
					this.conversionSetXzchzdtxygz = 0;

					selectByIndex(i + 1);

					updateComposition(this.inputBuffer, this.cursorPos, 0);
					this.conversionSetXzchzdtxygz = tmpCH;
				}
				break;
			}
		}
		this.resultFlag = 0;
	}

	public final boolean isFinished() {
		return (this.resultFlag == 1) || (hasCandidate());
	}

	/**
	 * Writes currentText's characters and bestCode's pairs (padded with '_' when odd) into row 0
	 * and raises longer-word cells by boostWeight. It does so only while selectedCount is 0 and
	 * currentText has one character per syllable. With Xzhqtzcbzdb on it covers the whole buffer;
	 * otherwise direction 1 covers the columns from the cursor to the end and direction -1 the
	 * columns before sentenceStart. For direction 1, the raised cell in row k for column i is the
	 * one starting at i - k, the word ending at column i.
	 */
	public final void fillKeyCodes() {
		String str = this.bestCode;
		if (str.length() % 2 == 1) {
			str = str + "_";
		}
		if ((this.selectedCount == 0) && (this.conversionSetXzhqtzcbzdb == 1)) {
			if (this.currentText.length() * 2 == this.inputBuffer.length()) {
				for (int i = 0; i < this.inputBuffer.length() / 2; i++) {
					if (this.currentText.length() > i) {
						this.mainTable[0][i].text = this.currentText.substring(i, i + 1);
					}
					this.mainTable[0][i].code = str.substring(i * 2, (i + 1) * 2);
					for (int j = 1; j < this.maxWordSyllables; j++) {
						if (this.mainTable[j][i].weight < this.boostWeight) {
							this.mainTable[j][i].weight += this.boostWeight;
						}
					}
				}
			}
		} else if ((this.selectedCount == 0) && (this.currentText.length() * 2 == this.inputBuffer.length())) {
			if (this.conversionSetJzxzfx == 1) {
				for (int i = this.cursorPos / 2; i < this.inputBuffer.length() / 2; i++) {
					if (this.currentText.length() > i) {
						this.mainTable[0][i].text = this.currentText.substring(i, i + 1);
					}
					this.mainTable[0][i].code = str.substring(i * 2, (i + 1) * 2);
					for (int k = 1; k < this.maxWordSyllables; k++) {
						if ((i - k >= 0) && (this.mainTable[k][(i - k)].weight < this.boostWeight)) {
							this.mainTable[k][(i - k)].weight += this.boostWeight;
						}
					}
				}
			} else {
				for (int i = 0; i < this.sentenceStart / 2; i++) {
					this.mainTable[0][i].text = this.currentText.substring(i, i + 1);
					this.mainTable[0][i].code = str.substring(i * 2, (i + 1) * 2);
					for (int k = 1; k < this.maxWordSyllables; k++) {
						if (this.mainTable[k][i].weight < this.boostWeight) {
							this.mainTable[k][i].weight += this.boostWeight;
						}
					}
				}
			}
		}
	}

	/**
	 * Clears results and looks up entries that follow currentWord. An empty word sets
	 * candidateState to 0. With Lx or Sxw on, predictFollowing runs, and with Sxw its entries are
	 * copied into userPhrases, ended by an empty slot. candidateState becomes 1 only with Lx on
	 * and at least one match. With both off, candidateState keeps its value.
	 */
	public final void updatePrediction() {
		clearResults();
		if (this.currentWord.length() <= 0) {
			this.candidateState = 0;
		} else if ((this.conversionSetLx == 1) || (this.conversionSetSxw == 1)) {
			int m = predictFollowing(this.currentWord, this.currentCode);
			if (this.conversionSetSxw == 1) {
				copyLimited(this.userPhrases, m, this.results);
				this.userPhrases[m].word = "";
				this.userPhrases[m].code = "";
				this.userPhrases[m].note = "";
			}
			if ((this.conversionSetLx == 0 ? 0 : m) > 0)
				this.candidateState = 1;
			else
				this.candidateState = 0;
		}
	}

	/**
	 * True when a key should edit the existing composition instead of extending prevText. With
	 * szjpAsJiugong and altLock on, it is true for prefixed or special input in inputMode 1 and
	 * for inputMode 2 with the selection at the end. Otherwise it is false outside inputMode 1. In
	 * inputMode 1 it is true only in mode 3 reverse mode or mode 4 paging with altSelectMode 1,
	 * with the cursor inside the buffer, or with altLock on and the cursor at the end.
	 */
	final boolean isComposingEnd() {
		boolean result = true;
		if ((this.szjpAsJiugong != 1) || (this.altLock != 1) || (this.prevText.length() <= 0)
				|| ((this.inputMode != 1) || ((!this.prevText.substring(0, 1).equals(this.specialKey)) && (!this.prevText.substring(0, 1).equals(this.prefixKey))))
						&& ((this.inputMode != 2) || (this.selectedIndex != this.prevText.length()))) {
			if (this.inputMode != 1) {
				result = false;
			} else if (((inputMode() != 3) || (this.reverseMode != 1) || (this.altSelectMode != 1))
					&& ((inputMode() != 4) || (this.pageState.keyCount <= 0) || (this.altSelectMode != 1))
					&& (this.cursorPos >= this.inputBuffer.length())
					&& ((this.altLock != 1) || (this.cursorPos != this.inputBuffer.length()))) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Reads the last syllable again together with the key or keys after it. An odd buffer of 3 or
	 * more loses its last key, any other buffer loses two, and the rest is looked up again. The
	 * last remaining pair plus the removed keys is searched with searchDigits: "abcde" searches
	 * "cde" with k 3, and "abcdef" searches "cdef" with k 4. pyResults entries whose last
	 * character appears in the found words, or that pass the fuzzy final test, are collected in
	 * merged. The first merged entry becomes the selected word ending at the cursor after the
	 * deletion.
	 */
	final void applyLastSyllable() {
		int k;
		String str1;
		if ((this.inputBuffer.length() >= 3) && (this.inputBuffer.length() % 2 == 1)) {
			str1 = this.prevText.substring(this.prevText.length() - 1, this.prevText.length());
			deleteChar();
			k = 3;
		} else {
			str1 = this.prevText.substring(this.prevText.length() - 2, this.prevText.length());
			deleteChar();
			deleteChar();
			k = 4;
		}
		lookupCandidates(this.inputBuffer, 0, 1, 0, 0, this.cursorPos);

		String str2 = this.inputBuffer;
		int curPos = this.cursorPos;
		clearResults();

		String str3 = str2.substring(str2.length() - 2, str2.length()) + str1;

		// The search mask is the last two keyMask characters up to the cursor, padded with ones,
		// followed by "11".
		String str4 = this.keyMask + "111111111";
		str4 = str4.substring(0, curPos);

		String str5 = str4.substring(str4.length() - 2, str4.length()) + "11";
		collectSegments(str2.length() / 2 - 1, str2.length() / 2);

		int cur = searchDigits(str3, str5, k);
		int cur2;
		String curText = "";

		if (k == 3) {
			for (int i = 0; i < cur; ++i) {
				curText += this.primary[i].word;
			}
			if ((curText.length() > 0) &&
					((this.prefixFilter == 1) && (inputMode() >= 2) || (inputMode() == 1) && (this.strokePrefixFilter == 1))) {
				int count = 0;
				for (int i = 0; (i < maxCandidates) && (this.pyResults[i].word.length() >= 2); ++i) {
					String str9 = str3.substring(str3.length() - 1, str3.length());
					if (((this.fuzzyFilterEnabled == 1) && (inputMode() >= 2)) || ((inputMode() == 1) && (this.strokeFuzzyFilter == 1))) {
						// With isTKeyb and a last mask character of '1', the key is widened to
						// itself plus its neighbour in keyNeighbors at its index in keyChars. Key
						// 'x' with neighbour 'y' gives "'x','y'" and, once wrapped, "('x','y')"; a
						// single key wraps as "('x')". MuzhijianpanLx 2 appends
						// buildAlternateList's output.
						if ((this.isTKeyb == 1) && (str5.substring(str5.length() - 1, str5.length()).equals("1"))) {
							int index = keyChars.indexOf(str9);
							if (index >= 0) {
								String dq;
								if (index < keyNeighbors.length() && (keyNeighbors.charAt(index) != '\'')) {
									dq = "'" + str9 + "','" + keyNeighbors.charAt(index) + "'";
								} else {
									dq = str9;
								}
								if (conversionSetMuzhijianpanLx == 2) {
									str9 = dq + buildAlternateList(str9);
								} else {
									str9 = dq;
								}
							}
						}
						if (str9.length() == 1) {
							str9 = "('" + str9 + "')";
						} else {
							str9 = "(" + str9 + ")";
						}
					}
					if ((curText.indexOf(this.pyResults[i].word.substring(this.pyResults[i].word.length() - 1, this.pyResults[i].word.length())) >= 0)
							|| ((((this.fuzzyFilterEnabled == 1) && (inputMode() >= 2)) || ((inputMode() == 1) && (this.strokeFuzzyFilter == 1))) && hasFinalMatch(this.pyResults[i].word, str9))) {
						copyRecord(this.merged[count], this.pyResults[i]);
						++count;
					}
				}
				cur2 = count;
			} else if ((curText.length() == 0)
					&& (((this.fuzzyFilterEnabled == 1) && (inputMode() >= 2)) || ((inputMode() == 1) && (this.strokeFuzzyFilter == 1)))) {
				int count = 0;
				for (int i = 0; (i < maxCandidates) && (this.pyResults[i].word.length() >= 2); ++i) {
					String str9 = str3.substring(str3.length() - 1, str3.length());

					if ((this.isTKeyb == 1) && (str5.substring(str5.length() - 1, str5.length()).equals("1"))) {
						int index = keyChars.indexOf(str9);
						if (index >= 0) {
							String dq;
							if (index < keyNeighbors.length() && keyNeighbors.charAt(index) != '\'') {
								dq = "'" + str9 + "','" + keyNeighbors.charAt(index) + "'";
							} else {
								dq = str9;
							}
							if (conversionSetMuzhijianpanLx == 2) {
								str9 = dq + buildAlternateList(str9);
							} else {
								str9 = dq;
							}
						}
					}
					String wrapped = str9.length() == 1 ? "('" + str9 + "')" : "(" + str9 + ")";
					if (hasFinalMatch(this.pyResults[i].word, wrapped)) {
						copyRecord(this.merged[count], this.pyResults[i]);
						++count;
					}
				}
				cur2 = count;
			} else {
				cur2 = 0;
			}
		} else {
			for (int i = 0; i < cur; ++i) {
				curText += this.primary[i].word;
			}
			if ((curText.length() > 0) &&
					((this.prefixFilter == 1) && (inputMode() >= 2) || (inputMode() == 1) && (this.strokePrefixFilter == 1))) {
				int count = 0;
				// For k 4 the loop stops at the first entry of 2 or more characters unless the
				// fuzzy filter is on, so last-character matches are collected only with that
				// filter.
				for (int i = 0; i < maxCandidates; ++i) {
					if (this.pyResults[i].word.length() >= 2) {
						if (((this.fuzzyFilterEnabled != 1) || (inputMode() < 2)) && ((inputMode() != 1) || (this.strokeFuzzyFilter != 1))) {
							break;
						}
						if (curText.indexOf(this.pyResults[i].word.substring(this.pyResults[i].word.length() - 1, this.pyResults[i].word.length())) >= 0) {
							copyRecord(this.merged[count], this.pyResults[i]);
							++count;
						}
					}
				}
				cur2 = count;
			} else {
				cur2 = 0;
			}
		}

		// The first merged entry is written as selected at row hits - 1, column curPos / 2 - hits:
		// curPos 6 with 2 syllables gives row 1, column 1, and columns 1 and 2 are marked used.
		cur2 = copyEntries(this.merged, cur2, this.primary, cur);
		if (cur2 > 0) {
			this.mainTable[this.merged[0].hits - 1][(curPos / 2 - this.merged[0].hits)].text = this.merged[0].word;
			this.mainTable[this.merged[0].hits - 1][(curPos / 2 - this.merged[0].hits)].weight = this.merged[0].frequency;
			this.mainTable[this.merged[0].hits - 1][(curPos / 2 - this.merged[0].hits)].selected = 1;
			for (int i = curPos / 2 - this.merged[0].hits; i < curPos / 2; ++i) {
				this.usedFlags[i] = 1;
			}
		}

		copyLimited(this.primary, cur2, this.merged);

		copyLimited(this.results, cur2, this.primary);

		updateTableCells(this.results[0], this.cursorPos);
		updateDisplay();
	}

	/**
	 * Recomputes currentText and commitText from the current lookups; only inputMode 2 searches
	 * again. A one-character buffer shows the top word or the key itself. Other unprefixed input
	 * rebuilds the key row and appends an odd buffer's last key, so "XY" over buffer "abcde" shows
	 * "XYe". Prefixed input longer than one character is left alone. prevText must not be empty.
	 */
	public final void updateDisplay() {
		if ((this.inputMode == 2) && (!this.prevText.substring(0, 1).equals(this.specialKey))) {
			if (this.inputBuffer.length() <= 12) {
				String fullMask = this.fullMask.substring(0, this.inputBuffer.length());
				lookupSyllable(this.inputBuffer, fullMask);
				this.mainTable[0][0].text = this.primary[0].word;
				this.mainTable[0][0].code = this.inputBuffer;
				this.mainTable[0][0].weight = this.primary[0].frequency;
				this.currentText = this.primary[0].word;
				this.commitText = this.inputBuffer;
			} else {
				this.primary[0].word = this.prevText;
				this.primary[0].code = this.prevText;
				this.primary[0].frequency = this.prevText.length();
				this.primary[0].note = "";
				this.primary[0].timestamp = 1L;
				this.primary[0].value = "c";

				copyLimited(this.results, 1, this.primary);
				this.mainTable[0][0].text = this.prevText;
				this.mainTable[0][0].code = this.prevText;
				this.mainTable[0][0].weight = this.prevText.length();
				this.commitText = this.prevText;
				this.currentText = this.prevText;
			}
		} else if (this.inputBuffer.length() == 1) {
			if (this.primary[0].word.length() > 0) {
				this.commitText = this.primary[0].word;
			} else {
				this.commitText = this.inputBuffer;
			}
			this.currentText = this.commitText;
		} else if (!this.prevText.substring(0, 1).equals(this.prefixKey)) {
			int tsn = this.inputBuffer.length() / 2;
			buildKeyRow(tsn);

			this.commitText = this.currentText;
			if (this.inputBuffer.length() % 2 == 1)
				this.commitText = (this.commitText + this.inputBuffer.substring(this.inputBuffer.length() - 1, this.inputBuffer.length()));
		}
	}

	/**
	 * Handles backspace. Normally it removes the key before selectedIndex and decodes and looks up
	 * again, or turns the syllable before an inner cursor into a gap. It then returns false, or
	 * true when it only left reverse mode, had nothing before the selection, or emptied the input.
	 * When a quoted filter is pending, or resetFlag is 1, with an even cursor, it instead drops
	 * the filter, frees the picked word's columns, looks up again and puts merged[0] back as the
	 * selected cell, returning true. Empty prevText returns false.
	 */
	public final boolean deleteChar() {
		boolean needsCommit = false;
		if (this.prevText.length() > 0) {
			if ((this.prevText.substring(0, 1).equals(this.prefixKey))
					|| (this.prevText.substring(0, 1).equals(this.specialKey))
					|| (this.cursorPos % 2 != 0) || ((this.quotedInput.length() <= 0) && (this.resetFlag != 1))) {
				this.resetFlag = 0;
				// Direction 1 frees the columns of the word placed last, whose span
				// pyResults[0].hits gives, before the lists are cleared below.
				if ((this.conversionSetJzxzfx == 1) && (this.cursorPos / 2 - this.pyResults[0].hits >= 0)
						&& (!this.prevText.substring(0, 1).equals(this.prefixKey))
						&& (!this.prevText.substring(0, 1).equals(this.specialKey))
						&& (this.inputMode == 1)) {
					for (int i = this.cursorPos / 2 - this.pyResults[0].hits; i < this.cursorPos / 2; i++)
						this.usedFlags[i] = 0;
				}
				for (this.loopIndex = 0; this.loopIndex < this.maxCandidates; this.loopIndex += 1) {
					this.pyResults[this.loopIndex].code = "";
					this.pyResults[this.loopIndex].word = "";
					this.pyResults[this.loopIndex].note = "";
					this.codeResults[this.loopIndex].code = "";
					this.codeResults[this.loopIndex].word = "";
					this.codeResults[this.loopIndex].note = "";
				}
				this.pageState.keyCount = 0;
				// Backspace in mode 3 reverse mode only returns to key entry, with the cursor at
				// the end.
				if ((!this.prevText.substring(0, 1).equals(this.prefixKey))
						&& (!this.prevText.substring(0, 1).equals(this.specialKey))
						&& (this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 1)) {
					this.reverseMode = 0;
					this.altLock = 0;
					this.wordCount = this.inputBuffer.length();
					this.cursorPos = this.inputBuffer.length();
					if (this.conversionSetJzxzfx == -1) {
						this.sentenceStart = 0;
						updateComposition(this.inputBuffer, this.cursorPos, 0);
					}
					return true;
				}
				// A key is removed when typing in mode 3, or in other modes with the cursor at the
				// end; an inner cursor leads to collapseSegments instead.
				if ((this.inputMode > 0) && ((inputMode() == 3) && (this.reverseMode == 0)
						|| ((inputMode() != 3) && (this.cursorPos >= this.inputBuffer.length())))) {
					if ((this.prevText.length() == 0) || (this.selectedIndex <= 0)) {
						return true;
					}
					this.buffer.setLength(0);
					this.buffer.append(this.prevText);
					this.prevText = this.buffer.delete(this.selectedIndex - 1, this.selectedIndex).toString();
					this.buffer.setLength(0);
					this.buffer.append(this.fullMask);
					// fullMask loses the same place as prevText, so masks and keys stay aligned.
					this.fullMask = this.buffer.delete(this.selectedIndex - 1, this.selectedIndex).toString();
					if (this.keyMask.length() == 0) {
						this.keyMask = this.fullMask;
					}
					this.selectedIndex -= 1;
					this.pageIndex -= 1;
					if (this.prevText.length() == 0) {
						clearComposition();
						return true;
					}
					if ((this.inputMode == 1) && (inputMode() >= 3) && (this.reverseMode == 0)
							&& (!this.prevText.substring(0, 1).equals(this.specialKey))
							&& (!this.prevText.substring(0, 1).equals(this.prefixKey))
							&& (this.inputMode == 1)) {
						// Modes 3 and 4 decode again and rebuild from the first changed pair, as
						// inputChar does. Shape-code buffers of 12 or more characters go to
						// buildCandidates, others to updateComposition.
						String _inputBuffer2 = this.inputBuffer;
						this.contextState.keyMask = this.fullMask;
						if (inputMode() == 3) {
							this.inputBuffer = this.contextState.decodeInput(this.prevText, this.selectedIndex - 1);
						} else if (inputMode() == 4) {
							this.contextState.decodeInput(this.prevText, this.selectedIndex - 1);
							this.inputBuffer = lastDigitOf2(this.contextState.currentText, this.prevText);

							this.segments = this.contextState.segments;
						}
						this.cursorPos = this.inputBuffer.length();
						this.wordCount = this.inputBuffer.length();

						this.keyMask = this.contextState.keyMask;
						if (this.keyMask.length() % 2 == 1) {
							this.keyMask = (this.keyMask + '1');
						}
						int m = this.inputBuffer.length() > _inputBuffer2.length() ? this.inputBuffer.length() : _inputBuffer2.length();

						int j;
						for (j = 0; (j < m / 2) && (this.inputBuffer.length() >= j * 2 + 2) && (_inputBuffer2.length() >= j * 2 + 2)
								&& (this.inputBuffer.substring(j * 2, j * 2 + 2).equals(_inputBuffer2.substring(j * 2, j * 2 + 2))); j++)
							;

						if (j <= this.inputBuffer.length() / 2) {
							rebuildGrid(this.inputBuffer, 1, j, 0);
						}
						if ((isShapeCodeMode()) && (this.inputBuffer.length() >= 12) && (this.prevText.indexOf("'") < 0)
								&& ((this.inputBuffer.indexOf('_') < 0) || (this.inputBuffer.indexOf('_') == this.inputBuffer.length() - 1))) {
							buildCandidates(this.inputBuffer.length() / 2, this.prevText);
						} else
							updateComposition(this.inputBuffer, this.cursorPos, 0);
					} else if ((this.inputMode == 1) && (this.prevText.substring(0, 1).equals(this.prefixKey)) && (this.prevText.length() > 1)) {
						this.contextState.keyMask = this.fullMask;

						this.composingText = this.contextState.decodeInput(this.prevText.substring(1, this.prevText.length()), this.prevText.length() - 2);

						this.cursorPos -= 1;
						this.wordCount -= 1;

						this.keyMask = this.contextState.keyMask;
						if (this.keyMask.length() % 2 == 1) {
							this.keyMask = (this.keyMask + '1');
						}
					} else if ((!this.prevText.substring(0, 1).equals(this.specialKey)) && (!this.prevText.substring(0, 1).equals(this.prefixKey))) {
						this.cursorPos -= 1;
						this.wordCount -= 1;

						this.inputBuffer = this.prevText.substring(0, this.prevText.length());
						if (this.inputMode == 1) {
							updateComposition(this.inputBuffer, this.cursorPos, 0);
						}
					}
					// inputMode 1 always resets altLock and, for direction -1, sentenceStart, then
					// rebuilds the shown text. Even buffers copy primary into pyResults and
					// codeResults.
					if (this.inputMode == 1) {
						this.altLock = 0;
						if (this.conversionSetJzxzfx == -1) {
							this.sentenceStart = 0;
						}
						updateDisplay();
						if (this.inputBuffer.length() % 2 == 0) {
							if ((this.inputBuffer.length() >= 10) && (this.conversionSetCqlx == 1)) {
								moveNonEmpty(this.primary, this.results);
								copyLimited(this.primary, maxCandidates, this.results);
							}
							copyLimited(this.pyResults, maxCandidates, this.primary);
							copyLimited(this.codeResults, maxCandidates, this.primary);
						}
					}
				} else if ((this.inputMode == 1) && (!this.prevText.substring(0, 1).equals(this.prefixKey))
						&& (!this.prevText.substring(0, 1).equals(this.specialKey))
						&& (inputMode() != 3) && (this.cursorPos >= 2)) {
					collapseSegments();
				}
				if ((this.prevText.length() > 0) && (!this.prevText.substring(0, 1).equals(this.prefixKey))
						&& (!this.prevText.substring(0, 1).equals(this.specialKey))) {
					// inputMode 2 buffers under 17 characters are looked up again, a different
					// limit from updateDisplay's 12.
					if ((this.inputMode != 1) && (this.inputMode == 2) && (this.inputBuffer.length() < 17)) {
						String fullMask = this.fullMask.substring(0, this.inputBuffer.length());
						lookupSyllable(this.inputBuffer, fullMask);
						this.mainTable[0][0].text = this.primary[0].word;
						this.mainTable[0][0].code = this.inputBuffer;
						this.mainTable[0][0].weight = this.primary[0].frequency;
						this.currentText = this.primary[0].word;
						this.commitText = this.inputBuffer;
					}
				} else if ((this.prevText.length() == 1) && (this.prevText.substring(0, 1).equals(this.prefixKey))) {
					int idx;
					if (this.inputMode == 2)
						idx = punctuationCandidates(this.enSpecialKeyEntry.charAt(0));
					else {
						idx = punctuationCandidates(this.chSpecialKeyEntry.charAt(0));
					}
					this.primary[0].word = this.prefixKey;
					this.primary[0].code = this.prefixKey;

					this.primary[0].note = "";
					idx = copyEntries(this.primary, 1, this.results, idx);
					copyLimited(this.results, idx, this.primary);
					this.mainTable[0][0].text = this.primary[0].word;
					this.mainTable[0][0].code = this.inputBuffer;
					this.mainTable[0][0].weight = this.primary[0].frequency;
					this.currentText = this.primary[0].word;
					this.commitText = this.prevText;
				} else if ((this.prevText.length() > 0) && (this.prevText.substring(0, 1).equals(this.prefixKey))) {
					// Prefixed text is searched as in inputChar, with three differences: Cqlx is
					// forced when prevText's length equals maxWordSyllables, results is not
					// cleared first, and the literal fallback entries are not copied into results.
					if ((this.prevText.length() <= 17) && (inputMode() == 1)) {
						String str = this.keyMask.substring(0, this.composingText.length());
						searchWithWildcard(this.prevText, str, this.composingText);
						this.mainTable[0][0].text = this.primary[0].word;
						this.mainTable[0][0].code = this.inputBuffer;
						this.mainTable[0][0].weight = this.primary[0].frequency;
						this.currentText = this.primary[0].word;
						if (this.composingText.equals(""))
							this.commitText = this.prevText;
						else {
							this.commitText = (this.prefixKey + this.contextState.lastInitialsCap);
						}
					} else if ((this.prevText.length() <= 9) && (inputMode() > 1)) {
						String str = "";
						String input = this.prevText.replace(this.prefixKey, "");
						if ((input.length() > 0) && (input.length() <= this.maxWordSyllables)) {
							str = "";
							for (int i = 0; i < input.length(); i++) {
								str += input.substring(i, i + 1) + "_";
							}
						}
						int count = this.conversionSetCqlx;
						if (this.prevText.length() == this.maxWordSyllables) {
							this.conversionSetCqlx = 1;
						}
						int idx = countCandidates(str);
						this.conversionSetCqlx = count;
						if (idx == 0) {
							this.primary[0].word = (this.prevText.substring(1, this.prevText.length()));
							this.primary[0].code = (this.prevText.substring(1, this.prevText.length()));
							this.primary[0].note = "";
							this.primary[1].word = (this.primary[0].word.toUpperCase());
							this.primary[1].code = (this.prevText.substring(1, this.prevText.length()));
							this.primary[1].note = "";
							this.primary[2].word = (this.primary[0].word.substring(0, 1).toUpperCase() + this.primary[0].word
									.substring(1, this.primary[0].word.length()));
							this.primary[2].code = (this.prevText.substring(1, this.prevText.length()));
							this.primary[2].note = "";
						}

						this.mainTable[0][0].text = this.primary[0].word;
						this.mainTable[0][0].code = this.inputBuffer;
						this.mainTable[0][0].weight = this.primary[0].frequency;
						this.currentText = this.primary[0].word;
						this.commitText = this.prevText.toUpperCase();
					} else {
						this.primary[0].word = (this.prevText.substring(1, this.prevText.length()));
						this.primary[0].code = (this.prevText.substring(1, this.prevText.length()));
						this.primary[0].note = "";
						this.primary[1].word = (this.primary[0].word.toUpperCase());
						this.primary[1].code = (this.prevText.substring(1, this.prevText.length()));
						this.primary[1].note = "";
						this.primary[2].word = (this.primary[0].word.substring(0, 1).toUpperCase() + this.primary[0].word.substring(1,
								this.primary[0].word.length()));
						this.primary[2].code = (this.prevText.substring(1, this.prevText.length()));
						this.primary[2].note = "";

						this.commitText = this.prevText;
						this.currentText = this.commitText.substring(1, this.commitText.length());
					}
				} else if ((this.prevText.length() > 0) && (this.prevText.substring(0, 1).equals(this.specialKey))) {
					punctuationCandidates(this.prevText.charAt(this.prevText.length() - 1));
					this.mainTable[0][0].text = this.primary[0].word;
					this.mainTable[0][0].code = this.inputBuffer;
					this.mainTable[0][0].weight = this.primary[0].frequency;
					this.currentText = this.primary[0].word;
					this.commitText = this.prevText;
				}
				// Every normal delete is followed by a cloud lookup when isCloud is on.
				if ((this.isCloud == 1) && (inputMode() > 1)) {
					if (inputMode() > 2) {
						this.keyMask = this.contextState.keyMask;
						if (this.keyMask.length() % 2 == 1) {
							this.keyMask = (this.keyMask + '1');
						}
					} else {
						this.keyMask = this.fullMask;
					}
					fetchCandidates();
				}
				// Frees the column just after the cursor's syllable.
				this.usedFlags[(this.cursorPos + 1) / 2] = 0;
				return needsCommit;
			}
			// Undo path for a pending filter.
			this.quotedInput = "";
			this.suffixInput = "";
			this.dictInput = "";
			this.resetFlag = 0;
			if ((this.conversionSetJzxzfx == 1) && (this.cursorPos / 2 - this.pyResults[0].hits >= 0)) {
				for (int i = this.cursorPos / 2 - this.pyResults[0].hits; i < this.cursorPos / 2; i++)
					this.usedFlags[i] = 0;
			}
			updateComposition(this.inputBuffer, this.cursorPos, 0);
			// merged[0] goes back as the selected word, at the cursor (direction 1) or at
			// sentenceStart (direction -1); a span longer than maxWordSyllables only sets the
			// text.
			if (this.merged[0].hits <= this.maxWordSyllables) {
				if (this.conversionSetJzxzfx == 1) {
					this.mainTable[(this.merged[0].hits - 1)][(this.cursorPos / 2 - this.merged[0].hits)].text = this.merged[0].word;
					this.mainTable[(this.merged[0].hits - 1)][(this.cursorPos / 2 - this.merged[0].hits)].code = this.merged[0].code;
					this.mainTable[(this.merged[0].hits - 1)][(this.cursorPos / 2 - this.merged[0].hits)].weight = this.merged[0].frequency;
					this.mainTable[(this.merged[0].hits - 1)][(this.cursorPos / 2 - this.merged[0].hits)].selected = 1;
				} else {
					this.mainTable[(this.merged[0].hits - 1)][(this.sentenceStart / 2)].text = this.merged[0].word;
					this.mainTable[(this.merged[0].hits - 1)][(this.sentenceStart / 2)].code = this.merged[0].code;
					this.mainTable[(this.merged[0].hits - 1)][(this.sentenceStart / 2)].weight = this.merged[0].frequency;
					this.mainTable[(this.merged[0].hits - 1)][(this.sentenceStart / 2)].selected = 1;
				}
				int tsn = this.inputBuffer.length() / 2;
				buildKeyRow(tsn);

				this.commitText = this.currentText;
			} else {
				this.currentText = this.merged[0].word;
				this.commitText = this.currentText;
			}
			needsCommit = true;
		}
		return needsCommit;
	}

	/**
	 * Moves right and returns true, or returns false when inputMode is 0. In mode 3 key entry with
	 * the selection at the end, it enters reverse mode with the cursor at the end (for direction
	 * -1, at sentenceStart + 2). In reverse mode with the cursor at the end, it leaves reverse
	 * mode. inputMode 2 and mode 3 key entry move selectedIndex in prevText instead. Elsewhere the
	 * cursor steps two characters, or one onto a last odd key, and sentenceStart follows an even
	 * cursor.
	 */
	public final boolean moveCursorRight() {
		boolean needsCommit = false;
		if (this.inputMode > 0) {
			this.toggleState = 0;
			int refresh;
			if (hasCandidate() || (this.inputMode != 1) || (inputMode() != 3) || (this.reverseMode != 0)
					|| this.prevText.substring(0, 1).equals(this.specialKey) || this.prevText.substring(0, 1).equals(this.prefixKey)
					|| (this.selectedIndex < this.prevText.length())) {
				if (!hasCandidate() && (this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 1)
						&& !this.prevText.substring(0, 1).equals(this.specialKey) && !this.prevText.substring(0, 1).equals(this.prefixKey)
						&& (this.cursorPos >= this.inputBuffer.length())) {
					this.pageState.keyCount = 0;
					this.reverseMode = 0;
					this.wordCount = this.inputBuffer.length();
					this.cursorPos = this.wordCount;
					this.altLock = 0;
					if (this.conversionSetJzxzfx != -1) {
						refresh = 1;
					} else if (this.sentenceStart <= 0) {
						refresh = 0;
					} else {
						this.sentenceStart = 0;
						refresh = 1;
					}
				} else if ((this.inputMode == 2) || (this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 0)) {
					if (this.selectedIndex < this.prevText.length()) {
						this.pageIndex += 1;
						this.selectedIndex += 1;
					}
					refresh = 0;
				} else {
					if (this.cursorPos < this.inputBuffer.length()) {
						// Buffer "abcde": cursor 2 goes to 4, and cursor 4 goes to 5.
						if (this.cursorPos + 1 < this.inputBuffer.length()) {
							this.cursorPos += 2;
							this.wordCount = this.inputBuffer.length() - this.commitText.length()
									+ segmentLength(this.cursorPos, this.inputBuffer.length() / 2);
							fillKeyCodes();
						} else {
							this.wordCount += 1;
							this.cursorPos += 1;
						}
					}
					if (this.cursorPos % 2 != 1) {
						this.sentenceStart = this.cursorPos - 2;
					}
					refresh = 1;
				}
			} else {
				this.pageState.keyCount = 1;
				this.reverseMode = 1;
				this.wordCount = this.inputBuffer.length();
				this.cursorPos = this.wordCount;
				if (this.conversionSetJzxzfx == -1) {
					if (this.sentenceStart > 0) {
						this.sentenceStart = 0;
						refresh = 1;
					} else {
						refresh = 0;
					}
					this.cursorPos = this.sentenceStart + 2;
				} else {
					refresh = 1;
				}
			}
			if ((this.inputMode == 1) && (refresh == 1)) {
				updateComposition(this.inputBuffer, this.cursorPos, 0);
			}
			// With soft-keyboard alternate selection, the layout switches to 1 while editing
			// unprefixed input and to 0 otherwise.
			if ((this.hardKeyboard == 0) && (this.altSelectMode == 1) && (this.isFzmsrzKb == 1) && (inputMode() > 1)) {
				if (isComposingEnd() && !this.prevText.substring(0, 1).equals(this.specialKey)
						&& !this.prevText.substring(0, 1).equals(this.prefixKey))
					this.keyboard.switchLayout(1);
				else
					this.keyboard.switchLayout(0);
			}
			// With szjpAsJiugong on, altLock toggles for prefixed input in inputMode 1, or for
			// inputMode 2 with the selection at the end.
			if ((this.szjpAsJiugong == 1) && (this.prevText.length() > 0)) {
				if ((this.inputMode == 1)
						&& (this.prevText.substring(0, 1).equals(this.specialKey) || this.prevText.substring(0, 1).equals(this.prefixKey))) {
					this.altLock = (this.altLock + 1) % 2;
				} else if ((this.inputMode == 2) && (this.selectedIndex == this.prevText.length())) {
					this.altLock = (this.altLock + 1) % 2;
				}
			}
			needsCommit = true;
		}
		return needsCommit;
	}

	/**
	 * Moves left and returns true, or returns false when inputMode is 0 or, on the syllable path,
	 * when the cursor is at 2 or less. inputMode 2 and mode 3 key entry move selectedIndex
	 * instead.
	 */
	public final boolean moveCursorLeft() {
		boolean needsCommit = false;
		this.toggleState = 0;
		if (this.inputMode > 0) {
			int refresh;
			if ((this.inputMode != 2) && ((this.inputMode != 1) || (inputMode() != 3) || (this.reverseMode != 0))) {
				if (this.cursorPos <= 2) {
					return needsCommit;
				}
				this.loopIndex = 0;
				// Finds the row of a selected word ending at the cursor's column; when none is
				// found the row is 0.
				while ((this.loopIndex < this.maxWordSyllables) && ((this.cursorPos / 2 - 1 - this.loopIndex < 0)
						|| (this.mainTable[this.loopIndex][this.cursorPos / 2 - 1 - this.loopIndex].selected != 1))) {
					this.loopIndex += 1;
				}
				if (this.loopIndex == this.maxWordSyllables) {
					this.loopIndex = 0;
				}
				if (this.cursorPos > 2) {
					if (this.cursorPos % 2 == 0) {
						// With Cusorstep on, the cursor jumps back over that whole word, its code
						// length rounded up to even: cursor 8 with code "abc" or "abcd" goes to 4.
						// Mode 3 compares the cursor with twice the word's text length instead of
						// its code length.
						if ((this.conversionSetCusorstep == 1) && (this.cursorPos / 2 - this.loopIndex - 1 >= 0)
								&& (this.mainTable[this.loopIndex][this.cursorPos / 2 - 1 - this.loopIndex].selected == 1)
								&& ((inputMode() != 3) && (this.cursorPos > this.mainTable[this.loopIndex][this.cursorPos / 2 - this.loopIndex - 1].code.length())
										|| (inputMode() == 3) && (this.cursorPos > this.mainTable[this.loopIndex][this.cursorPos / 2 - this.loopIndex - 1].text.length() * 2))) {
							int length = this.mainTable[this.loopIndex][this.cursorPos / 2 - this.loopIndex - 1].code.length();
							int step = length % 2 == 1 ? length + 1 : length;
							this.cursorPos -= step;
							this.wordCount = this.inputBuffer.length() - this.commitText.length()
									+ segmentLength(this.cursorPos, this.inputBuffer.length() / 2);
						} else {
							// Otherwise the cursor steps back one pair, and wordCount drops by the
							// difference in segment length.
							this.wordCount -= segmentLength(this.cursorPos, this.inputBuffer.length() / 2)
									- segmentLength(this.cursorPos - 2, this.inputBuffer.length() / 2);
							this.cursorPos -= 2;
						}
						fillKeyCodes();
					} else {
						this.wordCount -= 1;
						this.cursorPos -= 1;
					}
					if (this.cursorPos >= 2) {
						if (this.mainTable[0][this.cursorPos / 2 - 1].selected == 1) {
							this.currentInput = this.mainTable[0][this.cursorPos / 2 - 1].text;
						} else {
							this.currentInput = "";
						}
					}
				}
				if (this.cursorPos % 2 != 1) {
					this.sentenceStart = this.cursorPos - 2;
				}
				refresh = 1;
			} else {
				if (this.selectedIndex > 0) {
					this.pageIndex -= 1;
					this.selectedIndex -= 1;
				}
				refresh = 0;
			}
			if ((this.inputMode == 1) && (refresh == 1)) {
				updateComposition(this.inputBuffer, this.cursorPos, 0);
			}
			if ((this.hardKeyboard == 0) && (this.altSelectMode == 1) && (this.isFzmsrzKb == 1) && (inputMode() > 1)) {
				if (isComposingEnd() && !this.prevText.substring(0, 1).equals(this.specialKey)
						&& !this.prevText.substring(0, 1).equals(this.prefixKey))
					this.keyboard.switchLayout(1);
				else
					this.keyboard.switchLayout(0);
			}
			needsCommit = true;
		}
		return needsCommit;
	}

	/**
	 * Moves to the start. It leaves mode 3 reverse mode when the cursor is at the end, sets
	 * selectedIndex to 0 for inputMode 2 and mode 3 key entry, or otherwise puts the cursor after
	 * the first syllable. A buffer under 2 characters keeps wordCount and puts the cursor there.
	 * Direction 1 does not look up again when leaving reverse mode.
	 */
	public final void resetCursor() {
		if (this.inputMode > 0) {
			this.toggleState = 0;
			this.pageState.keyCount = 0;
			int refresh;
			if (!hasCandidate() && (this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 1)
					&& !this.prevText.substring(0, 1).equals(this.specialKey) && !this.prevText.substring(0, 1).equals(this.prefixKey)
					&& (this.cursorPos >= this.inputBuffer.length())) {
				this.reverseMode = 0;
				this.wordCount = this.inputBuffer.length();
				this.cursorPos = this.wordCount;
				if (this.conversionSetJzxzfx != -1) {
					refresh = 0;
				} else if (this.sentenceStart <= 0) {
					refresh = 0;
				} else {
					this.sentenceStart = 0;
					refresh = 1;
				}
			} else if ((this.inputMode == 2) || (this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 0)) {
				this.pageIndex = 0;
				this.selectedIndex = 0;
				refresh = 0;
			} else {
				if (this.inputBuffer.length() >= 2) {
					this.wordCount = 2;
				}
				this.cursorPos = this.wordCount;
				if ((this.conversionSetJzxzfx == -1) && (this.cursorPos % 2 != 1)) {
					this.sentenceStart = this.cursorPos - 2;
				}
				refresh = 1;
			}
			if (refresh == 1) {
				updateComposition(this.inputBuffer, this.cursorPos, 0);
			}
		}
	}

	/**
	 * Moves to the end. Mode 3 key entry enters reverse mode; for direction -1 it resets
	 * sentenceStart to 0 and puts the cursor at sentenceStart + 2. inputMode 2 moves selectedIndex
	 * to the end of prevText. Otherwise the cursor goes to the buffer end, with sentenceStart one
	 * pair before it for direction -1.
	 */
	public final void moveCursorEnd() {
		if (this.inputMode > 0) {
			int refresh;
			if (!hasCandidate() && (this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 0)
					&& !this.prevText.substring(0, 1).equals(this.specialKey) && !this.prevText.substring(0, 1).equals(this.prefixKey)) {
				this.reverseMode = 1;
				this.wordCount = this.inputBuffer.length();
				this.cursorPos = this.wordCount;
				if (this.conversionSetJzxzfx == -1) {
					if (this.sentenceStart > 0) {
						this.sentenceStart = 0;
						refresh = 1;
					} else {
						refresh = 0;
					}
					this.cursorPos = this.sentenceStart + 2;
				} else {
					refresh = 0;
				}
			} else if (this.inputMode == 2) {
				this.pageIndex = this.prevText.length();
				this.selectedIndex = this.pageIndex;
				refresh = 0;
			} else {
				this.wordCount = this.inputBuffer.length();
				this.cursorPos = this.wordCount;
				if ((this.conversionSetJzxzfx == -1) && (this.cursorPos % 2 != 1)) {
					this.sentenceStart = this.cursorPos - 2;
				}
				refresh = 1;
			}
			if (refresh == 1) {
				updateComposition(this.inputBuffer, this.cursorPos, 0);
			}
		}
	}

	/**
	 * Enters mode 3 reverse mode as moveCursorEnd does, but without looking up again, then updates
	 * the alternate selection layout.
	 */
	public final void syncCursor() {
		if (this.inputMode > 0) {
			if (!hasCandidate() && (this.inputMode == 1) && (inputMode() == 3) && (this.reverseMode == 0)
					&& (!this.prevText.substring(0, 1).equals(this.specialKey))
					&& (!this.prevText.substring(0, 1).equals(this.prefixKey))) {
				this.reverseMode = 1;
				this.wordCount = this.inputBuffer.length();
				this.cursorPos = this.wordCount;
				if (this.conversionSetJzxzfx == -1) {
					if (this.sentenceStart > 0) {
						this.sentenceStart = 0;
					}
					this.cursorPos = this.sentenceStart + 2;
				}
			}
			if ((this.hardKeyboard == 0) && (this.altSelectMode == 1) && (this.isFzmsrzKb == 1)
					&& (inputMode() > 1)) {
				if ((isComposingEnd())
						&& (!this.prevText.substring(0, 1).equals(this.specialKey))
						&& (!this.prevText.substring(0, 1).equals(this.prefixKey)))
					this.keyboard.switchLayout(1);
				else
					this.keyboard.switchLayout(0);
			}
		}
	}

	/**
	 * Reads every setting from the default SharedPreferences. Switches are stored as booleans and
	 * kept here as 1 or 0, each defaulting to the field's current value. Numbers are stored as
	 * strings and go through Integer.parseInt, which throws NumberFormatException for a
	 * non-numeric value. Fuzzy options and G_SPLX are read only under the conditions further down;
	 * otherwise those fields keep their values.
	 */
	public final void loadPreferences() {
		// CONVERSION_SET_K: for a value of 12 or more characters, characters 2 to 9 go through
		// decodeSetting and the two characters on each side are kept; anything past the twelfth
		// character is dropped.
		pendingText = PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_K", "");
		if (pendingText.length() >= 12) {
			pendingText = (pendingText.substring(0, 2) + decodeSetting(pendingText.substring(2, 10)) + pendingText
					.substring(10, 12));
		}
		lastDict = PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_JQM", "");
		conversionType = PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_BZ", "0");
		gKeybSkin = PreferenceManager.getDefaultSharedPreferences(context).getString("G_KEYB_SKIN", "zdy");
		gKeybSkinWg = PreferenceManager.getDefaultSharedPreferences(context).getString("G_KEYB_SKIN_WG", "skin");
		this.keydownSoundType = PreferenceManager.getDefaultSharedPreferences(context).getString("KEYDOWN_SOUND_TYPE", "1");
		gCompBg = PreferenceManager.getDefaultSharedPreferences(context).getString("G_COMP_BG", "13");
		this.conversionSetPldrcbkldyz = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_PLDRCBKLDYZ",
				this.conversionSetPldrcbkldyz == 1) ? 1 : 0);
		this.phraseCacheEnabled = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CacheEnable", this.phraseCacheEnabled == 1) ? 1
				: 0);
		this.conversionSetGbk = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_GBK", this.conversionSetGbk == 1) ? 1
				: 0);
		this.conversionSetQucongchuli = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_QUCONGCHULI",
				this.conversionSetQucongchuli == 1) ? 1 : 0);
		this.isTKeyb = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_T_KEYB", this.isTKeyb == 1) ? 1 : 0);
		this.isSpasqpMod = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSPASQP_MOD", this.isSpasqpMod == 1) ? 1 : 0);
		isFzmsrzKb = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISFZMSRZ_KB", isFzmsrzKb == 1) ? 1 : 0);
		isFzmsrzZj = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISFZMSRZ_ZJ", isFzmsrzZj == 1) ? 1 : 0);
		this.prefixFilter = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISFZMSRC", this.prefixFilter == 1) ? 1
				: 0);
		this.fuzzyFilterEnabled = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISFZMSRC_RYZ",
				this.fuzzyFilterEnabled == 1) ? 1 : 0);
		isJzfzm = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISJZFZM", isJzfzm == 1) ? 1 : 0);
		isFzmdzgl = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISFZMDZGL", isFzmdzgl == 1) ? 1 : 0);
		this.conversionSetMuzhijianpanLx = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
				"CONVERSION_SET_MUZHIJIANPAN_LX", String.valueOf(this.conversionSetMuzhijianpanLx)));
		this.conversionSetPunct = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_PUNCT",
				this.conversionSetPunct == 1) ? 1 : 0);
		enDict = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_EN_DICT", enDict == 1) ? 1 : 0);
		this.butShowKeyboard = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISHARDKB_BUTSHOWKEYBOARD",
				this.butShowKeyboard == 1) ? 1 : 0);
		this.ryjAsJiugong = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISHARDKB_26RYJ_AS_JIUGONG",
				this.ryjAsJiugong == 1) ? 1 : 0);
		this.szjpAsJiugong = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISHARDKB_SZJP_AS_JIUGONG",
				this.szjpAsJiugong == 1) ? 1 : 0);
		this.numKeyAsBh = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISHARDKB_NUMKEYASBH", this.numKeyAsBh == 1) ? 1 : 0);
		this.char2Bh = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISHARDKB_CHAR2BH", this.char2Bh == 1) ? 1 : 0);
		this.upperAutoLock = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_UPPER_AUTOLOCK", this.upperAutoLock == 1) ? 1
				: 0);
		this.entkeyToQwert = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_ENTKEY_TO_QWERT", this.entkeyToQwert == 1) ? 1
				: 0);
		this.endictkeyToQwert = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_ENDICTKEY_TO_QWERT", this.endictkeyToQwert == 1) ? 1
				: 0);
		hpTKeyb = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_HP_T_KEYB", hpTKeyb == 1) ? 1 : 0);
		this.keydownSound = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEYDOWN_SOUND", this.keydownSound == 1) ? 1 : 0);
		this.keydownVibrate = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEYDOWN_VIBRATE", this.keydownVibrate == 1) ? 1
				: 0);
		this.keyUpper = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEYUPPER", this.keyUpper == 1) ? 1 : 0);
		this.showKeyChar = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SHOW_KEYCHAR", this.showKeyChar == 1) ? 1 : 0);
		this.keyboardZyColors = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEYBOARD_ZY_COLORS", this.keyboardZyColors == 1) ? 1
				: 0);
		this.showLongpressKey = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SHOW_LONGPRESS_KEY",
				this.showLongpressKey == 1) ? 1 : 0);
		this.showSlidedownKey = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SHOW_SLIDEDOWN_KEY",
				this.showSlidedownKey == 1) ? 1 : 0);
		this.showLongpressKeyZy = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SHOW_LONGPRESS_KEY_ZY",
				this.showLongpressKeyZy == 1) ? 1 : 0);
		this.showHzzg = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SHOW_HZZG", this.showHzzg == 1) ? 1 : 0);
		this.showSptips = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SHOW_SPTIPS", this.showSptips == 1) ? 1 : 0);
		this.showSrflx = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SHOW_SRFLX", this.showSrflx == 1) ? 1 : 0);
		this.compzoomWithFont = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_COMPZOOM_WITH_FONT", this.compzoomWithFont == 1) ? 1
				: 0);
		this.keyY1 = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_Y1", String.valueOf(this.keyY1)));

		this.keydownVibrateVol = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("KEYDOWN_VIBRATE_VOL",
				String.valueOf(this.keydownVibrateVol)));
		this.longpressKeyY1 = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("LONGPRESS_KEY_Y1",
				String.valueOf(this.longpressKeyY1)));
		this.slidedownKeyY1 = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("SLIDEDOWN_KEY_Y1",
				String.valueOf(this.slidedownKeyY1)));
		this.douhaoKeyX1 = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("DOUHAO_KEY_X1",
				String.valueOf(this.douhaoKeyX1)));
		this.juhaoKeyX1 = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("JUHAO_KEY_X1",
				String.valueOf(this.juhaoKeyX1)));
		this.gSlideMgd = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_Slide_MGD",
				String.valueOf(this.gSlideMgd)));
		this.gCanScrollMgd = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_CAN_SCROLL_MGD",
				String.valueOf(this.gCanScrollMgd)));

		this.gKbviewVgap = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_KBVIEW_VGAP",
				String.valueOf(this.gKbviewVgap)));

		this.gKbviewPadtop = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_KBVIEW_PADTOP",
				String.valueOf(this.gKbviewPadtop)));
		this.gKbviewPadbottom = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_KBVIEW_PADBOTTOM",
				String.valueOf(this.gKbviewPadbottom)));
		this.gKbviewPadleft = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_KBVIEW_PADLEFT",
				String.valueOf(this.gKbviewPadleft)));
		this.gKbviewPadright = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_KBVIEW_PADRIGHT",
				String.valueOf(this.gKbviewPadright)));

		this.gCompFont = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_COMP_FONT",
				String.valueOf(this.gCompFont)));
		this.gCompFont1 = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_COMP_FONT1",
				String.valueOf(this.gCompFont1)));
		this.gKbviewFont = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_KBVIEW_FONT",
				String.valueOf(this.gKbviewFont)));
		this.gSubkeyFont = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_SUBKEY_FONT",
				String.valueOf(this.gSubkeyFont)));
		this.gCompCandHeigth = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_COMP_CAND_HEIGTH",
				String.valueOf(this.gCompCandHeigth)));
		this.gCompCandGap = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_COMP_CAND_GAP",
				String.valueOf(this.gCompCandGap)));
		this.gCompCandWidth = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_COMP_CAND_WIDTH",
				String.valueOf(this.gCompCandWidth)));
		this.gCanCloseButtonSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_CAN_CLOSEBUTTON_SIZE",
				String.valueOf(this.gCanCloseButtonSize)));
		this.isHpFullscreen = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_HP_FULLSCREEN", this.isHpFullscreen == 1) ? 1
				: 0);
		this.keydownTips = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEYDOWN_TIPS", this.keydownTips == 1) ? 1 : 0);
		this.keydownTipsOnlyqwert = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEYDOWN_TIPS_ONLYQWERT",
				this.keydownTipsOnlyqwert == 1) ? 1 : 0);
		this.keydownTipsLocatetype = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEYDOWN_TIPS_LOCATETYPE",
				this.keydownTipsLocatetype == 1) ? 1 : 0);
		this.swipedownClose = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_SWIPEDOWN_CLOSE", this.swipedownClose == 1) ? 1
				: 0);

		this.keySlideUp = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEY_SLIDE_UP", this.keySlideUp == 1) ? 1 : 0);
		this.keySlideDown = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEY_SLIDE_DOWN", this.keySlideDown == 1) ? 1 : 0);
		this.fullqwertySlideLeftRight = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_FULLQWERTY_SLIDE_LEFT_RIGHT",
				this.fullqwertySlideLeftRight == 1) ? 1 : 0);
		this.keySpaceSlide = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEY_SPACE_SLIDE", this.keySpaceSlide == 1) ? 1
				: 0);
		this.keybSkinCompBgAutochoose = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEYB_SKIN_COMP_BG_AUTOCHOOSE",
				this.keybSkinCompBgAutochoose == 1) ? 1 : 0);

		this.keybSkinPng = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEYB_SKIN_PNG", this.keybSkinPng == 1) ? 1 : 0);
		this.keybBackgroundPng = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEYB_BACKGROUND_PNG", this.keybBackgroundPng == 1) ? 1
				: 0);
		this.compviewCursorBig = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_CURSOR_BIG", this.compviewCursorBig == 1) ? 1
				: 0);
		this.compviewDanziShowfzm = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_DANZI_SHOWFZM",
				this.compviewDanziShowfzm == 1) ? 1 : 0);

		this.compviewDanziShowfzmInputpyok = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_DANZI_SHOWFZM_INPUTPYOK",
				this.compviewDanziShowfzmInputpyok == 1) ? 1 : 0);
		this.compviewTextUnderline = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_TEXT_UNDERLINE",
				this.compviewTextUnderline == 1) ? 1 : 0);
		this.compviewUseSplitline = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_USE_SPLITlINE",
				this.compviewUseSplitline == 1) ? 1 : 0);
		this.compviewNoshowCloseButton = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_NOSHOW_CLOSEBUTON",
				this.compviewNoshowCloseButton == 1) ? 1 : 0);
		this.compviewPystrSplittype = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_PYSTR_SPLITTYPE",
				this.compviewPystrSplittype == 1) ? 1 : 0);
		this.compviewNotclose = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_NOTCLOSE", this.compviewNotclose == 1) ? 1
				: 0);
		this.compviewAutoclose = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_AUTOCLOSE", this.compviewAutoclose == 1) ? 1
				: 0);
		this.compviewAutocloseHp = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_AUTOCLOSE_HP",
				this.compviewAutocloseHp == 1) ? 1 : 0);
		this.compviewShowAdvertise = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("COMPVIEW_SHOW_ADVERTISE",
				this.compviewShowAdvertise == 1) ? 1 : 0);
		this.advsxFlag = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ADVSXFLAG", this.advsxFlag == 1) ? 1 : 0);
		this.conversionSetLx = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_LX", this.conversionSetLx == 1) ? 1
				: 0);
		this.conversionSetSxw = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_SXW", this.conversionSetSxw == 1) ? 1
				: 0);
		this.conversionSetCtsmsp = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CTSMSP",
				this.conversionSetCtsmsp == 1) ? 1 : 0);
		this.conversionSetCtsmspCmtx = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CTSMSP_CMTX",
				this.conversionSetCtsmspCmtx == 1) ? 1 : 0);
		this.conversionSetYjsryxdzsm = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_YJSRYXDZSM",
				this.conversionSetYjsryxdzsm == 1) ? 1 : 0);

		this.conversionSetDenmoInputSpeed = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
				"CONVERSION_SET_DENMOINPUTSPEED", String.valueOf(this.conversionSetDenmoInputSpeed)));

		this.conversionSetZnjb = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_ZNJB",
				String.valueOf(this.conversionSetZnjb)));
		this.conversionSetZnjbDy = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_ZNJB_DY",
				String.valueOf(this.conversionSetZnjbDy)));
		this.extraOffset = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_YHCCPJB",
				String.valueOf(this.extraOffset)));
		this.conversionSetJpspeed = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_JPSPEED",
				String.valueOf(this.conversionSetJpspeed)));

		this.conversionSetCqlx = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CQLX", this.conversionSetCqlx == 1) ? 1
				: 0);
		this.conversionSetJzsryjcy = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_JZSRYCJY",
				this.conversionSetJzsryjcy == 1) ? 1 : 0);
		this.conversionSetBzjyjzpd = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_BZJYJZPD",
				this.conversionSetBzjyjzpd == 1) ? 1 : 0);
		this.zeroFlag = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_YJZBTP",
				this.zeroFlag == 1) ? 1 : 0);
		this.singleCharFlag = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_DZBTP",
				this.singleCharFlag == 1) ? 1 : 0);
		this.longWordFlag = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_QTCJP",
				this.longWordFlag == 1) ? 1 : 0);
		this.penaltyFlag = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_AUTO_DELETECI",
				this.penaltyFlag == 1) ? 1 : 0);
		this.thirdCharFlag = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_FCYZYJTP",
				this.thirdCharFlag == 1) ? 1 : 0);
		this.adjustMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_YHTPCL",
				String.valueOf(this.adjustMode)));
		this.scoreMode = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CMCBTP",
				this.scoreMode == 1) ? 1 : 0);
		this.conversionSetGddygd = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_GDDYGD",
				this.conversionSetGddygd == 1) ? 1 : 0);
		// The direction flag is loaded as 1 or -1, not 0; the rest of the class tests for those
		// two values.
		this.conversionSetJzxzfx = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_JZXZFX",
				this.conversionSetJzxzfx == 1) ? 1 : -1);
		this.conversionSetDhxjzdwxz = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_DHXJZDWXZ",
				this.conversionSetDhxjzdwxz == 1) ? 1 : 0);
		this.conversionSetCandidateSimple = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CANDIDATE_SIMPLE",
				this.conversionSetCandidateSimple == 1) ? 1 : 0);
		this.conversionSetXzchzdtxygz = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_XZCHZDTXYGZ",
				this.conversionSetXzchzdtxygz == 1) ? 1 : 0);
		this.conversionSetXzchLockJz = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_XZCH_LOCK_JZ",
				this.conversionSetXzchLockJz == 1) ? 1 : 0);
		this.conversionSetCusorstep = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CUSORSTEP",
				this.conversionSetCusorstep == 1) ? 1 : 0);
		this.conversionSetXwzzdsc = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_XWZZDSC",
				this.conversionSetXwzzdsc == 1) ? 1 : 0);
		this.conversionSetFzmdzzdxz = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_FZMDZZDXZ",
				this.conversionSetFzmdzzdxz == 1) ? 1 : 0);
		this.conversionSetDdzdsc = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_DDZDSC",
				this.conversionSetDdzdsc == 1) ? 1 : 0);
		this.conversionSetXzhqtzcbzdb = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_XZHQTZCBZDB",
				this.conversionSetXzhqtzcbzdb == 1) ? 1 : 0);
		this.conversionSetKsdwxz = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_KSDWXZ",
				this.conversionSetKsdwxz == 1) ? 1 : 0);
		this.conversionSetAutocorrect = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_AUTOCORRECT",
				this.conversionSetAutocorrect == 1) ? 1 : 0);
		this.conversionSetCorrectMod = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CORRECT_MOD",
				this.conversionSetCorrectMod == 1) ? 1 : 0);
		this.conversionSetEnterToEngUpper = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_ENTERTOENG_UPPER",
				this.conversionSetEnterToEngUpper == 1) ? 1 : 0);
		this.conversionSetEnterToEngAddcy = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_ENTERTOENG_ADDCY",
				this.conversionSetEnterToEngAddcy == 1) ? 1 : 0);
		this.spaceSrdylxc = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SPACE_SRDYLXC", this.spaceSrdylxc == 1) ? 1 : 0);
		this.autoSpace = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_AUTOSPACE",
				this.autoSpace == 1) ? 1 : 0);
		this.conversionSetAutospacePress = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_AUTOSPACE_PRESS",
				this.conversionSetAutospacePress == 1) ? 1 : 0);
		this.conversionSetBiaodianAutoDeletespace = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"CONVERSION_SET_BIAODIAN_AUTO_DELETESPACE", this.conversionSetBiaodianAutoDeletespace == 1) ? 1 : 0);
		this.conversionSetEnBiaodian = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_EN_BIAODIAN",
				this.conversionSetEnBiaodian == 1) ? 1 : 0);
		this.conversionSetAutospeechInput = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_AUTOSPEECH_INPUT",
				this.conversionSetAutospeechInput == 1) ? 1 : 0);
		this.conversionSetComputeInputspeed = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_COMPUTE_INPUTSPEED",
				this.conversionSetComputeInputspeed == 1) ? 1 : 0);
		this.conversionSetClipboardAutosave = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CLIPBOARD_AUTOSAVE",
				this.conversionSetClipboardAutosave == 1) ? 1 : 0);
		this.conversionSetClipboardNolog = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CLIPBOARD_NOLOG",
				this.conversionSetClipboardNolog == 1) ? 1 : 0);
		this.conversionSetClipboardNologYzm = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_CLIPBOARD_NOLOGYZM",
				this.conversionSetClipboardNologYzm == 1) ? 1 : 0);
		this.conversionSetSpjpdzc = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONVERSION_SET_SPJPDZC",
				this.conversionSetSpjpdzc == 1) ? 1 : 0);
		this.isCloud = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isCloud", this.isCloud == 1) ? 1 : 0);
		this.isCloudMod = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isCloudMOD", this.isCloudMod == 1) ? 1 : 0);
		this.cnenkeyOutCloud = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_CNENKEY_OUT_ClOUD", this.cnenkeyOutCloud == 1) ? 1
				: 0);
		this.cloudDelay = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isCloud_DELAY", this.cloudDelay == 1) ? 1 : 0);
		// The cloud, voice and handwriting delays default to fixed strings rather than to the
		// fields' current values.
		this.cloudDelayTime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("Cloud_DELAY_TIME", "2"));
		this.cloudBdSearch = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isCloud_BD_SEARCH", this.cloudBdSearch == 1) ? 1 : 0);
		this.cloudShowWhenDiff = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isCloudShowWhenDiff", this.cloudShowWhenDiff == 1) ? 1
				: 0);
		this.keySpaceLongpressSpeech = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_KEY_SPACE_LONGPRESS_TO_SPEECHINPUT",
				this.keySpaceLongpressSpeech == 1) ? 1 : 0);
		this.voidInputSh = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isVoidInputSh", this.voidInputSh == 1) ? 1 : 0);
		this.voidInputBd = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isVoidInputBD", this.voidInputBd == 1) ? 1 : 0);
		this.voidInputCopy = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isVoidInputCopy", this.voidInputCopy == 1) ? 1 : 0);
		this.voidShowInputkb = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isVoid_Showinputkb", this.voidShowInputkb == 1) ? 1
				: 0);
		this.yuyinDelayTime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("YUYIN_DELAY_TIME", "1"));
		isHw = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHW", isHw == 1) ? 1 : 0);
		isHwJianti = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHW_JIANTI", isHwJianti == 1) ? 1 : 0);
		isHwSlideOnoff = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHW_SLIDE_ONOFF", isHwSlideOnoff == 1) ? 1 : 0);
		this.hwDelay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_HANDWRITE_DELAY", "1"));
		this.hwfzmReconMod = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("HWFZM_RECON_MOD", "1"));
		isHwShowPy = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHWshowPY", isHwShowPy == 1) ? 1 : 0);
		isHwAutoLastinput = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHWAutoLastinput", isHwAutoLastinput == 1) ? 1 : 0);
		isHwReconNow = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHWReconNOW", isHwReconNow == 1) ? 1 : 0);
		isHwFzm = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHWFZM", isHwFzm == 1) ? 1 : 0);
		isHwFzmMohu = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHWFZM_MOHU", isHwFzmMohu == 1) ? 1 : 0);
		allowAltkeyLock = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_ALLOW_ALTKEY_LOCK", allowAltkeyLock == 1) ? 1 : 0);
		rightaltAsSpace = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_RIGHTALT_AS_SPACE", rightaltAsSpace == 1) ? 1 : 0);

		// gSrflx 3 skips reading G_SPLX and calling applySplx.
		this.gSrflx = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("G_SRFLX", String.valueOf(this.gSrflx)));

		this.fuzzyMatching = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isZHINENGJIUCUO", this.fuzzyMatching == 1) ? 1 : 0);

		if ((fuzzyEnabled == 1) && (this.gSrflx != 3)) {
			this.schemeKey = PreferenceManager.getDefaultSharedPreferences(context).getString("G_SPLX", "1");
			if ((fuzzyEnabled == 1) && (this.gSrflx != 3))
				applySplx(this.schemeKey);
		}
		// Fuzzy options are refreshed only while fuzzyEnabled is 1.
		if (fuzzyEnabled == 1) {
			this.fuzzyReverse = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_SX", this.fuzzyReverse == 1) ? 1 : 0);
			this.mohuChshzh = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_CHSHZH", this.mohuChshzh == 1) ? 1 : 0);
			this.mohuH = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_H", this.mohuH == 1) ? 1 : 0);
			this.mohuN = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_N", this.mohuN == 1) ? 1 : 0);
			this.mohuAng = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_ANG", this.mohuAng == 1) ? 1 : 0);
			this.mohuEng = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_ENG", this.mohuEng == 1) ? 1 : 0);
			this.mohuIng = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_ING", this.mohuIng == 1) ? 1 : 0);

			this.mohuUang = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_UANG", this.mohuUang == 1) ? 1 : 0);
			this.mohuIang = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_IANG", this.mohuIang == 1) ? 1 : 0);
			this.mohuUv = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISMOHU_UV", this.mohuUv == 1) ? 1 : 0);
		}
		this.splitFlag = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_ZNFENCHUAN", this.splitFlag == 1) ? 1 : 0);
		this.fenchuanCiYouxian = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_FENCHUAN_CI_YOUXIAN",
				this.fenchuanCiYouxian == 1) ? 1 : 0);
		this.fenchuanJianjieMod = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_FENCHUAN_JIANJIE_MOD",
				this.fenchuanJianjieMod == 1) ? 1 : 0);
		this.znFenchuanJb = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CONVERSION_SET_ZNFENCHUANJB",
				String.valueOf(this.znFenchuanJb)));
		this.wbIssmsrdzc = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WB_ISSMSRDZC", this.wbIssmsrdzc == 1) ? 1 : 0);
		this.strokePrefixFilter = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WB_ISFZMSRC", this.strokePrefixFilter == 1) ? 1 : 0);
		this.strokeFuzzyFilter = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WB_ISFZMSRC_RYZ", this.strokeFuzzyFilter == 1) ? 1 : 0);
		// Same 1/0 mapping, written with the test inverted.
		this.wbSzcjmRule = (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("WB_SZCJM_RULE", this.wbSzcjmRule == 1) ? 0
				: 1);
	}

	/**
	 * Reads key tables from the ini file named by the kbinifile resource, using section "ini", or
	 * "ini_zy" when gSrflx is 3, so gSrflx must be set first. Every key is optional: a missing one
	 * leaves its field as it was. Nothing happens when the file has no sections.
	 */
	public final void loadConfigStrings() {
		IniFile localIniFile = new IniFile("//znlxlm//" + this.keyboard.getResources().getString(R.string.kbinifile));
		if (localIniFile.hasSections()) {
			String str = "ini";
			if (gSrflx == 3) {
				str = "ini_zy";
			}
			Object obj = localIniFile.getValue(str, "sub_inputMod");
			if (obj != null) {
				subInputMod = obj.toString();
			}
			// Splits on spaces; an empty value gives one empty part.
			this.subInputModParts = subInputMod.split(" ");
			obj = localIniFile.getValue(str, "UseKeycodes");
			if (obj != null) {
				this.useKeycodes = obj.toString();
			}
			obj = localIniFile.getValue(str, "SELF_UseKeycodes");
			if (obj != null) {
				this.selfUseKeycodes = obj.toString();
			}
			obj = localIniFile.getValue(str, "TSFZM_Keycodes");
			if (obj != null) {
				this.tsfzmKeycodes = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_MULTI_STATE");
			if (obj != null) {
				this.strYMultiState = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_MULTI_STATE");
			if (obj != null) {
				this.strDMultiState = obj.toString();
			}

			obj = localIniFile.getValue(str, "STR_Y_MULTI_STATE_FUNC");
			if (obj != null) {
				this.strYMultiStateFunc = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_MULTI_STATE_FUNC");
			if (obj != null) {
				this.strDMultiStateFunc = obj.toString();
			}
			obj = localIniFile.getValue(str, "FUNC_KEY_Y");
			if (obj != null) {
				this.funcKeyY = obj.toString();
			}
			obj = localIniFile.getValue(str, "FUNC_KEY_D_UP");
			if (obj != null) {
				this.funcKeyDUp = obj.toString();
			}
			obj = localIniFile.getValue(str, "FUNC_KEY_D_DOWN");
			if (obj != null) {
				this.funcKeyDDown = obj.toString();
			}
			obj = localIniFile.getValue(str, "SpeciaKey");
			if (obj != null) {
				this.specialKey = obj.toString();
			}
			obj = localIniFile.getValue(str, "PyKeyEntryToSpeciaKey_CH");
			if (obj != null) {
				this.chSpecialKeyEntry = obj.toString();
			}
			obj = localIniFile.getValue(str, "PyKeyEntryToSpeciaKey_EN");
			if (obj != null) {
				this.enSpecialKeyEntry = obj.toString();
			}
			obj = localIniFile.getValue(str, "CJ_ABC");
			if (obj != null) {
				this.cjAbc = obj.toString();
			}
			obj = localIniFile.getValue(str, "CJ_PP");
			if (obj != null) {
				this.cjPp = obj.toString();
			}
			obj = localIniFile.getValue(str, "CJ_ZY");
			if (obj != null) {
				this.cjZy = obj.toString();
			}
			obj = localIniFile.getValue(str, "ABC2BMSTR_Y1");
			if (obj != null) {
				this.abc2bmstrY1 = obj.toString();
			}
			obj = localIniFile.getValue(str, "ABC2BMSTR_D1");
			if (obj != null) {
				this.abc2bmstrD1 = obj.toString();
			}
			obj = localIniFile.getValue(str, "ABC2BMSTR_Y2");
			if (obj != null) {
				this.abc2bmstrY2 = obj.toString();
			}
			obj = localIniFile.getValue(str, "ABC2BMSTR_D2");
			if (obj != null) {
				this.abc2bmstrD2 = obj.toString();
			}
			// STR_Y and STR_D fill keyChars and keyNeighbors, which applyLastSyllable pairs by
			// index.
			obj = localIniFile.getValue(str, "STR_Y");
			if (obj != null) {
				this.keyChars = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D");
			if (obj != null) {
				this.keyNeighbors = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_LongPress");
			if (obj != null) {
				this.strDLongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_ZY");
			if (obj != null) {
				this.strYZy = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_ZY");
			if (obj != null) {
				this.strDZy = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_SP");
			if (obj != null) {
				this.strYSp = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_SP");
			if (obj != null) {
				this.strDSp = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_SP_LongPress");
			if (obj != null) {
				this.strDSpLongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_QP");
			if (obj != null) {
				this.strYQp = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QP");
			if (obj != null) {
				this.strDQp = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QP_LongPress");
			if (obj != null) {
				this.strDQpLongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_JG");
			if (obj != null) {
				this.strYJg = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_JG");
			if (obj != null) {
				this.strDJg = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_JG_LongPress");
			if (obj != null) {
				this.strDJgLongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_JG_BC");
			if (obj != null) {
				this.strDJgBc = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_ABC2JG_Y");
			if (obj != null) {
				this.hardkbKeyAbc2jgY = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_ABC2JG_D");
			if (obj != null) {
				this.hardkbKeyAbc2jgD = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_NUM2JG_Y");
			if (obj != null) {
				this.hardkbKeyNum2jgY = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_NUM2JG_D");
			if (obj != null) {
				this.hardkbKeyNum2jgD = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_NUM2JG_BH_Y");
			if (obj != null) {
				this.hardkbKeyNum2jgBhY = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_NUM2JG_BH_D");
			if (obj != null) {
				this.hardkbKeyNum2jgBhD = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_CHAR2BH_Y");
			if (obj != null) {
				this.hardkbKeyChar2bhY = obj.toString();
			}
			obj = localIniFile.getValue(str, "HARDKB_KEY_CHAR2BH_D");
			if (obj != null) {
				this.hardkbKeyChar2bhD = obj.toString();
			}
			obj = localIniFile.getValue(str, "PY_STR_Y");
			if (obj != null) {
				this.pyStrY = obj.toString();
			}
			obj = localIniFile.getValue(str, "PY_STR_D");
			if (obj != null) {
				this.pyStrD = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_QWERT");
			if (obj != null) {
				this.strYQwert = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT");
			if (obj != null) {
				this.strDQwert = obj.toString();
			}

			obj = localIniFile.getValue(str, "STR_D_QWERT_LongPress");
			if (obj != null) {
				this.strDQwertLongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_LEFT");
			if (obj != null) {
				this.strDQwertLeft = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_RIGHT");
			if (obj != null) {
				this.strDQwertRight = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_DOWN");
			if (obj != null) {
				this.strDQwertDown = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_TL");
			if (obj != null) {
				this.strDQwertTl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_TM");
			if (obj != null) {
				this.strDQwertTm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_TR");
			if (obj != null) {
				this.strDQwertTr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_BL");
			if (obj != null) {
				this.strDQwertBl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_BM");
			if (obj != null) {
				this.strDQwertBm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_QWERT_BR");
			if (obj != null) {
				this.strDQwertBr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_T");
			if (obj != null) {
				this.strYT = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T");
			if (obj != null) {
				this.strDT = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_DOWN");
			if (obj != null) {
				this.strDTDown = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_TL");
			if (obj != null) {
				this.strDTTl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_TM");
			if (obj != null) {
				this.strDTTm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_TR");
			if (obj != null) {
				this.strDTTr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_BL");
			if (obj != null) {
				this.strDTBl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_BM");
			if (obj != null) {
				this.strDTBm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_BR");
			if (obj != null) {
				this.strDTBr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_T_QP");
			if (obj != null) {
				this.strYTQp = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP");
			if (obj != null) {
				this.strDTQp = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP_DOWN");
			if (obj != null) {
				this.strDTQpDown = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP_TL");
			if (obj != null) {
				this.strDTQpTl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP_TM");
			if (obj != null) {
				this.strDTQpTm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP_TR");
			if (obj != null) {
				this.strDTQpTr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP_BL");
			if (obj != null) {
				this.strDTQpBl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP_BM");
			if (obj != null) {
				this.strDTQpBm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_QP_BR");
			if (obj != null) {
				this.strDTQpBr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_T_JG");
			if (obj != null) {
				this.strYTJg = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG");
			if (obj != null) {
				this.strDTJg = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG_DOWN");
			if (obj != null) {
				this.strDTJgDown = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG_TL");
			if (obj != null) {
				this.strDTJgTl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG_TM");
			if (obj != null) {
				this.strDTJgTm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG_TR");
			if (obj != null) {
				this.strDTJgTr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG_BL");
			if (obj != null) {
				this.strDTJgBl = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG_BM");
			if (obj != null) {
				this.strDTJgBm = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_T_JG_BR");
			if (obj != null) {
				this.strDTJgBr = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y123");
			if (obj != null) {
				this.strY123 = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D123");
			if (obj != null) {
				this.strD123 = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D123_LongPress");
			if (obj != null) {
				this.strD123LongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_ZY_QWERT");
			if (obj != null) {
				this.strYZyQwert = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_ZY_QWERT");
			if (obj != null) {
				this.strDZyQwert = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_ZY_QWERT_LongPress");
			if (obj != null) {
				this.strDZyQwertLongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_ZY_T");
			if (obj != null) {
				this.strYZyT = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_ZY_T");
			if (obj != null) {
				this.strDZyT = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_ZY_T_LongPress");
			if (obj != null) {
				this.strDZyTLongPress = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_Y_ALT");
			if (obj != null) {
				this.strYAlt = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_ALT");
			if (obj != null) {
				this.strDAlt = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_ALT_EN");
			if (obj != null) {
				this.strDAltEn = obj.toString();
			}
			obj = localIniFile.getValue(str, "STR_D_SPTIPS_AZ");
			if (obj != null) {
				this.strDSptipsAz = obj.toString().split(" ");
			}
			obj = localIniFile.getValue(str, "ISNOTMOHU");
			if (obj != null) {
				this.fixedSyllables = obj.toString();
			}
			obj = localIniFile.getValue(str, "MOHU_STR_Y1");
			if (obj != null) {
				this.codeMapFrom = obj.toString();
			}
			obj = localIniFile.getValue(str, "MOHU_STR_D1");
			if (obj != null) {
				this.codeMapTo = obj.toString();
			}
			// matchInput reads two characters of MOHU_STR_ZD1 at twice each MOHU_STR_ZY1 index, so
			// ZD1 needs twice ZY1's length.
			obj = localIniFile.getValue(str, "MOHU_STR_ZY1");
			if (obj != null) {
				this.mohuStrZy1 = obj.toString();
			}
			obj = localIniFile.getValue(str, "MOHU_STR_ZD1");
			if (obj != null) {
				this.mohuStrZd1 = obj.toString();
			}

			// Points the speller at this engine and splits ISNOTMOHU and MOHU_STR_Y1 into sorted
			// arrays; MOHU_STR_D1's parts keep their ini order.
			this.speller.config = this;
			this.speller.sortedSyllables = this.speller.config.fixedSyllables.split(" ");
			Arrays.sort(this.speller.sortedSyllables);
			this.speller.sortedFrom = this.speller.config.codeMapFrom.split(" ");
			Arrays.sort(this.speller.sortedFrom);
			this.speller.mappedTo = this.speller.config.codeMapTo.split(" ");
		}
	}

}
