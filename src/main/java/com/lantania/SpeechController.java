/*
 * Runs Android speech recognition for the keyboard and receives its callbacks as a
 * RecognitionListener. attach picks a recognition service and creates the recognizer;
 * startListening and stopListening then begin and end sessions. The callbacks animate
 * keyboard.composingText with block-character frames and show partial text as the editor's
 * composing text. The final text is committed through keyboard.commitResult.
 * keyboard.composingLength works as a shared flag: while it is 1, attach can show a
 * missing-service toast and onResults restarts listening in continuous mode.
 */
package com.lantania;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class SpeechController implements RecognitionListener {
    private Context context;
    private SoftKeyboard keyboard;
    /**
     * Holds the message text for the most recent onError code.
     */
    String lastError = "";
    public SpeechRecognizer recognizer =null;
    Intent recognizerIntent = null;
    int rmsCounter = 0;
    /**
     * Set to 1 by stopListening so that results from a stopped session are dropped; startListening
     * sets it back to 0.
     */
    int ignoreResults = 0;
    int pendingState = 0;


    public SpeechController(Context context) {
        this.context = context;
        Log.e("Myandroid.softkeyboard-SpeechRecg","recognition=="+SpeechRecognizer.isRecognitionAvailable(context));

    }
    /**
     * Requires attach to have created recognizer. Resetting ignoreResults lets the new session's
     * results through.
     */
    public final void startListening(){
        ignoreResults = 0;
        recognizer.startListening(recognizerIntent);
    }

    public final void attach(SoftKeyboard keyboard) {
        this.keyboard = keyboard;
        PackageManager packageManager =
                context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(
                new Intent("android.speech.RecognitionService"), 0);

        // With no recognition service installed, recognizer stays null, so the listening and
        // cancel methods must not be called. The toast appears only when composingLength is 1.
        if (list.size() == 0) {
            if (keyboard.composingLength == 1) {
                Toast.makeText(context, "在设备上没有找到语音识别服务，请下载讯飞语记APP或google語音识别APP", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // The first listed service is the default. It is replaced by the first service whose class
        // name contains preferredServiceName and not "Wakeup".
        ResolveInfo info = list.get(0);
        ComponentName compname = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        // Prefer the configured recognition service, skipping wake-up services
        for (int i = 0 ;i<list.size();i++){
            ResolveInfo inf =  list.get(i);
            if (inf.serviceInfo.name.contains("Wakeup")) continue;
            if (inf.serviceInfo.name.contains(keyboard.settings.preferredServiceName)) {
                compname = new ComponentName(inf.serviceInfo.packageName, inf.serviceInfo.name);
                break;
            }
        }

        recognizer = SpeechRecognizer.createSpeechRecognizer(context,compname);
        // All recognition callbacks from this recognizer come back to this object.
        recognizer.setRecognitionListener(this);

        // The intent is built once, asks for free-form speech, and is reused by every later
        // startListening.
        if (recognizerIntent == null) {
            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        }
        // Any leftover composing text is cleared so the display starts empty.
        if (!keyboard.composingText.isEmpty()) {
            keyboard.composingText = "";
            keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());
        }
    }

    /**
     * Stops the session and clears the animation at once. Unlike stopListening, it leaves
     * ignoreResults unchanged, so a final result can still be committed.
     */
    public final void cancelRecognition(){

        recognizer.stopListening();
        keyboard.composingText = "";
        keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());
    }

    /**
     * After this call, onResults drops results and onPartialResults no longer shows partial text.
     */
    public final void stopListening() {
        ignoreResults = 1;
        recognizer.stopListening();
    }

    /**
     * Does nothing if attach never created a recognizer.
     */
    public final void release(){
        if(recognizer!=null){
            recognizer.destroy();
        }
    }


    @Override
    public final void onBeginningOfSpeech() {
        // Switches between the same two mirrored frames that onRmsChanged uses for loud input.
        if (keyboard.composingText.equals("▋▌▍▎▍▌▋")) {
            keyboard.composingText = "▎▍▌▋▌▍▎";
        } else
            keyboard.composingText = "▋▌▍▎▍▌▋";
        keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int error) {
        // Cases 1 to 9 match SpeechRecognizer's ERROR_ constants, from network timeout up to
        // insufficient permissions. Any other code gets a placeholder text.
        switch (error) {
            case 1:
                lastError = "网络连接超时";
                break;
            case 2:
            lastError = "网络错误或者没有权限";
                break;
            case 3:
                lastError = "音频发生错误";
                break;
            case 4:
                lastError = "服务器出错";
                break;
            case 5:
                lastError = "连接出错";
                break;
            case 6:
                lastError = "什么也没有听到";
                break;
            case 7:
                lastError = "没有匹配到合适的结果";
                break;
            case 8:
                lastError = "RecognitionService已经启动,请稍后";
                break;
            case 9:
                lastError = "请赋予APP权限,另请（Android6.0以上）确认动态申请权限";
                break;
            default:
                lastError = "onError-default";
                break;
        }

        // composingLength becomes 1 only for ERROR_CLIENT; every other error sets it to 0.
        if (error == SpeechRecognizer.ERROR_CLIENT) {
            keyboard.composingLength = 1;
        } else {
            keyboard.composingLength = 0;
        }
        keyboard.composingText = "";
        keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());

    }

    @Override
    public final void onEvent(int eventName, Bundle args) {
    }

    @Override
    public final void onPartialResults(Bundle args) {
        Log.d("Myandroid.softkeyboard-SpeechRecg","onPartialResults Start");
        if (keyboard.composingText.equals("▋▌▍▎▍▌▋")) {
            keyboard.composingText = "▎▍▌▋▌▍▎";
        } else {
            keyboard.composingText = "▋▌▍▎▍▌▋";
        }
        keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());
        // Partial text is shown only when partialResultsEnabled is 1 and no stop was requested;
        // the animation above runs either way.
        if (keyboard.settings.partialResultsEnabled == 1 && ignoreResults !=1) {
            ArrayList<String> arr = args.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String[] items = new String[0];
            if (arr != null) {
                items = new String[arr.size()];
            }
            if (arr != null) {
                arr.toArray(items);
            }
            // A missing or empty list, or an empty first hypothesis, leaves the editor's composing
            // text unchanged.
            if (items.length == 0 || items[0] == null || items[0].isEmpty()) {
                return;
            }
            Log.d("Myandroid.softkeyboard-SpeechRecg","onPartialResults-"+items[0]);
            // Only the top hypothesis is punctuated, first by its last character and otherwise by
            // length. The character lists give a question mark, an exclamation mark, a colon or a
            // tilde pair. Failing those, up to 7 characters get a comma and 8 or more get a full
            // stop.
            if (keyboard.settings.punctuationEnabled == 1) {
                String puncMark = null;
                String lastChar = items[0].substring(items[0].length() - 1, items[0].length());
                if ("吗嗎么麼那吧呢".indexOf(lastChar) >= 0) {
                    puncMark = "？";
                } else if ("啊呀噢噢嘛去了力".indexOf(lastChar) >= 0) {
                    puncMark = "！";
                } else if ("说曰例如".indexOf(lastChar) >= 0) {
                    puncMark = "：";
                } else if ("略".indexOf(lastChar) >= 0) {
                    puncMark = "～～";
                } else if (items[0].length() <= 7) {
                    puncMark = "，";
                } else {
                    puncMark = "。";
                }
                items[0] = items[0] + puncMark;
            }
            // A cursor position of 1 puts the cursor after the composing text, and the next
            // partial result replaces it.
            keyboard.getCurrentInputConnection().setComposingText(items[0], 1);
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle args) {
        // Shows the ready frame before any speech is heard.
        keyboard.composingText = "▎▍▌▋▋";
        keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());
    }

    @Override
    public final void onResults(Bundle args) {
        // Results from a session ended by stopListening are discarded here, before any change to
        // the display.
        if(ignoreResults ==1) return;
        ArrayList<String> arr = args.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String[] items = new String[0];
        if (arr != null) {
            items = new String[arr.size()];
        }
        if (arr != null) {
            arr.toArray(items);
        }
        // With no usable hypothesis, the animation is cleared and composingLength drops to 0,
        // which ends continuous listening.
        if (items.length == 0 || items[0] == null || items[0].isEmpty()) {
            keyboard.composingText = "";
            keyboard.composingLength = 0;
            keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());
            return;
        }

        // Uses the same punctuation rules as onPartialResults. Example: a 5-character result with
        // no listed ending gets "，", and a 9-character one gets "。".
        if (keyboard.settings.punctuationEnabled == 1) {
            String puncMark = null;
            String lastChar = items[0].substring(items[0].length() - 1, items[0].length());
            if ("吗嗎么麼那吧呢".indexOf(lastChar) >= 0) {
                puncMark = "？";
            } else if ("啊呀噢噢嘛去了力".indexOf(lastChar) >= 0) {
                puncMark = "！";
            } else if ("说曰例如".indexOf(lastChar) >= 0) {
                puncMark = "：";
            } else if ("略".indexOf(lastChar) >= 0) {
                puncMark = "～～";
            } else if (items[0].length() <= 7) {
                puncMark = "，";
            } else {
                puncMark = "。";
            }
            items[0] = items[0] + puncMark;
        }
        keyboard.commitResult(items[0]);
        keyboard.composingText = "";
        // In continuous mode, the next session starts right away with a short frame and
        // composingLength stays 1. Otherwise composingLength drops to 0 and voice input ends.
        if (keyboard.settings.continuousVoice == 1 && keyboard.composingLength == 1) {
            keyboard.composingText = "▎▍▌";
            startListening();
        } else {
            keyboard.composingLength = 0;
        }
        keyboard.keyboardView.updateDisplay(keyboard.keyboardView.getDisplayText());
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        // Redraws at most once every four callbacks, and only for a positive level. Trace: with
        // rmsCounter 0 and 6 dB the frame updates and the counter resets to 0. The increment makes
        // it 1, so the next update can come only at 4.
        if (this.rmsCounter % 4 == 0 && rmsdB > 0.0f) {
            // There are three loudness bands: up to 4 dB, above 4 up to 10, and above 10. Each
            // band flips between two frames, and the frames are wider in the louder bands.
            if (rmsdB <= 4.0f) {
                if (this.keyboard.composingText.equals("▌▍▎▍")) {
                    this.keyboard.composingText = "▍▌▌▍▎";
                } else {
                    this.keyboard.composingText = "▌▍▎▍";
                }
            } else if (rmsdB > 4.0f && rmsdB <= 10.0f) {
                if (this.keyboard.composingText.equals("▌▍▎▍▌")) {
                    this.keyboard.composingText = "▎▍▌▌▍▎";
                } else {
                    this.keyboard.composingText = "▌▍▎▍▌";
                }
            } else if (rmsdB > 10.0f) {
                if (this.keyboard.composingText.equals("▋▌▍▎▍▌▋")) {
                    this.keyboard.composingText = "▎▍▌▋▌▍▎";
                } else {
                    this.keyboard.composingText = "▋▌▍▎▍▌▋";
                }
            }
            // The counter resets only when a frame is drawn. A skipped non-positive level leaves
            // it running, so the next check waits for the next multiple of 4.
            this.rmsCounter = 0;
            this.keyboard.keyboardView.updateDisplay(this.keyboard.keyboardView.getDisplayText());
        }
        this.rmsCounter++;
    }
}
