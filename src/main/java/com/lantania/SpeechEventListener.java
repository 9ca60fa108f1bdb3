/*
 * Turns speech recognizer events into keyboard state. While recognition runs, it cycles
 * block-glyph strings through composingText as a progress indicator. It commits the final
 * recognized text, and in continuous mode (asrMode 1) it restarts recognition on exit. Every event
 * ends with a redraw of the keyboard view using its current candidate state, which makes the
 * composingText changes visible.
 */
package com.lantania;

import com.baidu.speech.EventListener;

final class SpeechEventListener implements EventListener {

	final SoftKeyboard keyboard;
	SpeechEventListener(SoftKeyboard softKeyboard) {
		this.keyboard = softKeyboard;
	}
	@Override
	public final void onEvent(String name, String params, byte[] data, int offset, int length) {
		String logTxt = "name: " + name;
		if (name.equals("asr.partial")) {
			// An empty partial event resets the indicator to a waiting glyph in continuous mode,
			// or to nothing otherwise.
			if (params == null || params.isEmpty()) {
				if(keyboard.settings.asrMode==1) {
					keyboard.composingText = "▎▍▌";
				}else {
					keyboard.composingText = "";
				}
			}else if (params.contains("\"nlu_result\"")) {
				//nlu_result 不做处理
			} else if (params.contains("\"partial_result\"")) {
				logTxt += ", 临时识别结果：" + params;
				//循环动画
				if(keyboard.composingText.equals("▋▌▍▎▍▌▋")) {
					keyboard.composingText = "▎▍▌▋▌▍▎";
				}else {
					keyboard.composingText = "▋▌▍▎▍▌▋";
				}
				
			} else if (params.contains("\"final_result\"")) {
				String recognizedText = "";
				// 一句话的最终识别结果
				keyboard.composingText = "▋▋▌▍▎";
				
				logTxt += (", 最终识别结果：" + params);
        		if(params!=null){
					String sep1="[\"";
					String sep2="\"],";
                    // The text is taken between the first [" and the first "], so params
                    // containing ["hi"], yield hi; when either marker is missing, an empty string
                    // is committed.
                    int i=params.indexOf(sep1);
                    int j=params.indexOf(sep2);
                    if (i>=0 && j> i){
                    	recognizedText = params.substring(i+sep1.length(),j);
                    }
				}
				keyboard.commitRecognizedText(recognizedText);
				
			} else {
				logTxt += " ;params :" + params;
				if (data != null) {
					logTxt += " ;data length=" + data.length;
				}
			}
		} else if(name.equals("asr.exit")){
			// A waiting glyph still shown on exit means nothing was recognized, so composingLength
			// is zeroed and continuous mode does not restart.
			if(keyboard.composingText.equals("▎▍▌")) {
				keyboard.composingLength = 0;
			}
			keyboard.composingText = "";
			
			if(keyboard.settings.asrMode == 1  && keyboard.composingLength == 1) {
				keyboard.composingText = "▎▍▌";
				//连续识别模式下重新开始识别
				if(keyboard.networkState==1||keyboard.cloudRequestState<=8) {
					keyboard.cloudClient.restart();
				}
				keyboard.cloudRequestState++;
			}
		}else if(name.equals("asr.error")){
			keyboard.composingLength = 0;
			keyboard.composingText = "";
			logTxt += " ;params :" + params;
		} else {
			if (params != null && !params.isEmpty()){
				logTxt += " ;params :" + params;
				keyboard.composingText = "▎▍▌▋▋";
			}
			if (data != null) {
				logTxt += " ;data length=" + data.length;
			}
		}
		
		keyboard.keyboardView.refreshState(keyboard.keyboardView.getCandidateState());
	}


}
