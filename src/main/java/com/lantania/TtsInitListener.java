/*
 * Receives the text-to-speech setup status for a SaveClipboardTask and stores it in the task's
 * initStatus for its waiting run loop. On success it sets Chinese as the language, and shows a
 * short toast if the engine lacks it.
 */
package com.lantania;

import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener {
    final SaveClipboardTask owner;

    TtsInitListener(SaveClipboardTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onInit(int status) {
        Log.d("Myandroid.softkeyboard","onInit-status:"+status);
        owner.initStatus = status;
        if (status == TextToSpeech.SUCCESS) {
            int result = owner.tts.setLanguage(Locale.CHINESE);
            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                Toast.makeText(owner.context, "不支持当前语言！",0).show();
            }
        }
    }
}
