/*
 * A Handler tied to one SpeechRecognizer2, on the Looper of the thread that creates it, that logs
 * the result message of AutoCheckTask objects posted to it.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.permission.AutoCheckTask;

final class RecognizerHandler extends Handler {
    final SpeechRecognizer2 recognizer;

    RecognizerHandler(SpeechRecognizer2 recognizer) {
        super();
        this.recognizer = recognizer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only what == 100 is handled, and obj must then be an AutoCheckTask or the cast throws;
        // other messages are dropped silently.
        if (msg.what == 100) {
            AutoCheckTask autoCheckTask= (AutoCheckTask) msg.obj;
            synchronized (autoCheckTask) {
                String message = autoCheckTask.getResultMessage();
                Log.w("Myandroid.softkeyboard","AutoCheckMessage:" + message);
            }
        }
    }

}
