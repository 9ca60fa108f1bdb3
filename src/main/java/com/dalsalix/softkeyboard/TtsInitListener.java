/*
 * Receives the engine's init callback for a SpeechThread. It stores the status first, so the
 * thread's wait can end, then on success requests Chinese and shows a toast when neither the
 * language nor a country variant of it is available.
 */
package com.dalsalix.softkeyboard;

import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener {
    final SpeechThread speaker;

    TtsInitListener(SpeechThread speakerThread) {
        this.speaker = speakerThread;
    }

    @Override
    public final void onInit(int i) {
        Log.d("Myandroid.softkeyboard", "onInit-status:"+i);
        this.speaker.initStatus = i;
        if(i == TextToSpeech.SUCCESS) {
            i = this.speaker.tts.setLanguage(Locale.CHINESE);
            if(i != TextToSpeech.LANG_AVAILABLE && i != TextToSpeech.LANG_COUNTRY_AVAILABLE) Toast.makeText(this.speaker.context, "不支持当前语言！", Toast.LENGTH_SHORT).show();
        }
    }
}
