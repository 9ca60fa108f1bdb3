package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SoftKeyboard extends FullscreenInputService implements GrantResultListener {

    public InputMethodManager inputMethodManager;

    public LatinKeyboardView keyboardView;

    public CandidateView inputView;

    public MapStorage candidateHolder;

    public PopupWindow candidatePopup;
    /**
     * 符号键盘
     */
    public ThemedKeyboard symbolsKeyboard;

    public ThemedKeyboard latinKeyboardB;

    public ThemedKeyboard keyboardBase;

    public ThemedKeyboard latinKeyboardD;

    public ThemedKeyboard alternateKeyboard;

    public ThemedKeyboard qwertyKeyboard;

    public ThemedKeyboard headsetPhoneLayout;

    public ThemedKeyboard numberLayout;

    public ThemedKeyboard qwertyFzKeyboard;

    public ThemedKeyboard numberShiftedLayout;

    public ThemedKeyboard keyboardPortraitAlt;

    public ThemedKeyboard keyboardLandscapeAlt;

    public ThemedKeyboard numberKeyboard;

    public ThemedKeyboard emojiKeyboard;

    public ThemedKeyboard keyboardWubiA;

    public ThemedKeyboard keyboardWubiB;

    public ThemedKeyboard capsKeyboard;

    public ThemedKeyboard headsetSplitLayout;

    public ThemedKeyboard qwertyTFz17Keyboard;

    public ThemedKeyboard plainShiftLayout;

    public ThemedKeyboard qwertyTFzJgKeyboard;

    /**
     * 当前键盘
     */
    public ThemedKeyboard currentKeyboard;

    KeyboardAssistant keyboardAssistant;

    /**
     * 候选窗口
     */
    private CandidateView2 candidateView;

    ClipboardHistory clipboardMonitor;

    private CompletionInfo[] completions;

    private boolean completionsActive;

    private boolean predictionActive;

    private int displayState;

    private long lastEventTime;

    private String savedText;

    ImePreferences imePreferences;

    PinyinLookup settingsStore;

    HandwriteView handwritingRecognizer;

    AdRotator keyboardHelper;

    /**
     * 菜单弹窗
     */
    SkinPopup candidateHelper;

    TabAdapter menuAdapter;

    String pendingLanguage;

    int editorActionId = 0;

    int clipboardCodeA = 105;

    int altKeyCode = 105;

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

    int currentCandidate = 1;

    /**
     * 当前菜单页索引
     */
    int composingSuffix = 0;

    IconTextAdapter[] menuItems = new IconTextAdapter[5];

    /**
     * 是否自动提示升级
     */
    int autoTipsEnabled = 1;

    /**
     * 1 有新版本可升级，0 没有
     */
    int updateAvailable = 0;

    public long lastKeyTime = 0;

    boolean pendingFlag = false;


    /************************************* 虚拟键码 *******************/

    /**
     * 菜单键默认值
     */
    int menuKeyCode = 0;

    int keyCodeR = 57;

    int colonKeyCode = 58;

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


    private PopupPositioner gestureHandler = new PopupPositioner(this);

    ArrayList candidates = new ArrayList();

    /**
     * 按键标签索引
     */
    int alternateIndex = 0;

    /**
     * Shift锁定
     */
    private boolean shiftLocked = false;

    private boolean isCapsToggled = false;

    boolean isRecording = false;

    boolean keyboardLayoutsLoaded = false;

    private int lastAction = 0;

    public int keyboardMode = 0;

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

    private int composingLength = 1;

    private int inputState = 0;

    private int lastState = 0;

    private StringBuilder composingText = new StringBuilder();

    public Map userDictionary = new HashMap();

    int compositionMode = 0;

    int lastCount = 0;

    VoiceRecognition voiceRecognizer = new VoiceRecognition(this);

    /**
     * A single stream means each new key sound stops the one still playing instead of overlapping
     * with it.
     */
    private final SoundPool soundPool = new SoundPool(1, 1, 0);

    static int soundId = 1;
    static int doubleQuoteToggle = 0;
    static int lastSoundId = 0;
    SpeechThread predictionState = null;

    String lastCandidate = "";


    /**
     * Any failure while reading the storage state counts as not mounted.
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
        // A nonzero hardKeyboard selects the hardkb variants of the main qwerty and hp boards. All
        // other boards are the same either way.
        if (inputState2.hardKeyboard == 0) {
            qwertyKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty);
            headsetPhoneLayout = new ThemedKeyboard(this, this, R.xml.qwerty_hp);
        } else {
            qwertyKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty_hardkb);
            headsetPhoneLayout = new ThemedKeyboard(this, this, R.xml.qwerty_hp_hardkb);
        }
        // numberLayout and headsetSplitLayout are created only for layoutType 3 and stay null
        // otherwise. Code that selects them has to check layoutType first.
        if (inputState2.layoutType == 3) {
            numberLayout = new ThemedKeyboard(this, this, R.xml.qwerty_zy);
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

        if (inputState2.layoutType == 3) {
            headsetSplitLayout = new ThemedKeyboard(this, this, R.xml.qwerty_t_zy);
        }

        qwertyTFz17Keyboard = new ThemedKeyboard(this, this, R.xml.qwerty_t_fz_17);
        plainShiftLayout = new ThemedKeyboard(this, this, R.xml.qwerty_t_fz_sp);
        qwertyTFzJgKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty_t_fz_jg);
        qwertyFzKeyboard = new ThemedKeyboard(this, this, R.xml.qwerty_fz);
        numberShiftedLayout = new ThemedKeyboard(this, this, R.xml.qwerty_fz_hp);

        // The layout manager loads after all fixed boards exist. keyboardLayoutsLoaded records
        // whether it succeeded.
        KeyboardLayoutManager layoutManager = new KeyboardLayoutManager(this);
        layoutManager.loadAllKeyboards();
        keyboardLayoutsLoaded = layoutManager.isLoaded();
    }


    /**
     * Each key setting is stored as a string. "0" means unset and falls back to the default key
     * code, and any other value must be a decimal integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void loadVkeySettings() {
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
            keyCodeDefault = KeyEvent.KEYCODE_TAB;
        } else {
            keyCodeDefault = Integer.parseInt(vkey1);
        }
        String vkey3 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SEL2", "0");

        if (vkey3.equals("0")) {
            select2KeyCode = 71;
        } else {
            select2KeyCode = Integer.parseInt(vkey3);
        }
        String vkey4 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SEL3", "0");

        if (vkey4.equals("0")) {
            select3KeyCode = 60;
        } else {
            select3KeyCode = Integer.parseInt(vkey4);
        }
        // VK_ESC is read into candidateCount, with 4 as its default.
        String vkey5 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_ESC", "0");

        if (vkey5.equals("0")) {
            candidateCount = 4;
        } else {
            candidateCount = Integer.parseInt(vkey5);
        }


        String vkey6 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_SWITCH_KEY", "0");

        if (vkey6.equals("0")) {
            keyCodeE = 0;
        } else {
            keyCodeE = Integer.parseInt(vkey6);
        }

        String vkey7 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_LEFT_KEY", "0");

        if (vkey7.equals("0")) {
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
            charInputKeyCode = 63;
        } else {
            charInputKeyCode = Integer.parseInt(vkey11);
        }

        String vkey12 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_CLOUD_INPUT_KEY", "0");

        if (vkey12.equals("0")) {
            cloudInputKeyCode = 58;
        } else {
            cloudInputKeyCode = Integer.parseInt(vkey12);
        }

        String vkey13 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_VOICE_INPUT_KEY", "0");

        if (vkey13.equals("0")) {
            keyCodeD = 219;
        } else {
            keyCodeD = Integer.parseInt(vkey13);
        }

        String vkey14 = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("VK_MENU_KEY", "0");

        if (vkey14.equals("0")) {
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
        inputView = new CandidateView(this);
        inputView.setKeyboard(this);

        // In zoom mode 1 the keyboard height is set to the candidate view's height, and
        // requestLayout is needed for the new height to take effect.
        if (inputState2.keyboardZoomMode == 1) {
            if (keyboardView != null) {
                keyboardView.setHeight(inputView.height);
                keyboardView.requestLayout();
            }
        }
        candidateView = new CandidateView2(this);
        candidateView.attachKeyboard(this);
        // Any popup left from an earlier candidate view is dismissed before the new views are
        // used.
        if (candidatePopup != null) {
            candidatePopup.dismiss();
        }

        applyPreferences();

        // These offsets and the width are stored as strings and must parse as integers. The width
        // defaults to 100.
        candidateOffsetV = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("candidatewinoffsetv", "0"));

        candidateOffsetH = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("candidatewinoffseth", "0"));

        candidateWidth = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("candidatewinwidth", "100"));

        setCandidatesViewShown(true);
        return inputView;
    }

    /**
     * 删除光标前的空格
     */
    private void removeSpaceBeforeCursor() {
        // A space is removed only when removeSpaceMode is 1, shiftMode is 2 and at least one
        // auto-space option is on. Only the single character before the cursor is checked, so at
        // most one space is deleted.
        if (inputState2.removeSpaceMode == 1
                && inputState2.shiftMode == 2
                && (inputState2.autoSpaceAfterPunct == 1 || inputState2.autoSpaceAfterWord == 1)
        ) {
            InputConnection inputConnection = getCurrentInputConnection();
            // There may be no editor connected, for example between input sessions; then nothing
            // is done.
            if (inputConnection == null) {
                return;
            }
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
            // backspaceBusy blocks a nested call while the composing text is being edited. It is
            // cleared only after refreshCandidateView returns.
            if (this.backspaceBusy == 0) {
                this.backspaceBusy = 1;
                // In this state the selection and page indices are moved forward one step before
                // the character is deleted. Moving this after deleteChar would test the shortened
                // text instead.
                if (this.inputState2.selectedIndex == 0
                        && this.inputState2.shiftMode == 1
                        && this.inputState2.getInputMode() == 3
                        && this.inputState2.chineseMode == 0
                        && this.inputState2.prevText.length() > 0
                        && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.separatorA)
                        && !this.inputState2.prevText.substring(0, 1).equals(this.inputState2.separatorB)) {
                    this.inputState2.selectedIndex++;
                    this.inputState2.pageIndex++;
                }

                this.inputState2.deleteChar();
                this.candidateView.clearCandidates();

                // With autoSuggest off, an fz board goes back to layout 0 after each deletion.
                if (this.inputState2.autoSuggest == 0 && isFzKeyboard()) {
                    switchLayout(0);
                }

                refreshCandidateView();
                this.backspaceBusy = 0;
            }

        } else {
            // 发送删除键
            sendKeyDownUp(KeyEvent.KEYCODE_DEL);
            this.inputState2.pendingKey = false;

            // The fz boards are temporary, so deleting from an empty composition returns to layout
            // 0.
            if (currentKeyboard == qwertyFzKeyboard) {
                switchLayout(0);
            } else if (currentKeyboard == numberShiftedLayout) {
                switchLayout(0);
            } else if (currentKeyboard == this.qwertyTFz17Keyboard) {
                switchLayout(0);
            } else if (currentKeyboard == this.plainShiftLayout) {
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
        Keyboard currentKeyboard2 = keyboardView.getKeyboard();
        // Only the qwerty, wubi and hp letter boards use shift and caps lock.
        if (qwertyKeyboard == currentKeyboard2 || keyboardWubiA == currentKeyboard2
                || keyboardWubiB == currentKeyboard2
                || headsetPhoneLayout == currentKeyboard2) {
            long when = System.currentTimeMillis();
            // Two taps within 600 ms lock Shift. For example, taps at 1000 and 1500 ms give 1000 +
            // 600 > 1500, so the board locks. The time is then reset to 0 so that a third tap
            // cannot count as another double tap and instead takes the unlock branch.
            if (this.lastShiftTapTime + 600L > when) {
                this.shiftLocked = true;
                this.lastShiftTapTime = 0L;
            } else if (this.shiftLocked) {
                this.shiftLocked = !this.shiftLocked;
                this.lastShiftTapTime = when;
            } else {
                this.lastShiftTapTime = when;
            }

            // While locked the board stays shifted; otherwise each tap flips the shifted state.
            // The shiftState that follows is 1 for locked, 0 for unshifted and 2 for a single
            // shifted tap.
            keyboardView.setShifted(this.shiftLocked || !keyboardView.isShifted());
            if (this.shiftLocked) {
                this.inputState2.shiftState = 1;
            } else if (keyboardView.isShifted() == false) {
                this.inputState2.shiftState = 0;
            } else if (!this.shiftLocked && keyboardView.isShifted()) {
                this.inputState2.shiftState = 2;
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
        if (this.isCapsToggled) {
            this.isCapsToggled = false;
        } else {
            this.isCapsToggled = true;
        }
    }



    /**
     * True only for the three fz T boards.
     */
    private boolean isSplitKeyboard() {
        return this.currentKeyboard == this.qwertyTFz17Keyboard
                || this.currentKeyboard == this.plainShiftLayout
                || this.currentKeyboard == this.qwertyTFzJgKeyboard;
    }


    /**
     * True for either of the two state boards, portrait or landscape.
     */
    private boolean isSymbolsStateKeyboard() {
        return this.currentKeyboard == this.keyboardPortraitAlt
                || this.currentKeyboard == this.keyboardLandscapeAlt;
    }


    private boolean isSymbolsKeyboard() {
        return this.currentKeyboard == alternateKeyboard;
    }


    /**
     * 更新键盘
     */
    private void updateKeyboard() {
        if (keyboardView != null) {
            // When shiftMode is 1, any leftover Shift or Shift lock is cleared before the board is
            // skinned and shown, so the new board never starts shifted.
            if (this.inputState2.shiftMode == 1
                    && (this.shiftLocked || this.currentKeyboard.isShifted())) {
                if (this.shiftLocked) {
                    this.shiftLocked = false;
                }

                this.currentKeyboard.setShifted(false);
                this.inputState2.shiftState = 0;
            }

            Resources resources = getResources();
            this.currentKeyboard.applySkin(getResources(), this.inputState2.themeIndex,
                    isLatinMode());
            keyboardView.setKeyboard(this.currentKeyboard);

            if (this.inputState2.keyboardZoomMode == 1) {
                keyboardView.setHeight(this.inputView.height);
                keyboardView.requestLayout();
            }

            this.currentKeyboard.setLanguageIcon(resources, this.inputState2.shiftMode,
                    this.inputState2.themeIndex);

            // The first character of the label is dropped, so "xABC" becomes "ABC". Every entry in
            // keyLabels needs at least one character, or substring throws.
            String tempa = this.inputState2.keyLabels[this.alternateIndex].substring(1,
                    this.inputState2.keyLabels[this.alternateIndex].length());
            this.currentKeyboard.setLabel(tempa);
        }
    }

    private long lastShiftTapTime;

    /**
     * 切换T键盘
     */
    private void toggleTKeyboard() {
        // (x + 1) % 2 flips the flag between 0 and 1. The new value is saved before the layout is
        // chosen, so the saved preference already matches the board picked below.
        this.inputState2.tKeyboardOn = (this.inputState2.tKeyboardOn + 1) % 2;
        this.keyboardMode2 = this.inputState2.tKeyboardOn;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        edit.putBoolean("IS_T_KEYB", this.inputState2.tKeyboardOn == 1);
        edit.commit();

        if (this.inputState2.getInputMode() > 1) {
            this.inputState2.contextState.applyState(this.inputState2);
        }

        if (this.inputState2.tKeyboardOn == 1
                && (keyboardMode == 0 || this.inputState2.allowT == 1)) {
            // headsetSplitLayout and numberLayout exist only when layoutType is 3, so every branch
            // that picks them tests layoutType == 3 first.
            if (this.inputState2.layoutType == 3 && isSymbolLayout()) {
                this.currentKeyboard = this.headsetSplitLayout;
            } else if (isLatinMode()) {
                if (this.inputState2.getInputMode() >= 2
                        && this.inputState2.layoutVariant == 2) {
                    this.currentKeyboard = this.capsKeyboard;
                } else if (this.inputState2.layoutVariant == 1) {

                    this.currentKeyboard = this.keyboardWubiA;
                } else {
                    this.currentKeyboard = this.keyboardWubiB;
                }
            } else if (isSymbolMode()) {
                this.currentKeyboard = this.numberKeyboard;
            } else {
                if (this.inputState2.getInputMode() >= 2
                        && this.inputState2.layoutVariant == 2) {
                    this.currentKeyboard = this.capsKeyboard;
                }
                if (this.inputState2.layoutVariant == 1) {

                    this.currentKeyboard = this.keyboardWubiA;
                } else {
                    this.currentKeyboard = this.keyboardWubiB;
                }
            }
        } else if (this.inputState2.layoutType == 3 && isSymbolLayout()) {
            // Without the T board, layoutType 3 on a symbol layout uses numberLayout.
            this.currentKeyboard = this.numberLayout;
        } else if (isLatinMode() && this.inputState2.shiftMode != 1) {
            this.currentKeyboard = qwertyKeyboard;
            this.inputState2.resetInput();
            this.inputState2.shiftMode = 0;
            refreshCandidateView();
        } else if (isSymbolMode()) {
            // keyboardMode 0 picks the portrait-style boards, and any other mode picks the hp
            // variants.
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

        // The split code is kept in step with the board just chosen: "1" and "5" are used off the
        // jg T board, and "b" and "c" are used on it. Codes other than these four are left
        // unchanged.
        if (this.inputState2.tKeyboardCode.equals("1") && isJgQwertyTKeyboard()) {
            this.inputState2.tKeyboardCode = "b";
        } else if (this.inputState2.tKeyboardCode.equals("b") && !isJgQwertyTKeyboard()) {
            this.inputState2.tKeyboardCode = "1";
        } else if (this.inputState2.tKeyboardCode.equals("5") && isJgQwertyTKeyboard()) {
            this.inputState2.tKeyboardCode = "c";
        } else if (this.inputState2.tKeyboardCode.equals("c") && !isJgQwertyTKeyboard()) {
            this.inputState2.tKeyboardCode = "5";
        }

        // The same editor is reused after the first commit. The second commit writes only the
        // updated split code.
        edit.putString("G_SPLX", this.inputState2.tKeyboardCode);
        edit.commit();
        updateMenu();

        // The layout code is pushed into the engine only after the code above has been corrected,
        // and never for layoutType 3.
        if (this.inputState2.getInputMode() > 1
                && this.inputState2.layoutType != 3) {
            this.inputState2.setLayoutCode(this.inputState2.tKeyboardCode);
            this.inputState2.contextState.applyState(this.inputState2);
            this.inputState2.applyState(this.inputState2);
        }


    }

    /**
     * Loads requested sound effect based on settings value.
     */
    private void loadVoiceSound() {
        // soundIndex must be an integer string. Values outside 1 to 6 leave soundId as it was, and
        // since soundId is static it is shared across instances.
        if (Integer.parseInt(this.inputState2.soundIndex) == 1) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice, 1);
        } else if (Integer.parseInt(this.inputState2.soundIndex) == 2) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice1, 1);
        } else if (Integer.parseInt(this.inputState2.soundIndex) == 3) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice2, 1);
        } else if (Integer.parseInt(this.inputState2.soundIndex) == 4) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice3, 1);
        } else if (Integer.parseInt(this.inputState2.soundIndex) == 5) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice4, 1);
        } else if (Integer.parseInt(this.inputState2.soundIndex) == 6) {
            soundId = this.soundPool.load(this, R.raw.lhlkbvoice5, 1);
        }
    }

    private void checkUpgrade() {
        // The stored preference wins. The current field value is used only as the default when the
        // key was never saved.
        this.autoTipsEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("UPGRADE_AUTOTIPS", this.autoTipsEnabled == 1) ? 1 : 0;

        if (this.autoTipsEnabled == 1) {
            // The stored number is compared with this package's own installed versionCode. If that
            // lookup fails, 1 is used in its place.
            int local_verson = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("newversonNumber", 0);

            int remote_version = 0;

            try {
                remote_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
                remote_version = 1;
            }

            // A stored number higher than the installed one means an upgrade is known. In that
            // case the hint is shown and no network check is made.
            if (local_verson > remote_version) {
                // 更新提示
                this.updateAvailable = 1;
                Toast.makeText(this, getResources().getText(R.string.verson_upgrade), Toast.LENGTH_SHORT).show();
            } else {
                VersionChecker mVersionChecker = new VersionChecker(this);
                ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean hasNet = false;
                if (conn != null) {
                    // The check thread starts only if at least one network reports itself
                    // connected.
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
        String[] MENUITEMS = {"关闭", "刷新配置", "拼音14键", "繁体拼音", "所有设置", "五笔", "九宫全拼", "九宫双拼", "常用设置",
                "按键声音", "GBK", "联想", "键盘皮肤", "按键振动", "按键气泡", "上屏朗诵"};
        // ENABLEDICONS must stay the same length and in the same order as MENUITEMS, 16 entries
        // each, because the adapter pairs them by position. Entries that show a check mark compute
        // it from the current engine state each time the menu is rebuilt.
        int[] ENABLEDICONS = {R.drawable.menu_home,
                R.drawable.menu_cy_reflash, this.inputState2.layoutType == 1
                && this.inputState2.layoutVariant == 0
                ? R.drawable.menu_check_on
                : R.drawable.menu_check_off, this.inputState2.layoutType == 2
                ? R.drawable.menu_check_on
                : R.drawable.menu_check_off, R.drawable.menu_key,
                this.inputState2.layoutType == 5
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                ((this.inputState2.layoutType == 1 || this.inputState2.layoutType == 2)
                        && this.inputState2.layoutVariant == 2 && this.inputState2.tKeyboardOn == 1 && this.inputState2.tKeyboardCode
                        .equals("b"))
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                ((this.inputState2.layoutType == 1 || this.inputState2.layoutType == 2)
                        && this.inputState2.layoutVariant == 2 && this.inputState2.tKeyboardOn == 1 && this.inputState2.tKeyboardCode
                        .equals("c"))
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                R.drawable.menu_cy_setup,
                this.inputState2.soundEnabled == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                this.inputState2.vibrateEnabled == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                this.inputState2.bubbleEnabled == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                R.drawable.menu_cy_skin,
                this.inputState2.hintEnabled == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                this.inputState2.shortcutEnabled == 1
                        ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off,
                (this.inputState2.centerEnabled == 1 ? R.drawable.menu_check_on
                        : R.drawable.menu_check_off)
        };

        this.menuItems[0] = new IconTextAdapter(this, MENUITEMS, ENABLEDICONS, 11);

        // Only menuItems[0] is rebuilt. Tab 0 is selected briefly so that the new adapter gets
        // installed, and then the tab that was open before is restored.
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
        // numberLayout.
        if (this.inputState2.inputCandidateMode == 0) {
            if (this.inputState2.tKeyboardOn == 1
                    && (keyboardMode == 0 || this.inputState2.allowT == 1)) {
                if (this.inputState2.layoutType == 3) {
                    if (this.inputState2.shiftMode == 1) {
                        this.currentKeyboard = headsetSplitLayout;
                    } else {
                        if (this.inputState2.getInputMode() >= 2
                                && this.inputState2.layoutVariant == 2) {
                            this.currentKeyboard = this.capsKeyboard;
                        } else {
                            if (this.inputState2.layoutVariant == 1) {

                                this.currentKeyboard = this.keyboardWubiA;
                            } else {
                                this.currentKeyboard = this.keyboardWubiB;
                            }
                        }
                    }
                } else {
                    if (this.inputState2.getInputMode() >= 2
                            && this.inputState2.layoutVariant == 2) {
                        this.currentKeyboard = this.capsKeyboard;
                    } else {
                        if (this.inputState2.layoutVariant == 1) {

                            this.currentKeyboard = this.keyboardWubiA;
                        } else {
                            this.currentKeyboard = this.keyboardWubiB;
                        }
                    }

                }
            } else {
                if (this.inputState2.layoutType == 3
                        && this.inputState2.shiftMode == 1) {
                    this.inputState2.shiftMode = 1;
                    this.currentKeyboard = this.numberLayout;
                } else {
                    if (keyboardMode == 0) {
                        this.currentKeyboard = this.qwertyKeyboard;
                    } else {
                        this.currentKeyboard = this.headsetPhoneLayout;
                    }
                }
            }
            updateKeyboard();
        }
    }


}
