/*
 * Implements an Android input method service whose composing and candidate state lives in the
 * shared engine inputState2. Soft keys, gestures and physical keys all reach onKey, which remaps
 * the code through gesture tables picked by compositionMode and the current board, then treats it
 * as a function or editing code, a candidate pick, or a character for handleCharacterKey.
 * commitComposingText writes the chosen text to the editor, and refreshCandidateView and
 * buildSuggestions redraw the candidates. applyPreferences rereads settings and rebuilds only what
 * changed. onInitializeInterface builds the boards that the view callbacks later pick by
 * reference.
 */
package com.dalsalix.softkeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 主输入法文件
 */

public class SoftKeyboard extends FullscreenInputService implements KeyActionListener {

    /**
     * Fetched from the system service in onCreate.
     */
    public InputMethodManager inputMethodManager;

    /** 键盘视图 */
    public LatinKeyboardView keyboardView;

    /** 候选视图 */
    public CandidateView inputView;

    /**
     * Loads the "PY" and "XM" caches from cache_py.txt and cache_xm.txt in onCreate; onDestroy
     * writes primaryCache and secondaryCache back to those same two files.
     */
    public MapStorage candidateHolder;

    /**
     * Floating window that holds candidateView; setupCandidateView dismisses any previous one
     * before createCandidatePopup makes a new one, and refreshCandidateView dismisses it while the
     * menu popup is showing.
     */
    public PopupWindow candidatePopup;
    /**
     * 符号键盘
     */
    public ThemedKeyboard symbolsKeyboard;

    /**
     * Built from the symbols_hp layout; branches that want a symbol board in landscape
     * (keyboardMode 1) pick this one, while portrait picks symbolsKeyboard.
     */
    public ThemedKeyboard latinKeyboardB;

    /**
     * Shift on symbolsKeyboard swaps to this board and Shift here swaps back, each side setting
     * its shift flag in handleShiftKey; isSymbolMode counts it as a symbol board.
     */
    public ThemedKeyboard keyboardBase;

    /**
     * Paired with latinKeyboardB by Shift in the same way keyboardBase is paired with
     * symbolsKeyboard.
     */
    public ThemedKeyboard latinKeyboardD;

    /**
     * Built from symbols_bq and shown by key code -4; isSymbolsKeyboard is true only on this
     * board.
     */
    public ThemedKeyboard alternateKeyboard;

    /**
     * Built from qwerty, or qwerty_hardkb when a hardware keyboard is present; the portrait full
     * board, and the fallback onInitializeInterface sets when no board was chosen yet.
     */
    public ThemedKeyboard qwertyKeyboard;

    /**
     * Landscape counterpart of qwertyKeyboard, from qwerty_hp or qwerty_hp_hardkb; where
     * keyboardMode is 1 and a full board is wanted, this one is used.
     */
    public ThemedKeyboard headsetPhoneLayout;

    /**
     * Full board for scheme 3 in input mode 1 when the T board is not in use; isPinyinKeyboard and
     * isSymbolLayout test for it.
     */
    public ThemedKeyboard headsetLayout;

    /**
     * Built from qwerty_fz; switchLayout(1) picks it in portrait when the T board is off, and
     * isFzKeyboard includes it.
     */
    public ThemedKeyboard numberLayout;

    /**
     * Landscape counterpart of numberLayout, built from qwerty_fz_hp.
     */
    public ThemedKeyboard numberShiftedLayout;

    /**
     * Editing keypad (statekeyboard) shown in portrait while shiftPhase is 1; its -20 key is
     * pressed and released in code to reset its drawn state when selection mode ends.
     */
    public ThemedKeyboard keyboardPortraitAlt;

    /**
     * Landscape editing keypad, built from statekeyboard_hp.
     */
    public ThemedKeyboard keyboardLandscapeAlt;

    /**
     * Symbol board (symbols_t) used with the T board; number, date and phone fields also get it in
     * portrait when isTKeyb is 1. Shift pairs it with emojiKeyboard.
     */
    public ThemedKeyboard numberKeyboard;

    /**
     * Reached from numberKeyboard by Shift and back again; counted by isSymbolMode and
     * isTKeyboardLayout.
     */
    public ThemedKeyboard emojiKeyboard;

    /**
     * T letter board from qwerty_t_17, chosen when conversionSetMuzhijianpanLx is 1.
     */
    public ThemedKeyboard keyboardWubiA;

    /**
     * T letter board from qwerty_t_sp, the fallback when conversionSetMuzhijianpanLx is neither 1
     * nor 2 with inputMode() at least 2.
     */
    public ThemedKeyboard keyboardWubiB;

    /**
     * T letter board from qwerty_t_jg, chosen when conversionSetMuzhijianpanLx is 2 and
     * inputMode() is at least 2; isJgQwertyTKeyboard tests it, and moving onto or off it swaps
     * schemeKey between "1" and "b" or "5" and "c".
     */
    public ThemedKeyboard capsKeyboard;

    /**
     * T board for scheme 3, built from qwerty_t_zy only for that scheme, like headsetLayout.
     */
    public ThemedKeyboard headsetSplitLayout;

    /**
     * Fz variant of keyboardWubiA (qwerty_t_fz_17), picked by switchLayout(1) when
     * conversionSetMuzhijianpanLx is 1.
     */
    public ThemedKeyboard qwertyTFz17Keyboard;

    /**
     * Fz variant of keyboardWubiB (qwerty_t_fz_sp), the switchLayout(1) fallback on T boards.
     */
    public ThemedKeyboard plainShiftLayout;

    /**
     * Fz variant of capsKeyboard (qwerty_t_fz_jg), for setting 2 with inputMode() at least 2.
     */
    public ThemedKeyboard qwertyTFzJgKeyboard;

    /**
     * 当前键盘
     */
    public ThemedKeyboard currentKeyboard;

    /**
     * 候选窗口
     */
    private CandidateView2 candidateView;

    /**
     * Created and loaded in onCreate; showClipboardDialog reads its history list with the last
     * element shown first, and onDestroy unregisters its listener and saves the history when
     * autosave is on.
     */
    ClipboardHistory clipboardMonitor;

    /**
     * Last array handed to onDisplayCompletions while completionMode is set; pickCandidate commits
     * the entry at the chosen index when that index is in range.
     */
    private CompletionInfo[] completions;

    private boolean completionsActive;

    private boolean predictionActive;

    private int displayState;

    private long lastEventTime;

    private String savedText;

    /**
     * Recreated each time a settings screen is opened from this service, so that its intent can be
     * started.
     */
    ImePreferences imePreferences;

    /**
     * Created when cloud input (isCloud 1) is switched on; if it already exists when the setting
     * comes back on, applyPreferences calls initClient on it instead.
     */
    PinyinLookup settingsStore;

    /**
     * Kept in step with isHw: created when handwriting is on and set to null when off, in
     * applyPreferences, onCreate, onInitializeInterface, onStartInput and on the -10 key.
     */
    HandwriteView handwritingRecognizer;

    /**
     * Created once in onStartInput; applyPreferences calls setSequential on it before anything
     * else, so it has to exist by the time applyPreferences runs.
     */
    AdRotator keyboardHelper;

    /**
     * 菜单弹窗
     */
    SkinPopup candidateHelper;

    /**
     * Tab adapter for the four menu tabs; onCreateInputView builds the whole menu only while this
     * is null, so the menu is created once per service.
     */
    TabAdapter menuAdapter;

    /**
     * Read from a string resource in onCreate.
     */
    String pendingLanguage;

    /**
     * Editor action taken from imeOptions in onStartInput; the enter code (10) in
     * handleFunctionKey performs it when positive and otherwise sends a plain ENTER key.
     */
    int editorActionId = 0;

    /**
     * Keyboard zoom in effect for the current orientation (KB_ZOOM in portrait, KB_ZOOM_HP in
     * landscape); applyPreferences rebuilds every board when the freshly read zoom differs from
     * this value.
     */
    int clipboardCodeA = 105;

    /**
     * Portrait zoom read from KB_ZOOM (default 105) in onInitializeInterface.
     */
    int altKeyCode = 105;

    /**
     * Landscape zoom read from KB_ZOOM_HP (default 100) in onInitializeInterface.
     */
    int candidateBarHeight = 100;

    /**
     * 候选窗口垂直偏移
     */
    int candidateOffsetV = 0;

    /**
     * 候选窗口水平偏移
     */
    int candidateOffsetH = 0;

    /**
     * 候选窗口宽度
     */
    int candidateWidth = 100;

    /**
     * Remembers which family of board was up when the editing keypad opened: 2 for letter boards,
     * 3 for symbol boards, 1 otherwise. Closing the keypad with -12 uses it to return to a board
     * of the same family.
     */
    int currentCandidate = 1;

    /**
     * 当前菜单页索引
     */
    int composingSuffix = 0;

    /**
     * One adapter per menu tab, indexed by the tab number that composingSuffix and
     * handleMenuAction's group carry; onCreateInputView fills slots 0 to 3.
     */
    IconTextAdapter[] menuItems = new IconTextAdapter[5];

    /**
     * 是否自动提示升级
     */
    int autoTipsEnabled = 1;

    /**
     * 1 有新版本可升级，0 没有
     */
    int updateAvailable = 0;

    /**
     * Time of the last Alt-lock key press; a press more than 800 ms later restarts the count in
     * keyCodeT.
     */
    public long lastKeyTime = 0;

    /**
     * While true, onKeyDown commits the decimal key code of each key as text instead of handling
     * the key.
     */
    boolean pendingFlag = false;


    /************************************* 虚拟键码 *******************/

    /**
     * 菜单键默认值
     */
    int menuKeyCode = 0;

    /**
     * First Alt-lock key code, 57 by default, which is KeyEvent.KEYCODE_ALT_LEFT; onKeyDown counts
     * presses of it and of colonKeyCode.
     */
    int keyCodeR = 57;

    /**
     * Second Alt-lock key code, 58 by default, which is KeyEvent.KEYCODE_ALT_RIGHT.
     */
    int colonKeyCode = 58;

    /**
     * Counts quick Alt-lock presses modulo 3; at 2, onKeyDown replaces lowercase letters with
     * characters from the strDAlt or strDAltEn tables. Example: two presses within 800 ms move it
     * from 0 to 1 to 2, and a third returns it to 0.
     */
    int keyCodeT = 0;

    /**
     * SHIFT默认值
     */
    int shiftKeyCode = 59;

    /**
     * 选择键1默认值
     */
    int keyCodeDefault = 61;

    /**
     * 选择键2默认值
     */
    int select2KeyCode = 71;

    /**
     * 选择键3默认值
     */
    int select3KeyCode = 60;

    int composingFlag = 0;

    int zKeyCode = 0;

    int aKeyCode = 0;

    /**
     * 字符输入键
     */
    int charInputKeyCode = 63;

    /**
     * 云输入键默认值
     */
    int cloudInputKeyCode = 58;

    /**
     * 语音输入键
     */
    int keyCodeD = 219;

    /**
     * 切换键
     */
    int keyCodeE = 0;

    /**
     * ESC键
     */
    int candidateCount = 4;

    /**
     * 左方向键
     */
    int enterKeyCode = 21;

    /**
     * 右方向键
     */
    int deleteKeyCode = 22;

    /**
     * 上方向键
     */
    int candidateLimit = 19;

    /**
     * 下方向键
     */
    int downKeyCode = 20;


    /************************************* 虚拟键码END *******************/


    private PopupPositioner gestureHandler = new PopupPositioner(this, (byte) 0);

    /**
     * Reused by buildSuggestions, which clears it on each call. A hint cell comes first only for
     * ordinary mode-1 codes and for predictions, so there list position n holds results[n-1]; in
     * English mode and for special or prefix codes position n holds results[n], matching
     * pickCandidate.
     */
    ArrayList candidates = new ArrayList();

    /**
     * 按键标签索引
     */
    int alternateIndex = 0;

    /**
     * Shift锁定
     */
    private boolean shiftLocked = false;

    /**
     * Selection mode flag flipped by toggleCapsLock (code -20); while true, the cursor codes -6 to
     * -9 extend the editor selection instead of only moving the cursor.
     */
    private boolean isCapsToggled = false;

    /**
     * Set before an up or down selection step schedules its timer task; while it is true, further
     * up or down presses in selection mode do nothing.
     */
    boolean isRecording = false;

    /**
     * Copy of KeyboardLayoutManager.loaded taken at the end of initKeyboards.
     */
    boolean keyboardLayoutsLoaded = false;

    /**
     * Set to 2 when the menu or settings are used; onStartInput calls applyPreferences and
     * decrements it while positive, so the next two input sessions reload settings changed in the
     * opened screens.
     */
    private int lastAction = 0;

    // 键盘模式 0，竖屏，1横屏
    public int keyboardMode = 0;

    /**
     * Holds the user's isTKeyb choice; landscape may force isTKeyb to 0, and portrait restores it
     * from here.
     */
    public int keyboardMode2 = 0;
    /**
     * 输入状态
     */
    InputEngine inputState2 = new InputEngine(this);

    private int candidateIndex = 0;

    /**
     * 删除处理中标记，防止重入
     */
    private int backspaceBusy = 0;

    /**
     * Which end of the selection moves in selection mode: 1 after a right step with nothing
     * selected or after -20 turns selection on (anchor on the left), 0 after a left step with
     * nothing selected (anchor on the right).
     */
    private int composingLength = 1;

    /**
     * Cursor position saved as the selection anchor before an up or down selection step; code -27
     * selects from the current cursor back to it.
     */
    private int inputState = 0;

    /**
     * Cursor position read when code -27 restores the selection.
     */
    private int lastState = 0;

    /**
     * Snapshot of the editor text around the cursor, up to 1000 characters on each side, taken
     * when the editing keypad opens; code -25, also sent by Ctrl+Z, commits it back into the
     * editor.
     */
    private StringBuilder composingText = new StringBuilder();

    /**
     * Maps a composing string to a saved candidate scroll offset, stored as text; setSuggestions
     * scrolls there for compositions that start with specialKey or prefixKey.
     */
    public Map userDictionary = new HashMap();

    /**
     * Gesture state of the key being handled. The tables onKey uses with each value show its role:
     * 1 with the slide-up tables, 2 with slide-down, 3 with the left tables and 4 with the right
     * ones; 0 is a plain tap. A pending gesture on space becomes -8, -9, -6 or -7 respectively.
     */
    int compositionMode = 0;

    /**
     * Survives only a space or an enter; onKey clears it on any other key.
     */
    int lastCount = 0;

    /**
     * Supplies the intent that code -101 starts for voice input.
     */
    VoiceRecognition voiceRecognizer = new VoiceRecognition(this);

    /**
     * Single-stream pool for key click sounds; soundId holds the sample loaded into it.
     */
    private final SoundPool soundPool = new SoundPool(1, 1, 0);

    /**
     * Sample id from the last loadVoiceSound; onPress reloads and retries once when play returns
     * 0.
     */
    static int soundId = 1;
    /**
     * Alternates between 0 and 1 so that successive double-quote keys commit an opening then a
     * closing quote; being static, it is shared by all instances.
     */
    static int doubleQuoteToggle = 0;
    /**
     * Same alternation for single quotes in handleFunctionKey: 0 yields the opening quote and 1
     * the closing one.
     */
    static int lastSoundId = 0;
    /**
     * Thread that reads text aloud for code -103; kept so that releaseTts can be called when a
     * later press has nothing selected.
     */
    SpeechThread predictionState = null;

    /**
     * Label of the current scheme: the rest of the list_srflx entry whose leading digit equals
     * gSrflx.
     */
    String lastCandidate = "";


    /**
     * Any exception is printed and reported as not mounted, so callers see true only when the
     * state string equals MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

    }


    /**
     * 初始化键盘
     */
    private void initKeyboards() {
        // Each call allocates new boards, and every board test in this class compares
        // currentKeyboard by reference, so after a call currentKeyboard has to be taken again from
        // the new fields. The hardware-keyboard flag picks the _hardkb variants of the two full
        // boards.
        if (inputState2.hardKeyboard == 0) {
            qwertyKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty);
            headsetPhoneLayout = new ThemedKeyboard(this, this, R.xml.qwerty_hp);
        } else {
            qwertyKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty_hardkb);
            headsetPhoneLayout = new ThemedKeyboard(this, this, R.xml.qwerty_hp_hardkb);
        }
        // headsetLayout and headsetSplitLayout are created only for layoutType 3 and stay null
        // otherwise. Code that selects them has to check layoutType first.
        if (inputState2.gSrflx == 3) {
            headsetLayout = new ThemedKeyboard(this, this, R.xml.qwerty_zy);
        }
        keyboardPortraitAlt = new ThemedKeyboard(this, this, R.xml.statekeyboard);
        keyboardLandscapeAlt = new ThemedKeyboard(this, this, R.xml.statekeyboard_hp);

        symbolsKeyboard = new ThemedKeyboard(this, this, R.xml.symbols);
        alternateKeyboard = new ThemedKeyboard(this, this, R.xml.symbols_bq);
        latinKeyboardB = new ThemedKeyboard(this, this, R.xml.symbols_hp);
        numberKeyboard = new ThemedKeyboard(this, this, R.xml.symbols_t);

        keyboardWubiA = new ThemedKeyboard(this, this, R.xml.qwerty_t_17);
        keyboardWubiB = new ThemedKeyboard(this, this, R.xml.qwerty_t_sp);
        capsKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty_t_jg);

        if (inputState2.gSrflx == 3) {
            headsetSplitLayout = new ThemedKeyboard(this, this, R.xml.qwerty_t_zy);
        }

        qwertyTFz17Keyboard = new ThemedKeyboard(this, this, R.xml.qwerty_t_fz_17);
        plainShiftLayout = new ThemedKeyboard(this, this, R.xml.qwerty_t_fz_sp);
        qwertyTFzJgKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty_t_fz_jg);
        numberLayout = new ThemedKeyboard(this, this, R.xml.qwerty_fz);
        numberShiftedLayout = new ThemedKeyboard(this, this, R.xml.qwerty_fz_hp);

        // Extra layouts are loaded through KeyboardLayoutManager; only its loaded flag is kept
        // afterwards.
        KeyboardLayoutManager layoutManager = new KeyboardLayoutManager(this);
        layoutManager.loadAllLayouts();
        keyboardLayoutsLoaded = layoutManager.loaded;
    }


    private void loadVkeySettings() {
        // Each VK_ preference holds a key code as text: "0" keeps the built-in default, anything
        // else goes through Integer.parseInt, so a non-numeric value throws. onKeyDown tests these
        // codes in a fixed order, so when two settings share a code the earlier test wins.
        String vkey0 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SHIFT_ENABC", "0");

        if (vkey0.equals("0")) {
            shiftKeyCode = KeyEvent.KEYCODE_SHIFT_LEFT;
        } else {
            shiftKeyCode = Integer.parseInt(vkey0);
        }

        String vkey1 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SEL1", "0");

        if (vkey1.equals("0")) {
            // Default first selection key is Tab; onKeyDown picks candidate 1 with it while
            // composing or while candidates are active.
            keyCodeDefault = KeyEvent.KEYCODE_TAB;
        } else {
            keyCodeDefault = Integer.parseInt(vkey1);
        }
        String vkey3 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SEL2", "0");

        if (vkey3.equals("0")) {
            // Default second selection key 71, which is KeyEvent.KEYCODE_LEFT_BRACKET; it picks
            // candidate 2.
            select2KeyCode = 71;
        } else {
            select2KeyCode = Integer.parseInt(vkey3);
        }
        String vkey4 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SEL3", "0");

        if (vkey4.equals("0")) {
            // Default third selection key 60, which is KeyEvent.KEYCODE_SHIFT_RIGHT; it picks
            // candidate 3.
            select3KeyCode = 60;
        } else {
            select3KeyCode = Integer.parseInt(vkey4);
        }
        String vkey5 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_ESC", "0");

        if (vkey5.equals("0")) {
            // Default 4 is KeyEvent.KEYCODE_BACK; onKeyDown uses this key to discard an open
            // composition through code -11.
            candidateCount = 4;
        } else {
            candidateCount = Integer.parseInt(vkey5);
        }


        String vkey6 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SWITCH_KEY", "0");

        if (vkey6.equals("0")) {
            // 0 is KeyEvent.KEYCODE_UNKNOWN; the configured key fires code -10, the mode switch.
            keyCodeE = 0;
        } else {
            keyCodeE = Integer.parseInt(vkey6);
        }

        String vkey7 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_LEFT_KEY", "0");

        if (vkey7.equals("0")) {
            // The four direction settings feed codes -6, -7, -8 and -9 in onKeyDown; by default
            // they are the D-pad keys themselves.
            enterKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            enterKeyCode = Integer.parseInt(vkey7);
        }

        String vkey8 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_RIGHT_KEY", "0");

        if (vkey8.equals("0")) {
            deleteKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            deleteKeyCode = Integer.parseInt(vkey8);
        }

        String vkey9 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_UP_KEY", "0");

        if (vkey9.equals("0")) {
            candidateLimit = KeyEvent.KEYCODE_DPAD_UP;
        } else {
            candidateLimit = Integer.parseInt(vkey9);
        }

        String vkey10 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_DOWN_KEY", "0");

        if (vkey10.equals("0")) {
            downKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else {
            downKeyCode = Integer.parseInt(vkey10);
        }
        String vkey11 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_CHAR_INPUT_KEY", "0");

        if (vkey11.equals("0")) {
            // Default 63 is KeyEvent.KEYCODE_SYM; in any non-English mode this key types the first
            // character of specialKey.
            charInputKeyCode = 63;
        } else {
            charInputKeyCode = Integer.parseInt(vkey11);
        }

        String vkey12 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_CLOUD_INPUT_KEY", "0");

        if (vkey12.equals("0")) {
            // Default 58 (right Alt) replaces a differing composition with the cloud candidate and
            // commits it.
            cloudInputKeyCode = 58;
        } else {
            cloudInputKeyCode = Integer.parseInt(vkey12);
        }

        String vkey13 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_VOICE_INPUT_KEY", "0");

        if (vkey13.equals("0")) {
            // Default 219 is KeyEvent.KEYCODE_ASSIST; the key starts voice input through code
            // -101.
            keyCodeD = 219;
        } else {
            keyCodeD = Integer.parseInt(vkey13);
        }

        String vkey14 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_MENU_KEY", "0");

        if (vkey14.equals("0")) {
            // Default KEYCODE_UNKNOWN; in mode 1 with the candidate view shown, this key opens the
            // settings screen.
            menuKeyCode = KeyEvent.KEYCODE_UNKNOWN;
        } else {
            menuKeyCode = Integer.parseInt(vkey14);
        }

    }


    /**
     * 设置候选视图
     *
     * @return View
     */
    private View setupCandidateView() {
        // The docked candidate strip; its height sets the room the keyboard leaves for candidates
        // when the floating view stays open (compviewNotclose 1).
        inputView = new CandidateView(this);
        inputView.setKeyboard(this);

        if (inputState2.compviewNotclose == 1) {
            if (keyboardView != null) {
                keyboardView.setKeyboardMode(inputView.height);
                keyboardView.requestLayout();
            }
        }
        // Floating candidate list placed in candidatePopup; applyPreferences below reads it, so it
        // has to be created first.
        candidateView = new CandidateView2(this);
        candidateView.attachKeyboard(this);
        // The old popup is dismissed before a new one replaces the field, so no window is left on
        // screen without a reference.
        if (candidatePopup != null) {
            candidatePopup.dismiss();
        }
        // The keyboard view asks for the popup from its first frame.
        createCandidatePopup();

        // applyPreferences also dereferences keyboardView and keyboardHelper, so this path needs
        // both to exist.
        applyPreferences();

        // Offsets and width are stored as strings; a non-numeric value makes Integer.parseInt
        // throw.
        candidateOffsetV = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("candidatewinoffsetv", "0"));

        candidateOffsetH = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("candidatewinoffseth", "0"));

        candidateWidth = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("candidatewinwidth", "100"));

        // The docked strip is made visible as soon as it exists.
        setCandidatesViewShown(true);
        return inputView;
    }

    /**
     * 删除光标前的空格
     */
    private void removeSpaceBeforeCursor() {
        // Runs only in input mode 2 with automatic space deletion on and either auto-space option
        // set, so a space left after an English word is removed before a following non-space
        // character.
        if (inputState2.conversionSetBiaodianAutoDeletespace == 1
                && inputState2.inputMode == 2
                && (inputState2.conversionSetAutospacePress == 1 || inputState2.autoSpace == 1)
        ) {
            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection == null) {
                return;
            }
            // Only one character is checked and deleted: "word |" with the cursor after the space
            // becomes "word|", while two trailing spaces lose just one.
            CharSequence textBefore = inputConnection.getTextBeforeCursor(1, 0);
            String text = textBefore != null ? textBefore.toString() : null;
            if (text != null && text.equals(" ")) {
                inputConnection.deleteSurroundingText(1, 0);
            }
        }
    }



    /**
     * Backspace处理
     */
    private void handleBackspace() {
        if (this.inputState2.prevText.length() > 0) {
            // The flag is cleared only after refreshCandidateView returns, so calls that arrive
            // during the refresh skip the whole edit.
            if (this.backspaceBusy == 0) {
                this.backspaceBusy = 1;
                // In pinyin (inputMode() 3, reverseMode 0) with nothing selected yet and an
                // ordinary code, selectedIndex and pageIndex are both advanced before deleteChar
                // runs.
                if (this.inputState2.selectedIndex == 0
                        && this.inputState2.inputMode == 1
                        && this.inputState2.inputMode() == 3
                        && this.inputState2.reverseMode == 0
                        && this.inputState2.prevText.length() > 0
                        && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.prefixKey)
                        && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.specialKey)) {
                    this.inputState2.selectedIndex++;
                    this.inputState2.pageIndex++;
                }

                this.inputState2.deleteChar();
                this.candidateView.clearCandidates();

                // With autoSuggest off, a backspace on an Fz board also returns to the main board.
                if (this.inputState2.autoSuggest == 0 && isFzKeyboard()) {
                    switchLayout(0);
                }

                refreshCandidateView();
                this.backspaceBusy = 0;
            }

        } else {
            // 发送删除键
            sendKeyDownUp(KeyEvent.KEYCODE_DEL);
            // pendingRequest is cleared and any of the five Fz boards is left for its main board;
            // the four tests cover the same boards as isFzKeyboard.
            this.inputState2.pendingRequest = false;

            if (currentKeyboard == numberLayout) {
                switchLayout(0);
            } else if (currentKeyboard == numberShiftedLayout) {
                switchLayout(0);
            } else if (currentKeyboard == this.qwertyTFz17Keyboard) {
                switchLayout(0);
            } else if (currentKeyboard == this.plainShiftLayout
                    || currentKeyboard == this.qwertyTFzJgKeyboard) {
                switchLayout(0);
            }
        }
    }

    /**
     * 处理Shift键
     */
    private void handleShiftKey() {
        if (keyboardView == null) {
            return;
        }
        // The board is read from the view rather than currentKeyboard, so the test follows what is
        // actually on screen.
        Keyboard currentKeyboard2 = keyboardView.getKeyboard();
        if (qwertyKeyboard == currentKeyboard2 || keyboardWubiA == currentKeyboard2
                || keyboardWubiB == currentKeyboard2
                || headsetPhoneLayout == currentKeyboard2) {
            // Worked taps: the first at 1000 ms with no recent tap records 1000 and shifts once
            // (capsMode 2); a second at 1300 falls within 600 ms, locks and zeroes the time
            // (capsMode 1); a third at 2000 unlocks, records 2000 and unshifts (capsMode 0).
            long when = System.currentTimeMillis();
            if (this.lastShiftTapTime + 600L > when) {
                this.shiftLocked = true;
                this.lastShiftTapTime = 0L;
            } else if (this.shiftLocked) {
                this.shiftLocked = !this.shiftLocked;
                this.lastShiftTapTime = when;
            } else {
                this.lastShiftTapTime = when;
            }

            // Shifted stays on while locked and otherwise flips; capsMode becomes 1 for a lock, 2
            // for a single shift and 0 for none.
            keyboardView.setShifted(this.shiftLocked || !keyboardView.isShifted());
            if (this.shiftLocked) {
                this.inputState2.capsMode = 1;
            } else if (keyboardView.isShifted() == false) {
                this.inputState2.capsMode = 0;
            } else if (!this.shiftLocked && keyboardView.isShifted()) {
                this.inputState2.capsMode = 2;
            }
        } else if (currentKeyboard2 == this.symbolsKeyboard) {
            symbolsKeyboard.setShifted(true);
            keyboardView.setKeyboard(this.keyboardBase);
            this.keyboardBase.setShifted(true);

        } else if (currentKeyboard2 == latinKeyboardB) {
            latinKeyboardB.setShifted(true);
            keyboardView.setKeyboard(latinKeyboardD);
            latinKeyboardD.setShifted(true);

        } else if (currentKeyboard2 == this.keyboardBase) {
            this.keyboardBase.setShifted(false);
            keyboardView.setKeyboard(symbolsKeyboard);
            symbolsKeyboard.setShifted(false);

        } else if (currentKeyboard2 == latinKeyboardD) {
            latinKeyboardD.setShifted(false);
            keyboardView.setKeyboard(latinKeyboardB);
            latinKeyboardB.setShifted(false);

        } else if (currentKeyboard2 == this.numberKeyboard) {
            numberKeyboard.setShifted(true);
            keyboardView.setKeyboard(this.emojiKeyboard);
            emojiKeyboard.setShifted(true);

        } else if (currentKeyboard2 == emojiKeyboard) {
            emojiKeyboard.setShifted(false);
            keyboardView.setKeyboard(numberKeyboard);
            numberKeyboard.setShifted(false);

        }
    }


    /**
     * 大小写切换
     */
    private void toggleCapsLock() {
        // Only flips the selection-mode flag; callers that need the editing keypad's -20 key to
        // match also press and release that key.
        if (this.isCapsToggled) {
            this.isCapsToggled = false;
        } else {
            this.isCapsToggled = true;
        }
    }



    /**
     * True on the three T-board Fz variants; isFzKeyboard adds numberLayout and
     * numberShiftedLayout to these.
     */
    private boolean isSplitKeyboard() {
        return this.currentKeyboard == this.qwertyTFz17Keyboard
                || this.currentKeyboard == this.plainShiftLayout
                || this.currentKeyboard == this.qwertyTFzJgKeyboard;
    }


    /**
     * True while either editing keypad is up.
     */
    private boolean isSymbolsStateKeyboard() {
        return this.currentKeyboard == this.keyboardPortraitAlt
                || this.currentKeyboard == this.keyboardLandscapeAlt;
    }


    boolean isSymbolsKeyboard() {
        return this.currentKeyboard == alternateKeyboard;
    }


    /**
     * 更新键盘
     */
    private void updateKeyboard() {
        if (keyboardView != null) {
            // In Chinese mode (1) both a single shift and a lock are dropped and capsMode reset,
            // so Chinese input starts unshifted.
            if (this.inputState2.inputMode == 1
                    && (this.shiftLocked || this.currentKeyboard.isShifted())) {
                if (this.shiftLocked) {
                    this.shiftLocked = false;
                }

                this.currentKeyboard.setShifted(false);
                this.inputState2.capsMode = 0;
            }

            Resources resources = getResources();
            // The skin is applied before the board is handed to the view, so the first draw
            // already uses it.
            this.currentKeyboard.applySkin(getResources(), this.inputState2.gKeybSkin,
                    isLatinMode());
            keyboardView.setKeyboard(this.currentKeyboard);

            if (this.inputState2.compviewNotclose == 1) {
                keyboardView.setKeyboardMode(this.inputView.height);
                keyboardView.requestLayout();
            }

            this.currentKeyboard.setLanguageIcon(resources, this.inputState2.inputMode,
                    this.inputState2.gKeybSkin);

            // The label is the current alternate-scheme entry without its leading scheme digit, so
            // "5abc" gives "abc"; the entry is expected to be non-empty.
            String tempa = this.inputState2.subInputModParts[this.alternateIndex].substring(1,
                    this.inputState2.subInputModParts[this.alternateIndex].length());
            this.currentKeyboard.setLabel(tempa);
        }
    }

    /**
     * Time of the last Shift tap on a letter board; it is zeroed after a lock so that the next tap
     * cannot lock again at once.
     */
    private long lastShiftTapTime;

    /**
     * 切换T键盘
     */
    private void toggleTKeyboard() {
        // Flips isTKeyb between 0 and 1 and stores it as IS_T_KEYB, mirrored in keyboardMode2 so
        // orientation handling restores it.
        this.inputState2.isTKeyb = (this.inputState2.isTKeyb + 1) % 2;
        this.keyboardMode2 = this.inputState2.isTKeyb;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        edit.putBoolean("IS_T_KEYB", this.inputState2.isTKeyb == 1);
        edit.commit();

        if (this.inputState2.inputMode() > 1) {
            this.inputState2.contextState.attach(this.inputState2);
        }

        // The T board applies in portrait, or in landscape only with hpTKeyb; the three T letter
        // boards then follow conversionSetMuzhijianpanLx as in applyPreferences, and symbol boards
        // go to numberKeyboard.
        if (this.inputState2.isTKeyb == 1
                && (keyboardMode == 0 || this.inputState2.hpTKeyb == 1)) {
            // headsetSplitLayout and headsetLayout exist only when layoutType is 3, so every branch
            // that picks them tests layoutType == 3 first.
            if (this.inputState2.gSrflx == 3 && isSymbolLayout()) {
                this.currentKeyboard = this.headsetSplitLayout;
            } else if (isLatinMode()) {
                if (this.inputState2.inputMode() >= 2
                        && this.inputState2.conversionSetMuzhijianpanLx == 2) {
                    this.currentKeyboard = this.capsKeyboard;
                } else if (this.inputState2.conversionSetMuzhijianpanLx == 1) {

                    this.currentKeyboard = this.keyboardWubiA;
                } else {
                    this.currentKeyboard = this.keyboardWubiB;
                }
            } else if (isSymbolMode()) {
                this.currentKeyboard = this.numberKeyboard;
            } else {
                if (this.inputState2.inputMode() >= 2
                        && this.inputState2.conversionSetMuzhijianpanLx == 2) {
                    this.currentKeyboard = this.capsKeyboard;
                } else if (this.inputState2.conversionSetMuzhijianpanLx == 1) {

                    this.currentKeyboard = this.keyboardWubiA;
                } else {
                    this.currentKeyboard = this.keyboardWubiB;
                }
            }
        } else if (this.inputState2.gSrflx == 3 && isSymbolLayout()) {
            // Without the T board, layoutType 3 on a symbol layout uses headsetLayout.
            this.currentKeyboard = this.headsetLayout;
        } else if (isLatinMode() && this.inputState2.inputMode != 1) {
            // Leaving a letter board outside Chinese mode goes to the full board, drops the
            // composition and resets to mode 0.
            this.currentKeyboard = qwertyKeyboard;
            this.inputState2.clearComposition();
            this.inputState2.inputMode = 0;
            refreshCandidateView();
        } else if (isSymbolMode()) {
            if (keyboardMode == 0) {
                currentKeyboard = this.symbolsKeyboard;
            } else {
                currentKeyboard = this.latinKeyboardB;
            }
        } else if (keyboardMode == 0) {
            currentKeyboard = this.qwertyKeyboard;
        } else {
            currentKeyboard = this.headsetPhoneLayout;
        }
        updateKeyboard();

        // The nine-key board (capsKeyboard) uses scheme keys "b" and "c" where the other boards
        // use "1" and "5". Example: "1" with capsKeyboard now current becomes "b", and moving off
        // it turns "b" back into "1".
        if (this.inputState2.schemeKey.equals("1") && isJgQwertyTKeyboard()) {
            this.inputState2.schemeKey = "b";
        } else if (this.inputState2.schemeKey.equals("b") && !isJgQwertyTKeyboard()) {
            this.inputState2.schemeKey = "1";
        } else if (this.inputState2.schemeKey.equals("5") && isJgQwertyTKeyboard()) {
            this.inputState2.schemeKey = "c";
        } else if (this.inputState2.schemeKey.equals("c") && !isJgQwertyTKeyboard()) {
            this.inputState2.schemeKey = "5";
        }

        // The editor already committed above is reused to store the adjusted scheme key.
        edit.putString("G_SPLX", this.inputState2.schemeKey);
        edit.commit();
        updateMenu();

        // For inputMode() above 1 and schemes other than 3, the scheme tables are applied again
        // and the engine parts reattached.
        if (this.inputState2.inputMode() > 1
                && this.inputState2.gSrflx != 3) {
            this.inputState2.applySplx(this.inputState2.schemeKey);
            this.inputState2.contextState.attach(this.inputState2);
            this.inputState2.attach(this.inputState2);
        }


    }

    /**
     * Loads requested sound effect based on settings value.
     */
    private void loadVoiceSound() {
        // Values "1" to "6" choose one of six raw samples; any other number leaves soundId
        // unchanged, and a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(this.inputState2.keydownSoundType) == 1) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice, 1);
        } else if (Integer.parseInt(this.inputState2.keydownSoundType) == 2) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice1, 1);
        } else if (Integer.parseInt(this.inputState2.keydownSoundType) == 3) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice2, 1);
        } else if (Integer.parseInt(this.inputState2.keydownSoundType) == 4) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice3, 1);
        } else if (Integer.parseInt(this.inputState2.keydownSoundType) == 5) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice4, 1);
        } else if (Integer.parseInt(this.inputState2.keydownSoundType) == 6) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice5, 1);
        }
    }

    private void checkUpgrade() {
        // The stored UPGRADE_AUTOTIPS flag overrides the field, with the field's current value as
        // the default.
        this.autoTipsEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("UPGRADE_AUTOTIPS", this.autoTipsEnabled == 1) ? 1 : 0;

        if (this.autoTipsEnabled == 1) {
            // A version number kept in preferences under newversonNumber, or 0 when none was
            // stored.
            int local_verson = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("newversonNumber", 0);

            int remote_version = 0;

            try {
                // remote_version holds the installed package's versionCode, or 1 when the package
                // cannot be looked up.
                remote_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
                remote_version = 1;
            }

            // A stored number above the installed one marks an update and shows a toast, e.g.
            // stored 12 against installed 10. Otherwise a VersionSaveThread is started, but only
            // when some network reports itself connected.
            if (local_verson > remote_version) {
                // 更新提示
                this.updateAvailable = 1;
                Toast.makeText(this, getResources().getText(R.string.verson_upgrade), Toast.LENGTH_SHORT).show();
            } else {
                VersionChecker mVersionChecker = new VersionChecker(this);
                ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean hasNet = false;
                if (conn != null) {
                    NetworkInfo[] infos = conn.getAllNetworkInfo();
                    if (infos != null) {
                        for (int i = 0; i < infos.length; i++) {
                            if (infos[i].isConnected()) {
                                hasNet = true;
                                break;
                            }
                        }
                    }
                }

                if (hasNet) {
                    new VersionSaveThread(this, mVersionChecker).start();
                }
            }
        }
    }

    /**
     * 更新菜单
     */
    private void updateMenu() {
        // Rebuilds the first menu tab so its check icons match the current state; the icon array
        // is positional, one entry per label, in the same order as handleMenuAction's group 0
        // cases 0 to 15.
        String[] MENUITEMS = {"关闭", "刷新配置", "拼音14键", "繁体拼音", "所有设置", "五笔", "九宫全拼", "九宫双拼", "常用设置",
                "按键声音", "GBK", "联想", "键盘皮肤", "按键振动", "按键气泡", "上屏朗诵"};
        int[] ENABLEDICONS = {R.drawable.menu_home,
                R.drawable.menu_cy_reflash, this.inputState2.gSrflx == 1
                && this.inputState2.conversionSetMuzhijianpanLx == 0
                ? R.drawable.menu_check_on
                : R.drawable.menu_check_off, this.inputState2.gSrflx == 2
                ? R.drawable.menu_check_on
                : R.drawable.menu_check_off, R.drawable.menu_key,
                this.inputState2.gSrflx == 5
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                ((this.inputState2.gSrflx == 1 || this.inputState2.gSrflx == 2)
                        && this.inputState2.conversionSetMuzhijianpanLx == 2 && this.inputState2.isTKeyb == 1 && this.inputState2.schemeKey
                        .equals("b"))
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                ((this.inputState2.gSrflx == 1 || this.inputState2.gSrflx == 2)
                        && this.inputState2.conversionSetMuzhijianpanLx == 2 && this.inputState2.isTKeyb == 1 && this.inputState2.schemeKey
                        .equals("c"))
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                R.drawable.menu_cy_setup,
                this.inputState2.keydownSound == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                this.inputState2.conversionSetGbk == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                this.inputState2.conversionSetLx == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                R.drawable.menu_cy_skin,
                this.inputState2.keydownVibrate == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                this.inputState2.keydownTips == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                (this.inputState2.conversionSetAutospeechInput == 1 ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off)
        };

        this.menuItems[0] = new IconTextAdapter(this, MENUITEMS, ENABLEDICONS, 11);

        // The new adapter is installed by briefly selecting tab 0, then the previously shown tab
        // is selected again when it was a different one.
        int tempint2 = this.composingSuffix;
        this.composingSuffix = 0;
        this.candidateHelper.selectTab(this.composingSuffix);
        this.candidateHelper.setSkinAdapter(this.menuItems[this.composingSuffix]);
        if (this.composingSuffix != tempint2) {
            this.composingSuffix = tempint2;
            this.candidateHelper.selectTab(this.composingSuffix);
            this.candidateHelper.setSkinAdapter(this.menuItems[this.composingSuffix]);
        }

        // The board is chosen again only when inputCandidateMode is 0. In that mode the rules
        // match toggleTKeyboard for the T board, and otherwise layoutType 3 with shiftMode 1 uses
        // headsetLayout.
        if (this.inputState2.shiftPhase == 0) {
            if (this.inputState2.isTKeyb == 1
                    && (keyboardMode == 0 || this.inputState2.hpTKeyb == 1)) {
                if (this.inputState2.gSrflx == 3) {
                    if (this.inputState2.inputMode == 1) {
                        this.currentKeyboard = headsetSplitLayout;
                    } else {
                        if (this.inputState2.inputMode() >= 2
                                && this.inputState2.conversionSetMuzhijianpanLx == 2) {
                            this.currentKeyboard = this.capsKeyboard;
                        } else {
                            if (this.inputState2.conversionSetMuzhijianpanLx == 1) {

                                this.currentKeyboard = this.keyboardWubiA;
                            } else {
                                this.currentKeyboard = this.keyboardWubiB;
                            }
                        }
                    }
                } else {
                    if (this.inputState2.inputMode() >= 2
                            && this.inputState2.conversionSetMuzhijianpanLx == 2) {
                        this.currentKeyboard = this.capsKeyboard;
                    } else {
                        if (this.inputState2.conversionSetMuzhijianpanLx == 1) {

                            this.currentKeyboard = this.keyboardWubiA;
                        } else {
                            this.currentKeyboard = this.keyboardWubiB;
                        }
                    }

                }
            } else {
                if (this.inputState2.gSrflx == 3
                        && this.inputState2.inputMode == 1) {
                    this.inputState2.inputMode = 1;
                    this.currentKeyboard = this.headsetLayout;
                } else {
                    if (keyboardMode == 0) {
                        this.currentKeyboard = this.qwertyKeyboard;
                    } else {
                        this.currentKeyboard = this.headsetPhoneLayout;
                    }
                }
            }
            // updateKeyboard resets shift in mode 1 and reapplies skin, label and language icon to
            // the chosen board.
            updateKeyboard();
        }
    }
	
	/**
	 * Created in onStartInput when input-speed computing is on; handleCharacterKey starts its
	 * timing at the first code and commitComposingText accumulates the counts.
	 */
	InputStats inputStats;

	/**
	 * Negative codes for editing and navigation keys. keyCodeToLabel gives each a one-character
	 * label for lookups in the gesture tables, and keyCodeFromLabel turns a table's character
	 * label back into one of these codes.
	 */
	static final int KEY_MENU = -12;
	static final int KEY_SEL_ALL = -21;
	static final int KEY_SEL_NONE = -20;
	static final int KEY_COPY = -22;
	static final int KEY_CUT = -23;
	static final int KEY_PASTE = -24;
	static final int KEY_UP = -8;
	static final int KEY_DOWN = -9;
	static final int KEY_SYMBOL = -2;
 
	/**
	 * Meta-key state word kept through MetaKeyKeyListener in handlePhysicalKey and onKeyUp;
	 * onStartInput resets it to 0 for a fresh session.
	 */
	private long lastVoiceTime;
	int extraMode = 0;
	int limitCount = 20;
	ArrayList pendingItems = new ArrayList<>();
	int itemIndex = 0;

	private void showClipboardDialog() {
		// Four blank arrays of 6, 12, 20 and 32 slots; only the smallest one that fits the history
		// size is filled and shown, and its unused slots stay "".
		String[] items6 = {"", "", "", "", "", ""};
		String[] items12 = {"", "", "", "", "", "", "", "", "", "", "", ""};
		String[] items20 = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		String[] items32 = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""};
		int size = clipboardMonitor.history.size();
		getApplicationContext();
		// newest entry first, in the smallest list that holds them all
		for (int i = 0; i < 32; i++) {
			// Example: with 8 entries items12 is used, slot 0 gets the newest entry (index 7) and
			// slot 7 the oldest; slots 8 to 11 stay blank. A history longer than 32 shows only its
			// newest 32 entries.
			if (i < size) {
				String entry = ((String) clipboardMonitor.history.get(size - i - 1)).toString();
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
		// Entries over 60 characters are cut to 60 plus a note of how many were dropped; a
		// 75-character entry keeps 60 and reports 15.
		for (int i = 0; i < items.length; i++) {
			int length = items[i].length();
			if (length > 60) {
				items[i] = items[i].substring(0, 60) + "...省略" + (length - 60) + '字';
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("剪贴板")
				.setItems(items, new ClipItemClickListener(this, items))
				.setNeutralButton("清空", new ClipboardClearClickListener(this))
				.setNegativeButton("取消", new ClipboardCancelClickListener(this)).create();
		// A service has no activity window, so the dialog needs a window type of its own: API 28
		// uses TYPE_SYSTEM_ALERT, other versions attach it to the candidate strip's window token
		// as an attached dialog. Without a token the dialog keeps its default parameters.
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

	private String buildDeviceCode() {
		String subscriberId;
		try {
			// The subscriber id is preferred, then the device id, then a fixed fallback; any
			// exception returns a fixed 12-character string instead.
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
		// Timestamp.getYear counts years from 1900, so a value such as 123 gives "23" from
		// substring(1, 3).
		String year = ("" + timestamp.getYear()).substring(1, 3);
		// The code is two year digits plus eight characters from positions 7 to 14 of the id, or a
		// fixed eight-character filler when the id is shorter than 15.
		String digits = subscriberId.length() >= 15
				? year + subscriberId.substring(7, 15)
				: year + "11111111";
		// getMonth is zero-based; prefixing "0" and keeping the last two characters turns 3 into
		// "03" and 11 into "11", giving 12 characters in all.
		String month = "0" + timestamp.getMonth();
		String code = digits + month.substring(month.length() - 2, month.length());
		String result = "";
		// each digit is shifted into a letter, '0' becoming 'B'
		for (int i = 0; i < 12; i++) {
			// Adding 18 maps '9' (57) to 'K' (75); onCreateInputView later applies -65 + 48, a net
			// -17, so 'B' comes back as '1'.
			char letter = (char) (code.charAt(i) + 66 - 48);
			result = result + String.valueOf(letter);
		}
		return result;
	}

	public static boolean canDrawOverlays(Context context) {
		// Below API 23 overlays need no permission; from API 23 Settings.canDrawOverlays is called
		// through reflection, and any failure falls through to true.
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

	private static int keyCodeFromLabel(String label){
		// Unknown labels return 0, which most slide branches in onKey read as a plain character
		// and replace with the table character itself. "数" and "符" both give KEY_SYMBOL, and "回"
		// gives 10, the enter code.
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
	
	/**
	 * Code -103, the read-aloud key; keyCodeToLabel gives it the label "J".
	 */
	public static final int KEYCODE_VOICE = -103;

	private void vibrate2(long busySpeed) {
		// The duration is in milliseconds; the vibrator service is assumed present.
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(busySpeed);
	}

	private void updateEditorState(EditorInfo attribute) {
		// Applies only on letter boards: the view's shift follows shiftLocked, then capsMode is 1
		// when locked, 0 when unshifted and 2 when shifted without a lock.
		if (attribute != null && keyboardView != null) {
			if (isLatinMode()) {
				keyboardView.setShifted(shiftLocked);
				if (shiftLocked) {
					inputState2.capsMode = 1;
				} else {
					if (!keyboardView.isShifted()) {
						inputState2.capsMode = 0;
					} else if (!shiftLocked && keyboardView.isShifted()) {
						inputState2.capsMode = 2;
					}
				}
			}
		}
	}

	private void commitComposingText(InputConnection currentInputConnection) {
		
		// Saved before clearComposition empties prevText, for the prediction test further down.
		String lastInput = inputState2.prevText;
		
		if(inputState2.prevText.length()>0 || inputState2.hasCandidate()){
			
			// When the code contains "__", full-width underscores are removed from the text to
			// commit.
			if (inputState2.prevText.contains("__")) {
				inputState2.currentText = inputState2.currentText
						.replace("＿", "");
			}
			
			String commitResult = inputState2.currentText;
			// spellStep 1 removes parenthesised groups that contain any letter of pinyinVowel.
			// Example: "中(zhōng)文" finds '(' at 1 and ')' at 7, meets 'ō' and becomes "中文". A
			// group with no such letter, like "(1)", ends the loop, so it and later groups stay.
			// Plain a, e, i, o, u and n also count, so "(abc)" is removed as well.
			if(inputState2.spellStep==1){
				// drop bracketed groups that hold pinyin
				int leftBracket = -1;int rightBracket=-1;
				leftBracket = inputState2.currentText.indexOf("(");
				rightBracket = inputState2.currentText.indexOf(")");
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
			
			// New cursor position 1 places the cursor after the inserted text.
			currentInputConnection.commitText(commitResult, 1);
			
			// misses holds the characters just committed and hits sums them; period adds the
			// milliseconds since the last timestamp (1 on the first commit), and interval adds
			// period.
			if(inputStats!=null){
				int length = inputState2.currentText.length();
				Timestamp now = new Timestamp(System.currentTimeMillis());
				inputStats.misses = length;
				if (inputStats.timestamp != null) {
					inputStats.period += now.getTime() - inputStats.timestamp.getTime();
				} else {
					inputStats.period = 1L;
				}
				inputStats.timestamp = now;
				inputStats.hits += inputStats.misses;
				inputStats.interval += inputStats.period;
			}
			
			// aheadCodes is the last two committed characters, or the previous commit's last
			// character plus this one when only one was committed; it is tested against cjPp
			// below.
			String aheadCodes = "";
			if (inputState2.currentText.length() >= 2) {
				aheadCodes = inputState2.currentText.substring(inputState2.currentText.length()-2, inputState2.currentText.length());
				
			} else {
				if (inputState2.selectedText.length() > 0) {
					aheadCodes = inputState2.selectedText.substring(inputState2.selectedText.length()-1, inputState2.selectedText.length());
				}
				aheadCodes += inputState2.currentText;
			}
			// The committed text becomes selectedText, read by the next commit's aheadCodes and by
			// auto speech.
			inputState2.selectedText = inputState2.currentText;
			// For ordinary mode-1 codes longer than one character with tempFlag not 1, currentWord
			// is refreshed from previewCandidate when it no longer matches, and buffer, composePos
			// and text go to scheduleMessage.
			if (inputState2.inputMode == 1) {
				if (inputState2.prevText.length() > 1 &&
						!inputState2.prevText.substring(0, 1).equals(inputState2.prefixKey) && 
						!inputState2.prevText.substring(0, 1).equals(inputState2.specialKey) &&
						(inputState2.tempFlag != 1)) {
					if (inputState2.currentWord.length() > 0) {
							if (!inputState2.currentWord.equals(inputState2.currentText)) inputState2.currentWord = inputState2.previewCandidate();
					}
					inputState2.scheduleMessage(inputState2.inputBuffer, inputState2.composePos, inputState2.currentText);
				}
			}
			// The composition is cleared unless a letter or Fz board is up in a non-zero mode and
			// either a candidate remains or the code starts with prefixKey.
			if ((!isLatinMode() && !isFzKeyboard()) || inputState2.inputMode <= 0
					|| (!inputState2.hasCandidate() && (inputState2.prevText.length() <= 0
							|| !inputState2.prevText.substring(0, 1).equals(inputState2.prefixKey)))) {
				// spellLimit becomes 1 only when the first result has value "h".
				if(inputState2.results[0].value.equals("h")){
					inputState2.spellLimit = 1;
				}else{
					inputState2.spellLimit = 0;
				}
				inputState2.clearComposition();
				
				// With auto speech on, the committed text is read aloud on a new thread.
				if(inputState2.conversionSetAutospeechInput==1){
	                new SpeechThread(getApplicationContext(),inputState2.selectedText).start();
				}
			}
		
			if (keyboardView != null) {
				keyboardView.invalidateAll();
			}
			
			// After ordinary Chinese input, follow-word predictions are fetched and shown.
			if(inputState2.inputMode==1 && 
			   (lastInput.length()<=0 || (!lastInput.substring(0, 1).equals(inputState2.prefixKey) && !lastInput.substring(0, 1).equals(inputState2.specialKey)))){
				inputState2.updatePrediction();
				buildSuggestions();
			}
			// An even index in cjPp marks the opening symbol of a pair; with the pair just
			// committed, code -6 moves the cursor between them. Example: if cjPp begins "()",
			// committing "()" finds index 0 and the cursor lands inside.
			int foundInSymbol = inputState2.cjPp.indexOf(aheadCodes);
			if(aheadCodes.length() == 2 && (foundInSymbol%2)==0 && foundInSymbol>=0){
				// In selection mode the mode is turned off and the editing keypad's -20 key is
				// pressed and released so its drawn state matches.
				if(isCapsToggled){
					toggleCapsLock();
					Iterator<Keyboard.Key> keys = null;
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
		// switchLayout(0) returns from an Fz board to its main board and does nothing on other
		// boards.
		if (keyboardView != null) {
			switchLayout(0);
		}
		refreshCandidateView();
	}

	private void setSuggestions(List stringList, boolean completions) {
		// The docked view is shown when there are candidates, or when the extract view is visible.
		if (stringList != null && stringList.size() > 0) {
			setCandidatesViewShown(true);
		} else if (isExtractViewShown()) {
			setCandidatesViewShown(true);
		}
		if (candidateView != null) {
			candidateView.setCandidates(stringList, completions);
			// For compositions starting with specialKey or prefixKey a saved scroll offset is
			// restored; the stored value must parse as an int.
			if(inputState2.prevText.length()>0 && (inputState2.prevText.substring(0, 1).equals(inputState2.specialKey) || 
					inputState2.prevText.substring(0, 1).equals(inputState2.prefixKey))){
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
		// Stores the scheme digit as G_SRFLX and lets applyPreferences reopen the dictionary when
		// it changed. activeCache then becomes primaryCache for inputMode() above 1 and
		// secondaryCache otherwise, the rule applyPreferences and onInitializeInterface also use.
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefsEditor.putString("G_SRFLX", scheme);
		prefsEditor.commit();
		applyPreferences();
		if (inputState2.inputMode() > 1) {
			inputState2.contextState.attach(inputState2);
			inputState2.activeCache = inputState2.primaryCache;
		} else {
			inputState2.activeCache = inputState2.secondaryCache;
		}
	}

	public final void reprocessComposing() {
			// Replays the composing code through handleCharacterKey after clearing it, so it is
			// composed again under the new mode. Example: "nihao" is cleared, then n, i, h, a and
			// o are typed again.
			int tmpResume = inputState2.resumeFlag;
			int tmpSuspend = inputState2.conversionSetCtsmsp;
			// The automatic four-code commit in handleCharacterKey needs conversionSetCtsmsp 1, so
			// turning it off keeps the replay from committing part way; both flags are restored at
			// the end.
			if(inputState2.conversionSetCtsmsp==1) inputState2.conversionSetCtsmsp = 0;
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
			inputState2.conversionSetCtsmsp = tmpSuspend;
	}
	
	final void toggleCompletionView(){
			// Flips and stores COMPVIEW_NOTCLOSE; updateKeyboard then gives the keyboard the
			// candidate strip's height when the floating view stays open.
			inputState2.compviewNotclose = (inputState2.compviewNotclose+1)%2;
			SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEditor3 = sp3.edit();
			prefsEditor3.putBoolean("COMPVIEW_NOTCLOSE", inputState2.compviewNotclose==1);
			prefsEditor3.commit();
			updateKeyboard();
			refreshCandidateView();
	}
	
	private boolean handlePhysicalKey(int keyCode, KeyEvent event){
        // The tracked meta state lets getUnicodeChar apply Shift and Alt, and
        // adjustMetaAfterKeypress clears one-shot meta keys afterwards.
        lastVoiceTime = MetaKeyKeyListener.handleKeyDown(lastVoiceTime, keyCode, event);
        
        int unicodeChar = event.getUnicodeChar(
        		MetaKeyKeyListener.getMetaState(lastVoiceTime));
        lastVoiceTime = MetaKeyKeyListener.adjustMetaAfterKeypress(lastVoiceTime);
        InputConnection ic = getCurrentInputConnection();
        if (unicodeChar != 0 && ic!=null) {
            // A dead-accent result carries the COMBINING_ACCENT flag, which the mask removes.
            if ((unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                unicodeChar = unicodeChar & KeyCharacterMap.COMBINING_ACCENT_MASK;
            }
            int composingLen = inputState2.prevText.length();
            // If the last composing character and this key form a composed character
            // (KeyEvent.getDeadChar), the last character is dropped and the composed one is typed
            // instead.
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
            // With Caps Lock on, lowercase ASCII letters move down by 32, so 'a' (97) becomes 'A'
            // (65).
            if(unicodeChar>='a' && unicodeChar<='z' && (((event.getMetaState() & KeyEvent.META_CAPS_LOCK_ON) != 0))){
            	unicodeChar = unicodeChar+65-97;
            } 
        	// compositionMode 0 keeps onKey from remapping the character through gesture tables;
        	// the true return marks the key as consumed.
        	this.compositionMode=0;
        	int[] codecode = null;
        	onGrantResult(unicodeChar,codecode);

            return true;
        }
        return false;

	}

	private boolean isUnmatchedKey(int unicodeChar){
		// True when the engine will not take the key as part of a code; onKey treats such keys as
		// ending the composition.
		return !inputState2.acceptsKey(unicodeChar);
	}
	private void handleCharacterKey(int primaryCode) {
		
		// The first code of a composition starts input-speed timing.
		if (this.inputState2.prevText.length() == 0) {
			if(this.inputStats !=null) {
				inputStats.timestamp = new Timestamp(System.currentTimeMillis());
				inputStats.period=1;
				inputStats.misses= 0;
			}
		}

		// Quick positioning: in mode 1 with a composition and Ksdwxz on, a capital letter jumps
		// within the composition instead of being typed.
		if (this.inputState2.inputMode == 1
				&& this.inputState2.prevText.length() > 0
				&& this.inputState2.conversionSetKsdwxz == 1
				&& (char) primaryCode >= 'A' && (char) primaryCode <= 'Z') {
			this.inputState2.jumpToChar((char) primaryCode);
			refreshCandidateView();
		}
		else if (!this.inputState2.acceptsKey(primaryCode) && 
				((inputState2.prevText.length()==0 && primaryCode == inputState2.specialKey.charAt(0)) ||
				 (inputState2.prevText.length()==0 && (";,./".indexOf(primaryCode)>=0) && 
				   (inputState2.symbolKeys.indexOf(primaryCode)<0 || inputState2.conversionSetPunct!=1)))) {
			// Typed straight into the editor: the specialKey's character, or one of ";,./", when
			// nothing is composing and the engine rejects it, unless the key is in symbolKeys with
			// punctuation conversion on.
			getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
		}
		else  {
			// In pinyin with altSelectMode 0 and pinyinFlag set, the current composition is
			// committed before this key starts a new one, and resetFlag is raised.
			if(inputState2.altSelectMode==0 && inputState2.inputMode()==3 && 
					inputState2.pinyinFlag==1){
				inputState2.fullMask.substring(inputState2.prevText.length(),
						inputState2.prevText.length()+1);
				commitComposingText(getCurrentInputConnection());
				inputState2.resetFlag = 1;
			}
			
			// fullMask gains one character per key: "1" for compositionMode 0 to 2, "0" for the
			// left and right slides.
			if(compositionMode<=2){
				inputState2.fullMask += "1";
			}else{
				inputState2.fullMask += "0";
			}
			
			// Keys in tsfzmKeycodes build quotedInput of at most two characters, and a third key
			// starts it again. Example: 'a' then 'b' send "('ab')" with length 2 to commitSegment,
			// and 'c' next restarts with "c".
			if (inputState2.tsfzmKeycodes.indexOf((char) primaryCode) >= 0) {
				if(!this.inputState2.canCompose()){
					getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
				}else{
					if(inputState2.quotedInput.length()>=2) inputState2.quotedInput="";
					inputState2.quotedInput += String.valueOf((char) primaryCode);
					inputState2.commitSegment("('"+inputState2.quotedInput+"')", inputState2.quotedInput.length());
					if(inputState2.isFinished()){
						commitComposingText(getCurrentInputConnection());
					}else{
						inputState2.updateDisplay();
						refreshCandidateView();
					}
				} 
			} else if (!this.inputState2.inputChar((char) primaryCode)) {
				// A key the engine rejects gives a 40 ms vibration.
				vibrate2(40);
			}else{
				if(inputState2.isFinished()){
					commitComposingText(getCurrentInputConnection());
				}
			}
			
			// Automatic commit at each multiple of four codes (4, 8 and so on) outside pinyin
			// (inputMode() not 3) with conversionSetCtsmsp on, for ordinary codes only.
			if (inputState2.conversionSetCtsmsp == 1 && this.inputState2.inputMode == 1
					&& (this.inputState2.inputMode() != 3)
					&&
					(this.inputState2.inputBuffer.length()) % 4 == 0
					&& this.inputState2.inputBuffer.length() >= 4
							&& !this.inputState2.prevText.substring(0, 1).equals(inputState2.specialKey) && 
							!this.inputState2.prevText.substring(0, 1).equals(inputState2.prefixKey)) {
				// The first candidate is committed when it is the only full four-code match:
				// primary[0] has a 4-character code and primary[1] a shorter one. If the text does
				// not already end with that word, it is selected first.
				if (this.inputState2.primary[1].code
						.length() < 4
						&& this.inputState2.primary[0].code.length() == 4) {
					if (this.inputState2.primary[0].code.length() >= 4
							&& !this.inputState2.currentText.substring(
									this.inputState2.currentText.length()
											- this.inputState2.primary[0].word.length(),
									this.inputState2.currentText.length())
									.equals(this.inputState2.primary[0].word)) {
						inputState2.selectByIndex(0);
					}

					this.inputState2.currentWord = this.inputState2.previewCandidate();
					commitComposingText(getCurrentInputConnection());
				} else if (this.inputState2.conversionSetCtsmsp == 1
						&& this.inputState2.conversionSetCtsmspCmtx == 1) {
					// Otherwise a 30 ms vibration reports that no unique match exists, when that
					// option is on.
					vibrate2(30);
				}
			}
			
			refreshCandidateView();
		}
	}
	
	static String keyCodeToLabel(int keyCode) {
		// Labels "0" to "9" and "A" to "J" stand for function codes; other codes get "NO MATCH",
		// so indexOf in the gesture tables returns -1 unless a table contains that text. Space
		// (32) maps to "F" here, with no reverse in keyCodeFromLabel.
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

	private void sendKeyDownUp(int keyEventCode) {
		// Sends a matching key-down and key-up with no meta state; without a connection nothing is
		// sent.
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
			// Enter: with an editor action, sendDefaultEditorAction(true) is tried first and
			// performEditorAction is the fallback; without one, a plain ENTER key event is sent.
			if (editorActionId > 0) {
				if (!sendDefaultEditorAction(true)) {
					InputConnection inputConnection = getCurrentInputConnection();
					if (inputConnection != null) {
						inputConnection.performEditorAction(editorActionId);
					}
				}
			} else {
				sendKeyDownUp(KeyEvent.KEYCODE_ENTER);
			}
			break;
		default:
			// Digits go through onText, which first commits any composition.
			if (primaryCode >= 48 && primaryCode <= 57) {
				Character num = (char) primaryCode;
				String strNum = num.toString();
				onText(strNum);
				break;
			}

			// Replaces ASCII punctuation with the character at the same index in symbolListSrc, so
			// both strings must stay aligned. A '.' keeps its ASCII form on symbolsKeyboard,
			// latinKeyboardB and numberKeyboard.
			if (isPreferredLayoutEnabled() && (primaryCode != 46 || currentKeyboard != symbolsKeyboard && 
					currentKeyboard != latinKeyboardB && currentKeyboard != numberKeyboard)) {
				
				// Example: ',' sits at index 0 and becomes '，', and '?' at index 2 becomes '？'.
				String symbolList = ",.?!:;'\"\\-()";
				String m = String.valueOf((char)primaryCode);
				int pos = symbolList.indexOf(m);
				if(pos>=0){
					String symbolListSrc = "，。？！：；’”、－（）";
					char chineseSymbol = symbolListSrc.charAt(pos);
					// Successive double quotes alternate: the first gives '“' and the next '”'.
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
			// Any character but space first removes an automatic space before the cursor, when
			// removeSpaceBeforeCursor's settings allow.
			if (primaryCode != 32) {
				removeSpaceBeforeCursor();
			}
			
			if(getCurrentInputConnection()!=null){
				getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
			}
			break;
		}

		// The previous commit's last character plus this one are tested against cjPp, so typing
		// the opening and then the closing symbol of a pair moves the cursor back between them
		// with code -6.
		String aheadCodes = "";
		if (this.inputState2.selectedText.length() > 0) {
			aheadCodes = this.inputState2.selectedText.substring(this.inputState2.selectedText.length() - 1,
					this.inputState2.selectedText.length());
		}
		this.inputState2.selectedText = String.valueOf(((char) primaryCode));
		aheadCodes += this.inputState2.selectedText;
		int foundInSymbol = this.inputState2.cjPp.indexOf(aheadCodes);
		if(aheadCodes.length() == 2 && (foundInSymbol%2)==0 && foundInSymbol>=0){
			this.compositionMode=0;
			onGrantResult(-6,null);
		}
	}

	public final boolean isLatinMode(){
		// True on the five letter boards: the portrait and landscape full boards and the three T
		// letter boards.
		return currentKeyboard == capsKeyboard || currentKeyboard == keyboardWubiB ||
				currentKeyboard == keyboardWubiA || currentKeyboard == qwertyKeyboard
				|| currentKeyboard == headsetPhoneLayout;
	}
	public final boolean isSymbolMode() {
		// True on the seven symbol boards, including the Shift partners keyboardBase,
		// latinKeyboardD and emojiKeyboard.
		return currentKeyboard == symbolsKeyboard
				|| currentKeyboard == alternateKeyboard
				|| currentKeyboard == latinKeyboardB
				|| currentKeyboard == numberKeyboard
				|| currentKeyboard == keyboardBase
				|| currentKeyboard == latinKeyboardD
				|| currentKeyboard == emojiKeyboard;
	}

    final void applyPreferences() {
        // 保存切换前的状态
        String tempSkinName = inputState2.gKeybSkin; // 当前皮肤
        // Each temp holds its setting's value before loadPreferences runs, paired by assignment
        // rather than by name (tempAutoCorrect holds gKbviewVgap, tempZoomEnabled holds
        // keybSkinPng); later tests compare them with the reloaded values.
        String tempCompBackground = inputState2.gCompBg;
        int tempLayoutMode = inputState2.isTKeyb;
        int tempHeadsetState = inputState2.conversionSetMuzhijianpanLx;
        int tempDictType = inputState2.storageMode; // 字典类型
        int tempVkeyMode = inputState2.isCloud;
        String tempSplitMode = inputState2.schemeKey;
        int tempSrflxIndex = inputState2.gSrflx;
        int tempAutoCorrect = inputState2.gKbviewVgap;
        int tempShowDefault = inputState2.gKbviewPadtop;
        int tempSentenceMode = inputState2.gKbviewPadbottom;
        int tempZoomEnabled = inputState2.keybSkinPng;
        int tempZoomAlt = inputState2.keybBackgroundPng;
        int tempCloudFlag = inputState2.gKbviewPadleft;
        int tempCloudFlagB = inputState2.gKbviewPadright;
        int tempRestartFlag = inputState2.isHwJianti;
        String tempVoiceMode = inputState2.keydownSoundType;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is committed only in the branches that change G_SPLX or G_COMP_BG.
        SharedPreferences.Editor editor = sp.edit();
        inputState2.loadPreferences(); // 好了，现在从SharedPreferences里面读取设置

        // keyboardHelper is dereferenced here without a null check.
        keyboardHelper.setSequential(inputState2.advsxFlag == 1);
        inputState2.contextState.attach(inputState2);

        // 输入法类型改变时，重新初始化码表
        if (tempSrflxIndex != inputState2.gSrflx) {
            // A scheme change reopens the dictionary in this order: mode set, both databases
            // closed, the helper renamed for rootPath, reopened, and a table selected.
            inputState2.setMode(inputState2.gSrflx);
            inputState2.dbHelper.close();
            inputState2.activeDb.close();
            inputState2.dbHelper.setDbName(inputState2.rootPath);
            inputState2.dbHelper.open();
            inputState2.selectDatabase();
        }
        // Entries start with a one-digit scheme number, so "3xyz" with gSrflx 3 gives the label
        // "xyz"; only single-digit scheme numbers can match.
        String[] restString = getResources().getStringArray(R.array.list_srflx);
        for (int i = 0; i < restString.length; i++) {
            if (Integer.parseInt(restString[i].substring(0, 1)) == inputState2.gSrflx) {
                lastCandidate = restString[i].substring(1, restString[i].length());
                break;
            }
        }
        // A dictionary with too few entries sets candidateIndex -1 and pendingReset 1, as
        // onCreateInputView and onInitializeInterface also do.
        if (inputState2.isFewEntries()) {
            inputState2.candidateIndex = -1;
            inputState2.pendingReset = 1;
        }
        if (inputState2.inputMode() > 1) {
            inputState2.contextState.attach(inputState2);
            inputState2.contextState.dbHelper = inputState2.dbHelper;
            inputState2.activeCache = inputState2.primaryCache;
        } else {
            inputState2.activeCache = inputState2.secondaryCache;
        }
        inputState2.attach(inputState2);
        // Sound effects and key previews follow the reloaded flags on the current view; a newly
        // inflated view below sets them again.
        if (inputState2.keydownSound == 1) {// 按键声音
            keyboardView.setSoundEffectsEnabled(true);
        } else {
            keyboardView.setSoundEffectsEnabled(false);
        }
        if (inputState2.keydownTips == 1) {// 按键气泡
            keyboardView.setPreviewEnabled(true);
        } else {
            keyboardView.setPreviewEnabled(false);
        }
        // Scheme tables are reapplied only when the scheme key changed and the scheme is not 3.
        if (inputState2.inputMode() > 1
                && (inputState2.gSrflx != 3 && !inputState2.schemeKey.equals(tempSplitMode))) {
            inputState2.applySplx(inputState2.schemeKey);
            inputState2.contextState.attach(inputState2);
            inputState2.attach(inputState2);
        }
        if (inputState2.gSrflx != 3) {
            // Key tables follow the same three-way split as the T boards: setting 2 with
            // inputMode() at least 2 takes the Jg tables, setting 1 the Qp tables, anything else
            // the Sp tables.
            if (inputState2.inputMode() >= 2 && inputState2.conversionSetMuzhijianpanLx == 2) {
                inputState2.keyChars = inputState2.strYJg;
                inputState2.keyNeighbors = inputState2.strDJg;
                inputState2.strDLongPress = inputState2.strDJgLongPress;
            } else if (inputState2.conversionSetMuzhijianpanLx == 1) {
                inputState2.keyChars = inputState2.strYQp;
                inputState2.keyNeighbors = inputState2.strDQp;
                inputState2.strDLongPress = inputState2.strDQpLongPress;
            } else {
                inputState2.keyChars = inputState2.strYSp;
                inputState2.keyNeighbors = inputState2.strDSp;
                inputState2.strDLongPress = inputState2.strDSpLongPress;
            }
            inputState2.attach(inputState2);
        }
        // 如果替换了字典文件，初始化整个输入法，并读取字库
        if (tempDictType != inputState2.storageMode) {
            // A new storage location moves the database files, reopens the dictionary at rootPath
            // and replaces the English database.
            DictInstaller db2 = new DictInstaller(this, inputState2.storageMode, inputState2.rootPath);
            db2.moveDatabases();
            inputState2.dbHelper.close();
            inputState2.dbHelper.setDbName(inputState2.rootPath);
            inputState2.dbHelper.open();
            inputState2.selectDatabase();
            inputState2.englishDb.close();
            inputState2.englishDb = new EnglishDatabase(inputState2.storageMode);
        }
        // The candidate background is redrawn only when its setting changed.
        if (!inputState2.gCompBg.equals(tempCompBackground)) {
            candidateView.applyBackgroundColor();
        }
        if (tempVkeyMode != inputState2.isCloud) {
            if (inputState2.isCloud == 1 && settingsStore == null) {
                settingsStore = new PinyinLookup(getApplicationContext());
            } else if (inputState2.isCloud == 1) {
                settingsStore.initClient();
            }
        }
        // Handwriting follows isHw; an existing handwriting view rereads its preferences.
        if (inputState2.isHw == 1 && handwritingRecognizer == null) {
            handwritingRecognizer = new HandwriteView(getApplicationContext(), inputState2.isHwJianti);
        } else if (inputState2.isHw == 0 && handwritingRecognizer != null) {
            handwritingRecognizer = null;
        }
        if (handwritingRecognizer != null) {
            handwritingRecognizer.reloadPreferences();
        }

        // Portrait zoom defaults to 105 and landscape to 100; landscape (keyboardMode 1) uses the
        // second.
        String repData = PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM", "105");
        String repData2 = PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM_HP", "100");

        int repDataI = (Integer.parseInt(repData));
        int repDataI2 = (Integer.parseInt(repData2));
        if (keyboardMode == 1) {
            repDataI = repDataI2;
        }
        boolean reloadKb = false;
        // Boards are rebuilt when the zoom or any layout setting changed. Example: portrait
        // KB_ZOOM set from 105 to 110 makes clipboardCodeA (105) differ, so it becomes 110 and
        // initKeyboards runs.
        if (clipboardCodeA != repDataI || tempLayoutMode != inputState2.isTKeyb
                || tempHeadsetState != inputState2.conversionSetMuzhijianpanLx
                || tempSrflxIndex != inputState2.gSrflx
                || !tempSplitMode.equals(inputState2.schemeKey)
                || tempShowDefault != inputState2.gKbviewPadtop
                || tempCloudFlag != inputState2.gKbviewPadleft
                || tempCloudFlagB != inputState2.gKbviewPadright
                || tempAutoCorrect != inputState2.gKbviewVgap
                || tempSentenceMode != inputState2.gKbviewPadbottom) {

            clipboardCodeA = repDataI;
            reloadKb = true;
            initKeyboards();
            // With inputLocked 0 the board is chosen again from the new instances, by the same
            // rules as onCreateInputView.
            if (inputState2.inputLocked == 0) {
                {
                    if (inputState2.isTKeyb == 1 && (keyboardMode == 0 || inputState2.hpTKeyb == 1)) {
                        if (inputState2.gSrflx == 3 && inputState2.inputMode == 1) {
                            currentKeyboard = headsetSplitLayout;
                        } else {
                            if (inputState2.inputMode() >= 2 && inputState2.conversionSetMuzhijianpanLx == 2) {
                                currentKeyboard = capsKeyboard;
                            } else if (inputState2.conversionSetMuzhijianpanLx == 1) {
                                currentKeyboard = keyboardWubiA;
                            } else {
                                currentKeyboard = keyboardWubiB;
                            }
                        }
                    } else if (inputState2.gSrflx == 3 && inputState2.inputMode == 1) {
                        inputState2.inputMode = 1;
                        currentKeyboard = headsetLayout;
                    } else {
                        if (keyboardMode == 0) {
                            currentKeyboard = qwertyKeyboard;
                        } else {
                            currentKeyboard = headsetPhoneLayout;
                        }
                    }
                }
            }
            // Same "1"/"b" and "5"/"c" swap as toggleTKeyboard, followed by storing the key.
            if (inputState2.schemeKey.equals("1") && isJgQwertyTKeyboard()) {
                inputState2.schemeKey = "b";
            } else if (inputState2.schemeKey.equals("b") && !isJgQwertyTKeyboard()) {
                inputState2.schemeKey = "1";
            } else if (inputState2.schemeKey.equals("5") && isJgQwertyTKeyboard()) {
                inputState2.schemeKey = "c";
            } else if (inputState2.schemeKey.equals("c") && !isJgQwertyTKeyboard()) {
                inputState2.schemeKey = "5";
            }
            editor.putString("G_SPLX", inputState2.schemeKey);
            editor.commit();
        }
        // A skin change inflates a new view whose layout carries the skin; with automatic
        // candidate background and no PNG skin, each skin also picks a fixed background number. A
        // skin name not listed keeps the current view but still rewires it below.
        if (!inputState2.gKeybSkin.equals(tempSkinName)
                || tempZoomEnabled != inputState2.keybSkinPng
                || tempZoomAlt != inputState2.keybBackgroundPng) {
            if (inputState2.gKeybSkin.equals("default")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input, null);
                if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                    inputState2.gCompBg = "9";
                }
            } else if (inputState2.gKeybSkin.equals("grey")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_grey, null);
                if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                    inputState2.gCompBg = "11";
                }
            } else if (inputState2.gKeybSkin.equals("black")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_black, null);
                if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                    inputState2.gCompBg = "12";
                }
            } else if (inputState2.gKeybSkin.equals("zdy")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_zdy, null);
                if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                    inputState2.gCompBg = "13";
                }
            } else if (inputState2.gKeybSkin.equals("nightskin")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_night, null);
                if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                    inputState2.gCompBg = "14";
                }
            } else if (inputState2.gKeybSkin.equals("mangdaskin")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_mangda, null);
                if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                    inputState2.gCompBg = "15";
                }
            } else if (inputState2.gKeybSkin.equals("darkgreen")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_darkgreen, null);
                if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                    inputState2.gCompBg = "16";
                }
            }
            // The view needs the service, board and listener before setInputView shows it.
            keyboardView.setSoftKeyboard(this);
            keyboardView.setKeyboard(currentKeyboard);
            keyboardView.setKeyActionListener(this);
            if (inputState2.keydownSound == 1) {// 按键声音
                keyboardView.setSoundEffectsEnabled(true);
            } else {
                keyboardView.setSoundEffectsEnabled(false);
            }
            if (inputState2.keydownTips == 1) {// 按键气泡
                keyboardView.setPreviewEnabled(true);
            } else {
                keyboardView.setPreviewEnabled(false);
            }
            // setInputView replaces the view the service shows.
            setInputView(keyboardView);
            if (inputState2.keybSkinCompBgAutochoose == 1 && inputState2.keybSkinPng == 0) {
                editor.putString("G_COMP_BG", inputState2.gCompBg);
                editor.commit();
            }
        }
        // After a rebuild the view has to get the new board instance, since the old instance no
        // longer matches any field.
        if (reloadKb == true) {
            keyboardView.setKeyboard(currentKeyboard);
        }
        // The key sound is reloaded only when its type changed.
        if (!tempVoiceMode.equals(inputState2.keydownSoundType)) {
            loadVoiceSound();
        }
        // Candidate theme, background and board skin are reapplied on every call, changed or not.
        candidateView.applyTheme();
        candidateView.loadBackgroundDrawable();
        currentKeyboard.applySkin(getResources(), inputState2.gKeybSkin, isLatinMode());
        // keyboardMode2 follows the reloaded isTKeyb so orientation handling restores the new
        // value.
        keyboardMode2 = inputState2.isTKeyb;
        candidateOffsetV = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                "candidatewinoffsetv", "0"));
        candidateOffsetH = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                "candidatewinoffseth", "0"));
        candidateWidth = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                "candidatewinwidth", "100"));

        // 该设置改变后需要重启进程
        if (tempRestartFlag != inputState2.isHwJianti) {
            // Ends the process, so nothing below runs; the next start reads the new handwriting
            // setting.
            System.exit(0);
        }
        // Menu icons and the physical-key mapping are refreshed last so they reflect the reloaded
        // settings.
        updateMenu();
        loadVkeySettings();
    }

    @Override
    public final void swipeUp() {

        // 没有备选候选的时候，如果输入编码少于两个字符，结束输入
        if (inputState2.prevText.length() < 2) {
            onGrantResult(-11, null);// 结束输入
            keyboardView.invalidateAll();
        }
    }

    @Override
    public final void onPress(int primaryCode) {
        // Vibration lasts 40 ms plus 20 per volume step, so step 3 gives 100 ms. The click plays
        // at the music stream's current share of its maximum, e.g. 6 of 15 gives 0.4.
        if (inputState2.keydownVibrate == 1) {// 按键震动
            vibrate2((long) (inputState2.keydownVibrateVol * 20 + 40));
        }

        if (inputState2.keydownSound == 1) {

            AudioManager dd = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            float maxV = (dd.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            float volumeV = (dd.getStreamVolume(AudioManager.STREAM_MUSIC));
            float volume = volumeV / maxV;
            int result = soundPool.play(soundId, volume, volume, 1, 0, 1f);
            // SoundPool.play returns 0 on failure; the sample is then loaded again and played once
            // more.
            if (result == 0) {
                loadVoiceSound();
                soundPool.play(soundId, volume, volume, 1, 0, 1f);
            }
        }
    }
    int lastCandidateView = 105;
    int handWritingViewPosition = 1;

    /**
     * group is the menu tab and index the item inside it; the cases follow the order of the labels
     * built in updateMenu and onCreateInputView.
     */
    final void handleMenuAction(int group, int index) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        // Makes the next two onStartInput calls run applyPreferences, so settings changed in the
        // opened screens take effect.
        lastAction = 2;

        // Cases that return skip the final setSkinAdapter; cases that break reinstall the tab's
        // adapter, showing icons changed with setIconRes.
        switch (group) {
            case 0:
                switch (index) {
                    case 0:
                        candidateHelper.dismiss();
                        return;

                    case 1:
                        inputState2.loadConfigStrings();
                        inputState2.punctuationConfig.parseSections();

                        Toast.makeText(this.getApplicationContext(), "刷新完成", Toast.LENGTH_LONG)
                                .show();
                        break;

                    case 2:
                        // The 14-key pinyin item: setting 0 and the T board on, while the nine-key
                        // scheme keys "b" and "c" fall back to "1" and "5".
                        inputState2.conversionSetMuzhijianpanLx = 0;
                        inputState2.isTKeyb = 1;

                        if (inputState2.schemeKey.equals("b")) {
                            inputState2.schemeKey = "1";
                        } else if (inputState2.schemeKey
                                .equals("c")) {
                            inputState2.schemeKey = "5";
                        }

                        editor.putString("CONVERSION_SET_MUZHIJIANPAN_LX",
                                new StringBuilder().append(
                                        inputState2.conversionSetMuzhijianpanLx).toString());
                        editor.putString("G_SPLX",
                                new StringBuilder().append(inputState2.schemeKey)
                                        .toString());
                        editor.putBoolean("IS_T_KEYB",
                                (inputState2.isTKeyb == 1));
                        editor.commit();

                        saveInputScheme("1");
                        inputState2.clearComposition();
                        refreshCandidateView();
                        updateMenu();
                        currentKeyboard.setLabel("简体拼音");
                        candidateHelper.dismiss();
                        return;

                    case 3:
                        // Toggles between scheme 2 and scheme 1, relabelling the board to match.
                        if (inputState2.gSrflx != 2) {
                            saveInputScheme("2");
                            inputState2.clearComposition();
                            currentKeyboard.setLabel("繁体拼音");
                        } else {
                            saveInputScheme("1");
                            inputState2.clearComposition();
                            updateMenu();
                            currentKeyboard.setLabel("简体拼音");
                        }
                        updateMenu();
                        candidateHelper.dismiss();
                        return;

                    case 4:
                        imePreferences = new ImePreferences(this);
                        startActivity(imePreferences.getIntent());
                        candidateHelper.dismiss();
                        break;

                    case 5:
                        saveInputScheme("5");
                        inputState2.clearComposition();
                        updateMenu();
                        currentKeyboard.setLabel("五笔");
                        candidateHelper.dismiss();
                        return;

                    case 6:
                        // Items 6 and 7 set the nine-key T board (setting 2) with scheme key "b"
                        // or "c" respectively, then save scheme "1".
                        inputState2.schemeKey = "b";
                        inputState2.conversionSetMuzhijianpanLx = 2;
                        inputState2.isTKeyb = 1;
                        editor.putString("CONVERSION_SET_MUZHIJIANPAN_LX",
                                new StringBuilder().append(
                                        inputState2.conversionSetMuzhijianpanLx).toString());
                        editor.putBoolean("IS_T_KEYB",
                                (inputState2.isTKeyb == 1));
                        editor.putString("G_SPLX", inputState2.schemeKey);
                        editor.commit();

                        saveInputScheme("1");
                        inputState2.clearComposition();
                        updateMenu();
                        candidateHelper.dismiss();
                        return;

                    case 7:
                        inputState2.schemeKey = "c";
                        inputState2.conversionSetMuzhijianpanLx = 2;
                        inputState2.isTKeyb = 1;
                        editor.putString("CONVERSION_SET_MUZHIJIANPAN_LX",
                                new StringBuilder().append(
                                        inputState2.conversionSetMuzhijianpanLx).toString());
                        editor.putBoolean("IS_T_KEYB",
                                (inputState2.isTKeyb == 1));
                        editor.putString("G_SPLX", inputState2.schemeKey);
                        editor.commit();

                        saveInputScheme("1");
                        inputState2.clearComposition();
                        updateMenu();
                        currentKeyboard.setLabel("简体拼音");
                        candidateHelper.dismiss();
                        return;

                    case 8:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_zncl, this, "").getIntent());
                        candidateHelper.dismiss();
                        break;

                    case 9:
                        // Toggle items flip 0 and 1, set the check icon at the same index, and
                        // persist the flag as a boolean.
                        inputState2.keydownSound = (inputState2.keydownSound + 1) % 2;
                        int keyDownSoundRes = (inputState2.keydownSound == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, keyDownSoundRes);
                        editor.putBoolean("KEYDOWN_SOUND",
                                (inputState2.keydownSound == 1));
                        editor.commit();
                        break;

                    case 10:
                        inputState2.conversionSetGbk = (inputState2.conversionSetGbk + 1) % 2;
                        int gbkModeRes = (inputState2.conversionSetGbk == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, gbkModeRes);
                        editor.putBoolean("CONVERSION_SET_GBK",
                                (inputState2.conversionSetGbk == 1));
                        editor.commit();
                        break;

                    case 11:
                        inputState2.conversionSetLx = (inputState2.conversionSetLx + 1) % 2;
                        int lxModeRes = (inputState2.conversionSetLx == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, lxModeRes);
                        editor.putBoolean("CONVERSION_SET_LX",
                                (inputState2.conversionSetLx == 1));
                        editor.commit();
                        break;

                    case 12:
                        startActivity(new ImePreferencesSub(
                                R.xml.ime_preferences_skin_and_zoom, this, "").getIntent());
                        candidateHelper.dismiss();
                        break;
                    case 13:
                        inputState2.keydownVibrate = (inputState2.keydownVibrate + 1) % 2;
                        int keyDownVibrateRes = (inputState2.keydownVibrate == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, keyDownVibrateRes);
                        editor.putBoolean("KEYDOWN_VIBRATE",
                                (inputState2.keydownVibrate == 1));
                        editor.commit();
                        break;

                    case 14:
                        inputState2.keydownTips = (inputState2.keydownTips + 1) % 2;
                        // Key previews change on the view at once.
                        if (inputState2.keydownTips == 1) {
                            keyboardView.setPreviewEnabled(true);
                        } else {
                            keyboardView.setPreviewEnabled(false);
                        }
                        int keyDownTipsRes = (inputState2.keydownTips == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, keyDownTipsRes);
                        editor.putBoolean("KEYDOWN_TIPS",
                                (inputState2.keydownTips == 1));
                        editor.commit();
                        break;

                    case 15:
                        inputState2.conversionSetAutospeechInput = (inputState2.conversionSetAutospeechInput + 1) % 2;
                        int autoSpeechInputRes = (inputState2.conversionSetAutospeechInput == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, autoSpeechInputRes);
                        editor.putBoolean("CONVERSION_SET_AUTOSPEECH_INPUT",
                                (inputState2.conversionSetAutospeechInput == 1));
                        editor.commit();
                        break;

                }
                break;

            case 1:
                switch (index) {
                    case 0:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_skin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;

                    case 1:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_pinyin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;

                    case 2:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_wubi, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 3:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_handwriting, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 4:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_yuyin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 5:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_cloud, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 6:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_hkb, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 7:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_cipin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 8:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_clipboard, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                }
                break;

            case 2:
                // Dictionary tools work on the current editor selection; the input connection is
                // assumed present.
                String selectedText = "";
                CharSequence sl = getCurrentInputConnection()
                        .getSelectedText(0);
                if (sl != null) {
                    selectedText = sl.toString();
                }
                if (selectedText == null) {
                    selectedText = "";
                }
                UserDictManager manager = new UserDictManager(this,
                        selectedText, getApplicationContext());
                switch (index) {
                    case 0:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_ckgl,
                                this,
                                selectedText).getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 1:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_ckgl,
                                this,
                                selectedText).getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 2:
                        manager.showCodeInfo();
                        break;
                    case 3:
                        manager.learnSelectedText();
                        break;
                    case 4:
                        manager.importContacts();
                        break;
                    case 5:
                        manager.showExportDialog();
                        break;
                    case 6:
                        manager.showImportDialog();
                        break;
                    case 7:
                        manager.showMergeDialog();
                        break;
                    case 8:
                        manager.importGddyFile();
                        break;
                    case 9:
                        inputState2.clearEmptyCodes();
                        Toast.makeText(
                                this.getApplicationContext(),
                                getResources().getString(
                                        R.string.clgddytips),
                                Toast.LENGTH_LONG).show();
                        break;
                    case 10:
                        manager.showOrganizeDialog();
                        break;
                    case 11:
                        manager.clearCache();
                        break;
                }
                break;

            case 3:
                manager = new UserDictManager(this, "",
                        getApplicationContext());
                switch (index) {
                    case 0:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_xtxinxi_sub,
                                this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 1:
                        startActivity(new ImePreferencesSub(
                                R.xml.ime_preferences_szgnsm, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 2:
                        startActivity(new ImePreferencesSub(
                                R.xml.ime_preferences_specialthanks, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 3:
                        Intent i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.about)));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        candidateHelper.dismiss();
                        return;
                    case 4:
                        manager.restorePreferences();
                        break;
                    case 5:
                        manager.backupPreferencesAndExit();
                        break;

                    case 6:
                        // checkUpgrade may set updateAvailable, which switches the item's icon;
                        // the update page opens with FLAG_ACTIVITY_NEW_TASK because it is started
                        // from a service.
                        checkUpgrade();
                        int icon = R.drawable.menu_update;
                        if (updateAvailable == 1) {
                            icon = R.drawable.menu_update_new;
                        }
                        menuItems[group]
                                .setIconRes(index, icon);
                        i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.update_url)));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        candidateHelper.dismiss();
                        break;
                    case 7:
                        candidateHelper.dismiss();
                        // Demo typing runs on its own thread after the menu closes.
                        DemoTypingThread demoTypingThread = new DemoTypingThread(
                                this);
                        demoTypingThread.start();
                        break;
                    case 8:
                        candidateHelper.dismiss();
                        i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(new StringBuilder()
                                        .append(getResources().getString(R.string.about))
                                        .append(getResources().getString(R.string.mydsang))
                                        .toString()));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        break;
                }
                break;
        }
        candidateHelper.setSkinAdapter(menuItems[group]);
    }

    /**
     * Feeds a synthetic code into onKey with no alternate codes; the class uses it to fire
     * function codes such as -6, -11 or -21 from many places.
     */
    @Override
    public final void onGrantResult(int requestCode, int[] grantResults) {
        onKey(requestCode, grantResults, 1);
    }
    public PopupWindow popupWindow;
    int nineKeyCode = 57;
    int extraKeyCode = 0;

    @Override
    public final void onKey(int primaryCode, int[] keyCodes, int numCount) {
        // keyCodeInfo is the working code that the remapping steps below replace.
        int keyCodeInfo = primaryCode;
        String lastChar;
        String mappedString;
        // Per-key engine fields are reset and the request time stamped before any handling.
        inputState2.lastCommit = "";
        inputState2.spellLimit = 0;
        inputState2.tempIndex = 0;
        inputState2.requestTime = new Timestamp(System.currentTimeMillis());

        // An event whose only alternate code is -5 returns without action; the delete handling
        // below is reached with null codes, as onKeyDown sends them.
        if (keyCodes != null && keyCodes.length == 1 && keyCodes[0] == -5) {
            return;
        }
        // lastCount survives only a space (32) or an enter (10); any other key clears it.
        if (lastCount == 1 && keyCodeInfo != 32 && keyCodeInfo != 10) {
            lastCount = 0;
        }

        // A key carrying two codes whose first one is the separator types both characters
        if ((keyCodeInfo == inputState2.specialKey.charAt(0)) && keyCodes != null && keyCodes.length >= 2 && keyCodeInfo != keyCodes[1]) {
            handleCharacterKey(keyCodeInfo);
            handleCharacterKey(keyCodes[1]);
            refreshCandidateView();
        } else if (compositionMode > 0 && keyCodeInfo == 32) {
            // A pending gesture on the space key becomes a cursor key
            if (compositionMode == 4) {
                // compositionMode is cleared before onGrantResult runs, so the pending state is used up
                // exactly once.
                compositionMode = 0;
                onGrantResult(-7, null);
            } else if (compositionMode == 3) {
                compositionMode = 0;
                onGrantResult(-6, null);
            } else if (compositionMode == 1) {
                compositionMode = 0;
                onGrantResult(-8, null);
            } else if (compositionMode == 2) {
                compositionMode = 0;
                onGrantResult(-9, null);
            }
        } else {
            // Remapping follows one pattern throughout: find the key in a "Y" string and take the
            // character at the same index of the matching "D" string when it is long enough.
            // Example: with "abc" and "xyz", 'b' becomes 'y'.
            int keyLabelIndex;

            // Scheme 3 in mode 1, on its own boards with the soft keyboard or on a hardware
            // keyboard without reverse mode, maps keys through speller.mapChars first; a null or
            // empty result keeps the key.
            if (this.inputState2.gSrflx == 3 && this.inputState2.inputMode == 1
                    && ((currentKeyboard == headsetLayout || currentKeyboard == headsetSplitLayout) && this.inputState2.hardKeyboard == 0
                    || this.inputState2.hardKeyboard == 1 && this.inputState2.reverseMode == 0)) {
                mappedString = this.inputState2.speller.mapChars(String.valueOf((char) keyCodeInfo));
                if (mappedString != null && mappedString.length() > 0) {
                    keyCodeInfo = mappedString.charAt(0);
                }

                // Slides on the scheme-3 boards: right on headsetSplitLayout uses strDZyT, up uses
                // its long-press table when keySlideUp is on, and either slide on headsetLayout
                // uses strDZyQwert.
                if (compositionMode == 4 || compositionMode == 1) {
                    if (currentKeyboard == headsetSplitLayout) {
                        if (compositionMode == 4 && (keyLabelIndex = this.inputState2.strYZyT.indexOf(keyCodeInfo)) >= 0) {
                            if (this.inputState2.strDZyT.length() > keyLabelIndex) {
                                keyCodeInfo = this.inputState2.strDZyT.charAt(keyLabelIndex);
                            }
                        } else if (this.inputState2.keySlideUp == 1 && compositionMode == 1) {
                            keyLabelIndex = this.inputState2.strYZyT.indexOf(keyCodeInfo);
                            if (keyLabelIndex >= 0 && this.inputState2.strDZyTLongPress.length() > keyLabelIndex) {
                                keyCodeInfo = this.inputState2.strDZyTLongPress.charAt(keyLabelIndex);
                            }
                        }
                    } else if (currentKeyboard == headsetLayout) {
                        keyLabelIndex = this.inputState2.strYZyQwert.indexOf(keyCodeInfo);
                        if (keyLabelIndex >= 0 && this.inputState2.strDZyQwert.length() > keyLabelIndex) {
                            keyCodeInfo = this.inputState2.strDZyQwert.charAt(keyLabelIndex);
                        }
                    }
                }
            } else if (compositionMode == 1) {
                // lastChar is the letter as shown: uppercased when the board is shifted, or when
                // keyUpper is on in mode 1.
                if (!currentKeyboard.isShifted() && (this.inputState2.keyUpper != 1 || this.inputState2.inputMode != 1) || !Character.isLowerCase(keyCodeInfo)) {
                    lastChar = String.valueOf((char) keyCodeInfo);
                } else {
                    lastChar = String.valueOf((char) keyCodeInfo).toUpperCase();
                }
                // Slide up on -2 types a question mark: ASCII '?' (63) in mode 0, full-width '？'
                // (65311) otherwise.
                if (keyCodeInfo == -2) {
                    if (this.inputState2.inputMode == 0) {
                        keyCodeInfo = 63;
                    } else {
                        keyCodeInfo = 65311;
                    }
                } else if ((keyLabelIndex = this.inputState2.funcKeyY.indexOf(keyCodeToLabel(keyCodeInfo))) >= 0) {
                    // Function keys slide through labels: keyCodeToLabel gives the label, its
                    // index in funcKeyY picks a label in funcKeyDUp, and keyCodeFromLabel turns it
                    // back into a code. Example: menu key -12 has label "0"; if funcKeyY starts
                    // "0" and funcKeyDUp starts "全", sliding up gives -21. An unknown label gives
                    // 0.
                    if (this.inputState2.funcKeyDUp.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.funcKeyDUp.substring(keyLabelIndex, keyLabelIndex + 1));
                    }
                } else if (this.inputState2.keySlideUp == 1 && isQwertyKeyboard()) {
                    // On the full boards a table entry may be a function label, converted by
                    // keyCodeFromLabel, or a plain character used as is when that returns 0.
                    keyLabelIndex = this.inputState2.strYQwert.indexOf(lastChar.charAt(0));
                    if (keyLabelIndex >= 0 && this.inputState2.strDQwert.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.strDQwert.substring(keyLabelIndex, keyLabelIndex + 1));
                        if (keyCodeInfo == 0) {
                            keyCodeInfo = this.inputState2.strDQwert.charAt(keyLabelIndex);
                        }
                    }
                } else if (this.inputState2.keySlideUp == 1 && isQwertyTKeyboard()) {
                    // The T boards choose their table by conversionSetMuzhijianpanLx, with the
                    // same split as the board choice.
                    if (this.inputState2.conversionSetMuzhijianpanLx == 1) {
                        keyLabelIndex = this.inputState2.strYTQp.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.strDTQp.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.strDTQp.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.strDTQp.charAt(keyLabelIndex);
                            }
                        }
                    } else if (this.inputState2.conversionSetMuzhijianpanLx == 2 && this.inputState2.inputMode() >= 2) {
                        keyLabelIndex = this.inputState2.strYTJg.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.strDTJg.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.strDTJg.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.strDTJg.charAt(keyLabelIndex);
                            }
                        }
                    } else {
                        keyLabelIndex = this.inputState2.strYT.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.strDT.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.strDT.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.strDT.charAt(keyLabelIndex);
                            }
                        }
                    }
                }
            } else if (compositionMode == 2) {
                // Slide down mirrors slide up with the Down tables and funcKeyDDown, without the
                // -2 special case.
                if (!currentKeyboard.isShifted() && (this.inputState2.keyUpper != 1 || this.inputState2.inputMode != 1) || !Character.isLowerCase(keyCodeInfo)) {
                    lastChar = String.valueOf((char) keyCodeInfo);
                } else {
                    lastChar = String.valueOf((char) keyCodeInfo).toUpperCase();
                }
                keyLabelIndex = this.inputState2.funcKeyY.indexOf(keyCodeToLabel(keyCodeInfo));
                if (keyLabelIndex >= 0) {
                    if (this.inputState2.funcKeyDDown.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.funcKeyDDown.substring(keyLabelIndex, keyLabelIndex + 1));
                    }
                } else if (this.inputState2.keySlideDown == 1 && isQwertyKeyboard()) {
                    keyLabelIndex = this.inputState2.strYQwert.indexOf(lastChar.charAt(0));
                    if (keyLabelIndex >= 0 && this.inputState2.strDQwertDown.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.strDQwertDown.substring(keyLabelIndex, keyLabelIndex + 1));
                        if (keyCodeInfo == 0) {
                            keyCodeInfo = this.inputState2.strDQwertDown.charAt(keyLabelIndex);
                        }
                    }
                } else if (this.inputState2.keySlideDown == 1 && isQwertyTKeyboard()) {
                    if (this.inputState2.conversionSetMuzhijianpanLx == 1) {
                        keyLabelIndex = this.inputState2.strYTQp.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.strDTQpDown.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.strDTQpDown.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.strDTQpDown.charAt(keyLabelIndex);
                            }
                        }
                    } else if (this.inputState2.conversionSetMuzhijianpanLx == 2 && this.inputState2.inputMode() >= 2) {
                        keyLabelIndex = this.inputState2.strYTJg.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.strDTJgDown.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.strDTJgDown.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.strDTJgDown.charAt(keyLabelIndex);
                            }
                        }
                    } else {
                        keyLabelIndex = this.inputState2.strYT.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.strDTDown.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.strDTDown.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.strDTDown.charAt(keyLabelIndex);
                            }
                        }
                    }
                }
            } else if (this.inputState2.fullqwertySlideLeftRight == 1 && compositionMode == 3 && isQwertyKeyboard()) {
                // With left and right slides enabled on the full boards, -2 becomes specialKey's
                // character and other keys use strDQwertLeft or strDQwertRight.
                if (keyCodeInfo == -2) {
                    keyCodeInfo = this.inputState2.specialKey.charAt(0);
                } else {
                    keyLabelIndex = this.inputState2.strYQwert.indexOf(keyCodeInfo);
                    if (keyLabelIndex >= 0 && this.inputState2.strDQwertLeft.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.strDQwertLeft.charAt(keyLabelIndex);
                    }
                }
            } else if (this.inputState2.fullqwertySlideLeftRight == 1 && compositionMode == 4 && isQwertyKeyboard()) {
                if (keyCodeInfo == -2) {
                    keyCodeInfo = this.inputState2.specialKey.charAt(0);
                } else {
                    keyLabelIndex = this.inputState2.strYQwert.indexOf(keyCodeInfo);
                    if (keyLabelIndex >= 0 && this.inputState2.strDQwertRight.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.strDQwertRight.charAt(keyLabelIndex);
                    }
                }
            } else if (compositionMode == 4) {
                // Other right slides: T and split boards use the abc2bmstr tables, every other
                // board the 123 tables.
                if (isQwertyTKeyboard() || isSplitKeyboard()) {
                    if ((keyLabelIndex = this.inputState2.abc2bmstrY2.indexOf(keyCodeInfo)) >= 0) {
                        if (this.inputState2.abc2bmstrD2.length() > keyLabelIndex) {
                            keyCodeInfo = this.inputState2.abc2bmstrD2.charAt(keyLabelIndex);
                        }
                    } else if (keyCodeInfo == -2) {
                        keyCodeInfo = this.inputState2.specialKey.charAt(0);
                    }
                } else {
                    if (keyCodeInfo == -2) {
                        keyCodeInfo = this.inputState2.specialKey.charAt(0);
                    } else {
                        keyLabelIndex = this.inputState2.strY123.indexOf(keyCodeInfo);
                        if (keyLabelIndex >= 0 && this.inputState2.strD123.length() > keyLabelIndex) {
                            keyCodeInfo = this.inputState2.strD123.charAt(keyLabelIndex);
                        }
                    }
                }
            } else if (compositionMode == 3 && keyCodeInfo == -2) {
                keyCodeInfo = this.inputState2.specialKey.charAt(0);
            } else if (compositionMode == 0) {
                // A plain tap on a T board in its alternate layout maps letters through pyStr, and
                // function keys through their labels into strDMultiStateFunc, whose character is
                // used directly.
                if (isTKeyboardLayout() && this.inputState2.isAltLayout()
                        && (keyLabelIndex = this.inputState2.pyStrY.indexOf(keyCodeInfo)) >= 0) {
                    if (this.inputState2.pyStrD.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.pyStrD.charAt(keyLabelIndex);
                    }
                } else if (isTKeyboardLayout() && this.inputState2.isAltLayout()) {
                    keyLabelIndex = this.inputState2.strYMultiStateFunc.indexOf(keyCodeToLabel(keyCodeInfo));
                    if (keyLabelIndex >= 0 && this.inputState2.strDMultiStateFunc.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.strDMultiStateFunc.charAt(keyLabelIndex);
                    }
                }
            }

            // Caps lock on the Latin keyboard
            if (this.inputState2.hardKeyboard == 0 && keyboardView != null
                    && keyboardView.isShifted() && 'a' <= keyCodeInfo && 'z' >= keyCodeInfo && this.inputState2.inputMode == 0) {
                // Only the soft keyboard in English mode (0) uppercases here; other modes receive
                // the lowercase code.
                keyCodeInfo = Character.toUpperCase(keyCodeInfo);
            }

            if (keyCodeInfo == -5) {
                // With compositionMode 3, backspace discards the whole composition through code -11
                // instead of deleting one character.
                if (compositionMode == 3 && this.inputState2.prevText.length() > 0) {
                    onGrantResult(-11, null);
                } else if (this.inputState2.candidateState == 1 && this.inputState2.prevText.length() == 0) {
                    // With candidateState 1 and nothing composing, backspace first resets
                    // candidateState to 0 instead of deleting text.
                    this.inputState2.candidateState = 0;
                    refreshCandidateView();
                } else {
                    handleBackspace();
                }
            } else if (keyCodeInfo == -1) {
                // In mode 1 with an apostrophe prefix key on letter or Fz boards, Shift types the
                // apostrophe (39) when the code is empty, at its end, in pinyin, three or more
                // long, or already starting with an apostrophe; in all cases the shift state is
                // then resynced.
                if (this.inputState2.inputMode == 1 && (isLatinMode() || isFzKeyboard()) && this.inputState2.prefixKey.charAt(0) == '\'') {
                    if (this.inputState2.inputMode != 1 || this.inputState2.isComposingEnd() || this.inputState2.inputMode() == 3
                            || this.inputState2.prevText.length() <= 0 || this.inputState2.prevText.length() >= 3
                            || this.inputState2.prevText.length() > 0 && this.inputState2.prevText.charAt(0) == '\'') {
                        onGrantResult(39, null);
                    }
                    updateEditorState(getCurrentInputEditorInfo());
                } else {
                    // Plain Shift; in English mode an open composition is redisplayed in the new
                    // case.
                    handleShiftKey();
                    if (this.inputState2.inputMode == 2 && this.inputState2.prevText.length() > 0) {
                        this.inputState2.updateDisplay();
                        refreshCandidateView();
                    }
                }
            } else if (keyCodeInfo == -3) {
                closeCandidates();
            } else if (keyCodeInfo == -100) {
                // A keyboard view narrower than 100/140 of the board's minimum width ends the
                // process: width 500 against minimum 800 gives 700, below 800.
                if (keyboardView.getWidth() * 140 / 100 < keyboardView.getKeyboard().getMinWidth()) {
                    System.exit(0);
                }
                // On the editing keypad the settings screen opens; elsewhere the menu popup opens
                // over the keyboard at its height.
                if (isSymbolsStateKeyboard()) {
                    imePreferences = new ImePreferences(this);
                    startActivity(imePreferences.getIntent());
                } else {
                    this.candidateHelper.setHeight(keyboardView.getHeight());
                    this.candidateHelper.showAtLocation(keyboardView, Gravity.BOTTOM, 0, 0);
                }
                lastAction = 2;
            } else if (keyCodeInfo == -101) {
                // voice input
                InputConnection editor = getCurrentInputConnection();
                if (editor != null) {
                    // The composition is committed first; an empty field gets a placeholder text
                    // before the recognizer activity starts.
                    if (this.inputState2.prevText.length() > 0) {
                        commitComposingText(editor);
                    }
                    CharSequence leftText = editor.getTextBeforeCursor(1, 0);
                    CharSequence rightText = editor.getTextAfterCursor(1, 0);
                    if ((leftText == null || leftText.toString().isEmpty())
                            && (rightText == null || rightText.toString().isEmpty())) {
                        editor.commitText("\u97f3\u2026", 1);
                    }
                    startActivity(voiceRecognizer.getIntent());
                }
            } else if (keyCodeInfo == -102) {
                // switch to the other configured input scheme
                alternateIndex = (alternateIndex + 1) % 2;
                // Example: alternateIndex 0, gSrflx 5 and parts {"1P", "5W"}: the index moves to
                // 1, whose digit 5 is the current scheme, so it moves back to 0 and scheme "1" is
                // saved with label "P".
                if (this.inputState2.subInputModParts[alternateIndex].length() > 0
                        && Integer.parseInt(this.inputState2.subInputModParts[alternateIndex].substring(0, 1)) == this.inputState2.gSrflx) {
                    alternateIndex = (alternateIndex + 1) % 2;
                }
                if (this.inputState2.subInputModParts[alternateIndex].length() > 0) {
                    mappedString = this.inputState2.subInputModParts[alternateIndex].substring(0, 1);
                    lastChar = this.inputState2.subInputModParts[alternateIndex].substring(1, this.inputState2.subInputModParts[alternateIndex].length());
                    saveInputScheme(mappedString);
                    this.inputState2.clearComposition();
                    currentKeyboard.setLabel(lastChar);
                }
            } else if (keyCodeInfo == -10) {
                // With compositionMode 1, and handwriting allowed, this key toggles handwriting instead.
                // The new state is stored under "isHW" so it persists.
                if (compositionMode == 1 && this.inputState2.isHwSlideOnoff == 1) {
                    this.inputState2.isHw = (this.inputState2.isHw + 1) % 2;
                    if (this.inputState2.isHw == 1 && this.handwritingRecognizer == null) {
                        this.handwritingRecognizer = new HandwriteView(this.getApplicationContext(), this.inputState2.isHwJianti);
                    } else if (this.inputState2.isHw == 0 && this.handwritingRecognizer != null) {
                        this.handwritingRecognizer = null;
                    }
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("isHW", this.inputState2.isHw == 1);
                    editor.commit();
                    if (this.handwritingRecognizer != null) {
                        this.handwritingRecognizer.reloadPreferences();
                    }
                    if (this.inputState2.isHw == 0) {
                        Toast.makeText(this.getApplicationContext(), "\u5df2\u5173\u95ed\u624b\u5199\u529f\u80fd", Toast.LENGTH_SHORT).show();
                        if (candidateView != null) {
                            this.inputState2.lastCommit = "MSG:\u5df2\u5173\u95ed\u624b\u5199";
                        }
                    } else {
                        Toast.makeText(this.getApplicationContext(), "\u5df2\u542f\u7528\u624b\u5199\u529f\u80fd", Toast.LENGTH_SHORT).show();
                        if (candidateView != null) {
                            this.inputState2.lastCommit = "MSG:\u5df2\u542f\u7528\u624b\u5199";
                        }
                    }
                } else if (this.inputState2.inputMode == 1 && this.inputState2.gSrflx != 3 && (compositionMode == 4 || compositionMode == 1)) {
                    // The same alternate-scheme switch as -102, reporting the new name through
                    // lastCommit instead of the key label.
                    alternateIndex = (alternateIndex + 1) % 2;
                    if (this.inputState2.subInputModParts[alternateIndex].length() > 0
                            && Integer.parseInt(this.inputState2.subInputModParts[alternateIndex].substring(0, 1)) == this.inputState2.gSrflx) {
                        alternateIndex = (alternateIndex + 1) % 2;
                    }
                    if (this.inputState2.subInputModParts[alternateIndex].length() > 0) {
                        mappedString = this.inputState2.subInputModParts[alternateIndex].substring(0, 1);
                        lastChar = this.inputState2.subInputModParts[alternateIndex].substring(1, this.inputState2.subInputModParts[alternateIndex].length());
                        saveInputScheme(mappedString);
                        this.inputState2.clearComposition();
                        if (candidateView != null) {
                            this.inputState2.lastCommit = "MSG:\u5207\u6362\u5230:" + lastChar;
                        }
                    }
                } else if (this.inputState2.cnenkeyOutCloud == 1 && this.inputState2.inputMode == 1 && this.inputState2.selectionFlag == 0
                        && this.inputState2.prevText.length() > 0 && this.inputState2.candidateText.length() > 0
                        && !this.inputState2.currentText.equals(this.inputState2.candidateText)) {
                    // With cloud replacement on, the cloud candidate replaces a differing
                    // composition and is committed inside one batch edit.
                    getCurrentInputConnection().beginBatchEdit();
                    this.inputState2.currentText = this.inputState2.candidateText;
                    commitComposingText(getCurrentInputConnection());
                    getCurrentInputConnection().endBatchEdit();
                } else {
                    // Otherwise the key cycles the input mode.
                    cycleShiftState(0);
                }
                refreshCandidateView();
            } else if (keyCodeInfo == -11) {
                // drop the composing text
                if (this.inputState2.prevText.length() > 0) {
                    this.inputState2.clearComposition();
                    InputConnection editor = getCurrentInputConnection();
                    if (editor != null) {
                        // An empty commit is sent after clearing, and an Fz board is left when the
                        // soft keyboard is in use.
                        editor.commitText("", 1);
                    }
                    if (this.inputState2.hardKeyboard == 0 && isFzKeyboard()) {
                        switchLayout(0);
                    }
                    refreshCandidateView();
                }
            } else if (keyCodeInfo == -12) {
                // toggle the editing keypad
                this.inputState2.shiftPhase = (this.inputState2.shiftPhase + 1) % 2;
                // Leaving the keypad in selection mode turns that mode off and presses and
                // releases the first -20 key so it is drawn released.
                if (this.inputState2.shiftPhase == 0 && this.isCapsToggled) {
                    toggleCapsLock();
                    boolean isRiseBy = true;
                    if (keyboardMode == 0) {
                        for (Keyboard.Key key : keyboardPortraitAlt.getKeys()) {
                            if (key.codes[0] == -20 && isRiseBy) {
                                key.onPressed();
                                key.onReleased(true);
                                isRiseBy = false;
                            }
                        }
                    } else {
                        for (Keyboard.Key key : keyboardLandscapeAlt.getKeys()) {
                            if (key.codes[0] == -20 && isRiseBy) {
                                key.onPressed();
                                key.onReleased(true);
                                isRiseBy = false;
                            }
                        }
                    }
                }
                if (this.inputState2.shiftPhase == 1) {
                    InputConnection editor = getCurrentInputConnection();
                    // Opening the keypad snapshots up to 1000 characters on each side for code -25
                    // and records the board family in currentCandidate.
                    if (editor != null && editor.getTextBeforeCursor(1000, 0) != null) {
                        composingText.setLength(0);
                        composingText.append(editor.getTextBeforeCursor(1000, 0).toString()
                                + editor.getTextAfterCursor(1000, 0).toString());
                    }
                    if (isLatinMode()) {
                        currentCandidate = 2;
                    } else if (isSymbolMode()) {
                        currentCandidate = 3;
                    } else {
                        currentCandidate = 1;
                    }
                }
                if (this.inputState2.shiftPhase == 0) {
                    // Closing the keypad clears a special-key composition or candidateState 1,
                    // then chooses a board of the remembered family.
                    if (this.inputState2.inputMode > 0
                            && (this.inputState2.candidateState == 1 || this.inputState2.prevText.length() > 0
                            && this.inputState2.prevText.substring(0, 1).equals(this.inputState2.specialKey))) {
                        this.inputState2.candidateState = 0;
                        this.inputState2.clearComposition();
                        refreshCandidateView();
                    }
                    if (this.inputState2.isTKeyb == 1 && keyboardMode == 0) {
                        if (this.inputState2.gSrflx == 3 && currentCandidate == 1) {
                            currentKeyboard = headsetSplitLayout;
                        } else if (currentCandidate == 3) {
                            currentKeyboard = numberKeyboard;
                        } else if (this.inputState2.inputMode() >= 2 && this.inputState2.conversionSetMuzhijianpanLx == 2) {
                            currentKeyboard = capsKeyboard;
                        } else if (this.inputState2.conversionSetMuzhijianpanLx == 1) {
                            currentKeyboard = keyboardWubiA;
                        } else {
                            currentKeyboard = keyboardWubiB;
                        }
                    } else if (this.inputState2.gSrflx == 3 && currentCandidate == 1) {
                        currentKeyboard = headsetLayout;
                    } else if (currentCandidate == 3) {
                        if (keyboardMode == 0) {
                            currentKeyboard = symbolsKeyboard;
                        } else {
                            currentKeyboard = latinKeyboardB;
                        }
                    } else if (keyboardMode == 0) {
                        currentKeyboard = qwertyKeyboard;
                    } else {
                        currentKeyboard = headsetPhoneLayout;
                    }

                    // With entkeyToQwert or endictkeyToQwert set, the matching English mode on a T
                    // letter board switches to the full board.
                    if (isLatinMode() && this.inputState2.isTKeyb == 1
                            && (this.inputState2.entkeyToQwert == 1 && this.inputState2.inputMode == 0
                            || this.inputState2.endictkeyToQwert == 1 && this.inputState2.inputMode == 2)) {
                        currentKeyboard = qwertyKeyboard;
                    }
                    keyboardView.setKeyboard(currentKeyboard);
                } else {
                    if (keyboardMode == 0) {
                        currentKeyboard = keyboardPortraitAlt;
                    } else {
                        currentKeyboard = keyboardLandscapeAlt;
                    }
                    keyboardView.setKeyboard(currentKeyboard);
                }
                currentKeyboard.applySkin(getResources(), this.inputState2.gKeybSkin, isLatinMode());
                currentKeyboard.setLanguageIcon(getResources(), this.inputState2.inputMode, this.inputState2.gKeybSkin);
            } else if (keyCodeInfo == -2 && keyboardView != null) {
                // toggle the symbols keypad
                if (isSymbolsKeyboard() && this.inputState2.inputMode > 0
                        && (this.inputState2.canCompose() || this.inputState2.prevText.length() > 0
                        && this.inputState2.prevText.substring(0, 1).equals(this.inputState2.specialKey))) {
                    // Leaving alternateKeyboard while a composition or special-key code is active
                    // discards it.
                    this.inputState2.candidateState = 0;
                    this.inputState2.clearComposition();
                    refreshCandidateView();
                }
                if (isSymbolMode() && (this.inputState2.isTKeyb == 0 || this.inputState2.inputMode == 0 && this.inputState2.entkeyToQwert == 1
                        || this.inputState2.inputMode == 2 && this.inputState2.endictkeyToQwert == 1)) {
                    if (this.inputState2.gSrflx == 3 && this.inputState2.inputMode == 1) {
                        if (this.inputState2.enDict == 1) {
                            this.inputState2.inputMode = 2;
                        } else {
                            this.inputState2.inputMode = 0;
                        }
                    }
                    if (keyboardMode == 0) {
                        currentKeyboard = qwertyKeyboard;
                    } else {
                        currentKeyboard = headsetPhoneLayout;
                    }
                } else if (isSymbolMode() && this.inputState2.isTKeyb == 1) {
                    if (this.inputState2.inputMode() >= 2 && this.inputState2.conversionSetMuzhijianpanLx == 2) {
                        currentKeyboard = capsKeyboard;
                    } else if (this.inputState2.conversionSetMuzhijianpanLx == 1) {
                        currentKeyboard = keyboardWubiA;
                    } else {
                        currentKeyboard = keyboardWubiB;
                    }
                } else if (currentKeyboard != keyboardWubiB && currentKeyboard != keyboardWubiA
                        && currentKeyboard != headsetSplitLayout) {
                    if (keyboardMode == 0) {
                        currentKeyboard = symbolsKeyboard;
                    } else {
                        currentKeyboard = latinKeyboardB;
                    }
                } else {
                    currentKeyboard = numberKeyboard;
                }
                Resources res = getResources();
                keyboardView.setKeyboard(currentKeyboard);
                currentKeyboard.applySkin(getResources(), this.inputState2.gKeybSkin, isLatinMode());
                currentKeyboard.setLanguageIcon(res, this.inputState2.inputMode, this.inputState2.gKeybSkin);
                if (currentKeyboard == symbolsKeyboard || currentKeyboard == latinKeyboardB) {
                    currentKeyboard.setShifted(false);
                }
            } else if (keyCodeInfo == -4 && keyboardView != null) {
                currentKeyboard = alternateKeyboard;
                Resources res = getResources();
                keyboardView.setKeyboard(currentKeyboard);
                currentKeyboard.applySkin(getResources(), this.inputState2.gKeybSkin, isLatinMode());
                currentKeyboard.setLanguageIcon(res, this.inputState2.inputMode, this.inputState2.gKeybSkin);
            } else if (keyCodeInfo > -10 && keyCodeInfo <= -6) {
                // cursor keys: move or extend the selection in the editor, or navigate the composition
                if (this.inputState2.prevText.length() <= 0 && (!this.inputState2.canCompose() || this.inputState2.candidateState != 1)) {
                    if (keyCodeInfo == -6) {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            String selectedText = (String) ic.getSelectedText(0);
                            if (isCapsToggled) {
                                int length;
                                if (selectedText != null) {
                                    length = selectedText.length();
                                } else {
                                    length = 0;
                                }
                                if (length == 0) {
                                    composingLength = 0;
                                }
                                int cursor = ic.getTextBeforeCursor(200000000, 0).length();
                                if (composingLength == 1) {
                                    ic.setSelection(cursor, cursor + length - 1 > 0 ? length + cursor - 1 : 0);
                                } else {
                                    ic.setSelection(length + cursor, cursor - 1 > 0 ? cursor - 1 : 0);
                                }
                            } else {
                                sendKeyDownUp(21);
                            }
                        }
                    } else if (keyCodeInfo == -7) {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            String selectedText = (String) ic.getSelectedText(0);
                            if (isCapsToggled) {
                                int length;
                                if (selectedText != null) {
                                    length = selectedText.length();
                                } else {
                                    length = 0;
                                }
                                if (length == 0) {
                                    composingLength = 1;
                                }
                                int cursor = ic.getTextBeforeCursor(200000000, 0).length();
                                if (composingLength == 1) {
                                    ic.setSelection(cursor, length + cursor + 1);
                                } else {
                                    ic.setSelection(length + cursor, cursor + 1);
                                }
                            } else {
                                sendKeyDownUp(22);
                            }
                        }
                    } else if (keyCodeInfo == -8) {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            String selectedText = (String) ic.getSelectedText(0);
                            int length;
                            if (selectedText != null) {
                                length = selectedText.length();
                            } else {
                                length = 0;
                            }
                            if (isCapsToggled) {
                                if (!isRecording) {
                                    isRecording = true;
                                    CharSequence textBeforeCursor = ic.getTextBeforeCursor(200000000, 0);
                                    int cursor = 0;
                                    if (textBeforeCursor != null) {
                                        cursor = textBeforeCursor.length();
                                    }
                                    inputState = cursor;
                                    if (length > 0) {
                                        ic.setSelection(cursor + length, length + cursor);
                                    }
                                    sendKeyDownUp(19);
                                    new Timer().schedule(new SelectionUpTask(this), 5L);
                                }
                            } else {
                                sendKeyDownUp(19);
                            }
                        } else {
                            sendKeyDownUp(19);
                        }
                    } else if (keyCodeInfo == -9) {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            String selectedText = (String) ic.getSelectedText(0);
                            int length;
                            if (selectedText != null) {
                                length = selectedText.length();
                            } else {
                                length = 0;
                            }
                            if (isCapsToggled) {
                                if (!isRecording) {
                                    isRecording = true;
                                    CharSequence textBeforeCursor = ic.getTextBeforeCursor(200000000, 0);
                                    int cursor = 0;
                                    if (textBeforeCursor != null) {
                                        cursor = textBeforeCursor.length();
                                    }
                                    inputState = cursor;
                                    if (length > 0) {
                                        ic.setSelection(cursor + length, length + cursor);
                                    }
                                    sendKeyDownUp(20);
                                    new Timer().schedule(new SelectionDownTask(this), 5L);
                                }
                            } else {
                                sendKeyDownUp(20);
                            }
                        } else {
                            sendKeyDownUp(20);
                        }
                    }
                } else {
                    if (keyCodeInfo == -6 && this.inputState2.prevText.length() > 0
                            && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.specialKey) && !candidateView.hasSelection()) {
                        this.inputState2.moveCursorLeft();
                    } else {
                        if (keyCodeInfo == -6 && (this.inputState2.canCompose() && this.inputState2.candidateState == 1 || candidateView.hasSelection())) {
                            candidateView.selectPrevious();
                            return;
                        }
                        if (keyCodeInfo == -7 && this.inputState2.prevText.length() > 0
                                && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.specialKey) && !candidateView.hasSelection()) {
                            if (this.inputState2.inputMode == 1 && this.inputState2.selectedIndex >= this.inputState2.prevText.length()
                                    && (this.inputState2.inputMode() == 3 && this.inputState2.reverseMode == 1
                                    || this.inputState2.inputBuffer.length() == 2 && this.inputState2.inputMode() != 3)) {
                                candidateView.selectNext();
                                return;
                            }
                            if (!this.inputState2.prevText.substring(0, 1).equals(this.inputState2.prefixKey)) {
                                this.inputState2.deleteChar();
                            }
                            if (this.inputState2.inputMode == 1 && this.inputState2.selectedIndex >= this.inputState2.prevText.length()
                                    && (this.inputState2.inputMode() == 3 && this.inputState2.reverseMode == 1
                                    || this.inputState2.inputBuffer.length() == 2 && this.inputState2.inputMode() != 3)) {
                                candidateView.selectNext();
                                return;
                            }
                        } else {
                            if (keyCodeInfo == -7 && (this.inputState2.canCompose() && this.inputState2.candidateState == 1 || candidateView.hasSelection()
                                    || this.inputState2.prevText.length() > 0 && this.inputState2.prevText.substring(0, 1).equals(this.inputState2.specialKey))) {
                                candidateView.selectNext();
                                return;
                            }
                            if (keyCodeInfo == -8 && (this.inputState2.prevText.length() > 0 || this.inputState2.canCompose() && this.inputState2.candidateState == 1)) {
                                candidateView.scrollToPreviousPage();
                                return;
                            }
                            if (keyCodeInfo == -9 && (this.inputState2.prevText.length() > 0 || this.inputState2.canCompose() && this.inputState2.candidateState == 1)) {
                                this.inputState2.syncCursor();
                                candidateView.scrollToNextPage();
                                return;
                            }
                        }
                    }
                    refreshCandidateView();
                }
            } else if (keyCodeInfo == -26) {
                showClipboardDialog();
            } else if (keyCodeInfo == -27) {
                // restore the selection from the stored anchor
                if (isCapsToggled) {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null && ic.getTextBeforeCursor(200000000, 0) != null) {
                        lastState = ic.getTextBeforeCursor(200000000, 0).toString().length();
                        ic.setSelection(lastState, inputState);
                    }
                }
            } else if (keyCodeInfo == -28) {
                // retype the selected text through its input codes
                int lockvalue = this.inputState2.selectionFlag;
                if (this.inputState2.selectionFlag == 0) {
                    this.inputState2.selectionFlag = 1;
                }
                this.inputState2.clearComposition();
                refreshCandidateView();
                InputConnection editor = getCurrentInputConnection();
                if (editor != null) {
                    String selection = (String) editor.getSelectedText(0);
                    if (selection != null && selection.length() > 1 && selection.length() <= 32) {
                        String candidate;
                        boolean isValid = InputEngine.containsLetter(selection.substring(0, 1))
                                && InputEngine.containsLetter(selection.substring(1, 2));
                        if (isValid) {
                            candidate = selection;
                        } else if (this.inputState2.inputMode() >= 2) {
                            lastChar = this.inputState2.codeConverter.lastDigitOf(selection);
                            if (lastChar.length() == selection.length() * 2) {
                                if (!this.inputState2.schemeKey.equals("0")) {
                                    candidate = this.inputState2.contextState.lastDigitOf(lastChar);
                                } else {
                                    candidate = lastChar;
                                }
                            } else {
                                candidate = "";
                            }
                        } else {
                            mappedString = this.inputState2.joinFirstCodes(selection);
                            if (mappedString.length() != selection.length() * 2) {
                                candidate = "";
                            } else {
                                candidate = mappedString;
                            }
                        }
                        if (candidate.length() > 0) {
                            int lockFlag = this.inputState2.isTKeyb;
                            // compositionMode is cleared so the replayed characters are not remapped by
                            // a gesture table. lockFlag is kept across the replay and restored
                            // afterwards.
                            compositionMode = 0;
                            for (int index = 0; index < candidate.length(); index++) {
                                onGrantResult((int) candidate.charAt(index), null);
                            }
                            this.inputState2.isTKeyb = lockFlag;
                            refreshCandidateView();
                        }
                    }
                }
                this.inputState2.selectionFlag = lockvalue;
            } else if (keyCodeInfo == -29) {
                this.inputState2.refreshCodes(1);
                refreshCandidateView();
            } else if (keyCodeInfo == -30) {
                if (isFzKeyboard()) {
                    switchLayout(0);
                } else {
                    switchLayout(1);
                }
            } else if (keyCodeInfo == -103) {
                // read the selected text aloud
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    String speech;
                    if (ic.getSelectedText(0) == null) {
                        if (predictionState != null) {
                            predictionState.releaseTts();
                        }
                        speech = "\u6ca1\u6709\u6717\u8bfb\u7684\u6587\u5b57";
                    } else {
                        speech = ic.getSelectedText(0).toString();
                    }
                    predictionState = new SpeechThread(getApplicationContext(), speech);
                    predictionState.start();
                }
            } else if (keyCodeInfo > -26 && keyCodeInfo <= -20) {
                // editing keys: selection and clipboard
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    if (keyCodeInfo == -20) {
                        toggleCapsLock();
                        CharSequence leftText = ic.getTextBeforeCursor(200000000, 0);
                        if (leftText != null) {
                            if (isCapsToggled) {
                                ic.setSelection(leftText.length(), leftText.length() + 1);
                                composingLength = 1;
                            } else {
                                ic.setSelection(leftText.length(), leftText.length());
                            }
                        } else {
                            ic.performContextMenuAction(android.R.id.startSelectingText);
                        }
                    } else if (keyCodeInfo == -21) {
                        ic.performContextMenuAction(android.R.id.selectAll);
                    } else if (keyCodeInfo == -22) {
                        ic.performContextMenuAction(android.R.id.copy);
                    } else if (keyCodeInfo == -23) {
                        ic.performContextMenuAction(android.R.id.cut);
                    } else if (keyCodeInfo == -24) {
                        ic.performContextMenuAction(android.R.id.paste);
                    } else if (keyCodeInfo == -25) {
                        lastChar = composingText.toString();
                        if (composingText.length() == 14
                                && lastChar.charAt(0) == 'P' && lastChar.charAt(13) == 'P') {
                            composingText.insert(0, this.inputState2.lastDigitOf(lastChar.substring(1, 13)));
                            composingText.setLength(8);
                        }
                        ic.commitText(composingText.toString(), 1);
                    }
                }
            } else if ((this.inputState2.hardKeyboard == 1 || this.inputState2.altLatin == 1)
                    && this.inputState2.inputMode != 0 && candidateView != null && candidateView.isShown()
                    && (this.inputState2.prevText.length() > 0 || this.inputState2.canCompose() && this.inputState2.candidateState == 1)
                    && keyCodeInfo >= '0' && keyCodeInfo <= '9') {
                // digit keys pick a candidate
                pickCandidate((keyCodeInfo == '0' ? 10 : keyCodeInfo - '0') + candidateView.getSelectedIndex());
            } else if (keyCodeInfo == 32 && this.inputState2.canCompose() && this.inputState2.candidateState != 2
                    && (this.inputState2.spaceSrdylxc == 1 || candidateView.hasSelection())) {
                if (candidateView.hasSelection()) {
                    candidateView.commitSelected();
                } else {
                    pickCandidate(1);
                }
            } else if (this.inputState2.inputMode == 1 && !this.inputState2.isComposingEnd()
                    && this.inputState2.inputMode() != 3
                    && this.inputState2.prevText.length() >= 3 && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.prefixKey)
                    && this.inputState2.isJzfzm == 1 && keyCodeInfo == this.inputState2.cycleKey.charAt(0)) {
                this.inputState2.applyLastSyllable();
                refreshCandidateView();
            } else if (this.inputState2.inputMode == 1 && (this.inputState2.isComposingEnd() || this.inputState2.isJzfzm == 0 && this.inputState2.inputMode() != 3)
                    && this.inputState2.prevText.length() >= 3 && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.prefixKey)
                    && keyCodeInfo == this.inputState2.cycleKey.charAt(0)) {
                this.inputState2.toggleState = (this.inputState2.toggleState + 1) % 2;
                if (this.inputState2.conversionSetJzxzfx == -1 && this.inputState2.cursorPos > this.inputState2.sentenceStart + 2) {
                    this.inputState2.cursorPos = this.inputState2.sentenceStart + 2;
                }
                if (this.inputState2.quotedInput.length() > 0) {
                    this.inputState2.commitSegment("('" + this.inputState2.quotedInput + "')", this.inputState2.quotedInput.length());
                } else if (this.inputState2.suffixInput.length() > 0) {
                    lastChar = String.valueOf(this.inputState2.mainTable[0][this.inputState2.cursorPos / 2 - 1].text);
                    this.inputState2.lookupByCode(lastChar + this.inputState2.suffixInput, 1, this.inputState2.sentenceStart);
                } else if (this.inputState2.dictInput.length() > 0) {
                    this.inputState2.processSelection(this.inputState2.dictInput, "('')");
                } else {
                    this.inputState2.updateComposition(this.inputState2.inputBuffer, this.inputState2.cursorPos, 0);
                }
                refreshCandidateView();
            } else if (isUnmatchedKey(keyCodeInfo)) {
                // keys that end the composition
                updateEditorState(this.getCurrentInputEditorInfo());
                if (this.inputState2.prevText.length() > 0) {
                    if (keyCodeInfo == 32) {
                        if (candidateView.hasSelection()) {
                            if (!candidateView.commitLastCharacter()) {
                                candidateView.commitSelected();
                            }
                            return;
                        } else if (this.inputState2.inputMode == 1 && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.prefixKey)
                                && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.specialKey)) {
                            if (this.inputState2.isFinished() && this.inputState2.inputBuffer.length() <= this.inputState2.primary[0].code.length()
                                    && this.inputState2.inputBuffer.length() == 2) {
                                this.inputState2.currentText = this.inputState2.primary[0].word;
                                this.inputState2.currentWord = this.inputState2.currentText;
                                this.inputState2.currentCode = this.inputState2.primary[0].code;
                            } else {
                                this.inputState2.currentWord = this.inputState2.previewCandidate();
                            }
                        } else if (this.inputState2.prevText.substring(0, 1).equals(this.inputState2.prefixKey)) {
                            this.inputState2.currentWord = this.inputState2.currentText;
                            this.inputState2.currentCode = "";
                        } else if (this.inputState2.inputMode == 2) {
                            this.inputState2.currentWord = "";
                        }
                    } else {
                        this.inputState2.currentWord = "";
                    }
                    if (keyCodeInfo == 10) {
                        if (this.inputState2.commitOnEnter == 1) {
                            this.inputState2.tempFlag = 1;
                            this.inputState2.currentText = this.inputState2.prevText;
                            if (this.inputState2.conversionSetEnterToEngUpper == 1) {
                                this.inputState2.currentText = this.inputState2.currentText.toUpperCase();
                            }
                            if (this.inputState2.inputMode == 1 && this.inputState2.conversionSetEnterToEngAddcy == 1 && this.inputState2.prevText.length() > 1) {
                                // store the typed text as a user word under its codes
                                String keyCodesX = this.inputState2.prevText;
                                if (this.inputState2.inputMode() >= 3) {
                                    keyCodesX = this.inputState2.inputBuffer;
                                    if (this.inputState2.inputMode() == 4 && keyCodesX.length() >= 2) {
                                        if (keyCodesX.length() % 2 == 1) {
                                            keyCodesX = keyCodesX.substring(0, keyCodesX.length() - 1);
                                        } else if (keyCodesX.length() >= 3 && this.inputState2.isFzmsrzZj == 1
                                                && keyCodesX.charAt(keyCodesX.length() - 1) == '_'
                                                && keyCodesX.charAt(keyCodesX.length() - 3) != '_') {
                                            keyCodesX = keyCodesX.substring(0, keyCodesX.length() - 2);
                                        }
                                        keyCodesX = this.inputState2.getFirstCodes(this.inputState2.schemeKey, keyCodesX, 1);
                                    }
                                }
                                if (keyCodesX.length() > 1) {
                                    if (keyCodesX.length() % 2 == 0) {
                                        this.inputState2.insertWordRow(this.inputState2.currentText, keyCodesX);
                                    } else {
                                        this.inputState2.insertWordRow(this.inputState2.currentText, keyCodesX.substring(0, keyCodesX.length() - 1));
                                    }
                                }
                            } else if (this.inputState2.inputMode == 2) {
                                if (this.inputState2.capsMode == 1) {
                                    this.inputState2.currentText = this.inputState2.currentText.toUpperCase();
                                } else if (this.inputState2.capsMode == 2
                                        && this.inputState2.currentText.charAt(0) >= 'a' && this.inputState2.currentText.charAt(0) <= 'z') {
                                    this.inputState2.currentText = this.inputState2.currentText.substring(0, 1).toUpperCase()
                                            + this.inputState2.currentText.substring(1, this.inputState2.currentText.length());
                                }
                                if (this.inputState2.findMatchCount(this.inputState2.prevText) == 0) {
                                    this.inputState2.insertByLength(this.inputState2.prevText);
                                }
                            }
                        }
                        this.inputState2.currentWord = "";
                    } else {
                        String letters = "";
                        if (this.inputState2.inputBuffer.length() == 1) {
                            this.inputState2.currentText = this.inputState2.primary[0].word;
                        } else if (this.inputState2.inputBuffer.length() >= 2) {
                            if (this.inputState2.primary[0].code.length() == 1
                                    && this.inputState2.inputBuffer.length() % 2 == 1) {
                                letters = this.inputState2.primary[0].word;
                            }
                            if (this.inputState2.primary[0].code.length() >= 3
                                    && this.inputState2.inputBuffer.length() % 2 == 1
                                    || this.inputState2.pageState.keyCount > 0) {
                                this.inputState2.selectByIndex(0);
                            }
                            this.inputState2.currentText += letters;
                        }
                        if (this.inputState2.currentText.equals(this.inputState2.results[0].word)) {
                            this.inputState2.currentWord = this.inputState2.results[0].word;
                        }
                    }
                    InputConnection editor = getCurrentInputConnection();
                    if (editor != null) {
                        commitComposingText(editor);
                    }
                    if ((keyCodeInfo != 32 && keyCodeInfo != 10 || this.inputState2.inputMode != 1) && (keyCodeInfo != 10 || this.inputState2.inputMode != 2)
                            && (this.inputState2.autoSpace != 0 || this.inputState2.inputMode != 2 || keyCodeInfo != 32)) {
                        handleFunctionKey(keyCodeInfo);
                    }
                } else {
                    handleFunctionKey(keyCodeInfo);
                    this.inputState2.candidateState = 0;
                    refreshCandidateView();
                }
            } else if (this.inputState2.inputMode == 0) {
                handleFunctionKey(keyCodeInfo);
            } else {
                handleCharacterKey(keyCodeInfo);
            }
        }
    }
	private boolean completionMode;
	public ThemedKeyboard mainLayout;

	/**
	 * Commits text sent by the keyboard, finishing any composing text first.
	 */
	@Override
	public final void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		if (inputState2.prevText.length() > 0) {
			commitComposingText(ic);
		}
		ic.commitText(text, 1);
		if (text.length() != 2) {
			return;
		}
		// an opening pair found in the paired symbols triggers key -6
		int pairPos = inputState2.cjPp.indexOf(text.toString());
		if ((pairPos % 2 == 0) && (pairPos >= 0)) {
			compositionMode = 0;
			onKey(-6, null, 1);
		}
	}

	/**
	 * Cancel候选
	 */
	@Override
	public final void swipeLeft() {
		if (inputState2.prevText.length() < 2) {
			onGrantResult(-11, null);
			keyboardView.invalidateAll();
		}
	}

	@Override
	public final void onRelease(int code) {
	}

	/**
	 * Submit候选
	 */
	@Override
	public final void swipeRight() {
		if (completionMode) {
			pickCandidate(0);
			keyboardView.invalidateAll();
		}
	}

	final void reselectCandidate(int type) {
		handleCharacterKey(type);
	}

	@Override
	public final void swipeDown() {
		if (inputState2.swipedownClose == 1) {
			closeCandidates();
			keyboardView.invalidateAll();
		} else if (keyboardView.gestureMode == 1) {
			keyboardView.dismissPopup();
			keyboardView.endGesture();
		}
	}

	final int commitCandidate(int pos) {
		int verticalPosition = inputState2.cursorPos;
		int horizontalPosition = inputState2.wordCount;
		int processMode = inputState2.processMode;

		if (inputState2.prevText.length() <= 1
				|| !inputState2.prevText.substring(0, 1).equals(
						inputState2.specialKey)
				&& !inputState2.prevText.substring(0, 1).equals(
						inputState2.prefixKey)) {
			inputState2.processMode = 1;
			inputState2.selectByIndex(pos);
			inputState2.processMode = processMode;
			if ((inputState2.conversionSetJzxzfx == -1) && (inputState2.wordCount >= inputState2.cursorPos)) {
				inputState2.cursorPos = verticalPosition;
				inputState2.wordCount = horizontalPosition;
			}
			inputState2.updateDisplay();
			inputState2.updateComposition(inputState2.inputBuffer,
					inputState2.cursorPos, 0);
			
			refreshCandidateView();

			return 1;
		}

		return 0;
	}
	
	public final void createCandidatePopup() {
		candidatePopup = new PopupWindow(this);
		candidatePopup.setClippingEnabled(false);
		candidatePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		candidatePopup.setContentView(candidateView);
		ColorDrawable cd = new ColorDrawable(00000000);
		candidatePopup.setBackgroundDrawable(cd);
	}

	/**
	 * Shows or clears the candidates of the floating candidate view.
	 */
	public final void updateCandidateVisibility() {
		if (inputState2.compviewNotclose == 0 || keyboardView == null
				|| !keyboardView.isShown()) {
			// 如果键盘未加载,请卸载候选人
			gestureHandler.hidePopup();
		}
		if (inputState2.compviewNotclose == 1 && candidateView != null
				&& keyboardView != null && keyboardView.isShown()) {
			candidateView.clearCandidates();
			buildSuggestions(); // 填充
		} else if (inputState2.compviewNotclose == 0 && candidateView != null) {
			candidateView.clearCandidates();
		}
	}

	/**
	 * 删除候选单词
	 */
	public final void deleteCandidate(int pos) {
		if ((pos == 0 && inputState2.inputMode == 1
				&& inputState2.prevText.length() > 0
				&& !inputState2.prevText.substring(0, 1)
						.equals(inputState2.specialKey)
				&& !inputState2.prevText.substring(0, 1)
						.equals(inputState2.prefixKey))
				|| (inputState2.prevText.length() <= 0
						&& !inputState2.hasCandidate())) {
			return;
		}
		if (inputState2.prevText.length() == 0 && inputState2.hasCandidate()) {
			if ((pos == 0)) {
				return;
			}
			String stringRef = inputState2.results[pos - 1].word;
			Toast.makeText(
					getApplicationContext(),
					getResources().getText(R.string.deletecycomplete)
							+ stringRef, Toast.LENGTH_SHORT).show();

			if (inputState2.results[pos - 1].value.equals("7")) {
				inputState2.userWords.remove((int) inputState2.results[pos - 1].timestamp);
			} else if (inputState2.results[pos - 1].value.equals("1")
					&& stringRef.length() == 1) {
			} else {
				inputState2.deleteRecord(inputState2.results[pos - 1]);
			}
			inputState2.updatePrediction();
		} else if (inputState2.inputMode == 1
				&& !inputState2.prevText.substring(0, 1).equals(
						inputState2.specialKey)
				&& !inputState2.prevText.substring(0, 1).equals(
						inputState2.prefixKey)) {
			if ((pos == 0)) {
				return;
			}
			String sResult = inputState2.results[pos - 1].word;
			Toast.makeText(
					getApplicationContext(),
					getResources().getText(R.string.deletecycomplete)
							+ sResult, Toast.LENGTH_SHORT).show();
			if (inputState2.results[pos - 1].value.equals("1")
					&& sResult.length() == 1) {
				inputState2.updatePriority(inputState2.results[pos - 1].value, inputState2.results[pos - 1].timestamp, inputState2.priorityLimit);
			} else {
				WordRecord entry = inputState2.results[pos - 1];
				// drop the cached phrase for the code just before the cursor if it is this word
				if (inputState2.phraseCacheEnabled != 0
						&& inputState2.cursorPos % 2 != 1
						&& inputState2.cursorPos - entry.code.length() / 2 * 2 >= 0) {
					String cacheKey = inputState2.inputBuffer.substring(
							inputState2.cursorPos - entry.code.length() / 2 * 2,
							inputState2.cursorPos);
					String cached = (String) inputState2.activeCache.get(cacheKey);
					if (cached != null) {
						inputState2.cachedCandidate = new WordRecord();
						inputState2.cachedCandidate.deserialize(cached);
						if (inputState2.cachedCandidate.word.equals(entry.word)) {
							inputState2.activeCache.remove(cacheKey);
						}
					}
				}
				inputState2.deleteRecord(inputState2.results[pos - 1]);
			}
			inputState2.updateComposition(inputState2.inputBuffer,
					inputState2.cursorPos, 0);
		} else if (inputState2.inputMode == 2) {
			String sResult = inputState2.results[pos].word;
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.deletecycomplete) + sResult,
					Toast.LENGTH_SHORT).show();
			inputState2.deleteRecord(inputState2.results[pos]);
			inputState2.updateDisplay();
		}
		refreshCandidateView();
	}


	/**
	 * 更新键盘
	 */
	public final void updateKeyboardView() {
		if ((keyboardView != null)
				&& (keyboardView.getKeyboardMode() != inputView.height)) {
			keyboardView.setKeyboardMode(inputView.height);
			keyboardView.requestLayout();
		}
		gestureHandler.showPopup();
	}

	/**
	 * 选择一个候选人
	 */
	final public void pickCandidate(int selected) {
		InputConnection ic;
		boolean internal = false;
		inputState2.learnWords = 1;
		inputState2.requestTime = new Timestamp(System.currentTimeMillis());
		if (inputState2.results[0].value == "6") {
			removeSpaceBeforeCursor();
		}
		if (completionMode && (completions != null) && (selected >= 0)
				&& (selected < completions.length)) {
			CompletionInfo ci = completions[selected];
			getCurrentInputConnection().commitCompletion(ci);
			if (candidateView != null) {
				candidateView.clearCandidates();
			}
		} else if (selected == 0) {
			if ((inputState2.prevText.length() == 0)
					&& inputState2.hasCandidate()) {
				inputState2.candidateState = 0;
				inputState2.clearComposition();
				setCandidatesViewShown(false);
				refreshCandidateView();
				updateCandidateVisibility();
			} else {
				if ((inputState2.prevText.length() > 0)
						&& (inputState2.prevText.substring(0, 1)
								.equals(inputState2.prefixKey))) {
					inputState2.currentWord = inputState2.results[selected].word;
				}
				if ((inputState2.inputMode == 2) && (inputState2.autoSpace == 1)
						&& ((inputState2.results[selected].value.equals("3")) || (inputState2.results[selected].value
								.equals("4")))) {
					internal = true;
				}
				ic = getCurrentInputConnection();
				if (ic != null) {
					commitComposingText(ic);
				}
				if (internal == true) {
					sendKeyChar(' ');
				}
			}
		} else {
			if ((inputState2.inputMode == 0)
					&& ((inputState2.prevText.length() == 0) || (!inputState2
							.hasCandidate()))
					&& (inputState2.results[selected - 1].value == "6")
					&& (inputState2.results[selected - 1].word.length() > 0)) {
				inputState2.candidateState = 2;
			}
			if ((inputState2.prevText.length() > 0)
					|| inputState2.hasCandidate()) {
				if ((inputState2.prevText.length() == 0)
						&& inputState2.hasCandidate()) {
					inputState2.rankDuplicates(selected - 1);
					commitComposingText(getCurrentInputConnection());
				} else {
					if (inputState2.inputMode == 1
							&& (inputState2.prevText.length() > 0)
							&& (!inputState2.prevText.substring(0, 1).equals(inputState2.specialKey))
							&& (!inputState2.prevText.substring(0, 1).equals(inputState2.prefixKey))) {
						if (inputState2.commitText
								.equals(inputState2.results[selected - 1].word)) {
							inputState2.selectedText = inputState2.commitText;
							if (inputState2.results[selected - 1].value.equals("g")) {
								inputState2.learnWords = 0;
							}
							commitComposingText(getCurrentInputConnection());
							return;
						}
						inputState2.selectByIndex(selected - 1);
					} else if ((inputState2.inputMode == 2)
							|| (inputState2.prevText.substring(0, 1)
									.equals(inputState2.specialKey))
							|| (inputState2.prevText.substring(0, 1).equals(inputState2.prefixKey))) {
						inputState2.selectByIndex(selected);
					}
					if (inputState2.isFinished()) {
						if (((inputState2.inputMode == 2)
								&& (inputState2.autoSpace == 1) && ((inputState2.results[selected].value
									.equals("3")) || (inputState2.results[selected].value
										.equals("4"))))) {
							internal = true;
						}
						commitComposingText(getCurrentInputConnection());
						if (internal == true) {
							sendKeyChar(' ');
						}
					} else {
						refreshCandidateView();
					}
				}
			}
		}
	}

	/**
	 * 重新加载候选或建议视图
	 */
	public final void refreshCandidateView() {
		inputState2.commitText2 = "";
		if (!completionMode) {
			if ((inputState2.prevText.length() > 0)
					&& (inputState2.results[0].value.equals("g"))) {
				inputState2.commitText = inputState2.results[0].word;
				inputState2.currentWord = inputState2.results[0].word;
			}
			if (candidateView != null) {
				if ((inputState2.candidateWindowMode != 0)
						&& ((keyboardView == null) || !keyboardView
								.isShown())) {
					if (((inputState2.prevText.length() == 0) && (!inputState2
							.hasCandidate()))
							|| (inputState2.candidateState == 2)) {
						setCandidatesViewShown(false);
					} else {
						setCandidatesViewShown(true);
					}
					if (inputView != null && inputView.isShown()) {
						updateKeyboardView();
					} else {
						updateCandidateVisibility();
					}
				} else if ((candidateHelper != null) && candidateHelper
						.isShowing()) {
					candidatePopup.dismiss();
				} else if ((keyboardView != null) && keyboardView.isShown()
						&& ((inputState2.compviewNotclose == 1)
								|| (inputState2.inputMode != 0)
								&& (((inputState2.compviewAutoclose != 1) && (keyboardMode != 1 || inputState2.compviewAutocloseHp != 1))
										|| (inputState2.prevText.length() != 0)
										|| (inputState2.hasCandidate() && (inputState2.candidateState < 2))))) {
					updateKeyboardView();
				} else {
					updateCandidateVisibility();
				}
			}
		} else {
			setSuggestions(null, false);
			updateCandidateVisibility();
		}
	}

	/**
	 * Cycles the input mode and picks the matching keyboard.
	 */
	final void cycleShiftState(int fromKeyCode) {
		int oldV = inputState2.inputMode;
		if (inputState2.resetOnModeSwitch == 1) {
			inputState2.candidateState = 0;
		}
		if (fromKeyCode == 0) {
			if (inputState2.gSrflx == 3) {
				if (inputState2.inputMode != 1) {
					if (inputState2.inputMode == 2) {
						inputState2.inputMode = 1;
					} else {
						inputState2.inputMode = 1;
					}
				} else if (inputState2.enDict != 1) {
					inputState2.inputMode = 0;
				} else {
					inputState2.inputMode = 2;
				}
			} else {
				if (inputState2.enDict != 1) {
					// 简单的切换
					inputState2.inputMode = ((inputState2.inputMode + 1) % 2);
				} else if (inputState2.cycleAllModes != 0) {
					inputState2.inputMode = ((inputState2.inputMode + 1) % 3);
				} else if (inputState2.inputMode != 1) {
					if ((inputState2.inputMode == 2) || (inputState2.inputMode == 0)) {
						inputState2.inputMode = 1;
					}
				} else {
					inputState2.inputMode = 2;
				}
			}
		} else {
			if (inputState2.inputMode == 2) {
				inputState2.inputMode = 0;
			} else if (inputState2.inputMode != 0) {
				if (inputState2.inputMode == 1) {
					if (inputState2.enDict == 1) {
						inputState2.inputMode = 0;
					} else {
						inputState2.inputMode = 2;
					}
				}

			} else {
				inputState2.inputMode = 2;
			}
		}
		if (inputState2.inputMode == 1) {
			if (shiftLocked || currentKeyboard.isShifted()) {
				if (shiftLocked) {
					shiftLocked = false;
				}
				currentKeyboard.setShifted(false);
				inputState2.capsMode = 0;
			}
		}
		if (keyboardView != null) {
			if (isSymbolMode()) {
				Resources r = getResources();
				currentKeyboard.setLanguageIcon(r, inputState2.inputMode, inputState2.gKeybSkin);
				keyboardView.setKeyboard(currentKeyboard);
			} else {
				if (((inputState2.gSrflx == 3)) && (isFzKeyboard())) {
					inputState2.inputMode = 1;
				}

				if ((inputState2.gSrflx == 3) && (inputState2.inputMode == 1)) {
					if ((inputState2.isTKeyb == 1) && (keyboardMode == 0)) {
						currentKeyboard = headsetSplitLayout;
					} else {
						currentKeyboard = headsetLayout;
					}
				} else if ((inputState2.gSrflx != 3) && (isFzKeyboard())
						&& (inputState2.inputMode == 1)) {
					if ((inputState2.isTKeyb == 1)
							&& ((keyboardMode == 0) || (inputState2.hpTKeyb == 1))) {
						if ((inputState2.inputMode() >= 2)
								&& (inputState2.conversionSetMuzhijianpanLx == 2)) {
							currentKeyboard = capsKeyboard;
						} else if (inputState2.conversionSetMuzhijianpanLx == 1) {
							currentKeyboard = keyboardWubiA;
						} else {
							currentKeyboard = keyboardWubiB;
						}
					} else if (keyboardMode == 0) {
						currentKeyboard = qwertyKeyboard;
					} else {
						currentKeyboard = headsetPhoneLayout;
					}
				} else {
					if ((inputState2.isTKeyb == 1) && (keyboardMode == 0)) {
						if ((inputState2.inputMode() >= 2)
								&& (inputState2.conversionSetMuzhijianpanLx == 2)) {
							currentKeyboard = capsKeyboard;
						} else if (inputState2.conversionSetMuzhijianpanLx == 1) {
							currentKeyboard = keyboardWubiA;
						} else {
							currentKeyboard = keyboardWubiB;
						}
					} else {
						if (keyboardMode == 0) {
							currentKeyboard = qwertyKeyboard;
						} else {
							currentKeyboard = headsetPhoneLayout;
						}
					}
				}
				if ((inputState2.isTKeyb == 1)
						&& (((inputState2.entkeyToQwert == 1) && (inputState2.inputMode == 0)) || ((inputState2.endictkeyToQwert == 1) && (inputState2.inputMode == 2)))) {
					currentKeyboard = qwertyKeyboard;
				}
				keyboardView.setKeyboard(currentKeyboard);

				currentKeyboard.applySkin(getResources(), inputState2.gKeybSkin,
						this.isLatinMode());
				// 调整键盘形状
				Resources r = getResources();
				currentKeyboard.setLanguageIcon(r, inputState2.inputMode, inputState2.gKeybSkin);
			}
		}
		if ((inputState2.gSrflx != 3) && (inputState2.inputMode > 0)
				&& (!inputState2.results[0].value.equals("h"))) {
			inputState2.capsMode = 0;
			reprocessComposing();
		} else {
			inputState2.clearComposition();
		}
		if ((inputState2.gSrflx != 3) && (oldV == 1)
				&& (inputState2.upperAutoLock == 1)) {
			currentKeyboard.setShifted(true);
			shiftLocked = true;
			inputState2.capsMode = 1;
		}
	}

	/**
	 * 将候选人载入界面
	 */
	public final void buildSuggestions() {
		int i;
		candidates.clear();
		if (inputState2.prevText.length() > 0) {
			if ((inputState2.inputMode == 1)
					&& (inputState2.inputMode() == 3) 
					&& (inputState2.reverseMode == 0)
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.specialKey))
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.prefixKey))) {
				if (inputState2.commitText.equals(inputState2.results[0].word)) {
					candidates.add(inputState2.hintSuffix + "");
				} else {
					if ((inputState2.appendMarker == 1)
							&& (inputState2.cursorPos >= (inputState2.inputBuffer
									.length())) && (inputState2.markerEnabled == 1)) {
						candidates.add(inputState2.commitText + "\u00b0"
								+ inputState2.hintSuffix);
					} else {
						candidates.add(inputState2.commitText + inputState2.hintSuffix);
					}
				}
			} else if ((inputState2.inputMode == 1)
					&& (inputState2.inputMode() == 3) 
					&& (inputState2.reverseMode == 1)
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.specialKey))
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.prefixKey))) {
				candidates.add(inputState2.hintSuffix + "");
			} else if ((inputState2.inputMode == 1)
					&& (inputState2.inputMode() != 3)
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.specialKey))
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.prefixKey))) {
				if ((inputState2.results[0].value.equals("h"))) {
					candidates.add("");
				} else if (inputState2.inputMode() <= 2) {
					if (inputState2.results[0].code.length() > 4) {
						String matchingRules2 = inputState2.results[0].code;
						if (matchingRules2.length() > 4) {
							matchingRules2 = matchingRules2.substring(
									matchingRules2.length() - 4,
									matchingRules2.length());
							candidates.add(matchingRules2 + inputState2.hintSuffix);
						}
					} else {
						candidates.add(inputState2.results[0].code + inputState2.hintSuffix);
					}
				} else if (inputState2.inputMode() == 4) {
					String matchingRules = "";
					if ((inputState2.cursorPos >= (inputState2.inputBuffer
							.length()))) {
						matchingRules = InputEngine.lastDigitOf2(inputState2.inputBuffer.substring(
								0, inputState2.inputBuffer.length()),
								inputState2.prevText);
					} else {
						matchingRules = InputEngine.lastDigitOf2(inputState2.inputBuffer.substring(0,
								inputState2.cursorPos), inputState2.prevText);
					}
					if ((inputState2.conversionSetJzxzfx == -1)
							&& (inputState2.isComposingEnd())) {
						matchingRules = matchingRules.substring(
								matchingRules.length() - 2,
								matchingRules.length());
						matchingRules = matchingRules.replace("_", "");
						candidates.add(matchingRules + inputState2.hintSuffix);
					} else if (matchingRules.length() > 4) {
						matchingRules = matchingRules.substring(
								matchingRules.length() - 4,
								matchingRules.length());
						matchingRules = matchingRules.replace("_", "");
						candidates.add(matchingRules + inputState2.hintSuffix);
					} else {
						matchingRules = matchingRules.substring(0,
								matchingRules.length());
						matchingRules = matchingRules.replace("_", "");
						candidates.add(matchingRules + inputState2.hintSuffix);
					}
				}
			}
		} else if (inputState2.hasCandidate()) {
			if (inputState2.candidateState == 2) {
				candidates.add("");
			} else {
				candidates.add("");
			}
		}
		if ((inputState2.prevText.length() > 0) || inputState2.hasCandidate()) {
			for (i = 0; (i < inputState2.maxCandidates)
					&& (inputState2.results[i].word.length() > 0); i++) {
				if ((inputState2.singleCharOnly == 1)
						&& (inputState2.inputMode == 1)
						&& inputState2.results[i].word.length() >= 2) {
					candidates.add("");
				} else if ((inputState2.inputMode == 1)
						&& (inputState2.prevText.length() > 0) && (i > 0)
						&& (i <= 16)
						&& (inputState2.commitText
								.equals(inputState2.results[i].word))
						&& (inputState2.getCurrentCandidate().equals(
								inputState2.results[i].word))) {
					candidates.add("");
				} else if ((inputState2.conversionSetQucongchuli == 1) && (i < 120) && (i > 0)
						&& inputState2.resetRow(i)) {
					candidates.add("");
				} else if ((inputState2.compviewDanziShowfzm == 1)
						&& (inputState2.results[i].word.length() == 1)
						&& (inputState2.results[i].hits == 1)
						&& ((inputState2.results[i].code.length() == 2) 
								|| (inputState2.compviewDanziShowfzmInputpyok == 0))) {
					String withNote = inputState2.results[i].word
							+ inputState2.results[i].note;
					candidates.add(withNote);
				} else {				
					candidates.add(inputState2.results[i].word);
				}
			}
			setSuggestions(candidates, true);
			inputState2.commitText2 = "";
			return;
		}
		setSuggestions(null, false);
		if ((inputState2.prevText.length() == 0) && (inputState2.compviewShowAdvertise == 1)) {
			if (candidateView != null) {
				inputState2.commitText2 = "ADV";
			}
		} else if ((candidateView != null) && (keyboardView != null)
				&& ((inputState2.inputMode != 1 && inputState2.resetOnModeSwitch == 1)
						? inputState2.predictFollowing(inputState2.lastCommitAlt, "")
						: inputState2.predictFollowing(inputState2.lastCommit, "")) > 0) {
			inputState2.candidateState = 2;
			candidates.add("");
			for (i = 0; (i < inputState2.maxCandidates)
					&& (inputState2.results[i].word.length() > 0); i++) {
				candidates.add(inputState2.results[i].word);
			}
			setSuggestions(candidates, true);
			inputState2.commitText2 = "";
		}
	}

	/**
	 * 切换键盘布局
	 * */
	final void switchLayout(int to) {
		if (currentKeyboard == null)
			return;
		if ((isSymbolMode()))
			return;
		if (to == 1 && isFzKeyboard())
			return;
		if (to == 0 && !isFzKeyboard())
			return;
		if (keyboardView != null) {
			keyboardView.cancelKeyRepeat();
		}
		if ((inputState2.isTKeyb == 1)
				&& ((keyboardMode == 0) || (inputState2.hpTKeyb == 1))) {
			if (to == 1) {
				if ((inputState2.inputMode() >= 2)
						&& (inputState2.conversionSetMuzhijianpanLx == 2)) {
					currentKeyboard = qwertyTFzJgKeyboard;
				} else if (inputState2.conversionSetMuzhijianpanLx == 1) {
					currentKeyboard = qwertyTFz17Keyboard;
				} else {
					currentKeyboard = plainShiftLayout;
				}
			} else {
				if (inputState2.gSrflx == 3) {
					currentKeyboard = headsetSplitLayout;
				} else {
					if ((inputState2.inputMode() >= 2)
							&& (inputState2.conversionSetMuzhijianpanLx == 2)) {
						currentKeyboard = capsKeyboard;
					} else if (inputState2.conversionSetMuzhijianpanLx == 1) {
						currentKeyboard = keyboardWubiA;
					} else {
						currentKeyboard = keyboardWubiB;
					}
				}
			}
		} else {
			if (to == 1) {
				if (keyboardMode == 0) {
					currentKeyboard = numberLayout;
				} else {
					currentKeyboard = numberShiftedLayout;
				}
			} else {
				if (inputState2.gSrflx == 3) {
					currentKeyboard = headsetLayout;
				} else if (keyboardMode == 0) {
					currentKeyboard = qwertyKeyboard;
				} else {
					currentKeyboard = headsetPhoneLayout;
				}
			}
		}
		updateKeyboard();
	}

	/**
	 * 获取后台编写
	 * */
	public final String getComposingText() {
		if (inputState2.prevText.length() <= 0) {
			return "";
		}
		if ((inputState2.inputMode() == 3)
				&& (inputState2.inputMode == 1)
				&& (inputState2.reverseMode == 0)
				&& (!inputState2.prevText.substring(0, 1).equals(
						inputState2.prefixKey))
				&& (!inputState2.prevText.substring(0, 1).equals(
						inputState2.specialKey))) {
			return ((inputState2.compviewPystrSplittype == 0) ? inputState2.contextState.lastInitialsCap
					: inputState2.contextState.lastPinyinKey.replaceAll("\'\'\'", "\'")
							.replaceAll("\'\'", "\'"));
		}
		return inputState2.commitText;
	}

	public final boolean isCompositionMode() {
		return (((inputState2.inputMode == 1)
				&& (inputState2.inputMode() == 3) && (inputState2.reverseMode == 0))
				|| (inputState2.prevText.substring(0, 1).equals(
						inputState2.prefixKey))
				|| (inputState2.prevText.substring(0, 1).equals(
						inputState2.specialKey)) || (inputState2.inputMode == 2));
	}

	public final boolean isPinyinInput() {
		return ((inputState2.inputMode == 1)
				&& (inputState2.inputMode() == 3) && (inputState2.reverseMode == 0)
				&& (!inputState2.prevText.substring(0, 1).equals(
						inputState2.prefixKey)) && (!inputState2.prevText.substring(0,
				1).equals(inputState2.specialKey)));
	}

	/**
	 * 关闭候选框
	 * */
	public final void closeCandidates() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			commitComposingText(ic);
		}
		requestHideSelf(0);
		keyboardView.releasePopup();
		if (inputState2.hasCandidate()
				&& (inputState2.prevText.length() == 0)) {
			inputState2.candidateState = 0;
		}
		hideWindow();
		gestureHandler.hidePopup();
	}

	/**
	 * 选择第一个候选人
	 * */
	public final void commitFirstCandidate() {
		pickCandidate(0);
	}

	public final boolean isSymbolLayout() {
		return (currentKeyboard == headsetLayout)
				|| (currentKeyboard == headsetSplitLayout);
	}
	private String lastCommittedText;

	@Override
	public void onCreate() {

		super.onCreate();

		CrashHandler.getInstance().init(getApplicationContext());
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		lastCommittedText = getResources().getString(R.string.word_separators);
		inputState2.setKeyboard(this);

		// 试用期判断：首次运行时记录日期
		int firstYear = PreferenceManager.getDefaultSharedPreferences(inputState2.context).getInt("1y", 0);
		int firstMonth = PreferenceManager.getDefaultSharedPreferences(inputState2.context).getInt("1m", 0);
		int firstDay = PreferenceManager.getDefaultSharedPreferences(inputState2.context).getInt("1d", 0);
		inputState2.registerFlag = PreferenceManager.getDefaultSharedPreferences(inputState2.context)
				.getString("CONVERSION_SET_BZ", "0");
		if (firstYear == 0) {
			Timestamp firstStamp = new Timestamp(System.currentTimeMillis());
			firstYear = firstStamp.getYear();
			firstMonth = firstStamp.getMonth();
			firstDay = firstStamp.getDate();
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(inputState2.context).edit();
			editor.putInt("1y", firstYear);
			editor.putInt("1m", firstMonth);
			editor.putInt("1d", firstDay);
			editor.commit();
		}
		Timestamp nowStamp = new Timestamp(System.currentTimeMillis());
		int year = nowStamp.getYear();
		int month = nowStamp.getMonth();
		int day = nowStamp.getDate();
		inputState2.trialExpired = "0";
		inputState2.statusDigitHigh = "4003".substring(1, 2);
		inputState2.statusDigitLow = "4003".substring(2, 3);
		if (Math.abs(day - firstDay + ((month - firstMonth) * 30 + (year - firstYear) * 365)) / 10 >= 4
				&& Math.abs((year - 2012) * 365 + (year - 10) * 30 + (day - 30)) / 10 >= 10) {
			inputState2.trialExpired = "1";
			inputState2.statusDigitHigh = "2115".substring(1, 2);
			inputState2.statusDigitLow = "2115".substring(2, 3);
		}
		if (inputState2.trialExpired.equals("1") && !inputState2.registerFlag.equals("1")) {
			Toast.makeText(inputState2.context, "试用期已过，可以选择注册以支持作者;不注册,功能没有受限",
					Toast.LENGTH_LONG).show();
		}

		pendingLanguage = getResources().getString(R.string.highclassskin);

		boolean ckFileDir = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("G_CKFILE_DIR", inputState2.storageMode == 1);
		inputState2.storageMode = ckFileDir ? 1 : 0;

		new DictInstaller(this, inputState2.storageMode, inputState2.rootPath).installFiles(1);
		inputState2.punctuationConfig = new IniFile("//znlxlm//" + "DIYCHAR.txt");
		checkUpgrade();

		boolean jiantiFlag = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("isHW_JIANTI", inputState2.isHwJianti == 1);
		inputState2.isHwJianti = jiantiFlag ? 1 : 0;
		// 初始化手写输入法
		if (inputState2.isHw == 1 && handwritingRecognizer == null) {
			handwritingRecognizer = new HandwriteView(getApplicationContext(),
					inputState2.isHwJianti);
		} else if (inputState2.isHw == 0 && handwritingRecognizer != null) {
			handwritingRecognizer = null;
		}

		// 加入检测流行输入法字库是否正确安装

		if (isExternalStorageMounted() && inputState2.isFewEntries()) {

			if (Build.VERSION.SDK_INT >= 23) { // android 6.0 以上版本
				Toast.makeText(getApplicationContext(),
						"检查到流行输入法词库未成功安装，请到手机“权限管理”设置允许流行输入法存储访问权限。请一并设置通讯录（导入联系人）、悬浮窗（长按候选弹出菜单）权限", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"检查到流行输入法词库未成功安装，请执行“设置/词库管理/恢复官方词库”功能初始词库，否则不能正常输入文字！",
						Toast.LENGTH_LONG).show();
			}

		}

		if (isExternalStorageMounted()) {
			// 判断数据文件是否按要求处置
			inputState2.updateSyllableColumns();
			if (inputState2.dbHelper.dbName.equals("lhlsp.db")
					&& !inputState2.hasPrefixTable()) { // 旧库文件存在处置
				inputState2.dbHelper.close();
				inputState2.activeDb.close();
				inputState2.englishDb.close();
				new DictInstaller(getApplicationContext(), inputState2.storageMode, inputState2.rootPath)
						.installFiles(0);

			}
		}

		clipboardMonitor = new ClipboardHistory(this);
		clipboardMonitor.setKeyboardService(this);
		clipboardMonitor.loadHistory();
		this.candidateHolder = new MapStorage(this, this);
		candidateHolder.loadMap("PY", "cache_py.txt");
		candidateHolder.loadMap("XM", "cache_xm.txt");
	}

	/**
	 * 创建候选区的条状文字显示区
	 */
	@Override
	public View onCreateCandidatesView() {
		setupCandidateView();
		return inputView;
	}

	/**
	 * 创建输入区域
	 */
	@Override
	public View onCreateInputView() {

		// 重新加载用户配置文件
		inputState2.loadConfigStrings();
		inputState2.loadPreferences();
		if (inputState2.isFewEntries()) {
			inputState2.candidateIndex = -1;
			inputState2.pendingReset = 1;
		}

		// 重新初始化输入法配置
		inputState2.codeConverter.attach(inputState2);

		if (inputState2.gSrflx != 3) {
			if (inputState2.inputMode() >= 2 && inputState2.conversionSetMuzhijianpanLx == 2) {
				inputState2.keyChars = inputState2.strYJg;
				inputState2.keyNeighbors = inputState2.strDJg;
				inputState2.strDLongPress = inputState2.strDJgLongPress;
			} else if (inputState2.conversionSetMuzhijianpanLx == 1) {
				inputState2.keyChars = inputState2.strYQp;
				inputState2.keyNeighbors = inputState2.strDQp;
				inputState2.strDLongPress = inputState2.strDQpLongPress;
			} else {
				inputState2.keyChars = inputState2.strYSp;
				inputState2.keyNeighbors = inputState2.strDSp;
				inputState2.strDLongPress = inputState2.strDSpLongPress;
			}
			inputState2.attach(inputState2);
		}

		switch (inputState2.gKeybSkin) {
		case "default":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
			break;
		case "grey":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_grey,
					null);
			break;
		case "black":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_black,
					null);
			break;
		case "nightskin":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_night,
					null);
			break;
		case "mangdaskin":
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_mangda,
					null);
			break;
		case "darkgreen":
			keyboardView = (LatinKeyboardView) getLayoutInflater()
					.inflate(R.layout.input_darkgreen, null);
			break;
		default:
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_zdy,
					null);
			break;
		}
		keyboardView.setSoftKeyboard(this);
		keyboardView.setKeyActionListener(this);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			keyboardMode = 1;
			clipboardCodeA = candidateBarHeight;
		} else {// 竖屏
			keyboardMode = 0;
			clipboardCodeA = altKeyCode;
		}

		// 设定键盘视图，进行键盘图案解释与显示
		if (inputState2.shiftPhase == 0) {
			if (inputState2.isTKeyb == 1 && (keyboardMode == 0 || inputState2.hpTKeyb == 1)) {
				if (inputState2.gSrflx == 3 && inputState2.inputMode == 1)
					currentKeyboard = headsetSplitLayout;
				else if (inputState2.inputMode() >= 2 && inputState2.conversionSetMuzhijianpanLx == 2)
					currentKeyboard = capsKeyboard;
				else if (inputState2.conversionSetMuzhijianpanLx == 1)
					currentKeyboard = keyboardWubiA;
				else
					currentKeyboard = keyboardWubiB;
			} else {
				if (inputState2.gSrflx == 3 && inputState2.inputMode == 1) {
					inputState2.inputMode = 1;
					currentKeyboard = headsetLayout;
				} else {
					if (keyboardMode == 0) {
						currentKeyboard = qwertyKeyboard;
					} else {
						currentKeyboard = headsetPhoneLayout;
					}
				}
			}
			if (inputState2.isTKeyb == 1 && (inputState2.entkeyToQwert == 1 && inputState2.inputMode == 0
					|| inputState2.endictkeyToQwert == 1 && inputState2.inputMode == 2)) {
				currentKeyboard = qwertyKeyboard;
			}
			keyboardView.setKeyboard(currentKeyboard);
		} else {
			if (keyboardMode == 0) {
				currentKeyboard = keyboardPortraitAlt;
			} else {
				currentKeyboard = keyboardLandscapeAlt;
			}
			keyboardView.setKeyboard(currentKeyboard);
		}

		currentKeyboard.refreshSkin(getResources(), inputState2.gKeybSkin, isLatinMode());
		String value = "";

		value = inputState2.subInputModParts[this.alternateIndex];
		int costLen = value.length();
		value = value.substring(1, costLen);
		currentKeyboard.setLabel(value);
		currentKeyboard.setLanguageIcon(getResources(), inputState2.inputMode, inputState2.gKeybSkin);

		if (inputState2.inputMode() > 1 && inputState2.gSrflx != 3) {
			inputState2.applySplx(inputState2.schemeKey);
			inputState2.codeConverter.attach(inputState2);
			inputState2.attach(inputState2);
			inputState2.codeConverter.dbHelper = inputState2.dbHelper;

		}
		// The chosen isTKeyb is saved before the landscape override below, so returning to
		// portrait can restore it.
		keyboardMode2 = inputState2.isTKeyb;

		// 首次生成机器码：设备串前12位字母转成数字，并按输入法类型追加后缀
		if (inputState2.lastDict.length() == 0) {
			String seed = buildDeviceCode();
			String code = "";
			for (int idx = 0; idx < 12; idx++) {
				char digit = (char) (seed.charAt(idx) - 65 + 48);
				code = code + digit;
			}
			if (inputState2.gSrflx == 1) {
				code = code + "P";
			}
			if (inputState2.gSrflx == 2) {
				code = code + "F";
			}
			if (inputState2.gSrflx == 3) {
				code = code + "Z";
			}
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(inputState2.context).edit();
			editor.putString("CONVERSION_SET_JQM", code);
			editor.commit();
			inputState2.lastDict = code;
		}

		// In landscape without hpTKeyb, Chinese input is forced off. Portrait always
		// restores the value saved above.
		if (keyboardMode == 1) {
			if (inputState2.hpTKeyb == 0)
				inputState2.isTKeyb = 0;
		} else {
			inputState2.isTKeyb = keyboardMode2;
		}

		inputState2.attach(inputState2);
		// 设置按键音
		if (inputState2.keydownSound == 1) {
			keyboardView.setSoundEffectsEnabled(true);
		} else {
			keyboardView.setSoundEffectsEnabled(false);
		}
		if (inputState2.keydownTips == 1)// 按键气泡
			keyboardView.setPreviewEnabled(true);
		else
			keyboardView.setPreviewEnabled(false);

		if (menuAdapter == null) {
			menuAdapter = new TabAdapter(this, new String[] { "常用", "设置", "词库", "帮助" });
			menuItems[0] = new IconTextAdapter(this,
					new String[] { "关闭", "刷新配置", "拼音14键", "繁体拼音", "所有设置", "五笔", "九宫全拼", "九宫双拼", "常用设置",
							"按键声音", "GBK", "联想", "键盘皮肤", "按键振动", "按键气泡", "上屏朗诵" },
					new int[] { R.drawable.menu_home, R.drawable.menu_cy_reflash,
							inputState2.gSrflx == 1 && inputState2.conversionSetMuzhijianpanLx == 0 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.gSrflx == 2 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							R.drawable.menu_key, inputState2.gSrflx == 5
									? R.drawable.menu_check_on : R.drawable.menu_check_off,
							inputState2.gSrflx == 1 || inputState2.gSrflx == 2
									? inputState2.conversionSetMuzhijianpanLx == 2 && inputState2.isTKeyb == 1
									&& inputState2.schemeKey.equals("b") ? R.drawable.menu_check_on
											: R.drawable.menu_check_off
									: R.drawable.menu_check_off,
							inputState2.gSrflx == 1 || inputState2.gSrflx == 2
									? inputState2.conversionSetMuzhijianpanLx == 2 && inputState2.isTKeyb == 1
									&& inputState2.schemeKey.equals("c") ? R.drawable.menu_check_on
											: R.drawable.menu_check_off
									: R.drawable.menu_check_off,
							R.drawable.menu_cy_setup,
							inputState2.keydownSound == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.conversionSetGbk == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.conversionSetLx == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							R.drawable.menu_cy_skin,
							inputState2.keydownVibrate == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.keydownTips == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off,
							inputState2.conversionSetAutospeechInput == 1 ? R.drawable.menu_check_on
									: R.drawable.menu_check_off },
					12);
			menuItems[1] = new IconTextAdapter(this,
					new String[] { "键盘界面", "拼音输入", "五笔类形码", "手写输入", "语音输入", "云输入", "物理键盘", "调频策略",
							"剪贴板" },
					new int[] { R.drawable.menu_setup_skin, R.drawable.menu_setup_py,
							R.drawable.menu_setup_wb, R.drawable.menu_setup_hw,
							R.drawable.menu_setup_yuyin, R.drawable.menu_setup_cloud,
							R.drawable.menu_setup_hkb, R.drawable.menu_setup_tp,
							R.drawable.menu_setup_clipboard },
					12);
			menuItems[2] = new IconTextAdapter(this,
					new String[] { "修改字编码", "自定词", "编码查询", "智能学习", "导入联系人", "导出用户词库", "导入用户词库",
							"合并用户词库", "导入固定短语", "清空固定短语", "词库整理", "清空缓存" },
					new int[] { R.drawable.menu_key, R.drawable.menu_add,
							R.drawable.menu_query, R.drawable.menu_ck_learn,
							R.drawable.menu_contact, R.drawable.menu_save, R.drawable.menu_backup,
							R.drawable.menu_backup, R.drawable.menu_addcy_pl,
							R.drawable.menu_ck_clear, R.drawable.menu_learn,
							R.drawable.menu_ck_clear },
					12);
			menuItems[3] = new IconTextAdapter(this, new String[] { "系统信息", "帮助", "特别鸣谢", "官网",
					"导出参数配置", "导入参数配置", "版本更新", "输入演示", "打赏作者" },
					new int[] { R.drawable.menu_info, R.drawable.menu_help,
							R.drawable.menu_help_thanks, R.drawable.menu_ie, R.drawable.menu_save,
							R.drawable.menu_backup,
							updateAvailable == 1 ? R.drawable.menu_update_new
									: R.drawable.menu_update,
							R.drawable.menu_inputdemo, R.drawable.menu_dashang },
					12);
			candidateHelper = new SkinPopup(SoftKeyboard.this, new SkinClickListener(this),
					new PopupItemClickListener(this), menuAdapter);

			candidateHelper.update();
			candidateHelper.selectTab(0);
			candidateHelper.setSkinAdapter(menuItems[0]);
		}

		// 动态配置候选栏下拉按钮文字
		if (lastCandidate.isEmpty()) {
			String[] srfl = getResources().getStringArray(R.array.list_srflx);
			for (int i = 0; i < srfl.length; i++) {
				int sj = Integer.parseInt(srfl[i].substring(0, 1));
				if (sj == inputState2.gSrflx) {
					lastCandidate = srfl[i].substring(1, srfl[i].length());
					break;
				}
			}
		}

		return keyboardView;
	}

	@Override
	public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype s) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (inputState2.dbHelper.database != null) // 关闭各数据库句柄
			inputState2.dbHelper.close();

		if (inputState2.activeDb.database != null)
			inputState2.activeDb.close();

		if (inputState2.englishDb.database != null)
			inputState2.englishDb.close();

		clipboardMonitor.clipboardManager.removePrimaryClipChangedListener(clipboardMonitor.listener);
		if (inputState2.conversionSetClipboardAutosave == 1) {
			clipboardMonitor.saveHistory();
		}

		candidateHolder.saveMap(inputState2.secondaryCache, "cache_xm.txt");
		candidateHolder.saveMap(inputState2.primaryCache, "cache_py.txt");

	}// end of onDestroy();
	
	private boolean isCompletionMode;
	int candidateHeightLand = 100;
	private int editorFontHeight;

  @Override
  public void onDisplayCompletions(CompletionInfo[] completions) {
      if (completionMode) {
      	  this.completions = completions;
          if (completions != null) {
              List<String> stringList = new ArrayList<String>();
              for (int i = 0; i < completions.length; i ++) {
                  CompletionInfo ci = completions[i];
                  if (ci != null) stringList.add(ci.getText().toString());
              }
              setSuggestions(stringList, true);
          } else {
              setSuggestions(null, false);
          }
      }
  }
  
  @Override
  public void onFinishInput() {
    super.onFinishInput();
    inputState2.clearComposition();
    inputState2.candidateState = 0;
    
    if (keyboardView != null) {
      keyboardView.releasePopup();
    }
    gestureHandler.hidePopup();
    refreshCandidateView();
  }
	
	@Override
	public void onFinishInputView(boolean finishingInput) {
	  inputState2.initTables();
	  inputState2.resetAll();
	  inputState2.candidateState = 0;

	  InputConnection connection = getCurrentInputConnection();
    
	  if (connection != null) {
      commitComposingText(connection);
	  }
	  
	  if (!finishingInput) {
			gestureHandler.hidePopup();
			
      if (candidateHelper != null) {
        candidateHelper.dismiss();
      }
	  }
	  
	  super.onFinishInputView(finishingInput);
	}

	@Override
	public void onInitializeInterface() {
		loadVkeySettings();
		
		if (qwertyKeyboard == null) {
      inputState2.initTables();
      inputState2.resetAll();
      inputState2.candidateState = 0;
		}
		inputState2.loadConfigStrings();
		inputState2.loadPreferences();
		
    if (inputState2.isFewEntries()) {
      inputState2.candidateIndex = -1;
      inputState2.pendingReset = 1;
    }
    
    inputState2.dbHelper.close();
    inputState2.setMode(inputState2.gSrflx);
    inputState2.dbHelper.setDbName(inputState2.rootPath);
    inputState2.dbHelper.open();
    
    inputState2.selectDatabase();
		if (inputState2.gSrflx <= 2) {
			inputState2.codeConverter.attach(inputState2);
			inputState2.codeConverter.dbHelper = inputState2.dbHelper;
		}
		inputState2.attach(inputState2);

		if (inputState2.inputMode() > 1) {
			inputState2.activeCache = inputState2.primaryCache;
		} else {
			inputState2.activeCache = inputState2.secondaryCache;
		}
		
    if (qwertyKeyboard != null) {

			int screenWidth = getMaxWidth();

			if (screenWidth == editorFontHeight)
				return;

			editorFontHeight = screenWidth;

		}
    
		altKeyCode =  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM", "105"));
		candidateBarHeight =  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM_HP", "100"));
		
    boolean landscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    
		if (landscapeMode) {
			clipboardCodeA = candidateBarHeight;
			keyboardMode = 1;
	  } else {
	    clipboardCodeA = altKeyCode;
	    keyboardMode = 0;
	  }
		
		initKeyboards();

    if (currentKeyboard == null) {
      currentKeyboard = qwertyKeyboard;
    }
		
		// The handwriting view follows isHw: it is created when enabled and dropped
		// when disabled.
		if (inputState2.isHw == 1 && handwritingRecognizer == null) {
			handwritingRecognizer = new HandwriteView(getApplicationContext(), inputState2.isHwJianti);
		} else if (inputState2.isHw == 0 && handwritingRecognizer != null) {
			handwritingRecognizer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		compositionMode = 0;
    InputConnection inputConnection = getCurrentInputConnection();
    
	  if ((getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL) {
			gestureHandler.hidePopup();
			return super.onKeyDown(keyCode, event);
		}

		if (pendingFlag) {
			InputConnection connection = getCurrentInputConnection();

			if (connection != null) {
				connection.commitText("" + keyCode, 1);
			}
			return true;
		}
		
    // count quick successive presses of these keys, modulo 3
    if (inputState2.allowAltkeyLock == 1 && (keyCode == keyCodeR || keyCode == colonKeyCode)) {
      long currentTime = System.currentTimeMillis();

      if (currentTime > (lastKeyTime + 800)) {
        keyCodeT = KeyEvent.KEYCODE_UNKNOWN;
      }

      lastKeyTime = currentTime;
      keyCodeT = (keyCodeT + 1) % 3;
    }
    
    int keyCodeSymbol = event.getUnicodeChar();

		if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0 || (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
		} else {
    	
        if (inputState2.ryjAsJiugong == 1 && inputState2.inputMode == 1 && inputState2.prevText.length() > 0) {
	        if (inputState2.prevText.substring(0, 1).equals(inputState2.specialKey) == false) {                    
	            int keyCodeIndexA = inputState2.hardkbKeyAbc2jgY.indexOf(keyCodeSymbol);
	            if (keyCodeIndexA >= 0) {
	            	if (inputState2.hardkbKeyAbc2jgD.length() > keyCodeIndexA) {
	            		onGrantResult((int) inputState2.hardkbKeyAbc2jgD.charAt(keyCodeIndexA), null);
	            		return true;
	            	}
	            } 
	        }
        
        }

		    
			if (inputState2.szjpAsJiugong == 1 && inputState2.inputMode > 0) {
			  if (keyCodeSymbol == '0') {
          onGrantResult(' ', null);
          return true;
			  }
			  else if ((keyCodeSymbol >= '1' && keyCodeSymbol <= '9') && !inputState2.isComposingEnd() && !candidateView.hasSelection()) {
					int keyCodeIndexA = inputState2.hardkbKeyNum2jgY.indexOf(keyCodeSymbol);
					
					if (keyCodeIndexA >= 0) {
						if (inputState2.hardkbKeyNum2jgD.length() > keyCodeIndexA) {
							onGrantResult((int) inputState2.hardkbKeyNum2jgD.charAt(keyCodeIndexA), null);
							return true;
						}
					} 
				} 
			  else if (inputState2.inputMode == 1 && inputState2.numKeyAsBh == 1) {
					int keyCodeIndexA = inputState2.hardkbKeyNum2jgBhY.indexOf(keyCodeSymbol);
            
				  if (keyCodeIndexA >= 0 && (inputState2.isComposingEnd() || candidateView.hasSelection())) {
				    if (inputState2.hardkbKeyNum2jgBhD.length() > keyCodeIndexA) {
				    	onGrantResult((int) inputState2.hardkbKeyNum2jgBhD.charAt(keyCodeIndexA), null);
						  return true;
				    }
				  } 
				} 
			}

			if (inputState2.char2Bh == 1 && inputState2.inputMode == 1) {
				int keyCodeIndexA = inputState2.hardkbKeyChar2bhY.indexOf(keyCodeSymbol);
				
				if (keyCodeIndexA >= 0) {
					if (inputState2.hardkbKeyChar2bhD.length() > keyCodeIndexA) {
						onGrantResult((int) inputState2.hardkbKeyChar2bhD.charAt(keyCodeIndexA), null);
						return true;
					}
				}
			}

			
			if (keyCode == shiftKeyCode && inputState2.inputMode == 2 && inputState2.prevText.length() > 0) {
				inputState2.capsMode = (inputState2.capsMode + 1) % 3;
				shiftLocked = inputState2.capsMode == 1;
				inputState2.updateDisplay();
				refreshCandidateView();
				return true;
			}
			else if (keyCode == keyCodeDefault) {
			  if (inputState2.prevText.length() > 0 || (inputState2.hasCandidate() && inputState2.candidateState == 1)) { 
				  pickCandidate(1);
	        return true;
	      } else if (isCompletionMode) {
	        if (handlePhysicalKey(keyCode, event))
	          return true;
	        else
	          return super.onKeyDown(keyCode, event);

	      } else {
	        return super.onKeyDown(keyCode, event);
	      }
			} 
			else if (keyCode == select2KeyCode) {
			  if (inputState2.prevText.length() > 0 || (inputState2.hasCandidate() && inputState2.candidateState == 1)) {
          pickCandidate(2);
          return true;
	      } else if (isCompletionMode) { 
	        if (handlePhysicalKey(keyCode, event))
	          return true;
	        else
	          return super.onKeyDown(keyCode, event);

	      } else {
	        return super.onKeyDown(keyCode, event);
	      }
			} 
			else if(keyCode == select3KeyCode) {
			  if (inputState2.prevText.length() > 0 || (inputState2.hasCandidate() && inputState2.candidateState == 1)) {
          pickCandidate(3);
          return true;
	      } else if (isCompletionMode) {
	        if (handlePhysicalKey(keyCode, event))
	          return true;
	        else
	          return super.onKeyDown(keyCode, event);

	      } else {
	        return super.onKeyDown(keyCode, event);
	      }
			} 
			else if (keyCode == charInputKeyCode) {
				if (inputState2.inputMode != 0) {
					onGrantResult((int) inputState2.specialKey.charAt(0), null);
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
			else if (keyCode == cloudInputKeyCode) {
				if (inputState2.inputMode == 1 && inputState2.selectionFlag == 0 && inputState2.prevText.length() > 0) {
					if (!inputState2.currentText.equals(inputState2.candidateText)) {
						inputConnection.beginBatchEdit();

						inputState2.currentText = inputState2.candidateText;

						commitComposingText(inputConnection);

						inputConnection.endBatchEdit();
            return true;
					}
				}
			}
			else if (keyCode == keyCodeD) { 
				onGrantResult(-101, null);
        return true;
			} else if (keyCode == candidateCount) {
				if (inputState2.prevText.length() > 0) {
					onGrantResult(-11, null);
          return true;
				}
			} else if (keyCode == keyCodeE) { 
			  if (getCurrentInputConnection() != null) {
          onGrantResult(-10, null);
          return true;
			  }
			} else if (keyCode == enterKeyCode) {
				onGrantResult(-6, null);
        return true;
			} else if (keyCode == deleteKeyCode) {
				onGrantResult(-7, null);
        return true;
			} else if (keyCode == candidateLimit) {
				onGrantResult(-8, null);
        return true;
			} else if (keyCode == downKeyCode) {
				onGrantResult(-9, null);
        return true;
			} else if (keyCode == menuKeyCode && inputState2.inputMode == 1 && candidateView != null && candidateView.isShown()) {
				imePreferences = new ImePreferences(this);
				startActivity(imePreferences.getIntent());
        return true;
			}
		}

		
		switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_UP:
				onGrantResult(-8, null);
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				onGrantResult(-9, null);
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				onGrantResult(-6, null);
				return true;
				
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				onGrantResult(-7, null);
				return true;

			case KeyEvent.KEYCODE_ALT_RIGHT:
        if (inputState2.rightaltAsSpace == 1 && (inputState2.prevText.length() > 0 || inputState2.hasCandidate())) {
          onGrantResult(32, null);
          return true;
        }
				break;

			case KeyEvent.KEYCODE_ENTER:
				onGrantResult('\n', null);
				return true;

			case KeyEvent.KEYCODE_DEL:
				onGrantResult(-5, null);
				return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_A && (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.clearMetaKeyStates(KeyEvent.META_CTRL_ON);
            onGrantResult(-21, null);
            return true;
        }
		}
		if (keyCode == KeyEvent.KEYCODE_C && (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.clearMetaKeyStates(KeyEvent.META_CTRL_ON);
            onGrantResult(-22, null);
            return true;
        }
		}
		if (keyCode == KeyEvent.KEYCODE_X && (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.clearMetaKeyStates(KeyEvent.META_CTRL_ON);
            onGrantResult(-23, null);
            return true;
        }
		}
		if (keyCode == KeyEvent.KEYCODE_V && (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.clearMetaKeyStates(KeyEvent.META_CTRL_ON);
            onGrantResult(-24, null);
            return true;
        }
		}
		if (keyCode == KeyEvent.KEYCODE_Z && (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.clearMetaKeyStates(KeyEvent.META_CTRL_ON);
            onGrantResult(-25, null);
            return true;
        }
		}
		if (keyCode == KeyEvent.KEYCODE_SPACE && (((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) || (event.getMetaState() & KeyEvent.META_ALT_ON) != 0)) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.clearMetaKeyStates(KeyEvent.META_CTRL_ON);
            onGrantResult(-10, null);
            return true;
        }
		}

		if (isCompletionMode && handlePhysicalKey(keyCode, event)) { 
	        return true;
		} else {


        int resultId = keyCodeSymbol;

        if (resultId > 0) {

        	if (keyCodeT == 2 && keyCodeSymbol >= 'a' && keyCodeSymbol <= 'z') {

        		String alternateText;
        		if (inputState2.inputMode == 1) {
        			alternateText = inputState2.strDAlt;
        		} else {
        			alternateText = inputState2.strDAltEn;
        		}
        		
          	int keyCodeIndexA = inputState2.strYAlt.indexOf(keyCodeSymbol);
          	if (keyCodeIndexA >=0) {
          		if (alternateText.length() > keyCodeIndexA) {
              	this.onText((String.valueOf(alternateText.charAt(keyCodeIndexA))).toString());
          		} else {
              	this.onText("ALT键锁定");
          		}   		
          	} else {
            	this.onText("ALT键锁定");
          	}
        	} else {
        	onGrantResult(resultId, null);
        	}    
        		return true;
        		
        } else {

            return super.onKeyDown(keyCode, event);

        }

    }
    
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isCompletionMode) {
	        lastVoiceTime = MetaKeyKeyListener.handleKeyUp(lastVoiceTime, keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		
		if (settingsStore == null && inputState2.isCloud == 1) {
			settingsStore = new PinyinLookup(getApplicationContext());
			
		}
		
		if (inputState2.isHw == 1 && handwritingRecognizer == null) {
			handwritingRecognizer = new HandwriteView(getApplicationContext(), inputState2.isHwJianti);
		}
		
		if (handwritingRecognizer != null) {
			handwritingRecognizer.reloadPreferences();
		}
		
		if (keyboardHelper == null) {
			keyboardHelper = new AdRotator(getApplicationContext());
		}

		if (inputStats == null && inputState2.conversionSetComputeInputspeed == 1) {
			inputStats = new InputStats();
		}
		
		Configuration config = getResources().getConfiguration();
		boolean hardKeyboardShown = (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		if (hardKeyboardShown) {
		    inputState2.hardKeyboard = 1;
		} else {
		    inputState2.hardKeyboard = 0;
		}

		if (lastAction > 0) {
			applyPreferences();
			lastAction--;
		}
		
		if (inputView == null && keyboardView != null) {
			setupCandidateView();
		}
		
		// 判断屏幕方向
		boolean landscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		// In landscape, isTKeyb is forced to 0 unless hpTKeyb is set. Portrait
		// restores it from keyboardMode2.
		if (landscapeMode) {
			keyboardMode = 1;
			if (inputState2.hpTKeyb == 0) {
				inputState2.isTKeyb = 0;
			}
	  } else {
		  keyboardMode = 0;
		  inputState2.isTKeyb = keyboardMode2;
	  }
		 if (inputState2.gSrflx <= 2) {
			 inputState2.codeConverter.attach(inputState2);
		 }
		 inputState2.attach(inputState2);
    
		if (!restarting) {
      lastVoiceTime = 0;
		}
    
    isCompletionMode = false;
    completionMode = false;
    completions = null;
    int inputType = attribute.inputType;
    
    switch (inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_NULL:{
            inputState2.clearComposition();
            inputState2.candidateState = 0;
            if (keyboardView != null) {
              keyboardView.releasePopup();
            }
            gestureHandler.hidePopup();
            break;
        }
    }
    
    
    switch (attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
    case EditorInfo.IME_ACTION_GO:{
        editorActionId = EditorInfo.IME_ACTION_GO;
        break;
    }
    case EditorInfo.IME_ACTION_SEARCH: {
        editorActionId = EditorInfo.IME_ACTION_SEARCH;
        break;
    }
    case EditorInfo.IME_ACTION_SEND:{
        editorActionId = EditorInfo.IME_ACTION_SEND;
        break;
    }
    case EditorInfo.IME_ACTION_NEXT:{
        editorActionId = EditorInfo.IME_ACTION_NEXT;
        break;
    }
    default: {
        editorActionId = EditorInfo.IME_NULL;
        break;
    }
}

		
	}

	@Override
	public void onStartInputView(final EditorInfo attribute,
			boolean restarting) {
		super.onStartInputView(attribute, restarting);
		PreferenceManager.getDefaultSharedPreferences(this).edit();
		
		boolean landscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		if (landscapeMode) {
			keyboardMode = 1;
			if (inputState2.hpTKeyb == 0) 	{
				inputState2.isTKeyb = 0;
			}
	  } else {
          keyboardMode = 0;
          inputState2.isTKeyb = keyboardMode2;
      }
      
      if (inputState2.gSrflx <= 2) {
          inputState2.codeConverter.attach(inputState2);
      }
      inputState2.attach(inputState2);
      
      
      if (!restarting) {
          int inputType = attribute.inputType;
          switch (inputType & InputType.TYPE_MASK_CLASS) {
              case InputType.TYPE_NULL: {
                  inputState2.clearComposition();
                  inputState2.candidateState = 0;
                  if (keyboardView != null) {
                    keyboardView.releasePopup();
                  }
                  gestureHandler.hidePopup();
                  break;
              }
              case InputType.TYPE_CLASS_NUMBER:
              case InputType.TYPE_CLASS_DATETIME:{
                  // The number keyboard is used only in portrait with isTKeyb 1. Otherwise the
                  // symbol layout for the current orientation is used.
                  if (inputState2.isTKeyb == 1 && (keyboardMode == 0)) {
                      currentKeyboard = numberKeyboard;
                  } else {
                      if (keyboardMode == 0) {
                      	currentKeyboard = symbolsKeyboard;
                      } else {
                      	currentKeyboard = latinKeyboardB;
                      }
                      
                  }
                  break;
              }
              case InputType.TYPE_CLASS_PHONE:{
                  if (inputState2.isTKeyb == 1 && keyboardMode == 0) {
                      currentKeyboard = numberKeyboard;    
                  } else {
                      if (keyboardMode == 0) {
                      	currentKeyboard = symbolsKeyboard;
                      } else {
                      	currentKeyboard = latinKeyboardB;
                      }  
                  }
                  break;
              } 
              case InputType.TYPE_CLASS_TEXT: {
          	    
      	      // isTKeyb 1 applies in landscape only when hpTKeyb is set.
      	      if (inputState2.isTKeyb == 1 && (keyboardMode == 0 || inputState2.hpTKeyb == 1)) {
          
      	          if (inputState2.gSrflx == 3 && inputState2.inputMode == 1) {               
          	          currentKeyboard = headsetSplitLayout;
      	        	  }  
      	        	  else if(inputState2.inputMode() >= 2 && inputState2.conversionSetMuzhijianpanLx == 2){
          	            currentKeyboard = capsKeyboard;	                 
      	        	  }        
      	        	  else if (inputState2.conversionSetMuzhijianpanLx == 1){                                    
              	            currentKeyboard = keyboardWubiA;    
                      }
                      else 
                      {
              	        currentKeyboard = keyboardWubiB;  
                      }   
      	        } else if (inputState2.gSrflx == 3 && inputState2.inputMode == 1) {       
      	           currentKeyboard = headsetLayout;  	           
      	        }
                else if(keyboardMode == 0) {
      	          currentKeyboard = qwertyKeyboard;              
                }        
      	        else {
                    currentKeyboard = headsetPhoneLayout;
      	        }
      	        if (inputState2.isTKeyb == 1 && ((inputState2.entkeyToQwert == 1 && inputState2.inputMode == 0) || (inputState2.endictkeyToQwert == 1 && inputState2.inputMode == 2)) ) {
                  currentKeyboard = qwertyKeyboard;
                }
          	    int variation = inputType & InputType.TYPE_MASK_VARIATION;
          	    
		        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || 
		               variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
		            isCompletionMode = false;
		        }

		        if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
		                variation == InputType.TYPE_TEXT_VARIATION_URI ||
		                variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
		            isCompletionMode = false;
		          
		        }

		        if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
		        	isCompletionMode = false;
		            completionMode = isFullscreenMode();
		          
		        }
		        break;
	        }
              default: {
                  if (inputState2.isTKeyb == 1 && keyboardMode == 0) {
                      if (inputState2.gSrflx == 3 && inputState2.inputMode == 1) {
                          currentKeyboard = headsetSplitLayout;
                      } else if (inputState2.inputMode() >= 2 && inputState2.conversionSetMuzhijianpanLx == 2) {
                          currentKeyboard = capsKeyboard;
                      } else if (inputState2.conversionSetMuzhijianpanLx == 1) {
                          currentKeyboard = keyboardWubiA;
                      } else {
                          currentKeyboard = keyboardWubiB;
                      }
                  } else if (inputState2.gSrflx == 3 && inputState2.inputMode == 1) {
                      inputState2.inputMode = 1;
                      currentKeyboard = headsetLayout;
                  } else if (keyboardMode == 0) {
                      currentKeyboard = qwertyKeyboard;
                  } else {
                      currentKeyboard = headsetPhoneLayout;
                  }
                  break;
              }
          }
          if (inputState2.shiftPhase == 0) {
        	  currentKeyboard.applySkin(getResources(), inputState2.gKeybSkin, isLatinMode());
        	  currentKeyboard.setLabel(this.inputState2.subInputModParts[alternateIndex].substring(1, this.inputState2.subInputModParts[alternateIndex].length()));
        	  currentKeyboard.setLanguageIcon(getResources(), inputState2.inputMode, inputState2.gKeybSkin);
          } else {
        	  if (keyboardMode == 0) {
        		  currentKeyboard = keyboardPortraitAlt;
        	  } else {
        		  currentKeyboard = keyboardLandscapeAlt;
        	  }
        	  
        	  if (isCapsToggled) {
        		  toggleCapsLock();
        		  
        		  
        		  if (keyboardMode == 0) {
            	  for (Keyboard.Key key: keyboardPortraitAlt.getKeys()) {
            		  if (key.codes[0] == -20) {
                    key.onPressed();
                    key.onReleased(true);
                    break;
            		  }	
            	  }
        		  } else {
            		  for (Keyboard.Key key: keyboardLandscapeAlt.getKeys()) {
                		  if (key.codes[0] == -20) {
                        key.onPressed();
                        key.onReleased(true);
                        break;
                		  }	
                	  }
            		  
        		  }
        		  
        	  }
        	  
          }
          
          if (inputState2.isHpFullscreen == 1 && keyboardMode == 1 ) {
              fullscreenMode = 1;
          } else {
              fullscreenMode = 0;
          }
            
          keyboardView.setKeyboard(currentKeyboard);      

      }
      
      if (inputState2.compviewNotclose == 1) {  
        keyboardView.setKeyboardMode(inputView.height);
        keyboardView.requestLayout();      
      }
      keyboardView.releasePopup();      

  }
	
  @Override
  public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
      if (inputState2.inputMode == 1 && inputState2.selectionFlag == 0 && inputState2.prevText.length() > 0 && 
              (newSelStart < (oldSelStart - 2) || (newSelEnd - newSelStart) > 2)) {
      	if (inputState2.candidateText.length() > 0) {
					if (!inputState2.currentText.equals(inputState2.candidateText)) {
					InputConnection ic = getCurrentInputConnection();
					ic.beginBatchEdit();
	
					inputState2.currentText = inputState2.candidateText;
	
					commitComposingText(getCurrentInputConnection());
	
					ic.endBatchEdit();   
			  	}
      	}
      }
  }
  
  public final boolean isPinyinKeyboard(){
      return currentKeyboard == headsetLayout;
    }
  
  public final boolean isSpecialPinyinKeyboard() {
      return currentKeyboard == headsetSplitLayout;         
  }   
  
  public final boolean isQwertyKeyboard() {
      if  (currentKeyboard == qwertyKeyboard || currentKeyboard == headsetPhoneLayout) {
            return true;
      }  
      return false;
  }
  public final boolean isQwertyTKeyboard() {
      if  (currentKeyboard == keyboardWubiA || currentKeyboard == keyboardWubiB || currentKeyboard == capsKeyboard) {
            return true;
      }  
      return false;
  }   
  
  public final boolean isFzKeyboard() {
      if  (currentKeyboard == numberLayout || currentKeyboard == numberShiftedLayout || currentKeyboard == qwertyTFz17Keyboard 
    		  || currentKeyboard == plainShiftLayout || currentKeyboard == qwertyTFzJgKeyboard) {
            return true;
      }  
      return false;
  }      
  
  public final boolean isTKeyboardLayout(){
      if (currentKeyboard == keyboardWubiB || currentKeyboard == keyboardWubiA || currentKeyboard == capsKeyboard
    		  || currentKeyboard == numberKeyboard || currentKeyboard == emojiKeyboard) {
          return true;
      }
      return false;  
  }  
  public final boolean isJgQwertyTKeyboard(){
      if (currentKeyboard == capsKeyboard) {
          return true;
      }
      return false;  
  }   
  public final boolean isSpaceQwertyTKeyboard(){
      if (currentKeyboard == keyboardWubiB) {
          return true;
      }
      return false;  
  }   
  public final boolean isQwertyTLayout(){
      if (currentKeyboard == keyboardWubiA) {
          return true;
      }
      return false;  
  }   
  public final boolean isPreferredLayoutEnabled() {
      return (inputState2.inputMode == 1 && inputState2.conversionSetPunct == 1 && currentKeyboard != symbolsKeyboard && currentKeyboard != numberKeyboard);                
  }
  
  public final String getKeyboardStateName() {
      String keyboardStateName = "";
  		if (currentKeyboard == keyboardPortraitAlt) {
  			keyboardStateName = "kb_state";
  		}
     	if (currentKeyboard == keyboardLandscapeAlt) {
			keyboardStateName = "kb_state_hp";
      }
      else if  (currentKeyboard == qwertyKeyboard) {
            keyboardStateName = "kb_qwert";
      }
      else if  (currentKeyboard == headsetPhoneLayout) {
            keyboardStateName = "kb_qwert_hp";
      }
      else if  (currentKeyboard == keyboardWubiA) {
            keyboardStateName = "kb_qwert_t";
      }
      else if  (currentKeyboard == keyboardWubiB) {
            keyboardStateName = "kb_qwert_t_sp";
      }
      else if  (currentKeyboard == capsKeyboard) {
            keyboardStateName = "kb_qwert_t_jg";
  	  }   
      else if  (currentKeyboard == symbolsKeyboard) {
          keyboardStateName = "kb_symbol";
      }
      else if  (currentKeyboard == latinKeyboardB) {
          keyboardStateName = "kb_symbol_hp";
      }
      else if  (currentKeyboard == numberKeyboard) {
          keyboardStateName = "kb_symbol_t";
      }   
      else if  (currentKeyboard == alternateKeyboard) {
          keyboardStateName = "kb_symbol_bq";
      }
      else if  (currentKeyboard == qwertyTFz17Keyboard) {
          keyboardStateName = "kb_t_fz";
      }
      else if  (currentKeyboard == plainShiftLayout) {
          keyboardStateName = "kb_t_fz_sp";
      }
      else if  (currentKeyboard == qwertyTFzJgKeyboard) {
          keyboardStateName = "kb_t_fz_jg";
      }
      else if  (currentKeyboard == numberLayout) {
          keyboardStateName = "kb_fz";
      }
      else if  (currentKeyboard == numberShiftedLayout) {
          keyboardStateName = "kb_fz_hp";
      }
      return keyboardStateName;
  }
}
