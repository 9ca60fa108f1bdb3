package com.dalsalix.softkeyboard;

import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import java.util.ArrayList;
import java.util.List;

public class SoftKeyboard extends FullscreenInputService implements
		GrantResultListener {

	int editorActionId = EditorInfo.IME_NULL;
	
	public LatinKeyboardView keyboardView;
	public CandidateView inputView;
	private CandidateView2 candidateView;
	
	private boolean isCompletionMode;
	private boolean completionMode;
	private CompletionInfo[] completions;
	
	int candidateCount = 4;
	int deleteKeyCode = 22;
	int downKeyCode = 20;
	int altKeyCode = 105;
	int clipboardCodeA = 105;	
	int candidateHeightPort = 100;
	int candidateHeightLand = 100;
	private int editorFontHeight;
	
	int currentCandidate = 1; 
	int composingSuffix = 0; 
	public long lastKeyTime = 0;
	boolean pendingFlag = false; 
	int menuKeyCode = KeyEvent.KEYCODE_UNKNOWN;
	int enterKeyCode = 21;
	int keyCodeR = 57;
	/**
	 * colonKeyCode and cloudInputKeyCode both start at 58, so one press of that key both advances
	 * the ALT counter and reaches the cloudInputKeyCode branch.
	 */
	int colonKeyCode = 58;
	int keyCodeT = KeyEvent.KEYCODE_UNKNOWN;
	int shiftKeyCode = 59;
	int keyCodeDefault = 61;
	int select2KeyCode = 71;
	int select3KeyCode = 60;
	int composingFlag = 0; 
	int zKeyCode = KeyEvent.KEYCODE_UNKNOWN; 
	int aKeyCode = KeyEvent.KEYCODE_UNKNOWN;
	int charInputKeyCode = 63;
	int cloudInputKeyCode = 58;
	int keyCodeD = 219;
	int keyCodeE = KeyEvent.KEYCODE_UNKNOWN;
	int candidateLimit = 19;
	private PopupPositioner gestureHandler =  new PopupPositioner(this);
	
	public ThemedKeyboard currentKeyboard;
	public ThemedKeyboard numberLayout; 	
	public ThemedKeyboard numberShiftedLayout;	
  public ThemedKeyboard qwertyTFz17Keyboard;
  public ThemedKeyboard plainShiftLayout;  
	public ThemedKeyboard qwertyTFzJgKeyboard;
	public ThemedKeyboard keyboardWubiA;
	public ThemedKeyboard keyboardWubiB;
	public ThemedKeyboard capsKeyboard;
	
	int alternateIndex = 0;
  public ThemedKeyboard qwertyKeyboard;	
	public ThemedKeyboard headsetLayout;
	public ThemedKeyboard headsetSplitLayout;
	public ThemedKeyboard headsetPhoneLayout;
	public ThemedKeyboard symbolKeyboard;
  public ThemedKeyboard alternateKeyboard;
	public ThemedKeyboard latinKeyboardB;
  public ThemedKeyboard numberKeyboard; 
  public ThemedKeyboard emojiKeyboard;
	public ThemedKeyboard keyboardPortraitAlt;
  public ThemedKeyboard keyboardLandscapeAlt;
	private boolean shiftLocked = false;
	private boolean isCapsToggled = false;
	private long lastVoiceTime;

	private int lastAction = 0;
	public int keyboardMode = 0;
	public int keyboardMode2 = 0;
	HandwriteView handwritingRecognizer;
	ImePreferences imePreferences;
	SkinPopup candidateHelper;	

	AdRotator keyboardHelper;
	InputStats commitHelper;
	InputEngine inputState2 = new InputEngine(this);
 
	PinyinLookup settingsStore;
	int compositionMode = 0;

  @Override
  public void onDisplayCompletions(CompletionInfo[] completions) {
      // Completions are shown only when completionMode was enabled for an auto-complete editor in
      // fullscreen. Null entries are skipped, and a null array clears the suggestions.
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
      keyboardView.resetKeys();
    }
    gestureHandler.hidePopup();
    refreshCandidateView();
  }
	
	@Override
	public void onFinishInputView(boolean finishingInput) {
	  inputState2.initTables();
	  inputState2.resetState();
	  inputState2.candidateState = 0;

	  InputConnection connection = getCurrentInputConnection();
    
	  if (connection != null) {
      // Any composing text is committed before the view goes away, so it is not lost.
      commitComposingText(connection);
	  }
	  
	  // The popups are closed only when the view finishes but the input session continues.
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
		
		// qwertyKeyboard is null only before the first call to initKeyboards, so the tables are
		// reset just once.
		if (qwertyKeyboard == null) {
      inputState2.initTables();
      inputState2.resetState();
      inputState2.candidateState = 0;
		}
		inputState2.loadConfigStrings();
		inputState2.loadPreferences();
		
    if (inputState2.needsReset()) {
      inputState2.lastSelection = -1;
      inputState2.refreshPending = 1;
    }
    
    inputState2.lexicon.clear();
    inputState2.selectScheme(inputState2.inputScheme);
    inputState2.lexicon.applyOptions(inputState2.lexiconOptions);
    inputState2.lexicon.open();
    
    inputState2.initScheme();
		if (inputState2.inputScheme <= 2) {
			inputState2.schemeHelper.attach(inputState2);
			inputState2.schemeHelper.lexicon = inputState2.lexicon;
		}
		inputState2.setKeyboard(inputState2);

		// More than one table selects the multi-table path.
		if (inputState2.getTableCount() > 1) {
			inputState2.currentTable = inputState2.multiTable;
		} else {
			inputState2.currentTable = inputState2.singleTable;
		}
		
    if (qwertyKeyboard != null) {

			int screenWidth = getMaxWidth();

			// editorFontHeight holds the last screen width. An unchanged width skips the zoom and
			// keyboard rebuild below, but the engine reload above has already run.
			if (screenWidth == editorFontHeight)
				return;

			editorFontHeight = screenWidth;

		}
    
		// Integer.parseInt throws NumberFormatException when a stored zoom value is not a number.
		altKeyCode =  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM", "105"));
		candidateHeightPort =  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("KB_ZOOM_HP", "100"));
		
    boolean landscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    
		// Landscape uses the KB_ZOOM_HP value and portrait uses KB_ZOOM.
		if (landscapeMode) {
			clipboardCodeA = candidateHeightPort;
			keyboardMode = 1;
	  } else {
	    clipboardCodeA = altKeyCode;
	    keyboardMode = 0;
	  }
		
		initKeyboards();

    if (currentKeyboard == null) {
      currentKeyboard = qwertyKeyboard;
    }
		
		// The handwriting view follows handwriteEnabled: it is created when enabled and dropped
		// when disabled.
		if (inputState2.handwriteEnabled == 1 && handwritingRecognizer == null) {
			handwritingRecognizer = new HandwriteView(getApplicationContext(), inputState2.handwriteOption);
		} else if (inputState2.handwriteEnabled == 0 && handwritingRecognizer != null) {
			handwritingRecognizer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		compositionMode = 0;
    InputConnection inputConnection = getCurrentInputConnection();
    
	  // Editors of class TYPE_NULL get no IME handling; the popup is hidden and the key goes to
	  // the default handler.
	  if ((getCurrentInputEditorInfo().inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL) {
			gestureHandler.hidePopup();
			return super.onKeyDown(keyCode, event);
		}

		// While pendingFlag is set, every key is consumed and committed as its decimal key code
		// (keyCode 29 commits "29"). Without a connection the key is swallowed.
		if (pendingFlag) {
			InputConnection connection = getCurrentInputConnection();

			if (connection != null) {
				connection.commitText("" + keyCode, 1);
			}
			return true;
		}
		
    // count quick successive presses of these keys, modulo 3
    if (inputState2.altLockEnabled == 1 && (keyCode == keyCodeR || keyCode == colonKeyCode)) {
      long currentTime = System.currentTimeMillis();

      // keyCodeT is only changed here, so the 800 ms gap is checked only when one of these two
      // keys is pressed. After a gap it drops back to KEYCODE_UNKNOWN (0), and the next press
      // makes it 1, then 2, then 0 again. Once it reaches 2, every later a–z press takes the
      // alternate-character path below until one of these keys is pressed again.
      if (currentTime > (lastKeyTime + 800)) {
        keyCodeT = KeyEvent.KEYCODE_UNKNOWN;
      }

      lastKeyTime = currentTime;
      keyCodeT = (keyCodeT + 1) % 3;
    }
    
    int keyCodeSymbol = event.getUnicodeChar();

		// With Ctrl or Alt held, every mapping table and every configurable key below is skipped.
		// The key goes straight to the fixed switch and the Ctrl shortcuts.
		if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0 || (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
		} else {
    	
        if (inputState2.keyMapEnabled == 1 && inputState2.languageMode == 1 && inputState2.composing.length() > 0) {
	        // substring(0, 1) depends on the length check just above; the key map applies only
	        // while the composing text does not begin with the separator.
	        if (inputState2.composing.substring(0, 1).equals(inputState2.separator) == false) {                    
	            // The map tables work by position: the character at index i of the "From" string
	            // becomes the character at index i of the "To" string. A "To" string shorter than
	            // its "From" string leaves the extra keys unmapped, and they fall through to later
	            // handling.
	            int keyCodeIndexA = inputState2.keyMapFrom.indexOf(keyCodeSymbol);
	            if (keyCodeIndexA >= 0) {
	            	if (inputState2.keyMapTo.length() > keyCodeIndexA) {
	            		onGrantResult((int) inputState2.keyMapTo.charAt(keyCodeIndexA), null);
	            		return true;
	            	}
	            } 
	        }
        
        }

		    
			if (inputState2.digitMapEnabled == 1 && inputState2.languageMode > 0) {
			  // In these modes '0' is always sent as a space, whatever digitMapFrom holds.
			  if (keyCodeSymbol == '0') {
          onGrantResult(' ', null);
          return true;
			  }
			  else if ((keyCodeSymbol >= '1' && keyCodeSymbol <= '9') && !inputState2.isComposingEnd() && !candidateView.hasSelection()) {
					int keyCodeIndexA = inputState2.digitMapFrom.indexOf(keyCodeSymbol);
					
					if (keyCodeIndexA >= 0) {
						if (inputState2.digitMapTo.length() > keyCodeIndexA) {
							onGrantResult((int) inputState2.digitMapTo.charAt(keyCodeIndexA), null);
							return true;
						}
					} 
				} 
			  else if (inputState2.languageMode == 1 && inputState2.selectMapEnabled == 1) {
					int keyCodeIndexA = inputState2.selectMapFrom.indexOf(keyCodeSymbol);
            
				  if (keyCodeIndexA >= 0 && (inputState2.isComposingEnd() || candidateView.hasSelection())) {
				    if (inputState2.selectMapTo.length() > keyCodeIndexA) {
				    	onGrantResult((int) inputState2.selectMapTo.charAt(keyCodeIndexA), null);
						  return true;
				    }
				  } 
				} 
			}

			if (inputState2.charMapEnabled == 1 && inputState2.languageMode == 1) {
				int keyCodeIndexA = inputState2.charMapFrom.indexOf(keyCodeSymbol);
				
				if (keyCodeIndexA >= 0) {
					if (inputState2.charMapTo.length() > keyCodeIndexA) {
						onGrantResult((int) inputState2.charMapTo.charAt(keyCodeIndexA), null);
						return true;
					}
				}
			}

			
			// shiftState cycles 0, 1, 2, 0. shiftLocked is true only at 1.
			if (keyCode == shiftKeyCode && inputState2.languageMode == 2 && inputState2.composing.length() > 0) {
				inputState2.shiftState = (inputState2.shiftState + 1) % 3;
				shiftLocked = inputState2.shiftState == 1;
				inputState2.updateDisplay();
				refreshCandidateView();
				return true;
			}
			else if (keyCode == keyCodeDefault) {
			  // These three keys pick candidate 1, 2 or 3 only while text is composing or
			  // candidates are showing with candidateState 1. Otherwise they go to completion
			  // handling or the default handler.
			  if (inputState2.composing.length() > 0 || (inputState2.hasCandidate() && inputState2.candidateState == 1)) { 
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
			  if (inputState2.composing.length() > 0 || (inputState2.hasCandidate() && inputState2.candidateState == 1)) {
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
			  if (inputState2.composing.length() > 0 || (inputState2.hasCandidate() && inputState2.candidateState == 1)) {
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
				if (inputState2.languageMode != 0) {
					// separator must be non-empty here, because charAt(0) throws on an empty
					// string.
					onGrantResult((int) inputState2.separator.charAt(0), null);
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
			else if (keyCode == cloudInputKeyCode) {
				if (inputState2.languageMode == 1 && inputState2.commitMode == 0 && inputState2.composing.length() > 0) {
					// The best candidate is committed only when it differs from the last committed
					// text, so a repeated press does not commit it twice. When nothing is
					// committed, the key falls through to the switch and character output below.
					if (!inputState2.lastCommitted.equals(inputState2.bestCandidate)) {
						inputConnection.beginBatchEdit();

						inputState2.lastCommitted = inputState2.bestCandidate;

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
				if (inputState2.composing.length() > 0) {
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
			} else if (keyCode == menuKeyCode && inputState2.languageMode == 1 && candidateView != null && candidateView.isShown()) {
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
        if (inputState2.altSpaceEnabled == 1 && (inputState2.composing.length() > 0 || inputState2.hasCandidate())) {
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
            // The Ctrl state is cleared on the connection before the shortcut code is sent. With
            // no connection the shortcut is not consumed and falls through.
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
            // Only the Ctrl meta state is cleared, even when Alt was the modifier that triggered
            // this branch.
            connection.clearMetaKeyStates(KeyEvent.META_CTRL_ON);
            onGrantResult(-10, null);
            return true;
        }
		}

		if (isCompletionMode && handlePhysicalKey(keyCode, event)) { 
	        return true;
		} else {


        int resultId = keyCodeSymbol;

        // getUnicodeChar returns 0 for keys that produce no character. Dead keys return a value
        // with the sign bit set. Both go to the default handler.
        if (resultId > 0) {

        	if (keyCodeT == 2 && keyCodeSymbol >= 'a' && keyCodeSymbol <= 'z') {

        		String alternateText;
        		if (inputState2.languageMode == 1) {
        			alternateText = inputState2.altCharsPrimary;
        		} else {
        			alternateText = inputState2.altCharsSecondary;
        		}
        		
          	int keyCodeIndexA = inputState2.altKeys.indexOf(keyCodeSymbol);
          	if (keyCodeIndexA >=0) {
          		if (alternateText.length() > keyCodeIndexA) {
              	this.outputText((String.valueOf(alternateText.charAt(keyCodeIndexA))).toString());
          		} else {
              	// If the key is missing from altKeys, or the alternate string has no character at
              	// its index, this fixed notice text is output instead of a character.
              	this.outputText("ALT键锁定");
          		}   		
          	} else {
            	this.outputText("ALT键锁定");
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
		// Meta state is tracked only in completion mode.
		if (isCompletionMode) {
	        lastVoiceTime = MetaKeyKeyListener.handleKeyUp(lastVoiceTime, keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		
		if (settingsStore == null && inputState2.lookupEnabled == 1) {
			settingsStore = new PinyinLookup(getApplicationContext());
			
		}
		
		if (inputState2.handwriteEnabled == 1 && handwritingRecognizer == null) {
			handwritingRecognizer = new HandwriteView(getApplicationContext(), inputState2.handwriteOption);
		}
		
		if (handwritingRecognizer != null) {
			handwritingRecognizer.reloadPreferences();
		}
		
		if (keyboardHelper == null) {
			keyboardHelper = new AdRotator(getApplicationContext());
		}

		if (commitHelper == null && inputState2.statsEnabled == 1) {
			commitHelper = new InputStats();
		}
		
		Configuration config = getResources().getConfiguration();
		boolean hardKeyboardShown = (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
		if (hardKeyboardShown) {
		    inputState2.hardKeyboardState = 1;
		} else {
		    inputState2.hardKeyboardState = 0;
		}

		// lastAction counts pending preference reloads. Each input start applies the preferences
		// once and takes one off the count.
		if (lastAction > 0) {
			applyPreferences();
			lastAction--;
		}
		
		if (inputView == null) {
			setupCandidateView();
		}
		
		// 判断屏幕方向
		boolean landscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		// In landscape, layoutStyle is forced to 0 unless landscapeLayoutEnabled is set. Portrait
		// restores it from keyboardMode2.
		if (landscapeMode) {
			keyboardMode = 1;
			if (inputState2.landscapeLayoutEnabled == 0) {
				inputState2.layoutStyle = 0;
			}
	  } else {
		  keyboardMode = 0;
		  inputState2.layoutStyle = keyboardMode2;
	  }
		 if (inputState2.inputScheme <= 2) {
			 inputState2.schemeHelper.attach(inputState2);
		 }
		 inputState2.setKeyboard(inputState2);
    
		// The meta state tracked in lastVoiceTime survives only a restart of the same editor.
		if (!restarting) {
      lastVoiceTime = 0;
		}
    
    // Completion flags are reset on every input start. onStartInputView may turn completionMode
    // back on for auto-complete editors in fullscreen.
    isCompletionMode = false;
    completionMode = false;
    completions = null;
    int inputType = attribute.inputType;
    
    switch (inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_NULL:{
            inputState2.clearComposition();
            inputState2.candidateState = 0;
            if (keyboardView != null) {
              keyboardView.resetKeys();
            }
            gestureHandler.hidePopup();
            break;
        }
    }
    
    
    // IME_FLAG_NO_ENTER_ACTION is part of the mask, so an editor that sets that flag matches no
    // case and ends with IME_NULL.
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
			if (inputState2.landscapeLayoutEnabled == 0) 	{
				inputState2.layoutStyle = 0;
			}
	  } else {
          keyboardMode = 0;
          inputState2.layoutStyle = keyboardMode2;
      }
      
      if (inputState2.inputScheme <= 2) {
          inputState2.schemeHelper.attach(inputState2);
      }
      inputState2.setKeyboard(inputState2);
      
      
      // The keyboard is chosen only on a fresh start. A restart in the same editor keeps
      // currentKeyboard as it was.
      if (!restarting) {
          int inputType = attribute.inputType;
          switch (inputType & InputType.TYPE_MASK_CLASS) {
              case InputType.TYPE_NULL: {
                  inputState2.clearComposition();
                  inputState2.candidateState = 0;
                  if (keyboardView != null) {
                    keyboardView.resetKeys();
                  }
                  gestureHandler.hidePopup();
                  break;
              }
              case InputType.TYPE_CLASS_NUMBER:
              case InputType.TYPE_CLASS_DATETIME:{
                  // The number keyboard is used only in portrait with layoutStyle 1. Otherwise the
                  // symbol layout for the current orientation is used.
                  if (inputState2.layoutStyle == 1 && (keyboardMode == 0)) {
                      currentKeyboard = numberKeyboard;
                  } else {
                      if (keyboardMode == 0) {
                      	currentKeyboard = symbolKeyboard;
                      } else {
                      	currentKeyboard = latinKeyboardB;
                      }
                      
                  }
                  break;
              }
              case InputType.TYPE_CLASS_PHONE:{
                  if (inputState2.layoutStyle == 1 && keyboardMode == 0) {
                      currentKeyboard = numberKeyboard;    
                  } else {
                      if (keyboardMode == 0) {
                      	currentKeyboard = symbolKeyboard;
                      } else {
                      	currentKeyboard = latinKeyboardB;
                      }  
                  }
                  break;
              } 
              case InputType.TYPE_CLASS_TEXT: {
          	    
      	      // layoutStyle 1 applies in landscape only when landscapeLayoutEnabled is set.
      	      if (inputState2.layoutStyle == 1 && (keyboardMode == 0 || inputState2.landscapeLayoutEnabled == 1)) {
          
      	          if (inputState2.inputScheme == 3 && inputState2.languageMode == 1) {               
          	          currentKeyboard = headsetSplitLayout;
      	        	  }  
      	        	  else if(inputState2.getTableCount() >= 2 && inputState2.tLayoutType == 2){
          	            currentKeyboard = capsKeyboard;	                 
      	        	  }        
      	        	  else if (inputState2.tLayoutType == 1){                                    
              	            currentKeyboard = keyboardWubiA;    
                      }
                      else 
                      {
              	        currentKeyboard = keyboardWubiB;  
                      }   
      	        } else if (inputState2.inputScheme == 3 && inputState2.languageMode == 1) {       
      	           currentKeyboard = headsetLayout;  	           
      	        }
                else if(keyboardMode == 0) {
      	          currentKeyboard = qwertyKeyboard;              
                }        
      	        else {
                    currentKeyboard = headsetPhoneLayout;
      	        }
      	        // This runs after the choice above and overrides it with the qwerty layout in
      	        // language modes 0 or 2 when the matching option is on.
      	        if (inputState2.layoutStyle == 1 && ((inputState2.latinQwertyEnabled == 1 && inputState2.languageMode == 0) || (inputState2.mode2QwertyEnabled == 1 && inputState2.languageMode == 2)) ) {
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
                  if (inputState2.layoutStyle == 1 && keyboardMode == 0) {
                      if (inputState2.inputScheme == 3 && inputState2.languageMode == 1) {
                          currentKeyboard = headsetSplitLayout;
                      } else if (inputState2.getTableCount() >= 2 && inputState2.tLayoutType == 2) {
                          currentKeyboard = capsKeyboard;
                      } else if (inputState2.tLayoutType == 1) {
                          currentKeyboard = keyboardWubiA;
                      } else {
                          currentKeyboard = keyboardWubiB;
                      }
                  } else if (inputState2.inputScheme == 3 && inputState2.languageMode == 1) {
                      inputState2.languageMode = 1;
                      currentKeyboard = headsetLayout;
                  } else if (keyboardMode == 0) {
                      currentKeyboard = qwertyKeyboard;
                  } else {
                      currentKeyboard = headsetPhoneLayout;
                  }
                  break;
              }
          }
          if (inputState2.stateKeyboardMode == 0) {
        	  currentKeyboard.applyStyle(getResources(), inputState2.keyStyle, isLatinMode());
        	  // substring(1) drops the first character of the label at alternateIndex, so that
        	  // label must be non-empty.
        	  currentKeyboard.setLabelText(this.inputState2.layoutLabels[alternateIndex].substring(1, this.inputState2.layoutLabels[alternateIndex].length()));
        	  currentKeyboard.applyMode(getResources(), inputState2.languageMode, inputState2.keyStyle);
          } else {
        	  if (keyboardMode == 0) {
        		  currentKeyboard = keyboardPortraitAlt;
        	  } else {
        		  currentKeyboard = keyboardLandscapeAlt;
        	  }
        	  
        	  // Caps state is carried over to the alternate layout. Only the first key whose
        	  // primary code is -20 gets the press/release.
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
          
          // Fullscreen is used only in landscape, and only when landscapeFullscreen is on.
          if (inputState2.landscapeFullscreen == 1 && keyboardMode == 1 ) {
              fullscreenMode = 1;
          } else {
              fullscreenMode = 0;
          }
            
          keyboardView.applyKeyboard(currentKeyboard);      

      }
      
      // This runs on every start, restarts included, so keyboardView and inputView must already
      // exist here.
      if (inputState2.adjustHeightEnabled == 1) {  
        keyboardView.adjustHeight(inputView.height);
        keyboardView.requestLayout();      
      }
      keyboardView.resetKeys();      

  }
	
  @Override
  public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
      // The composing text is committed when the cursor jumps back more than two characters or the
      // selection spans more than two. For example, with oldSelStart 10, a newSelStart of 7
      // commits it but 8 does not.
      if (inputState2.languageMode == 1 && inputState2.commitMode == 0 && inputState2.composing.length() > 0 && 
              (newSelStart < (oldSelStart - 2) || (newSelEnd - newSelStart) > 2)) {
      	if (inputState2.bestCandidate.length() > 0) {
					if (!inputState2.lastCommitted.equals(inputState2.bestCandidate)) {
					InputConnection ic = getCurrentInputConnection();
					ic.beginBatchEdit();
	
					inputState2.lastCommitted = inputState2.bestCandidate;
	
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
  
  /**
   * Both orientation variants of the qwerty layout count.
   */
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
      return (inputState2.languageMode == 1 && inputState2.preferredLayout == 1 && currentKeyboard != symbolKeyboard && currentKeyboard != numberKeyboard);                
  }
  
  /**
   * The first test is a separate if rather than part of the chain. A keyboard not listed here,
   * such as headsetLayout or emojiKeyboard, yields "".
   */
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
      else if  (currentKeyboard == symbolKeyboard) {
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
