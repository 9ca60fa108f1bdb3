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
        if(i == 0) {
            i = this.speaker.tts.setLanguage(Locale.CHINESE);
            if(i != 0 && i != 1) Toast.makeText(this.speaker.context, "不支持当前语言！", 0).show();
        }
    }
}
