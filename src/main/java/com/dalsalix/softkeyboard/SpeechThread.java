/*
 * Speaks one string through the platform text-to-speech engine on a background thread. The
 * constructor creates the engine with a TtsInitListener that writes the init status back. run
 * polls that status every 50 ms for at most 20 rounds, about one second, then logs the text and
 * queues it unless it is empty. releaseTts has to be called separately.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

public final class SpeechThread extends Thread {
    final Context context;
    TextToSpeech tts = null;
    String text = null;
    /**
     * This field is volatile because the listener's callback writes it while run reads it in its
     * polling loop.
     */
    volatile int initStatus = -1;

    public SpeechThread(Context context, String text) {
        this.context = context;
        this.text = text;

        if(this.tts != null){
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
        this.tts = new TextToSpeech(this.context, new TtsInitListener(this));
    }

    final void releaseTts() {
        if(this.tts !=  null){
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
    }

    @Override
    public final void run() {
        // Give the engine a short time to finish initialising
        for(int i = 0; this.initStatus == -1 && i < 20; i++) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String str = this.text;
        Log.d("Myandroid.softkeyboard", str);
        if(!str.isEmpty()) this.tts.speak(str, TextToSpeech.QUEUE_ADD, null);
    }
}
