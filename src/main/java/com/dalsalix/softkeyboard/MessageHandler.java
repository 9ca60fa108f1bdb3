/*
 * Applies results posted by InputEngine, dispatched on msg.what. Code 5 logs user input and 7
 * stores text and reprocesses the composition. Codes 8 and 10 reset compositionMode and send codes
 * 32 and 10, and 9 reselects a candidate by its first character. Code 1 shows a cloud result as
 * composing text, 3 commits a finished phrase, and other positive codes refresh candidates. Values
 * of 0 or below go to the base Handler. Branches other than 8 and 10 read msg.obj as text, and
 * arg1 carries the input buffer length at request time.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

final class MessageHandler extends Handler {
	
		final InputEngine owner;

		MessageHandler(final InputEngine ctx){
			owner = ctx;
		}

		@Override
		public final void handleMessage(final Message msg) {

			// The payload is original|temp|suggestions and needs both separators, so "ab|cd|ef"
			// gives original ab, temp cd and suggestions ef. An empty original (idx 0) or a
			// missing first separator is ignored.
			if (msg.what == 5) {
				if (owner.pendingRequest) {
					String s = msg.obj.toString();
					int idx = s.indexOf("|");

					if (idx > 0) {
						String original = s.substring(0, idx);
						int idx2 = s.indexOf("|", idx + 1);
						String temp = s.substring(idx + 1, idx2);
						String suggestions = s.substring(idx2 + 1,s.length());
						owner.recordUserInput(original, temp, suggestions);
					}
				}
			}
			else if (msg.what == 7) {
				String text = msg.obj.toString();
				
				owner.prevText = text;
				
				owner.keyboard.reprocessComposing();
			}
			else if (msg.what == 8) {
				owner.keyboard.compositionMode = 0;
				owner.keyboard.onGrantResult(32,null);
			}
			else if (msg.what == 10) {
				owner.keyboard.compositionMode = 0;
				owner.keyboard.onGrantResult(10,null);
			}
			else if (msg.what == 9) {
				String s = msg.obj.toString();
				char c = s.charAt(0);
				owner.keyboard.reselectCandidate(c);
			}
			else if (msg.what > 0) {
					owner.candidateText = msg.obj.toString();
					
					if(msg.what == 1 && owner.isCloudMod==0){
						// A non-empty result whose arg1 no longer matches the buffer length is
						// stale, so the local currentText is shown instead.
						if(owner.candidateText.length()>0 && msg.arg1 != owner.inputBuffer.length()){
							owner.candidateText = owner.currentText;
						}

						InputConnection ic = owner.keyboard.getCurrentInputConnection();
						if(ic == null){
							// No editor attached: there is nothing to compose into.
						}else if(owner.candidateText.equals(owner.currentText) && owner.cloudShowWhenDiff == 1){
							ic.setComposingText("", 1);
						}else{
							ic.setComposingText(owner.candidateText, 1);
						}
					}

					else if(msg.what == 3){
						
						owner.prevInput = owner.candidateText;

						// Code replay is tried only for text with at least two Chinese characters
						// when voidInputSh is 1. Full-width punctuation is stripped first so each
						// remaining character can map to a code.
						if(owner.prevInput.length() > 0 && owner.voidInputSh == 1 && owner.countChineseChars()>=2){
							//去掉标点符号
							owner.prevInput = owner.prevInput.replaceAll("，", "");
							owner.prevInput = owner.prevInput.replaceAll("。", "");
							owner.prevInput = owner.prevInput.replaceAll("？", "");
							owner.prevInput = owner.prevInput.replaceAll("！", "");
							owner.prevInput = owner.prevInput.replaceAll("；", "");
							owner.prevInput = owner.prevInput.replaceAll("：", "");
							
							String tempCode = owner.codeConverter.lastDigitOf(owner.prevInput);
							// Two code characters are required per text character; three
							// characters, for example, need a six-character tempCode. Otherwise
							// prevCode is cleared and the text is committed directly below.
							if(tempCode.length() == owner.prevInput.length()*2){
								if(!owner.schemeKey.equals("0")){
									owner.prevCode = owner.contextState.lastDigitOf(tempCode);
								}
								else{
									owner.prevCode = tempCode;
								}
							}
							else{
								owner.prevCode = "";
							}
						}
						else{
							owner.prevCode = "";
						}

						InputConnection connection = owner.keyboard.getCurrentInputConnection();
						
						// Without a connection, or below when the text before the cursor cannot be
						// read, the same result is re-posted after 200 ms, repeating until the
						// editor answers.
						if(connection == null){
							Toast.makeText(owner.keyboard.getApplicationContext(), "InputConnection==null", Toast.LENGTH_LONG).show();
							Message msg1 = new Message();
							msg1.obj = owner.candidateText;
							msg1.arg1 = owner.candidateText.length() * 2;
							msg1.what = 3;
							owner.handler.sendMessageDelayed(msg1,200);	
						}
						else{
							CharSequence testText = connection.getTextBeforeCursor(2, 0);
							
							if(testText==null){
								Message msg2 = new Message();
								msg2.obj = owner.candidateText;
								msg2.arg1 = owner.candidateText.length() * 2;
								msg2.what = 3;
								owner.handler.sendMessageDelayed(msg2,200);	
							}
							else{
								// A two-character "音…" right before the cursor is removed before
								// anything is inserted.
								if(testText.toString().equals("音…")){
									connection.deleteSurroundingText(2, 0);
								}
								
								if(owner.prevInput.length() > 0 && owner.voidInputSh == 1 && owner.prevCode.length()>0){
									if(owner.prevInput.length() > 0){
										ClipboardManager cm = (ClipboardManager) owner.keyboard.getSystemService(Context.CLIPBOARD_SERVICE); 
	
				    					cm.setText(owner.prevInput);
									}
									
									String new_command = owner.prevCode;

									if(owner.prevCode.length()> 0){
										// Replay feeds each code character through onGrantResult
										// with conversionSetCtsmsp forced to 0. The saved value is
										// restored afterwards so the override ends with this
										// replay. currentText and commitText are then set to the
										// phrase for the candidate view.
										int saved = owner.conversionSetCtsmsp;
										
										owner.conversionSetCtsmsp = 0;
										
										owner.keyboard.compositionMode = 0 ;

										for (int i = 0; i < new_command.length(); i++) {
											char c = new_command.charAt(i);
											owner.keyboard.onGrantResult(c,null);
										}
										
										owner.conversionSetCtsmsp = saved;
										
										owner.currentText = owner.prevInput;
										owner.commitText = owner.currentText;
										
										owner.keyboard.refreshCandidateView();
									}
									
									owner.prevInput="";
								}
								else{
									if(owner.prevInput.length() > 0 && (owner.voidInputSh==0 || owner.prevCode.length()==0) ){
										String lastChar = owner.prevInput.substring(owner.prevInput.length()-1,owner.prevInput.length());

										if(owner.prevInput.length() > 0){
											ClipboardManager cm = (ClipboardManager) owner.keyboard.getSystemService(Context.CLIPBOARD_SERVICE); 
		
					    					cm.setText(owner.prevInput);
										}
										
										if (connection != null) {
											// With voidInputCopy 1, the text just placed on the
											// clipboard is pasted. Otherwise it is committed, with
											// punctuation chosen from its last character when
											// voidInputBd is 1.
											if(owner.voidInputCopy ==1){
												connection.performContextMenuAction(android.R.id.paste);
											}
											else{
												if(owner.voidInputBd==1){
													String assistText = "";
													
													if( "吗嗎么麼那吧呢".indexOf(lastChar) >= 0  ){
														assistText = "？";
													}
													else if( "啊呀噢噢嘛去了力".indexOf(lastChar) >= 0 ){
														assistText =  "！";
													}
													else if( "说曰例如".indexOf(lastChar) >= 0 ){
														assistText =  "：";
													}
													else if( "略".indexOf(lastChar) >= 0 ){
														assistText =  "～～";
													}													
													else{
														// Example: a five-character phrase ending in none of
														// the listed characters gets "，", while an
														// eight-character one gets "。".
														if (owner.prevInput.length()<= 7){
															assistText =  "，";
														}
														else{
															assistText =  "。";
														}
													}
													owner.prevInput += assistText;
												}
												
												connection.commitText( owner.prevInput, 1);
											}
										}
										owner.prevInput="";
										owner.prevCode = "";
									}
								}
							}
						}
					}
					
					else if(msg.what != 2 || owner.requestTime.equals(owner.lastRequestTime)){
						// A result is used only when arg1 still equals the buffer length. A result
						// for an older buffer is dropped and tempIndex is reset.
						if(owner.candidateText.length() > 0 && msg.arg1 == owner.inputBuffer.length()) {
							
							if(msg.what == 1 && owner.autoSuggest == 0){
								owner.updateComposition(owner.inputBuffer,owner.cursorPos,0);
							}

							// Codes are refreshed only when several conditions hold. The result
							// must match currentText in length but differ in text, and the cursor
							// must sit at the buffer end. The buffer length halved must also equal
							// the result length, for example buffer 6 with a three-character
							// result.
							if(owner.candidateText.length() * 2 >= owner.inputBuffer.length()
									&& owner.candidateText.length()==owner.currentText.length()
									&& owner.cursorPos >= owner.inputBuffer.length()){
								
								if(!owner.currentText.equals(owner.candidateText)){
									if(owner.inputBuffer.length() /2 == owner.candidateText.length()) {
										owner.refreshCodes(msg.what);
									}
								}
								
								// tempIndex 1 marks a match from code 1; other codes set 0.
								if(msg.what == 1){
									owner.tempIndex = 1;
								}
								else{
									owner.tempIndex = 0;
								}
							}
							else{
								owner.tempIndex = 0;
							}
							owner.keyboard.refreshCandidateView();
						}
						else {
							owner.tempIndex = 0;
						}
					}
				}
				else {
					super.handleMessage(msg);
				}
		}
}
