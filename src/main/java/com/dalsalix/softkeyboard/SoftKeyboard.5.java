package com.dalsalix.softkeyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Timer;

public class SoftKeyboard extends FullscreenInputService implements GrantResultListener {
    public InputMethodManager inputMethodManager;
    public LatinKeyboardView keyboardView;
    public KeyboardContainer keyboardContainer;
    public ExtraPanel extraPanel;
    public PopupWindow popupWindow;
    public ThemedKeyboard symbolsKeyboard;
    public ThemedKeyboard symbolsKeyboardLand;
    public ThemedKeyboard alternateKeyboard;
    public ThemedKeyboard qwertyKeyboard;
    public ThemedKeyboard qwertyKeyboardLand;
    public ThemedKeyboard splitKeyboard;
    private CandidateView candidateView;
    public ThemedKeyboard editKeyboard;
    public ThemedKeyboard editKeyboardLand;
    public ThemedKeyboard compactSymbolsKeyboard;
    public ThemedKeyboard compactFzKeyboard;
    public ThemedKeyboard compactKeyboard;
    public ThemedKeyboard compactJgKeyboard;
    public ThemedKeyboard compactSplitKeyboard;
    public ThemedKeyboard currentKeyboard;
    ImePreferences imePreferences;
    HandwriteView handwritingRecognizer;
    SkinPopup candidateHelper;
    int editorActionId = 0;
    int clipboardCodeA = 105;
    int candidateBarHeight = 100;
    int candidateWidth = 100;
    int currentCandidate = 1;
    int composingSuffix = 0;
    IconTextAdapter[] menuItems = new IconTextAdapter[5];
    int autoTipsEnabled = 1;
    public long lastKeyTime = 0L;
    int nineKeyCode = 57;
    int colonKeyCode = 58;
    int extraKeyCode = 0;
    int keyCodeDefault = 61;
    int altKeyCode = 0;
    int charInputKeyCode = 63;
    ArrayList candidates = new ArrayList<>();
    int alternateIndex = 0;
    private boolean isCapsToggled = false;
    boolean isRecording = false;
    private int lastAction = 0;
    public int keyboardMode = 0;
    InputEngine inputState2 = new InputEngine(this);
    private int composingLength = 1;
    private int inputState = 0;
    private int lastState = 0;
    private StringBuilder composingText = new StringBuilder();
    int lastCount = 0;
    int compositionMode = 0;
    VoiceRecognition voiceRecognizer = new VoiceRecognition(this);
    SpeechThread predictionState = null;

    @Override
    public final void onKey(int primaryCode, int[] keyCodes, int numCount) {
        int keyCodeInfo = primaryCode;
        String lastChar;
        String mappedString;
        inputState2.lastCommit = "";
        inputState2.spellLimit = 0;
        inputState2.tempIndex = 0;
        inputState2.requestTime = new Timestamp(System.currentTimeMillis());

        // A key whose only code is -5 returns here. The per-press fields above have already been
        // reset by then.
        if (keyCodes != null && keyCodes.length == 1 && keyCodes[0] == -5) {
            return;
        }
        // compositionMode survives only a space (32) or an enter (10); any other key clears it.
        if (compositionMode == 1 && keyCodeInfo != 32 && keyCodeInfo != 10) {
            compositionMode = 0;
        }

        // A key carrying two codes whose first one is the separator types both characters
        if ((keyCodeInfo == inputState2.separator.charAt(0)) && keyCodes != null && keyCodes.length >= 2 && keyCodeInfo != keyCodes[1]) {
            handleCharacterKey(keyCodeInfo);
            handleCharacterKey(keyCodes[1]);
            refreshCandidateView();
        } else if (lastCount > 0 && keyCodeInfo == 32) {
            // A pending gesture on the space key becomes a cursor key
            if (lastCount == 4) {
                // lastCount is cleared before onGrantResult runs, so the pending state is used up
                // exactly once.
                lastCount = 0;
                onGrantResult(-7, null);
            } else if (lastCount == 3) {
                lastCount = 0;
                onGrantResult(-6, null);
            } else if (lastCount == 1) {
                lastCount = 0;
                onGrantResult(-8, null);
            } else if (lastCount == 2) {
                lastCount = 0;
                onGrantResult(-9, null);
            }
        } else {
            int keyLabelIndex;

            // This branch applies only in inputMode 3 with composeMode 1, and only on a split
            // layout with latinFlag 0, or with latinFlag 1 and fuzzyMode 0.
            if (this.inputState2.inputMode == 3 && this.inputState2.composeMode == 1
                    && ((currentKeyboard == splitKeyboard || currentKeyboard == compactSplitKeyboard) && this.inputState2.latinFlag == 0
                    || this.inputState2.latinFlag == 1 && this.inputState2.fuzzyMode == 0)) {
                // Only the first character of the mapping replaces the key. An empty or null
                // mapping leaves the key unchanged.
                mappedString = this.inputState2.matcher.mapChars(String.valueOf((char) keyCodeInfo));
                if (mappedString != null && mappedString.length() > 0) {
                    keyCodeInfo = mappedString.charAt(0);
                }

                if (lastCount == 4 || lastCount == 1) {
                    if (currentKeyboard == compactSplitKeyboard) {
                        if (lastCount == 4 && (keyLabelIndex = this.inputState2.shiftFrom.indexOf(keyCodeInfo)) >= 0) {
                            if (this.inputState2.shiftTo.length() > keyLabelIndex) {
                                keyCodeInfo = this.inputState2.shiftTo.charAt(keyLabelIndex);
                            }
                        } else if (this.inputState2.altMode == 1 && lastCount == 1) {
                            keyLabelIndex = this.inputState2.altFrom.indexOf(keyCodeInfo);
                            if (keyLabelIndex >= 0 && this.inputState2.altTo.length() > keyLabelIndex) {
                                keyCodeInfo = this.inputState2.altTo.charAt(keyLabelIndex);
                            }
                        }
                    } else if (currentKeyboard == splitKeyboard) {
                        keyLabelIndex = this.inputState2.symbolFrom.indexOf(keyCodeInfo);
                        if (keyLabelIndex >= 0 && this.inputState2.symbolTo.length() > keyLabelIndex) {
                            keyCodeInfo = this.inputState2.symbolTo.charAt(keyLabelIndex);
                        }
                    }
                }
            } else if (lastCount == 1) {
                // lastChar is the upper-case form of a lower-case key when the keyboard is
                // shifted, or when capsAsShift is 1 in composeMode 1. The letter tables below are
                // looked up with lastChar, while the punctuation table uses the key's own label.
                if (!currentKeyboard.isShifted() && (this.inputState2.capsAsShift != 1 || this.inputState2.composeMode != 1) || !Character.isLowerCase(keyCodeInfo)) {
                    lastChar = String.valueOf((char) keyCodeInfo);
                } else {
                    lastChar = String.valueOf((char) keyCodeInfo).toUpperCase();
                }
                // In composeMode 0 key -2 becomes ASCII '?' (63). Otherwise it becomes the
                // full-width question mark U+FF1F (65311).
                if (keyCodeInfo == -2) {
                    if (this.inputState2.composeMode == 0) {
                        keyCodeInfo = 63;
                    } else {
                        keyCodeInfo = 65311;
                    }
                } else if ((keyLabelIndex = this.inputState2.punctFrom.indexOf(keyCodeToLabel(keyCodeInfo))) >= 0) {
                    if (this.inputState2.punctTo.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.punctTo.substring(keyLabelIndex, keyLabelIndex + 1));
                    }
                } else if (this.inputState2.altMode == 1 && isQwertyKeyboard()) {
                    keyLabelIndex = this.inputState2.qwertyFrom.indexOf(lastChar.charAt(0));
                    if (keyLabelIndex >= 0 && this.inputState2.qwertyTo.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.qwertyTo.substring(keyLabelIndex, keyLabelIndex + 1));
                        // keyCodeFromLabel returns 0 when the label has no key code, so the raw
                        // table character is used instead.
                        if (keyCodeInfo == 0) {
                            keyCodeInfo = this.inputState2.qwertyTo.charAt(keyLabelIndex);
                        }
                    }
                } else if (this.inputState2.altMode == 1 && isQwertyTKeyboard()) {
                    if (this.inputState2.spellStyle == 1) {
                        keyLabelIndex = this.inputState2.fzFrom.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.fzTo.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.fzTo.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.fzTo.charAt(keyLabelIndex);
                            }
                        }
                    } else if (this.inputState2.spellStyle == 2 && this.inputState2.codeLength() >= 2) {
                        keyLabelIndex = this.inputState2.jgFrom.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.jgTo.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.jgTo.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.jgTo.charAt(keyLabelIndex);
                            }
                        }
                    } else {
                        keyLabelIndex = this.inputState2.defaultFrom.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.defaultTo.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.defaultTo.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.defaultTo.charAt(keyLabelIndex);
                            }
                        }
                    }
                }
            } else if (lastCount == 2) {
                if (!currentKeyboard.isShifted() && (this.inputState2.capsAsShift != 1 || this.inputState2.composeMode != 1) || !Character.isLowerCase(keyCodeInfo)) {
                    lastChar = String.valueOf((char) keyCodeInfo);
                } else {
                    lastChar = String.valueOf((char) keyCodeInfo).toUpperCase();
                }
                keyLabelIndex = this.inputState2.punctFrom.indexOf(keyCodeToLabel(keyCodeInfo));
                if (keyLabelIndex >= 0) {
                    if (this.inputState2.punctToAlt.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.punctToAlt.substring(keyLabelIndex, keyLabelIndex + 1));
                    }
                } else if (this.inputState2.dualMode == 1 && isQwertyKeyboard()) {
                    keyLabelIndex = this.inputState2.qwertyFrom.indexOf(lastChar.charAt(0));
                    if (keyLabelIndex >= 0 && this.inputState2.qwertyToAlt.length() > keyLabelIndex) {
                        keyCodeInfo = keyCodeFromLabel(this.inputState2.qwertyToAlt.substring(keyLabelIndex, keyLabelIndex + 1));
                        if (keyCodeInfo == 0) {
                            keyCodeInfo = this.inputState2.qwertyToAlt.charAt(keyLabelIndex);
                        }
                    }
                } else if (this.inputState2.dualMode == 1 && isQwertyTKeyboard()) {
                    if (this.inputState2.spellStyle == 1) {
                        keyLabelIndex = this.inputState2.fzFrom.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.fzToAlt.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.fzToAlt.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.fzToAlt.charAt(keyLabelIndex);
                            }
                        }
                    } else if (this.inputState2.spellStyle == 2 && this.inputState2.codeLength() >= 2) {
                        keyLabelIndex = this.inputState2.jgFrom.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.jgToAlt.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.jgToAlt.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.jgToAlt.charAt(keyLabelIndex);
                            }
                        }
                    } else {
                        keyLabelIndex = this.inputState2.defaultFrom.indexOf(lastChar.charAt(0));
                        if (keyLabelIndex >= 0 && this.inputState2.defaultToAlt.length() > keyLabelIndex) {
                            keyCodeInfo = keyCodeFromLabel(this.inputState2.defaultToAlt.substring(keyLabelIndex, keyLabelIndex + 1));
                            if (keyCodeInfo == 0) {
                                keyCodeInfo = this.inputState2.defaultToAlt.charAt(keyLabelIndex);
                            }
                        }
                    }
                }
            } else if (this.inputState2.digitMode == 1 && lastCount == 3 && isQwertyKeyboard()) {
                if (keyCodeInfo == -2) {
                    keyCodeInfo = this.inputState2.separator.charAt(0);
                } else {
                    keyLabelIndex = this.inputState2.qwertyFrom.indexOf(keyCodeInfo);
                    if (keyLabelIndex >= 0 && this.inputState2.digitTo3.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.digitTo3.charAt(keyLabelIndex);
                    }
                }
            } else if (this.inputState2.digitMode == 1 && lastCount == 4 && isQwertyKeyboard()) {
                if (keyCodeInfo == -2) {
                    keyCodeInfo = this.inputState2.separator.charAt(0);
                } else {
                    keyLabelIndex = this.inputState2.qwertyFrom.indexOf(keyCodeInfo);
                    if (keyLabelIndex >= 0 && this.inputState2.digitTo4.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.digitTo4.charAt(keyLabelIndex);
                    }
                }
            } else if (lastCount == 4) {
                if (isQwertyTKeyboard() || isSplitKeyboard()) {
                    if ((keyLabelIndex = this.inputState2.splitFrom.indexOf(keyCodeInfo)) >= 0) {
                        if (this.inputState2.splitTo.length() > keyLabelIndex) {
                            keyCodeInfo = this.inputState2.splitTo.charAt(keyLabelIndex);
                        }
                    } else if (keyCodeInfo == -2) {
                        keyCodeInfo = this.inputState2.separator.charAt(0);
                    }
                } else {
                    if (keyCodeInfo == -2) {
                        keyCodeInfo = this.inputState2.separator.charAt(0);
                    } else {
                        keyLabelIndex = this.inputState2.keyFrom.indexOf(keyCodeInfo);
                        if (keyLabelIndex >= 0 && this.inputState2.keyTo.length() > keyLabelIndex) {
                            keyCodeInfo = this.inputState2.keyTo.charAt(keyLabelIndex);
                        }
                    }
                }
            } else if (lastCount == 3 && keyCodeInfo == -2) {
                keyCodeInfo = this.inputState2.separator.charAt(0);
            } else if (lastCount == 0) {
                if (usesAltKeyMap() && this.inputState2.hasKeyMapping()
                        && (keyLabelIndex = this.inputState2.zeroFrom.indexOf(keyCodeInfo)) >= 0) {
                    if (this.inputState2.zeroTo.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.zeroTo.charAt(keyLabelIndex);
                    }
                } else if (usesAltKeyMap() && this.inputState2.hasKeyMapping()) {
                    keyLabelIndex = this.inputState2.extraFrom.indexOf(keyCodeToLabel(keyCodeInfo));
                    if (keyLabelIndex >= 0 && this.inputState2.extraTo.length() > keyLabelIndex) {
                        keyCodeInfo = this.inputState2.extraTo.charAt(keyLabelIndex);
                    }
                }
            }

            // Caps lock on the Latin keyboard
            if (this.inputState2.latinFlag == 0 && keyboardView != null
                    && keyboardView.isCapsLocked() && 'a' <= keyCodeInfo && 'z' >= keyCodeInfo && this.inputState2.composeMode == 0) {
                keyCodeInfo = Character.toUpperCase(keyCodeInfo);
            }

            if (keyCodeInfo == -5) {
                // With lastCount 3, backspace discards the whole composition through code -11
                // instead of deleting one character.
                if (lastCount == 3 && this.inputState2.composing.length() > 0) {
                    onGrantResult(-11, null);
                } else if (this.inputState2.candidateState == 1 && this.inputState2.composing.length() == 0) {
                    this.inputState2.candidateState = 0;
                    refreshCandidateView();
                } else {
                    handleBackspace();
                }
            } else if (keyCodeInfo == -1) {
                // In composeMode 1 on the Latin or fz keyboard, when the apostrophe setting is
                // "'", the shift key types an apostrophe (39) instead of changing case.
                if (this.inputState2.composeMode == 1 && (isLatinMode() || isFzKeyboard()) && this.inputState2.apostrophe.charAt(0) == '\'') {
                    if (this.inputState2.composeMode != 1 || this.inputState2.isComposingEnd() || this.inputState2.codeLength() == 3
                            || this.inputState2.composing.length() <= 0 || this.inputState2.composing.length() >= 3
                            || this.inputState2.composing.length() > 0 && this.inputState2.composing.charAt(0) == '\'') {
                        onGrantResult(39, null);
                    }
                    updateEditorState(getCurrentInputEditorInfo());
                } else {
                    handleShiftKey();
                    // In composeMode 2 the composition is shown according to the case state, so it
                    // is redrawn after shift.
                    if (this.inputState2.composeMode == 2 && this.inputState2.composing.length() > 0) {
                        this.inputState2.updateDisplay();
                        refreshCandidateView();
                    }
                }
            } else if (keyCodeInfo == -3) {
                closeCandidates();
            } else if (keyCodeInfo == -100) {
                if (keyboardView.getWidth() * 140 / 100 < keyboardView.getMainKeyboard().getMinWidth()) {
                    System.exit(0);
                }
                // In the symbols state this opens the preferences screen. Otherwise the helper
                // popup is shown at the bottom, as tall as the keyboard.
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
                    // Any composition is committed before voice input starts.
                    if (this.inputState2.composing.length() > 0) {
                        commitComposingText(editor);
                    }
                    CharSequence leftText = editor.getTextBeforeCursor(1, 0);
                    CharSequence rightText = editor.getTextAfterCursor(1, 0);
                    // The placeholder text is inserted only when the field has no character
                    // directly before or after the cursor.
                    if ((leftText == null || leftText.toString().isEmpty())
                            && (rightText == null || rightText.toString().isEmpty())) {
                        editor.commitText("\u97f3\u2026", 1);
                    }
                    startActivity(voiceRecognizer.getIntent());
                }
            } else if (keyCodeInfo == -102) {
                // switch to the other configured input scheme
                alternateIndex = (alternateIndex + 1) % 2;
                // If the entry for the next index names the current inputMode, the other entry is
                // used instead, so the press always leads away from the current scheme when it
                // can.
                if (this.inputState2.layoutNames[alternateIndex].length() > 0
                        && Integer.parseInt(this.inputState2.layoutNames[alternateIndex].substring(0, 1)) == this.inputState2.inputMode) {
                    alternateIndex = (alternateIndex + 1) % 2;
                }
                // An empty entry means no alternate is configured, and the press does nothing
                // apart from moving the index.
                if (this.inputState2.layoutNames[alternateIndex].length() > 0) {
                    mappedString = this.inputState2.layoutNames[alternateIndex].substring(0, 1);
                    lastChar = this.inputState2.layoutNames[alternateIndex].substring(1, this.inputState2.layoutNames[alternateIndex].length());
                    saveSrflxAddress(mappedString);
                    this.inputState2.clearComposition();
                    currentKeyboard.setLabel(lastChar);
                }
            } else if (keyCodeInfo == -10) {
                // With lastCount 1, and handwriting allowed, this key toggles handwriting instead.
                // The new state is stored under "isHW" so it persists.
                if (lastCount == 1 && this.inputState2.handwriteAllowed == 1) {
                    this.inputState2.handwriteOn = (this.inputState2.handwriteOn + 1) % 2;
                    if (this.inputState2.handwriteOn == 1 && this.handwritingRecognizer == null) {
                        this.handwritingRecognizer = new HandwriteView(this.getApplicationContext(), this.inputState2.handwriteConfig);
                    } else if (this.inputState2.handwriteOn == 0 && this.handwritingRecognizer != null) {
                        this.handwritingRecognizer = null;
                    }
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("isHW", this.inputState2.handwriteOn == 1);
                    editor.commit();
                    if (this.handwritingRecognizer != null) {
                        this.handwritingRecognizer.reloadPreferences();
                    }
                    if (this.inputState2.handwriteOn == 0) {
                        Toast.makeText(this.getApplicationContext(), "\u5df2\u5173\u95ed\u624b\u5199\u529f\u80fd", Toast.LENGTH_SHORT).show();
                        if (candidateView != null) {
                            // A message is queued in lastCommit only when a candidate view exists
                            // to show it. The "MSG:" prefix marks it as a message and not as
                            // committed text.
                            this.inputState2.lastCommit = "MSG:\u5df2\u5173\u95ed\u624b\u5199";
                        }
                    } else {
                        Toast.makeText(this.getApplicationContext(), "\u5df2\u542f\u7528\u624b\u5199\u529f\u80fd", Toast.LENGTH_SHORT).show();
                        if (candidateView != null) {
                            this.inputState2.lastCommit = "MSG:\u5df2\u542f\u7528\u624b\u5199";
                        }
                    }
                } else if (this.inputState2.composeMode == 1 && this.inputState2.inputMode != 3 && (lastCount == 4 || lastCount == 1)) {
                    alternateIndex = (alternateIndex + 1) % 2;
                    if (this.inputState2.layoutNames[alternateIndex].length() > 0
                            && Integer.parseInt(this.inputState2.layoutNames[alternateIndex].substring(0, 1)) == this.inputState2.inputMode) {
                        alternateIndex = (alternateIndex + 1) % 2;
                    }
                    if (this.inputState2.layoutNames[alternateIndex].length() > 0) {
                        mappedString = this.inputState2.layoutNames[alternateIndex].substring(0, 1);
                        lastChar = this.inputState2.layoutNames[alternateIndex].substring(1, this.inputState2.layoutNames[alternateIndex].length());
                        saveSrflxAddress(mappedString);
                        this.inputState2.clearComposition();
                        if (candidateView != null) {
                            this.inputState2.lastCommit = "MSG:\u5207\u6362\u5230:" + lastChar;
                        }
                    }
                } else if (this.inputState2.batchEnabled == 1 && this.inputState2.composeMode == 1 && this.inputState2.selectionFlag == 0
                        && this.inputState2.composing.length() > 0 && this.inputState2.candidateText.length() > 0
                        && !this.inputState2.lastPinyin.equals(this.inputState2.candidateText)) {
                    getCurrentInputConnection().beginBatchEdit();
                    this.inputState2.lastPinyin = this.inputState2.candidateText;
                    commitComposingText(getCurrentInputConnection());
                    getCurrentInputConnection().endBatchEdit();
                } else {
                    cycleShiftState(0);
                }
                refreshCandidateView();
            } else if (keyCodeInfo == -11) {
                // drop the composing text
                if (this.inputState2.composing.length() > 0) {
                    this.inputState2.clearComposition();
                    InputConnection editor = getCurrentInputConnection();
                    if (editor != null) {
                        // Committing an empty string clears the composing region in the editor.
                        editor.commitText("", 1);
                    }
                    if (this.inputState2.latinFlag == 0 && isFzKeyboard()) {
                        switchLayout(0);
                    }
                    refreshCandidateView();
                }
            } else if (keyCodeInfo == -12) {
                // toggle the editing keypad
                this.inputState2.shiftPhase = (this.inputState2.shiftPhase + 1) % 2;
                if (this.inputState2.shiftPhase == 0 && this.isCapsToggled) {
                    toggleCapsLock();
                    boolean isRiseBy = true;
                    if (keyboardMode == 0) {
                        // The first -20 key on the editing keyboard is pressed and released so
                        // that its drawn toggle state matches the mode being switched off.
                        // isRiseBy limits this to one key.
                        for (Keyboard.Key key : editKeyboard.getKeys()) {
                            if (key.codes[0] == -20 && isRiseBy) {
                                key.onPressed();
                                key.onReleased(true);
                                isRiseBy = false;
                            }
                        }
                    } else {
                        for (Keyboard.Key key : editKeyboardLand.getKeys()) {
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
                    // The text on both sides of the cursor, up to 1000 characters each, is kept in
                    // composingText. Key -25 commits it later.
                    if (editor != null && editor.getTextBeforeCursor(1000, 0) != null) {
                        composingText.setLength(0);
                        composingText.append(editor.getTextBeforeCursor(1000, 0).toString()
                                + editor.getTextAfterCursor(1000, 0).toString());
                    }
                    // currentCandidate records which family to return to when the keypad closes: 2
                    // for Latin, 3 for symbols, 1 for the main layout.
                    if (isLatinMode()) {
                        currentCandidate = 2;
                    } else if (isSymbolMode()) {
                        currentCandidate = 3;
                    } else {
                        currentCandidate = 1;
                    }
                }
                if (this.inputState2.shiftPhase == 0) {
                    // An open candidate list, or a composition that starts with the separator, is
                    // dropped when the keypad closes.
                    if (this.inputState2.composeMode > 0
                            && (this.inputState2.candidateState == 1 || this.inputState2.composing.length() > 0
                            && this.inputState2.composing.substring(0, 1).equals(this.inputState2.separator))) {
                        this.inputState2.candidateState = 0;
                        this.inputState2.clearComposition();
                        refreshCandidateView();
                    }
                    // With lockFlag 1 in portrait, the compact variants are used. In landscape the
                    // full layouts are always chosen.
                    if (this.inputState2.lockFlag == 1 && keyboardMode == 0) {
                        if (this.inputState2.inputMode == 3 && currentCandidate == 1) {
                            currentKeyboard = compactSplitKeyboard;
                        } else if (currentCandidate == 3) {
                            currentKeyboard = compactSymbolsKeyboard;
                        } else if (this.inputState2.codeLength() >= 2 && this.inputState2.spellStyle == 2) {
                            currentKeyboard = compactJgKeyboard;
                        } else if (this.inputState2.spellStyle == 1) {
                            currentKeyboard = compactFzKeyboard;
                        } else {
                            currentKeyboard = compactKeyboard;
                        }
                    } else if (this.inputState2.inputMode == 3 && currentCandidate == 1) {
                        currentKeyboard = splitKeyboard;
                    } else if (currentCandidate == 3) {
                        if (keyboardMode == 0) {
                            currentKeyboard = symbolsKeyboard;
                        } else {
                            currentKeyboard = symbolsKeyboardLand;
                        }
                    } else if (keyboardMode == 0) {
                        currentKeyboard = qwertyKeyboard;
                    } else {
                        currentKeyboard = qwertyKeyboardLand;
                    }

                    // In Latin mode, with the alternate layout enabled for the current
                    // composeMode, the portrait QWERTY keyboard wins even when lockFlag is 1.
                    if (isLatinMode() && this.inputState2.lockFlag == 1
                            && (this.inputState2.altLayoutA == 1 && this.inputState2.composeMode == 0
                            || this.inputState2.altLayoutB == 1 && this.inputState2.composeMode == 2)) {
                        currentKeyboard = qwertyKeyboard;
                    }
                    keyboardView.switchKeyboard(currentKeyboard);
                } else {
                    if (keyboardMode == 0) {
                        currentKeyboard = editKeyboard;
                    } else {
                        currentKeyboard = editKeyboardLand;
                    }
                    keyboardView.switchKeyboard(currentKeyboard);
                }
                // The skin and language icon are applied again after every switch, because the
                // newly chosen keyboard may not carry them yet.
                currentKeyboard.applySkin(getResources(), this.inputState2.skinName, isLatinMode());
                currentKeyboard.setLanguageIcon(getResources(), this.inputState2.composeMode, this.inputState2.skinName);
            } else if (keyCodeInfo == -2 && keyboardView != null) {
                // toggle the symbols keypad
                if (isSymbolsKeyboard() && this.inputState2.composeMode > 0
                        && (this.inputState2.canCompose() || this.inputState2.composing.length() > 0
                        && this.inputState2.composing.substring(0, 1).equals(this.inputState2.separator))) {
                    this.inputState2.candidateState = 0;
                    this.inputState2.clearComposition();
                    refreshCandidateView();
                }
                // Leaving symbols goes to the full QWERTY keyboard unless lockFlag pins the
                // compact layouts. In inputMode 3 with composeMode 1, this also moves composeMode
                // to 2 or 0 according to shiftFirst.
                if (isSymbolMode() && (this.inputState2.lockFlag == 0 || this.inputState2.composeMode == 0 && this.inputState2.altLayoutA == 1
                        || this.inputState2.composeMode == 2 && this.inputState2.altLayoutB == 1)) {
                    if (this.inputState2.inputMode == 3 && this.inputState2.composeMode == 1) {
                        if (this.inputState2.shiftFirst == 1) {
                            this.inputState2.composeMode = 2;
                        } else {
                            this.inputState2.composeMode = 0;
                        }
                    }
                    if (keyboardMode == 0) {
                        currentKeyboard = qwertyKeyboard;
                    } else {
                        currentKeyboard = qwertyKeyboardLand;
                    }
                } else if (isSymbolMode() && this.inputState2.lockFlag == 1) {
                    if (this.inputState2.codeLength() >= 2 && this.inputState2.spellStyle == 2) {
                        currentKeyboard = compactJgKeyboard;
                    } else if (this.inputState2.spellStyle == 1) {
                        currentKeyboard = compactFzKeyboard;
                    } else {
                        currentKeyboard = compactKeyboard;
                    }
                } else if (currentKeyboard != compactKeyboard && currentKeyboard != compactFzKeyboard
                        && currentKeyboard != compactSplitKeyboard) {
                    if (keyboardMode == 0) {
                        currentKeyboard = symbolsKeyboard;
                    } else {
                        currentKeyboard = symbolsKeyboardLand;
                    }
                } else {
                    currentKeyboard = compactSymbolsKeyboard;
                }
                Resources res = getResources();
                keyboardView.switchKeyboard(currentKeyboard);
                currentKeyboard.applySkin(getResources(), this.inputState2.skinName, isLatinMode());
                currentKeyboard.setLanguageIcon(res, this.inputState2.composeMode, this.inputState2.skinName);
                // The full symbols keyboards are always shown unshifted.
                if (currentKeyboard == symbolsKeyboard || currentKeyboard == symbolsKeyboardLand) {
                    currentKeyboard.setShifted(false);
                }
            } else if (keyCodeInfo == -4 && keyboardView != null) {
                currentKeyboard = alternateKeyboard;
                Resources res = getResources();
                keyboardView.switchKeyboard(currentKeyboard);
                currentKeyboard.applySkin(getResources(), this.inputState2.skinName, isLatinMode());
                currentKeyboard.setLanguageIcon(res, this.inputState2.composeMode, this.inputState2.skinName);
            } else if (keyCodeInfo > -10 && keyCodeInfo <= -6) {
                // cursor keys: move or extend the selection in the editor, or navigate the composition
                if (this.inputState2.composing.length() <= 0 && (!this.inputState2.canCompose() || this.inputState2.candidateState != 1)) {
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
                                // With a selection active, the text before the cursor ends at the
                                // selection start, so this length is the start offset. The large
                                // limit is there so the whole prefix is counted.
                                int cursor = ic.getTextBeforeCursor(200000000, 0).length();
                                if (composingLength == 1) {
                                    // With no selection composingLength was just set to 0, so this
                                    // else branch runs and selects one character to the left of
                                    // the cursor. With composingLength 1 the start stays fixed and
                                    // the far end moves back one. For example, a selection from 5
                                    // to 8 (length 3) becomes 5 to 7.
                                    ic.setSelection(cursor, cursor + length - 1 > 0 ? length + cursor - 1 : 0);
                                } else {
                                    // Here the anchor is kept at the selection end and the start
                                    // is pushed one further left, never below 0. For example,
                                    // cursor 5 with length 3 gives a selection from 8 to 4.
                                    ic.setSelection(length + cursor, cursor - 1 > 0 ? cursor - 1 : 0);
                                }
                            } else {
                                // Without selection mode, the plain arrow key event is sent. The
                                // codes are KeyEvent DPAD values: 21 left, 22 right, 19 up, 20
                                // down.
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
                                    // An empty selection resets the direction flag to 1, so the
                                    // next right press grows the selection forward from the
                                    // cursor.
                                    composingLength = 1;
                                }
                                int cursor = ic.getTextBeforeCursor(200000000, 0).length();
                                if (composingLength == 1) {
                                    // With the anchor at the start, the far end moves right by
                                    // one. For example, a selection from 5 to 7 becomes 5 to 8.
                                    ic.setSelection(cursor, length + cursor + 1);
                                } else {
                                    // With the anchor at the end, the start moves right by one,
                                    // shrinking the selection. For example, a start of 4 and
                                    // length 4 gives a selection from 8 to 5.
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
                                // While isRecording is set, further up or down presses in
                                // selection mode are ignored. Only the first press stores the
                                // anchor and schedules the follow-up task.
                                if (!isRecording) {
                                    isRecording = true;
                                    CharSequence textBeforeCursor = ic.getTextBeforeCursor(200000000, 0);
                                    int cursor = 0;
                                    if (textBeforeCursor != null) {
                                        cursor = textBeforeCursor.length();
                                    }
                                    // The cursor offset is stored in inputState as the anchor that
                                    // key -27 later selects back to.
                                    inputState = cursor;
                                    if (length > 0) {
                                        // An existing selection is first collapsed to its end, so
                                        // the arrow key moves from there.
                                        ic.setSelection(cursor + length, length + cursor);
                                    }
                                    sendKeyDownUp(19);
                                    // The follow-up task runs 5 ms after the arrow key event is
                                    // sent.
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
                    // Left moves the composition cursor only when no candidate is highlighted and
                    // the composition does not start with the separator. Otherwise it steps to the
                    // previous candidate.
                    if (keyCodeInfo == -6 && this.inputState2.composing.length() > 0
                            && !this.inputState2.composing.substring(0, 1).equals(this.inputState2.separator) && !candidateView.hasSelection()) {
                        this.inputState2.moveCursorLeft();
                    } else {
                        if (keyCodeInfo == -6 && (this.inputState2.canCompose() && this.inputState2.candidateState == 1 || candidateView.hasSelection())) {
                            candidateView.selectPrevious();
                            return;
                        }
                        if (keyCodeInfo == -7 && this.inputState2.composing.length() > 0
                                && !this.inputState2.composing.substring(0, 1).equals(this.inputState2.separator) && !candidateView.hasSelection()) {
                            // In composeMode 1, once selectedIndex has reached the end of the
                            // composition, right selects the next candidate instead of editing.
                            // This check runs both before and after the character is removed.
                            if (this.inputState2.composeMode == 1 && this.inputState2.selectedIndex >= this.inputState2.composing.length()
                                    && (this.inputState2.codeLength() == 3 && this.inputState2.fuzzyMode == 1
                                    || this.inputState2.inputBuffer.length() == 2 && this.inputState2.codeLength() != 3)) {
                                candidateView.selectNext();
                                return;
                            }
                            // A composition that starts with the apostrophe is not shortened by
                            // the right key.
                            if (!this.inputState2.composing.substring(0, 1).equals(this.inputState2.apostrophe)) {
                                this.inputState2.deleteChar();
                            }
                            if (this.inputState2.composeMode == 1 && this.inputState2.selectedIndex >= this.inputState2.composing.length()
                                    && (this.inputState2.codeLength() == 3 && this.inputState2.fuzzyMode == 1
                                    || this.inputState2.inputBuffer.length() == 2 && this.inputState2.codeLength() != 3)) {
                                candidateView.selectNext();
                                return;
                            }
                        } else {
                            if (keyCodeInfo == -7 && (this.inputState2.canCompose() && this.inputState2.candidateState == 1 || candidateView.hasSelection()
                                    || this.inputState2.composing.length() > 0 && this.inputState2.composing.substring(0, 1).equals(this.inputState2.separator))) {
                                candidateView.selectNext();
                                return;
                            }
                            if (keyCodeInfo == -8 && (this.inputState2.composing.length() > 0 || this.inputState2.canCompose() && this.inputState2.candidateState == 1)) {
                                candidateView.scrollToPreviousPage();
                                return;
                            }
                            if (keyCodeInfo == -9 && (this.inputState2.composing.length() > 0 || this.inputState2.canCompose() && this.inputState2.candidateState == 1)) {
                                // The engine cursor is synced before paging forward, so the new
                                // page starts from the current position.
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
                        // Selects from the current cursor back to the anchor that the up or down
                        // key stored in inputState.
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
                    // Only selections of 2 to 32 characters are retyped. When the first two
                    // characters are letters, the text is replayed as it is.
                    if (selection != null && selection.length() > 1 && selection.length() <= 32) {
                        String candidate;
                        boolean isValid = InputEngine.containsLetter(selection.substring(0, 1))
                                && InputEngine.containsLetter(selection.substring(1, 2));
                        if (isValid) {
                            candidate = selection;
                        } else if (this.inputState2.codeLength() >= 2) {
                            lastChar = this.inputState2.codeTable.toCodes(selection);
                            // Each character must turn into exactly two code characters, otherwise
                            // nothing is retyped. For example, a 4-character selection needs 8
                            // codes.
                            if (lastChar.length() == selection.length() * 2) {
                                if (!this.inputState2.schemeCode.equals("0")) {
                                    candidate = this.inputState2.converter.convert(lastChar);
                                } else {
                                    candidate = lastChar;
                                }
                            } else {
                                candidate = "";
                            }
                        } else {
                            mappedString = this.inputState2.convertSelection(selection);
                            if (mappedString.length() != selection.length() * 2) {
                                candidate = "";
                            } else {
                                candidate = mappedString;
                            }
                        }
                        if (candidate.length() > 0) {
                            int lockFlag = this.inputState2.lockFlag;
                            // lastCount is cleared so the replayed characters are not remapped by
                            // a gesture table. lockFlag is kept across the replay and restored
                            // afterwards.
                            lastCount = 0;
                            for (int index = 0; index < candidate.length(); index++) {
                                onGrantResult((int) candidate.charAt(index), null);
                            }
                            this.inputState2.lockFlag = lockFlag;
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
                    // With no selection, any earlier speech is released and a fixed message is
                    // spoken instead.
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
                        // The first press starts a selection of one character after the cursor,
                        // anchored at the start (composingLength 1). The second press collapses it
                        // back to the cursor.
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
                        // A 14-character snapshot that starts and ends with 'P' is rewritten as
                        // the value of lastDigitOf over its middle 12 characters, placed in front,
                        // with the result cut to 8 characters.
                        if (composingText.length() == 14
                                && lastChar.charAt(0) == 'P' && lastChar.charAt(13) == 'P') {
                            composingText.insert(0, this.inputState2.lastDigitOf(lastChar.substring(1, 13)));
                            composingText.setLength(8);
                        }
                        ic.commitText(composingText.toString(), 1);
                    }
                }
            } else if ((this.inputState2.latinFlag == 1 || this.inputState2.altLatin == 1)
                    && this.inputState2.composeMode != 0 && candidateView != null && candidateView.isShown()
                    && (this.inputState2.composing.length() > 0 || this.inputState2.canCompose() && this.inputState2.candidateState == 1)
                    && keyCodeInfo >= '0' && keyCodeInfo <= '9') {
                // digit keys pick a candidate
                pickCandidate((keyCodeInfo == '0' ? 10 : keyCodeInfo - '0') + candidateView.getSelectedIndex());
            } else if (keyCodeInfo == 32 && this.inputState2.canCompose() && this.inputState2.candidateState != 2
                    && (this.inputState2.spaceSelects == 1 || candidateView.hasSelection())) {
                if (candidateView.hasSelection()) {
                    candidateView.commitSelected();
                } else {
                    pickCandidate(1);
                }
            } else if (this.inputState2.composeMode == 1 && !this.inputState2.isComposingEnd()
                    && this.inputState2.codeLength() != 3
                    && this.inputState2.composing.length() >= 3 && !this.inputState2.composing.substring(0, 1).equals(this.inputState2.apostrophe)
                    && this.inputState2.secondaryMode == 1 && keyCodeInfo == this.inputState2.cycleKey.charAt(0)) {
                this.inputState2.applyLastSyllable();
                refreshCandidateView();
            } else if (this.inputState2.composeMode == 1 && (this.inputState2.isComposingEnd() || this.inputState2.secondaryMode == 0 && this.inputState2.codeLength() != 3)
                    && this.inputState2.composing.length() >= 3 && !this.inputState2.composing.substring(0, 1).equals(this.inputState2.apostrophe)
                    && keyCodeInfo == this.inputState2.cycleKey.charAt(0)) {
                this.inputState2.toggleFlag = (this.inputState2.toggleFlag + 1) % 2;
                // With tailMode -1, cursorPos is clamped to at most two past sentenceStart before
                // the candidates are rebuilt.
                if (this.inputState2.tailMode == -1 && this.inputState2.cursorPos > this.inputState2.sentenceStart + 2) {
                    this.inputState2.cursorPos = this.inputState2.sentenceStart + 2;
                }
                if (this.inputState2.savedHead.length() > 0) {
                    this.inputState2.buildSqlClause("('" + this.inputState2.savedHead + "')", this.inputState2.savedHead.length());
                } else if (this.inputState2.savedTail.length() > 0) {
                    // mainTable is indexed by word, with two code characters per word. For
                    // example, cursorPos 6 reads entry 2, so cursorPos must be at least 2 here.
                    lastChar = String.valueOf(this.inputState2.mainTable[0][this.inputState2.cursorPos / 2 - 1].word);
                    this.inputState2.appendPinyinSegment(lastChar + this.inputState2.savedTail, 1, this.inputState2.sentenceStart);
                } else if (this.inputState2.savedMark.length() > 0) {
                    this.inputState2.processSelection(this.inputState2.savedMark, "('')");
                } else {
                    this.inputState2.buildCandidates(this.inputState2.inputBuffer, this.inputState2.cursorPos, 0);
                }
                refreshCandidateView();
            } else if (isUnmatchedKey(keyCodeInfo)) {
                // keys that end the composition
                updateEditorState(this.getCurrentInputEditorInfo());
                if (this.inputState2.composing.length() > 0) {
                    if (keyCodeInfo == 32) {
                        if (candidateView.hasSelection()) {
                            if (!candidateView.isKeyboardVisibleOrEmpty()) {
                                candidateView.commitSelected();
                            }
                            return;
                        } else if (this.inputState2.composeMode == 1 && !this.inputState2.composing.substring(0, 1).equals(this.inputState2.apostrophe)
                                && !this.inputState2.composing.substring(0, 1).equals(this.inputState2.separator)) {
                            // A finished two-character code that is no longer than the top
                            // result's code commits that top result directly. Otherwise the
                            // preview candidate is used.
                            if (this.inputState2.isFinished() && this.inputState2.inputBuffer.length() <= this.inputState2.primaryResults[0].code.length()
                                    && this.inputState2.inputBuffer.length() == 2) {
                                this.inputState2.lastPinyin = this.inputState2.primaryResults[0].word;
                                this.inputState2.currentWord = this.inputState2.lastPinyin;
                                this.inputState2.currentCode = this.inputState2.primaryResults[0].code;
                            } else {
                                this.inputState2.currentWord = this.inputState2.previewCandidate();
                            }
                        } else if (this.inputState2.composing.substring(0, 1).equals(this.inputState2.apostrophe)) {
                            this.inputState2.currentWord = this.inputState2.lastPinyin;
                            this.inputState2.currentCode = "";
                        } else if (this.inputState2.composeMode == 2) {
                            this.inputState2.currentWord = "";
                        }
                    } else {
                        this.inputState2.currentWord = "";
                    }
                    if (keyCodeInfo == 10) {
                        if (this.inputState2.commitOnEnter == 1) {
                            this.inputState2.tempFlag = 1;
                            this.inputState2.lastPinyin = this.inputState2.composing;
                            if (this.inputState2.upperOnEnter == 1) {
                                this.inputState2.lastPinyin = this.inputState2.lastPinyin.toUpperCase();
                            }
                            if (this.inputState2.composeMode == 1 && this.inputState2.longWordFlag == 1 && this.inputState2.composing.length() > 1) {
                                // store the typed text as a user word under its codes
                                String keyCodesX = this.inputState2.composing;
                                if (this.inputState2.codeLength() >= 3) {
                                    keyCodesX = this.inputState2.inputBuffer;
                                    if (this.inputState2.codeLength() == 4 && keyCodesX.length() >= 2) {
                                        // With 4-character codes, an odd-length buffer drops its
                                        // last character. For example, "abcde" becomes "abcd". An
                                        // even buffer ending in a single "_" with autoSpell on
                                        // drops two characters, so "abc_" becomes "ab".
                                        if (keyCodesX.length() % 2 == 1) {
                                            keyCodesX = keyCodesX.substring(0, keyCodesX.length() - 1);
                                        } else if (keyCodesX.length() >= 3 && this.inputState2.autoSpell == 1
                                                && keyCodesX.charAt(keyCodesX.length() - 1) == '_'
                                                && keyCodesX.charAt(keyCodesX.length() - 3) != '_') {
                                            keyCodesX = keyCodesX.substring(0, keyCodesX.length() - 2);
                                        }
                                        keyCodesX = this.inputState2.convertCode(this.inputState2.schemeCode, keyCodesX, 1);
                                    }
                                }
                                // The word is stored only for codes of two or more characters. An
                                // odd count loses its last character, so "abc" is stored as "ab".
                                if (keyCodesX.length() > 1) {
                                    if (keyCodesX.length() % 2 == 0) {
                                        this.inputState2.commitWord(this.inputState2.lastPinyin, keyCodesX);
                                    } else {
                                        this.inputState2.commitWord(this.inputState2.lastPinyin, keyCodesX.substring(0, keyCodesX.length() - 1));
                                    }
                                }
                            } else if (this.inputState2.composeMode == 2) {
                                // letterCase 1 upper-cases the whole word. letterCase 2
                                // capitalises only a leading a to z. The word is added only when
                                // it has no match yet.
                                if (this.inputState2.letterCase == 1) {
                                    this.inputState2.lastPinyin = this.inputState2.lastPinyin.toUpperCase();
                                } else if (this.inputState2.letterCase == 2
                                        && this.inputState2.lastPinyin.charAt(0) >= 'a' && this.inputState2.lastPinyin.charAt(0) <= 'z') {
                                    this.inputState2.lastPinyin = this.inputState2.lastPinyin.substring(0, 1).toUpperCase()
                                            + this.inputState2.lastPinyin.substring(1, this.inputState2.lastPinyin.length());
                                }
                                if (this.inputState2.findMatchCount(this.inputState2.composing) == 0) {
                                    this.inputState2.addWord(this.inputState2.composing);
                                }
                            }
                        }
                        this.inputState2.currentWord = "";
                    } else {
                        String letters = "";
                        // A one-character buffer commits the top result. For longer odd-length
                        // buffers whose top code is one character long, that result's word is
                        // appended to the commit.
                        if (this.inputState2.inputBuffer.length() == 1) {
                            this.inputState2.lastPinyin = this.inputState2.primaryResults[0].word;
                        } else if (this.inputState2.inputBuffer.length() >= 2) {
                            if (this.inputState2.primaryResults[0].code.length() == 1
                                    && this.inputState2.inputBuffer.length() % 2 == 1) {
                                letters = this.inputState2.primaryResults[0].word;
                            }
                            if (this.inputState2.primaryResults[0].code.length() >= 3
                                    && this.inputState2.inputBuffer.length() % 2 == 1
                                    || this.inputState2.pageState.code > 0) {
                                this.inputState2.selectByIndex(0);
                            }
                            this.inputState2.lastPinyin += letters;
                        }
                        if (this.inputState2.lastPinyin.equals(this.inputState2.secondaryResults[0].word)) {
                            this.inputState2.currentWord = this.inputState2.secondaryResults[0].word;
                        }
                    }
                    InputConnection editor = getCurrentInputConnection();
                    if (editor != null) {
                        commitComposingText(editor);
                    }
                    // The terminating key is sent on after the commit, except for space or enter
                    // in composeMode 1, enter in composeMode 2, and space in composeMode 2 when
                    // spaceRule is 0.
                    if ((keyCodeInfo != 32 && keyCodeInfo != 10 || this.inputState2.composeMode != 1) && (keyCodeInfo != 10 || this.inputState2.composeMode != 2)
                            && (this.inputState2.spaceRule != 0 || this.inputState2.composeMode != 2 || keyCodeInfo != 32)) {
                        handleFunctionKey(keyCodeInfo);
                    }
                } else {
                    // With nothing composed, the key goes straight through and any open candidate
                    // list is closed.
                    handleFunctionKey(keyCodeInfo);
                    this.inputState2.candidateState = 0;
                    refreshCandidateView();
                }
            } else if (this.inputState2.composeMode == 0) {
                handleFunctionKey(keyCodeInfo);
            } else {
                // In every composeMode other than 0, remaining keys feed the composition.
                handleCharacterKey(keyCodeInfo);
            }
        }
    }
}
