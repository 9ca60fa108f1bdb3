/*
 * Turns numbered messages from the input engine into changes to the shared ImeController state and
 * the bound input field. Codes 5, 7, 8, 9 and 10 are single actions: a cloud result, pending text,
 * a space, a character, a newline. Other positive codes store msg.obj as messageText, then show it
 * as composing text (1), commit it (3), or compare it with the current input to update composition
 * and selection. msg.arg1 carries the inputCode length a result was computed for, and a mismatch
 * marks it stale. A commit without a connection or readable cursor text is re-posted as code 3
 * after 200 ms.
 */
package com.lantania;

import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

final class ImeMessageHandler extends Handler {

	final ImeController ime;

	ImeMessageHandler(ImeController ctrl) {
		ime = ctrl;
	}

	@Override
	public final void handleMessage(Message msg) {
        if( msg.what == 5 ) {
        	if (ime.cloudPending )
        	{
        	    String recFound, phonogram,  traditionl, simplified;
        	    // obj is split at its first two '|' characters, so for "x|y|z" the phonogram is x,
        	    // the traditional form y and the simplified form z; a '|' at position 0 or no '|'
        	    // at all drops the result.
        	    recFound = msg.obj.toString();
        	    int aix = recFound.indexOf("|");
                if( aix > 0) {
                	phonogram = recFound.substring(0,aix);
                	int aix2 = recFound.indexOf("|", aix+1);
                	traditionl = recFound.substring(aix+1, aix2);
                	simplified = recFound.substring(aix2+1, recFound.length());
                	ime.applyEntry(phonogram, traditionl, simplified);
                }
        	}

        }else if( msg.what == 7 ) {
        	ime.pendingText = msg.obj.toString();
        	ime.keyboard.refreshView();
        }
        else if( msg.what == 8 ) {
        	// Clears modifierState before sending code 32, a space, through the normal key path;
        	// code 10 below sends a newline the same way.
        	ime.keyboard.modifierState = 0;
        	ime.keyboard.onKey((char)32,null);
        } else if( msg.what == 10 ) {
        	ime.keyboard.modifierState = 0;
        	ime.keyboard.onKey((char)10,null);
        } else if( msg.what == 9 ) {
        	char ch = (msg.obj.toString()).charAt(0);
        	ime.keyboard.onCharKey(ch);
        } else if( msg.what > 0 ) {
        	ime.messageText = msg.obj.toString();

        	// Only code 1 in composingMode 0 takes this path; code 1 in any other mode falls
        	// through to the length comparison further down.
        	if( msg.what == 1 && ime.composingMode == 0 ) {
                if( ime.messageText.length() > 0 ) {
                	// A result made for a four-letter code that arrives after a fifth letter was
                	// typed has arg1 4 against length 5, so the current composition is shown
                	// instead.
                	if( msg.arg1 != ime.inputCode.length() ) {
                		ime.messageText = ime.composition;
                	}
                }
        		InputConnection ic = ime.keyboard.getCurrentInputConnection();
        		if( ic == null ) {
        			// no input field bound
        		} else if( ime.messageText.equals(ime.composition) && ime.composingFlag == 1) {
        			ic.setComposingText("", 1);
                } else {
                	ic.setComposingText(ime.messageText, 1);
                }
        	} else if( msg.what == 3 ) {  //解码提交
                ime.lastCommitted = ime.messageText;
        		// The encode path runs only with punctuationSetting 1 and at least two Chinese
        		// characters; otherwise lastInput is emptied and the plain commit branch below is
        		// used.
        		if( ime.lastCommitted.length() > 0 && ime.punctuationSetting == 1 && ime.countChinese() >= 2 ) {
                    //执行解码
                    ime.lastCommitted = ime.lastCommitted.replaceAll("，", "");
                    ime.lastCommitted = ime.lastCommitted.replaceAll("。", "");
                    ime.lastCommitted = ime.lastCommitted.replaceAll("？", "");
                    ime.lastCommitted = ime.lastCommitted.replaceAll("！", "");
                    ime.lastCommitted = ime.lastCommitted.replaceAll("；", "");
                    ime.lastCommitted = ime.lastCommitted.replaceAll("：", "");
                    String encodeString = ime.encoder.encode(ime.lastCommitted);
                    // The encoding is accepted only at exactly two characters per input character,
                    // so 3 characters must encode to 6. Any other length empties lastInput, which
                    // sends the commit down the plain-text branch.
                    if( encodeString.length() == ime.lastCommitted.length()*2){
                        if( !ime.encodingMode.equals("0")) {
                           // encodingMode "0" keeps the raw encoding as the key sequence; any
                           // other value runs it through the decoder first.
                           ime.lastInput = ime.decoder.decode(encodeString);
                        } else {
                           ime.lastInput = encodeString;
                        }
                    } else {
                       ime.lastInput = "";
                    }
            	} else {
                   ime.lastInput = "";
            	}

                InputConnection conn = ime.keyboard.getCurrentInputConnection();
                // The message is rebuilt as code 3 with the same text and posted to uiHandler, so
                // the commit is tried again until a connection and cursor text are available.
                if( conn == null ) {	        	
	            	Toast.makeText(ime.keyboard.getApplicationContext(), "InputConnection==null", Toast.LENGTH_LONG).show();
	                Message msgr = new Message();
	                msgr.obj = ime.messageText;
	                msgr.arg1 = ime.messageText.length()*2;
	                msgr.what = 3;
	                ime.uiHandler.sendMessageDelayed(msgr, 200);
                } else {
                	CharSequence selection = conn.getTextBeforeCursor(2,0);
                	if( selection == null ) {
	                        Message msgr = new Message();
	                        msgr.obj = ime.messageText;
	                        msgr.arg1 = ime.messageText.length()*2;
	                        msgr.what = 3;
	                        ime.uiHandler.sendMessageDelayed(msgr, 200);   // try again 200ms later if text not ready yet.
                	} else  {
        		       	// A specific two-character marker just before the cursor is deleted before
        		       	// any new text is inserted.
        		       	if( selection.toString().equals("音…")) {
                              conn.deleteSurroundingText(2, 0);
                        } 
                       	if( ime.lastCommitted.length() > 0 && ime.punctuationSetting == 1 &&  ime.lastInput.length() > 0 ) {
                        	if( ime.lastCommitted.length() > 0 ) {
                               ClipboardManager clip = (ClipboardManager)ime.keyboard.getSystemService("clipboard"); 
                               clip.setText(ime.lastCommitted);
                        	}
                            String tempStr = ime.lastInput;
                            if( ime.lastInput.length() > 0 ) {
                                   // suppressFlag is forced to 0 only while the decoded key
                                   // sequence is fed through onKey one character at a time, and is
                                   // restored afterwards.
                                   int flag1 = ime.suppressFlag;
                                   ime.suppressFlag = 0;
                                   ime.keyboard.modifierState = 0;
                                   for( int i=0; i<tempStr.length();i++) {
                                      char ch = tempStr.charAt(i);
                                      ime.keyboard.onKey((char)ch,null);
                                   }
                                   ime.suppressFlag = flag1;
                                   ime.composition = ime.lastCommitted;
                                   ime.previousComposition = ime.composition;
                                   ime.keyboard.refresh();
                            }
                            ime.lastCommitted = "";
                    	} else if( ime.lastCommitted.length() > 0 && (ime.punctuationSetting == 0 || ime.lastInput.length() == 0)) {
                        	// ch is the last committed character and picks the punctuation
                        	// appended below.
                        	char ch = ime.lastCommitted.substring( ime.lastCommitted.length()-1, ime.lastCommitted.length() ).charAt(0);
                        	if( ime.lastCommitted.length() > 0 ) {
                            	   ClipboardManager clip = (ClipboardManager)ime.keyboard.getSystemService("clipboard"); 
                                   clip.setText(ime.lastCommitted);
                       	    }
                            if( conn != null ) {
                            	// useContextMenu 1 pastes the clipboard text set just above
                            	// through the field's paste action and skips the punctuation rule;
                            	// otherwise the text is committed directly.
                            	if( ime.useContextMenu == 1 )
                                  conn.performContextMenuAction(android.R.id.paste);
                              	else {
                                      if( ime.addPunctuation == 1 ) {
                                           String ef5 = "吗嗎么麼那吧呢";
                                           String ef6 = "啊呀噢噢嘛去了力";
                                           String ef7 = "说曰例如";
                                           String ef8 = "略";
                                           String ab = "。";
                                           // The last character is tested against each set in
                                           // order: the first gives '？', the second '！', the third
                                           // '：' and the fourth '～～'. With no match, text of 7
                                           // characters or fewer gets '，' and longer text keeps
                                           // '。', so a 5-character phrase ends in '，' and a
                                           // 9-character one in '。'.
                                           if( ef5.indexOf(ch) >= 0 )   {
                                              ab = "？";
                                           } else if( ef6.indexOf(ch) >= 0 )   {
                                              ab = "！";
                                           } else if( ef7.indexOf(ch) >= 0 )   {
                                              ab = "：";
                                           } else if( ef8.indexOf(ch) >= 0 )   {
                                              ab = "～～";
                                           } else {
                                              if( ime.lastCommitted.length() <= 7 )   {
                                            	 ab = "，";
                                              }
                                           }
                                           ime.lastCommitted += ab;
                                      }  
                                      conn.commitText(ime.lastCommitted,1);
                        	    }
                         	}
                           	ime.lastCommitted = "";
                           	ime.lastInput = "";
                      } 
                	}
                }
        	} else if( msg.what == 2 && !ime.lastRequestTime.equals( ime.lastResponseTime )) {
        		// outdated result: ignore
        	} else if( ime.messageText.length() > 0 && msg.arg1 == ime.inputCode.length() ) {
                // Only results whose arg1 equals the current inputCode length reach here. Code 1
                // with needsLookup 0 re-runs handleKey from lookupIndex before the comparison.
                if( msg.what == 1 && ime.needsLookup == 0) {
                        ime.handleKey(ime.inputCode, ime.lookupIndex, 0);
                }

        		// The result is applied only when it covers the whole input: at least one
        		// character per two code characters, the same length as the composition, and
        		// lookupIndex past the end of inputCode. fillComposition runs when the text
        		// differs and the code has exactly two characters per result character, e.g. code
        		// length 6 with a 3-character result.
        		if( ime.messageText.length()*2 >= ime.inputCode.length() && ime.messageText.length() == ime.composition.length() 
        				&& ime.lookupIndex >= ime.inputCode.length() ) {
                    if( !ime.composition.equals(ime.messageText) && ime.inputCode.length()/2 == ime.messageText.length() ) {
                        ime.fillComposition(msg.what);
                    }
                    // Code 1 sets selectIndex to 1; every other code, and each failed check,
                    // resets it to 0.
                    if( msg.what ==1 ) {
                       ime.selectIndex = 1;
                    } else {
                      ime.selectIndex = 0;
                    }
         
        		} else {
        			ime.selectIndex = 0;
        		}
                ime.keyboard.refresh();

        	} else {
        		ime.selectIndex = 0;
        	}

        } else {
        	// Codes of zero or below go to the default Handler handling.
        	super.handleMessage(msg);
        }
	}
}
