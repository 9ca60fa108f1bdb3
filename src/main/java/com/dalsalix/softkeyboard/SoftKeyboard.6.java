package com.dalsalix.softkeyboard;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.sql.Timestamp;
import java.util.ArrayList;

public class SoftKeyboard extends FullscreenInputService implements
		GrantResultListener {

	public InputView inputView;
	public LatinKeyboardView keyboardView;
	SkinPopup candidateHelper;
	private CandidateView2 candidateView;
	public PopupWindow candidatePopup;
	private boolean completionMode;
	private CompletionInfo[] completions;
	int editorActionId = 0;
	int clipboardCodeA = 105;
	int candidateBarHeight = 100;
	int candidateOffsetV = 0;
	int candidateOffsetH = 0;
	int candidateWidth = 100;
	int currentCandidate = 1;
	int composingSuffix = 0;

	IconTextAdapter[] menuItems = new IconTextAdapter[5];
	int autoTipsEnabled = 1;
	int updateAvailable = 0;
	public long lastKeyTime = 0;

	public ThemedKeyboard currentKeyboard;
	public ThemedKeyboard mainLayout;
	public ThemedKeyboard qwertyKeyboard;
	public ThemedKeyboard qwertyAltKeyboard;
	public ThemedKeyboard headsetLayout;
	public ThemedKeyboard numberLayout;
	public ThemedKeyboard numberShiftedLayout;
	public ThemedKeyboard headsetSplitLayout;
	public ThemedKeyboard plainShiftLayout;
	public ThemedKeyboard qwertyTFz17Keyboard;
	public ThemedKeyboard qwertyTFzJgKeyboard;
	public ThemedKeyboard capsKeyboard;
	public ThemedKeyboard keyboardWubiA;
	public ThemedKeyboard keyboardWubiB;

	int colonKeyCode = 58;
	int keyCodeT = 0;
	int aKeyCode = 0;
	int charInputKeyCode = 0x3F;
	int cloudInputKeyCode = 58;
	int downKeyCode = 20;

	private PopupPositioner gestureHandler = new PopupPositioner(this, (byte) 0);

	ArrayList candidates = new ArrayList();

	int alternateIndex = 0;

	private boolean shiftLocked = false;

	public int keyboardMode = 0;

	InputEngine inputState2 = new InputEngine(this);

	int compositionMode = 0;

	/**
	 * Commits text sent by the keyboard, finishing any composing text first.
	 */
	@Override
	public final void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		// Composing text is finished first so the new text follows it instead of replacing it.
		if (inputState2.prevText.length() > 0) {
			commitComposingText(ic);
		}
		ic.commitText(text, 1);
		// Only two-char text can open a pair.
		if (text.length() != 2) {
			return;
		}
		// an opening pair found in the paired symbols triggers key -6
		int pairPos = inputState2.pairedSymbols.indexOf(text.toString());
		// indexOf gives -1 when absent, so both checks are needed; only even offsets count, so a
		// match straddling two entries is ignored.
		if ((pairPos % 2 == 0) && (pairPos >= 0)) {
			compositionMode = 0;
			onKey(-6, null, 1);
		}
	}

	/**
	 * Cancel候选
	 */
	@Override
	public final void onCancel() {
		// Cancel resets only when at most one char is composing.
		if (inputState2.prevText.length() < 2) {
			resetState();
			keyboardView.refresh();
		}
	}

	@Override
	public final void onKeyDown(int code) {
	}

	/**
	 * Submit候选
	 */
	@Override
	public final void onSubmit() {
		if (completionMode) {
			pickCandidate(0);
			keyboardView.refresh();
		}
	}

	final void reselectCandidate(int type) {
		handleCharacterKey(type);
	}

	@Override
	public final void onDismiss() {
		if (inputState2.dismissMode == 1) {
			closeCandidates();
			keyboardView.refresh();
		} else if (keyboardView.popupState == 1) {
			keyboardView.dismissPopup();
			keyboardView.restorePopup();
		}
	}

	final int commitCandidate(int pos) {
		int verticalPosition = inputState2.cursorPos;
		int horizontalPosition = inputState2.matchEnd;
		int processMode = inputState2.processMode;

		// && binds tighter than ||, so this branch runs when prevText has at most one char, or
		// when its first char is neither prefix; otherwise 0 is returned and nothing changes.
		if (inputState2.prevText.length() <= 1
				|| !inputState2.prevText.substring(0, 1).equals(
						inputState2.specialPrefix)
				&& !inputState2.prevText.substring(0, 1).equals(
						inputState2.alternatePrefix)) {
			// processMode is forced to 1 only for this selection and restored right after, so
			// other callers keep their mode.
			inputState2.processMode = 1;
			inputState2.selectByIndex(pos);
			inputState2.processMode = processMode;
			// When the selection leaves no match and matchEnd has reached the cursor, the saved
			// cursor and match end are put back.
			if ((inputState2.matchState == -1) && (inputState2.matchEnd >= inputState2.cursorPos)) {
				inputState2.cursorPos = verticalPosition;
				inputState2.matchEnd = horizontalPosition;
			}
			inputState2.updateDisplay();
			inputState2.buildSqlClause(inputState2.inputBuffer,
					inputState2.cursorPos, 0);
			
			refreshCandidateView();

			return 1;
		}

		return 0;
	}
	
	public final void createCandidatePopup() {
		candidatePopup = new PopupWindow(this);
		// Clipping is off so the popup may extend past the screen edge.
		candidatePopup.setClippingEnabled(false);
		// The popup never asks for the input method itself.
		candidatePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		candidatePopup.setContentView(candidateView);
		ColorDrawable cd = new ColorDrawable(00000000);
		candidatePopup.setBackgroundDrawable(cd);
	}

	/**
	 * Shows or clears the candidates of the floating candidate view.
	 */
	public final void updateCandidateVisibility() {
		// The positioner hides whenever the keyboard is not visible or keyboard mode is 0.
		if (inputState2.keyboardMode == 0 || keyboardView == null
				|| !keyboardView.isShown()) {
			// 如果键盘未加载,请卸载候选人
			gestureHandler.hide();
		}
		if (inputState2.keyboardMode == 1 && candidateView != null
				&& keyboardView != null && keyboardView.isShown()) {
			candidateView.clearCandidates();
			buildSuggestions(); // 填充
		} else if (inputState2.keyboardMode == 0 && candidateView != null) {
			candidateView.clearCandidates();
		}
	}

	/**
	 * 删除候选单词
	 */
	public final void deleteCandidate(int pos) {
		// Position 0 in mode 1 is the composing-text slot and has no result to delete; with no
		// text and no candidates there is nothing either.
		if ((pos == 0 && inputState2.inputMode == 1
				&& inputState2.prevText.length() > 0
				&& !inputState2.prevText.substring(0, 1)
						.equals(inputState2.specialPrefix)
				&& !inputState2.prevText.substring(0, 1)
						.equals(inputState2.alternatePrefix))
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
				// The cast to int selects List.remove(int), so the timestamp is used as a list
				// index, not as an element to find.
				inputState2.historyList.remove((int) inputState2.results[pos - 1].timestamp);
			} else if (inputState2.results[pos - 1].value.equals("1")
					&& stringRef.length() == 1) {
			} else {
				inputState2.deleteEntry(inputState2.results[pos - 1]);
			}
			inputState2.currentWord();
		} else if (inputState2.inputMode == 1
				&& !inputState2.prevText.substring(0, 1).equals(
						inputState2.specialPrefix)
				&& !inputState2.prevText.substring(0, 1).equals(
						inputState2.alternatePrefix)) {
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
				inputState2.deleteCharEntry(inputState2.results[pos - 1].value, inputState2.results[pos - 1].timestamp, inputState2.sourceTable);
			} else {
				CandidateEntry entry = inputState2.results[pos - 1];
				// drop the cached phrase for the code just before the cursor if it is this word
				if (inputState2.phraseCacheEnabled != 0
						&& inputState2.cursorPos % 2 != 1
						&& inputState2.cursorPos - entry.code.length() / 2 * 2 >= 0) {
					String cacheKey = inputState2.inputBuffer.substring(
							inputState2.cursorPos - entry.code.length() / 2 * 2,
							inputState2.cursorPos);
					String cached = (String) inputState2.phraseCache.get(cacheKey);
					if (cached != null) {
						inputState2.cachedEntry = new CandidateEntry();
						inputState2.cachedEntry.parse(cached);
						// The cached phrase is dropped only if it is the word being deleted; other
						// phrases under the same key stay.
						if (inputState2.cachedEntry.word.equals(entry.word)) {
							inputState2.phraseCache.remove(cacheKey);
						}
					}
				}
				inputState2.deleteEntry(inputState2.results[pos - 1]);
			}
			inputState2.buildSqlClause(inputState2.inputBuffer,
					inputState2.cursorPos, 0);
		} else if (inputState2.inputMode == 2) {
			// In mode 2 buildSuggestions adds no leading slot, so pos indexes results directly.
			String sResult = inputState2.results[pos].word;
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.deletecycomplete) + sResult,
					Toast.LENGTH_SHORT).show();
			inputState2.deleteEntry(inputState2.results[pos]);
			inputState2.updateDisplay();
		}
		refreshCandidateView();
	}


	/**
	 * 更新键盘
	 */
	public final void updateKeyboardView() {
		if ((keyboardView != null)
				&& (keyboardView.getAttachedView() != inputView.candidateHost)) {
			keyboardView.attachView(inputView.candidateHost);
			keyboardView.requestLayout();
		}
		gestureHandler.show();
	}

	/**
	 * 选择一个候选人
	 */
	final public void pickCandidate(int selected) {
		InputConnection ic;
		boolean internal = false;
		inputState2.learnFlag = 1;
		inputState2.lastSelectTime = new Timestamp(System.currentTimeMillis());
		if (inputState2.results[0].value == "6") {
			removeSpaceBeforeCursor();
		}
		// Index 0 is the composing-text slot; results start at index 1, which is why the other
		// paths use selected - 1.
		if (selected == 0) {
			if ((inputState2.prevText.length() == 0)
					&& inputState2.hasCandidate()) {
				inputState2.candidateState = 0;
				inputState2.reset();
				setCandidatesViewShown(false);
				refreshCandidateView();
				updateCandidateVisibility();
			} else {
				if ((inputState2.prevText.length() > 0)
						&& (inputState2.prevText.substring(0, 1)
								.equals(inputState2.alternatePrefix))) {
					inputState2.lastWord = inputState2.results[selected].word;
				}
				if ((inputState2.inputMode == 2) && (inputState2.autoSpace == 1)
						&& ((inputState2.shownResults[selected].value.equals("3")) || (inputState2.shownResults[selected].value
								.equals("4")))) {
					internal = true;
				}
				ic = getCurrentInputConnection();
				if (ic != null) {
					commitComposingText(ic);
				}
				// The space is sent after the commit so it lands behind the committed word.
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
			// Completions from the editor are indexed by selected as is, without the leading slot.
			if (completionMode && (completions != null) && (selected >= 0)
					&& (selected < completions.length)) {
				CompletionInfo ci = completions[selected];
				getCurrentInputConnection().commitCompletion(ci);
				if (candidateView != null) {
					candidateView.clearCandidates();
				}
			} else if ((inputState2.prevText.length() > 0)
					|| inputState2.hasCandidate()) {
				if ((inputState2.prevText.length() == 0)
						&& inputState2.hasCandidate()) {
					inputState2.rankDuplicates(selected - 1);
					commitComposingText(getCurrentInputConnection());
				} else {
					if (inputState2.inputMode == 1
							&& (inputState2.prevText.length() > 0)
							&& (!inputState2.prevText.substring(0, 1).equals(inputState2.specialPrefix))
							&& (!inputState2.prevText.substring(0, 1).equals(inputState2.alternatePrefix))) {
						// Picking the word already shown as commitText commits it at once; value
						// "g" turns learning off for that commit.
						if (inputState2.commitText
								.equals(inputState2.shownResults[selected - 1].word)) {
							inputState2.selectedText = inputState2.commitText;
							if (inputState2.shownResults[selected - 1].value.equals("g")) {
								inputState2.learnFlag = 0;
							}
							commitComposingText(getCurrentInputConnection());
							return;
						}
						inputState2.selectByIndex(selected - 1);
					} else if ((inputState2.inputMode == 2)
							|| (inputState2.prevText.substring(0, 1)
									.equals(inputState2.specialPrefix))
							|| (inputState2.prevText.substring(0, 1).equals(inputState2.alternatePrefix))) {
						// Prefixed input and mode 2 get no leading slot in buildSuggestions, so
						// selected is used without subtracting one.
						inputState2.selectByIndex(selected);
					}
					// Only a finished selection is committed; otherwise the rest of the input
					// stays composing and the list is rebuilt.
					if (inputState2.isFinished()) {
						if (((inputState2.inputMode == 2)
								&& (inputState2.autoSpace == 1) && ((inputState2.shownResults[selected].value
									.equals("3")) || (inputState2.shownResults[selected].value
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
				inputState2.lastWord = inputState2.results[0].word;
			}
			if (candidateView != null) {
				// A non-zero candidateWindowMode uses the floating window only while the keyboard
				// view is hidden.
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
						&& ((inputState2.keyboardMode == 1)
								|| (inputState2.inputMode != 0)
								&& (((inputState2.hideIdleCandidates != 1) && (keyboardMode != 1 || inputState2.hideIdleCandidatesAlt != 1))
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
		// The old mode is kept so shift can be restored when leaving mode 1.
		int oldV = inputState2.inputMode;
		if (inputState2.resetOnModeSwitch == 1) {
			inputState2.candidateState = 0;
		}
		// A zero key code cycles forward; any other code toggles mode 2 against 0, and mode 1 goes
		// to 0 or 2.
		if (fromKeyCode == 0) {
			if (inputState2.layoutType == 3) {
				if (inputState2.inputMode != 1) {
					if (inputState2.inputMode == 2) {
						inputState2.inputMode = 1;
					} else {
						inputState2.inputMode = 1;
					}
				} else if (inputState2.thirdModeEnabled != 1) {
					inputState2.inputMode = 0;
				} else {
					inputState2.inputMode = 2;
				}
			} else {
				if (inputState2.thirdModeEnabled != 1) {
					// 简单的切换
					inputState2.inputMode = ((inputState2.inputMode + 1) % 2);
				} else if (inputState2.cycleAllModes != 0) {
					// All three modes cycle in order: 0, 1, 2, 0.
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
					if (inputState2.thirdModeEnabled == 1) {
						inputState2.inputMode = 0;
					} else {
						inputState2.inputMode = 2;
					}
				}

			} else {
				inputState2.inputMode = 2;
			}
		}
		// Entering mode 1 always drops shift and shift lock.
		if (inputState2.inputMode == 1) {
			if (shiftLocked || currentKeyboard.isShifted()) {
				if (shiftLocked) {
					shiftLocked = false;
				}
				currentKeyboard.setShifted(false);
				inputState2.shiftState = 0;
			}
		}
		if (keyboardView != null) {
			// A fixed layout keeps the same keyboard and only reshapes it for the new mode.
			if (isFixedLayout()) {
				Resources r = getResources();
				currentKeyboard.applyMode(r, inputState2.inputMode, inputState2.skinIndex);
				keyboardView.applyKeyboard(currentKeyboard);
			} else {
				// The override forces mode 1 on layout type 3, ahead of the layout choice below.
				if (((inputState2.layoutType == 3)) && (usesLayoutOverride())) {
					inputState2.inputMode = 1;
				}

				if ((inputState2.layoutType == 3) && (inputState2.inputMode == 1)) {
					if ((inputState2.useAltLayouts == 1) && (keyboardMode == 0)) {
						currentKeyboard = headsetSplitLayout;
					} else {
						currentKeyboard = headsetLayout;
					}
				} else if ((inputState2.layoutType != 3) && (usesLayoutOverride())
						&& (inputState2.inputMode == 1)) {
					if ((inputState2.useAltLayouts == 1)
							&& ((keyboardMode == 0) || (inputState2.altLayoutsAlways == 1))) {
						if ((inputState2.getInputType() >= 2)
								&& (inputState2.altLayoutVariant == 2)) {
							currentKeyboard = capsKeyboard;
						} else if (inputState2.altLayoutVariant == 1) {
							currentKeyboard = keyboardWubiA;
						} else {
							currentKeyboard = keyboardWubiB;
						}
					} else if (keyboardMode == 0) {
						currentKeyboard = qwertyKeyboard;
					} else {
						currentKeyboard = qwertyAltKeyboard;
					}
				} else {
					if ((inputState2.useAltLayouts == 1) && (keyboardMode == 0)) {
						if ((inputState2.getInputType() >= 2)
								&& (inputState2.altLayoutVariant == 2)) {
							currentKeyboard = capsKeyboard;
						} else if (inputState2.altLayoutVariant == 1) {
							currentKeyboard = keyboardWubiA;
						} else {
							currentKeyboard = keyboardWubiB;
						}
					} else {
						if (keyboardMode == 0) {
							currentKeyboard = qwertyKeyboard;
						} else {
							currentKeyboard = qwertyAltKeyboard;
						}
					}
				}
				// This check comes last so it overrides every keyboard picked above for modes 0
				// and 2.
				if ((inputState2.useAltLayouts == 1)
						&& (((inputState2.qwertyInMode0 == 1) && (inputState2.inputMode == 0)) || ((inputState2.qwertyInMode2 == 1) && (inputState2.inputMode == 2)))) {
					currentKeyboard = qwertyKeyboard;
				}
				keyboardView.applyKeyboard(currentKeyboard);

				currentKeyboard.applySkin(getResources(), inputState2.skinIndex,
						this.isLatinMode());
				// 调整键盘形状
				Resources r = getResources();
				currentKeyboard.applyMode(r, inputState2.inputMode, inputState2.skinIndex);
			}
		}
		// Composing text is reprocessed for the new mode unless the first shown result has value
		// "h"; otherwise the engine is reset.
		if ((inputState2.layoutType != 3) && (inputState2.inputMode > 0)
				&& (!inputState2.shownResults[0].value.equals("h"))) {
			inputState2.shiftState = 0;
			reprocessComposing();
		} else {
			inputState2.reset();
		}
		// Leaving mode 1 with restoreShift on brings back locked shift.
		if ((inputState2.layoutType != 3) && (oldV == 1)
				&& (inputState2.restoreShift == 1)) {
			currentKeyboard.setShifted(true);
			shiftLocked = true;
			inputState2.shiftState = 1;
		}
	}

	/**
	 * 将候选人载入界面
	 */
	public final void buildSuggestions() {
		int i;
		candidates.clear();
		// The first entry is always the composing or hint slot, even when blank, so real results
		// start at index 1.
		if (inputState2.prevText.length() > 0) {
			if ((inputState2.inputMode == 1)
					&& (inputState2.getInputType() == 3) 
					&& (inputState2.directMode == 0)
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.specialPrefix))
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.alternatePrefix))) {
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
					&& (inputState2.getInputType() == 3) 
					&& (inputState2.directMode == 1)
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.specialPrefix))
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.alternatePrefix))) {
				candidates.add(inputState2.hintSuffix + "");
			} else if ((inputState2.inputMode == 1)
					&& (inputState2.getInputType() != 3)
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.specialPrefix))
					&& (!inputState2.prevText.substring(0, 1).equals(
							inputState2.alternatePrefix))) {
				if ((inputState2.results[0].value.equals("h"))) {
					candidates.add("");
				} else if (inputState2.getInputType() <= 2) {
					// Codes longer than four chars show only their last four: "abcdef" shows
					// "cdef".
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
				} else if (inputState2.getInputType() == 4) {
					String matchingRules = "";
					if ((inputState2.cursorPos >= (inputState2.inputBuffer
							.length()))) {
						matchingRules = InputEngine.collectPrefixMatches(inputState2.inputBuffer.substring(
								0, inputState2.inputBuffer.length()),
								inputState2.prevText);
					} else {
						matchingRules = InputEngine.collectPrefixMatches(inputState2.inputBuffer.substring(0,
								inputState2.cursorPos), inputState2.prevText);
					}
					// A full match with no match state keeps the last two chars only, so
					// matchingRules needs at least two chars here.
					if ((inputState2.matchState == -1)
							&& (inputState2.hasFullMatch())) {
						matchingRules = matchingRules.substring(
								matchingRules.length() - 2,
								matchingRules.length());
						// Underscores are removed after trimming, so the shown hint can be shorter
						// than the trimmed length.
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
			// Filtered results add an empty string rather than being skipped, so candidate index
			// i+1 always maps to results[i] and callers can use pos - 1.
			for (i = 0; (i < inputState2.resultCount)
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
				} else if ((inputState2.filterDuplicates == 1) && (i < 120) && (i > 0)
						&& inputState2.resetRow(i)) {
					candidates.add("");
				} else if ((inputState2.showCodeHints == 1)
						&& (inputState2.results[i].word.length() == 1)
						&& (inputState2.results[i].hits == 1)
						&& ((inputState2.results[i].code.length() == 2) 
								|| (inputState2.codeHintsAll == 0))) {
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
		if ((inputState2.prevText.length() == 0) && (inputState2.showAdvert == 1)) {
			if (candidateView != null) {
				inputState2.commitText2 = "ADV";
			}
		} else if ((candidateView != null) && (keyboardView != null)
				&& ((inputState2.inputMode != 1 && inputState2.resetOnModeSwitch == 1)
						? inputState2.loadPredictions(inputState2.lastCommitAlt)
						: inputState2.loadPredictions(inputState2.lastCommit)) > 0) {
			// Predictions also get a blank leading slot so their indexes line up with selection.
			inputState2.candidateState = 2;
			candidates.add("");
			for (i = 0; (i < inputState2.predictionCount)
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
		if ((isFixedLayout()))
			return;
		// Already in the requested layout: nothing is rebuilt.
		if (to == 1 && isAlternateLayoutShown())
			return;
		if (to == 0 && !isAlternateLayoutShown())
			return;
		if (keyboardView != null) {
			// The view is prepared before currentKeyboard changes.
			keyboardView.prepareLayoutSwitch();
		}
		if ((inputState2.useAltLayouts == 1)
				&& ((keyboardMode == 0) || (inputState2.altLayoutsAlways == 1))) {
			if (to == 1) {
				if ((inputState2.getInputType() >= 2)
						&& (inputState2.altLayoutVariant == 2)) {
					currentKeyboard = qwertyTFzJgKeyboard;
				} else if (inputState2.altLayoutVariant == 1) {
					currentKeyboard = qwertyTFz17Keyboard;
				} else {
					currentKeyboard = plainShiftLayout;
				}
			} else {
				if (inputState2.layoutType == 3) {
					currentKeyboard = headsetSplitLayout;
				} else {
					if ((inputState2.getInputType() >= 2)
							&& (inputState2.altLayoutVariant == 2)) {
						currentKeyboard = capsKeyboard;
					} else if (inputState2.altLayoutVariant == 1) {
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
				if (inputState2.layoutType == 3) {
					currentKeyboard = headsetLayout;
				} else if (keyboardMode == 0) {
					currentKeyboard = qwertyKeyboard;
				} else {
					currentKeyboard = qwertyAltKeyboard;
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
		if ((inputState2.getInputType() == 3)
				&& (inputState2.inputMode == 1)
				&& (inputState2.directMode == 0)
				&& (!inputState2.prevText.substring(0, 1).equals(
						inputState2.alternatePrefix))
				&& (!inputState2.prevText.substring(0, 1).equals(
						inputState2.specialPrefix))) {
			// Triple quotes are collapsed before doubles so that "a'''b" becomes "a'b"; doing
			// doubles alone would leave "a''b".
			return ((inputState2.quoteStyle == 0) ? inputState2.composer.displayText
					: inputState2.composer.rawText.replaceAll("\'\'\'", "\'")
							.replaceAll("\'\'", "\'"));
		}
		return inputState2.commitText;
	}

	public final boolean isCompositionMode() {
		// Short-circuit matters: substring(0, 1) throws on an empty prevText, so that needs a
		// non-empty prevText unless the first clause already holds.
		return (((inputState2.inputMode == 1)
				&& (inputState2.getInputType() == 3) && (inputState2.directMode == 0))
				|| (inputState2.prevText.substring(0, 1).equals(
						inputState2.alternatePrefix))
				|| (inputState2.prevText.substring(0, 1).equals(
						inputState2.specialPrefix)) || (inputState2.inputMode == 2));
	}

	public final boolean isPinyinInput() {
		return ((inputState2.inputMode == 1)
				&& (inputState2.getInputType() == 3) && (inputState2.directMode == 0)
				&& (!inputState2.prevText.substring(0, 1).equals(
						inputState2.alternatePrefix)) && (!inputState2.prevText.substring(0,
				1).equals(inputState2.specialPrefix)));
	}

	/**
	 * 关闭候选框
	 * */
	public final void closeCandidates() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// Composing text is committed before hiding so it is not lost.
			commitComposingText(ic);
		}
		requestHideSelf(0);
		keyboardView.onHide();
		// Leftover candidates with no composing text are cleared so they do not return on next
		// show.
		if (inputState2.hasCandidate()
				&& (inputState2.prevText.length() == 0)) {
			inputState2.candidateState = 0;
		}
		hideWindow();
		gestureHandler.hide();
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
}
