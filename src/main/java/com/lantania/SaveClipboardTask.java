package com.lantania;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

/**
 * Speaks the given text with TextToSpeech on a background thread. The engine is created in the
 * constructor, so initialization starts before start().
 */
public final class SaveClipboardTask extends Thread {
    TextToSpeech tts = null;
    String text=null;
    int initStatus = -1;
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

    /**
     * Stops and releases the engine. Repeat calls do nothing once tts is null.
     */
    final void shutdownTts() {
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
    }

    @Override
    public final void run() {
        // Waits at most 4 × 50 = 200 ms for onInit to set initStatus.
        int count = 0;
        // Wait briefly for the text-to-speech engine to initialize
        while(initStatus == -1){
            if(count==4){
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
        // Empty text is not queued. QUEUE_ADD appends behind anything still playing.
        if( ! text.isEmpty()) {
            this.tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
        return;
    }
}
