package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

public class SoftKeyboard extends FullscreenInputService implements GrantResultListener {
    private CandidateView2 candidateView;
    public LatinKeyboardView keyboardView;
    int editorActionId = 0;
    String lastCandidate = "";
    int clipboardCodeA = 105;
    int candidateOffsetV = 0;
    int candidateOffsetH = 0;
    int candidateWidth = 100;
    int composingSuffix = 0;
    public long lastKeyTime = 0L;
    int keyCodeDefault = 61;
    int aKeyCode = 0;
    int keyCodeE = 0;
    int enterKeyCode = 21;
    int deleteKeyCode = 22;
    public int keyboardMode = 0;
    public int keyboardMode2 = 0;
    public KeyboardLayout latinKeyboardA;
    InputEngine inputState2 = new InputEngine(this);
    public KeyboardLayout qwertyKeyboard;
    public KeyboardLayout latinKeyboardB;
    public KeyboardLayout latinKeyboardD;
    public KeyboardLayout capsKeyboard;
    public KeyboardLayout keyboardWubiA;
    public KeyboardLayout headsetSplitLayout;
    public KeyboardLayout keyboardWubiB;
    public KeyboardLayout currentKeyboard;
    public KeyboardLayout headsetLayout;
    public KeyboardLayout headsetPhoneLayout;
    PinyinLookup settingsStore;
    HandwriteView handwritingRecognizer;
    AdRotator keyboardHelper;
    SkinPopup candidateHelper;
    /**
     * At most one stream plays at a time.
     */
    private final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
    /**
     * play() is always called with this id.
     */
    static int soundId = 1;

    final void applyPreferences() {
        // 保存切换前的状态
        String tempSkinName = inputState2.skinName; // 当前皮肤
        String tempCompBackground = inputState2.compBackground;
        int tempLayoutMode = inputState2.layoutMode;
        int tempHeadsetState = inputState2.headsetState;
        int tempDictType = inputState2.dictType; // 字典类型
        int tempVkeyMode = inputState2.vkeyMode;
        String tempSplitMode = inputState2.splitMode;
        int tempSrflxIndex = inputState2.srflxIndex;
        int tempAutoCorrect = inputState2.autoCorrect;
        int tempShowDefault = inputState2.showDefault;
        int tempSentenceMode = inputState2.sentenceMode;
        int tempZoomEnabled = inputState2.zoomEnabled;
        int tempZoomAlt = inputState2.zoomAlt;
        int tempCloudFlag = inputState2.cloudFlag;
        int tempCloudFlagB = inputState2.cloudFlagB;
        int tempRestartFlag = inputState2.restartFlag;
        String tempVoiceMode = inputState2.voiceMode;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Every field read above must be copied before this call, because it overwrites them with
        // the stored settings; each temp value is then compared with its new value to decide what
        // needs rebuilding.
        inputState2.loadPreferences(); // 好了，现在从SharedPreferences里面读取设置

        keyboardHelper.setSequential(inputState2.engineStatus == 1);
        inputState2.contextState.attach(inputState2);

        // 输入法类型改变时，重新初始化码表
        if (tempSrflxIndex != inputState2.srflxIndex) {
            inputState2.setMode(inputState2.srflxIndex);
            inputState2.candidateTable.close();
            inputState2.keyTable.close();
            inputState2.candidateTable.setSource(inputState2.prefTable);
            inputState2.candidateTable.open();
            inputState2.reloadTable();
        }
        // Each list_srflx entry starts with a single digit that is the input type index, and the
        // rest is its label; for example "3abc" matches index 3 and sets lastCandidate to "abc".
        // If no entry matches, lastCandidate keeps its old value. A first character that is not a
        // digit makes parseInt throw.
        String[] restString = getResources().getStringArray(R.array.list_srflx);
        for (int i = 0; i < restString.length; i++) {
            if (Integer.parseInt(restString[i].substring(0, 1)) == inputState2.srflxIndex) {
                lastCandidate = restString[i].substring(1, restString[i].length());
                break;
            }
        }
        if (inputState2.shouldResetCandidate()) {
            inputState2.candidateIndex = -1;
            inputState2.resetPending = 1;
        }
        // With several layouts, contextState shares the same candidateTable and the primary cache
        // is used.
        if (inputState2.countLayouts() > 1) {
            inputState2.contextState.attach(inputState2);
            inputState2.contextState.candidateTable = inputState2.candidateTable;
            inputState2.activeCache = inputState2.primaryCache;
        } else {
            inputState2.activeCache = inputState2.secondaryCache;
        }
        inputState2.setKeyboard(inputState2);
        if (inputState2.soundEffects == 1) {// 按键声音
            keyboardView.setSoundEffectsEnabled(true);
        } else {
            keyboardView.setSoundEffectsEnabled(false);
        }
        if (inputState2.vibrateOn == 1) {// 按键震动
            keyboardView.setVibrateEnabled(true);
        } else {
            keyboardView.setVibrateEnabled(false);
        }
        // The split is reapplied only when there is more than one layout, the input type is not 3,
        // and the split mode has changed.
        if (inputState2.countLayouts() > 1
                && (inputState2.srflxIndex != 3 && !inputState2.splitMode.equals(tempSplitMode))) {
            inputState2.applySplit(inputState2.splitMode);
            inputState2.contextState.attach(inputState2);
            inputState2.setKeyboard(inputState2);
        }
        // Dual sets need at least two layouts and headsetState 2. Otherwise headsetState 1 selects
        // the primary sets and any other value selects the single sets.
        if (inputState2.srflxIndex != 3) {
            if (inputState2.countLayouts() >= 2 && inputState2.headsetState == 2) {
                inputState2.activeA = inputState2.dualA;
                inputState2.activeB = inputState2.dualB;
                inputState2.activeC = inputState2.dualC;
            } else if (inputState2.headsetState == 1) {
                inputState2.activeA = inputState2.primaryA;
                inputState2.activeB = inputState2.primaryB;
                inputState2.activeC = inputState2.primaryC;
            } else {
                inputState2.activeA = inputState2.singleA;
                inputState2.activeB = inputState2.singleB;
                inputState2.activeC = inputState2.singleC;
            }
            inputState2.setKeyboard(inputState2);
        }
        // 如果替换了字典文件，初始化整个输入法，并读取字库
        if (tempDictType != inputState2.dictType) {
            DictInstaller db2 = new DictInstaller(this, inputState2.dictType, inputState2.prefTable);
            db2.moveDatabases();
            inputState2.candidateTable.close();
            inputState2.candidateTable.setSource(inputState2.prefTable);
            inputState2.candidateTable.open();
            inputState2.reloadTable();
            inputState2.dictionary.close();
            inputState2.dictionary = new EnglishDatabase(inputState2.dictType);
        }
        if (!inputState2.compBackground.equals(tempCompBackground)) {
            candidateView.applyBackground();
        }
        // PinyinLookup is created the first time vkeyMode becomes 1 and is reinitialised on later
        // switches back to 1. Leaving mode 1 keeps the instance.
        if (tempVkeyMode != inputState2.vkeyMode) {
            if (inputState2.vkeyMode == 1 && settingsStore == null) {
                settingsStore = new PinyinLookup(getApplicationContext());
            } else if (inputState2.vkeyMode == 1) {
                settingsStore.initClient();
            }
        }
        // A customKeyFlag value other than 0 or 1 leaves the current recogniser as it is.
        if (inputState2.customKeyFlag == 1 && handwritingRecognizer == null) {
            handwritingRecognizer = new HandwriteView(getApplicationContext(), inputState2.restartFlag);
        } else if (inputState2.customKeyFlag == 0 && handwritingRecognizer != null) {
            handwritingRecognizer = null;
        }
        if (handwritingRecognizer != null) {
            handwritingRecognizer.reloadPreferences();
        }

        // KB_ZOOM and KB_ZOOM_HP must hold integer strings, because parseInt throws on anything
        // else. When keyboardMode is 1, the KB_ZOOM_HP value is used.
        String repData = PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM", "105");
        String repData2 = PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM_HP", "100");

        int repDataI = (Integer.parseInt(repData));
        int repDataI2 = (Integer.parseInt(repData2));
        if (keyboardMode == 1) {
            repDataI = repDataI2;
        }
        boolean reloadKb = false;
        // clipboardCodeA holds the zoom last applied. Its starting value of 105 equals the KB_ZOOM
        // default, so the default zoom alone does not force a rebuild.
        if (clipboardCodeA != repDataI || tempLayoutMode != inputState2.layoutMode
                || tempHeadsetState != inputState2.headsetState
                || tempSrflxIndex != inputState2.srflxIndex
                || !tempSplitMode.equals(inputState2.splitMode)
                || tempShowDefault != inputState2.showDefault
                || tempCloudFlag != inputState2.cloudFlag
                || tempCloudFlagB != inputState2.cloudFlagB
                || tempAutoCorrect != inputState2.autoCorrect
                || tempSentenceMode != inputState2.sentenceMode) {

            clipboardCodeA = repDataI;
            reloadKb = true;
            // Layouts are rebuilt before currentKeyboard is chosen, so the choice below picks the
            // new instances.
            initKeyboards();
            // When input is locked, currentKeyboard is not reselected and keeps its earlier
            // object.
            if (inputState2.inputLocked == 0) {
                {
                    if (inputState2.layoutMode == 1 && (keyboardMode == 0 || inputState2.alwaysSplit == 1)) {
                        if (inputState2.srflxIndex == 3 && inputState2.headsetFlag == 1) {
                            currentKeyboard = headsetSplitLayout;
                        } else {
                            if (inputState2.countLayouts() >= 2 && inputState2.headsetState == 2) {
                                currentKeyboard = capsKeyboard;
                            } else if (inputState2.headsetState == 1) {
                                currentKeyboard = keyboardWubiA;
                            } else {
                                currentKeyboard = keyboardWubiB;
                            }
                        }
                    } else if (inputState2.srflxIndex == 3 && inputState2.headsetFlag == 1) {
                        inputState2.headsetFlag = 1;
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
            // Split modes "1" and "5" become "b" and "c" on the isJgQwertyTKeyboard layout, and
            // are mapped back on any other layout. The corrected value is stored under G_SPLX.
            if (inputState2.splitMode.equals("1") && isJgQwertyTKeyboard()) {
                inputState2.splitMode = "b";
            } else if (inputState2.splitMode.equals("b") && !isJgQwertyTKeyboard()) {
                inputState2.splitMode = "1";
            } else if (inputState2.splitMode.equals("5") && isJgQwertyTKeyboard()) {
                inputState2.splitMode = "c";
            } else if (inputState2.splitMode.equals("c") && !isJgQwertyTKeyboard()) {
                inputState2.splitMode = "5";
            }
            editor.putString("G_SPLX", inputState2.splitMode);
            editor.commit();
        }
        // The inflated view carries none of the earlier settings, so the service, keyboard,
        // listener and sound and vibrate flags are set again before setInputView. An unlisted skin
        // name keeps the current view but still reattaches it.
        if (!inputState2.skinName.equals(tempSkinName)
                || tempZoomEnabled != inputState2.zoomEnabled
                || tempZoomAlt != inputState2.zoomAlt) {
            if (inputState2.skinName.equals("default")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input, null);
                // With a fixed skin and zoom off, each skin forces its own composing background,
                // which is saved under G_COMP_BG further down.
                if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                    inputState2.compBackground = "9";
                }
            } else if (inputState2.skinName.equals("grey")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_grey, null);
                if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                    inputState2.compBackground = "11";
                }
            } else if (inputState2.skinName.equals("black")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_black, null);
                if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                    inputState2.compBackground = "12";
                }
            } else if (inputState2.skinName.equals("zdy")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_zdy, null);
                if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                    inputState2.compBackground = "13";
                }
            } else if (inputState2.skinName.equals("nightskin")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_night, null);
                if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                    inputState2.compBackground = "14";
                }
            } else if (inputState2.skinName.equals("mangdaskin")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_mangda, null);
                if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                    inputState2.compBackground = "15";
                }
            } else if (inputState2.skinName.equals("darkgreen")) {
                keyboardView = (LatinKeyboardView)getLayoutInflater().inflate(R.layout.input_darkgreen, null);
                if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                    inputState2.compBackground = "16";
                }
            }
            keyboardView.attachService(this);
            keyboardView.applyKeyboard(currentKeyboard);
            keyboardView.setGrantResultListener((GrantResultListener) this);
            if (inputState2.soundEffects == 1) {// 按键声音
                keyboardView.setSoundEffectsEnabled(true);
            } else {
                keyboardView.setSoundEffectsEnabled(false);
            }
            if (inputState2.vibrateOn == 1) {// 按键震动
                keyboardView.setVibrateEnabled(true);
            } else {
                keyboardView.setVibrateEnabled(false);
            }
            setInputView(keyboardView);
            if (inputState2.fixedSkin == 1 && inputState2.zoomEnabled == 0) {
                editor.putString("G_COMP_BG", inputState2.compBackground);
                editor.commit();
            }
        }
        // currentKeyboard may have been replaced by the rebuild above, so the view must be given
        // it again.
        if (reloadKb == true) {
            keyboardView.applyKeyboard(currentKeyboard);
        }
        if (!tempVoiceMode.equals(inputState2.voiceMode)) {
            loadVoiceSound();
        }
        candidateView.refreshStyle();
        candidateView.resetLayout();
        currentKeyboard.applySkin(getResources(), inputState2.skinName, isLatinMode());
        keyboardMode2 = inputState2.layoutMode;
        // These values must be integer strings, because parseInt throws on anything else. The
        // defaults are offsets of 0 and a width of 100.
        candidateOffsetV = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                "candidatewinoffsetv", "0"));
        candidateOffsetH = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                "candidatewinoffseth", "0"));
        candidateWidth = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                "candidatewinwidth", "100"));

        // 该设置改变后需要重启进程
        if (tempRestartFlag != inputState2.restartFlag) {
            System.exit(0);
        }
        updateMenu();
        loadVkeySettings();
    }

    @Override
    public final void onCandidateEmpty() {

        // 没有备选候选的时候，如果输入编码少于两个字符，结束输入
        if (inputState2.composingText.length() < 2) {
            finishComposing();// 结束输入
            keyboardView.clearModifierKeys();// 取消ctrl,alt还有fn建
        }
    }

    @Override
    public final void playKeySound(int primaryCode) {
        if (inputState2.vibrateEnabled == 1) {// 按键震动
            // Level 0 gives 40 and each level adds 20, so level 3 gives 100.
            vibrate2((long) (inputState2.vibrateLevel * 20 + 40));
        }

        if (inputState2.soundEffects == 1) {

            AudioManager dd = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            float maxV = (dd.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            float volumeV = (dd.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The ratio of the music stream's current volume to its maximum volume is used as the
            // play volume; for example, 7 of 15 gives about 0.47.
            float volume = volumeV / maxV;
            int result = soundPool.play(soundId, volume, volume, 1, 0, 1f);
            // SoundPool.play returns 0 when it fails, for example when the sound is not loaded.
            // The sound is reloaded and played once more, and the second result is not checked.
            if (result == 0) {
                loadVoiceSound();
                soundPool.play(soundId, volume, volume, 1, 0, 1f);
            }
        }
    }

}
