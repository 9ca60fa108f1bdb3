/*
 * Speaks a given string aloud with Android's text-to-speech engine on a background thread. The
 * constructor starts engine setup with a TtsInitListener, which writes the setup status into
 * initStatus. run polls that field and then queues the text unless setup reported failure.
 * shutdownTts, which releases the engine, is left for the caller to use.
 */
package com.lantania;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

public final class SaveClipboardTask extends Thread {
    TextToSpeech tts = null;
    String text=null;
    /**
     * Integer.MIN_VALUE means no onInit status has arrived yet. volatile makes the listener
     * thread's write visible to run's polling loop.
     */
    volatile int initStatus = Integer.MIN_VALUE;
    final Context context;

    public SaveClipboardTask(Context context, String text) {
        this.context = context;
        this.text = text;
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
        this.tts = new TextToSpeech(this.context, new TtsInitListener(this));
    }

    final void shutdownTts() {
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
    }

    @Override
    public final void run() {
        // Waits at most 20 × 50 = 1000 ms for onInit to set initStatus.
        int count = 0;
        // Wait for the text-to-speech engine to initialize
        while(initStatus == Integer.MIN_VALUE){
            if(count==20){
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count ++;
        }

        String text = this.text;
        Log.d("Myandroid.softkeyboard",text);
        // A timed-out wait leaves initStatus at MIN_VALUE and still goes on to speak; only a
        // reported non-success status stops here.
        if (initStatus != Integer.MIN_VALUE && initStatus != TextToSpeech.SUCCESS) {
            Log.e("Myandroid.softkeyboard", "TextToSpeech init failed: " + initStatus);
            return;
        }
        if( ! text.isEmpty()) {
            // QUEUE_ADD appends the text after anything this engine is already speaking.
            this.tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
        return;
    }
}
