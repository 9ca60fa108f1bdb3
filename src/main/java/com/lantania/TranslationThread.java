/*
 * Converts a pinyin string to Hanzi on a background thread and posts the result to handler as
 * message code 1. arg1 carries the length of settings.pendingInput taken at construction. The
 * request is dropped, both before and after conversion, if settings.lastRequestTime no longer
 * equals its stamp, so only the newest request is posted.
 */
package com.lantania;

import android.os.Handler;
import android.os.Message;

import java.sql.Timestamp;

public final class TranslationThread extends Thread {
    Handler handler;
    PinyinConverter converter;
    ImeController settings;
    String input = "";
    String rawText = "";
    Timestamp stamp;

    public TranslationThread(PinyinConverter converter, String toTranslate, Handler newHandler, Timestamp newStamp, ImeController settings) {
        this.converter = converter;
        this.input = toTranslate;
        this.handler = newHandler;
        this.settings = settings;
        this.stamp = newStamp;
        rawText = settings.pendingInput;
    }

    @Override
    public final void run() {

        // With cloud and throttling on, waits retryCount × (retryCount + 1) × 100 ms, plus 50 ms
        // when fastMode is not 1. For example, retryCount 2 gives 600 or 650 ms.
        if(settings.cloudEnabled == 1){
            if(settings.throttleEnabled==1) {
                if (settings.fastMode == 1) {
                    try {
                        Thread.sleep(settings.retryCount * (settings.retryCount + 1) * 100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(settings.retryCount * (settings.retryCount + 1) * 100 + 50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(!settings.lastRequestTime.equals(stamp)){
            return;
        }

        String query;
        // Inputs of up to 10 raw characters turn every backtick into an apostrophe. For a longer
        // input, "xi`an" becomes "xi'an" and "ni`hao" becomes "nihao".
        if (rawText.length() <= 10) {
            query = input.replaceAll("`", "'");
        }else{
            // Long input: keep separators only before vowel-initial finals
            query = input.replaceAll("`an", "'an");
            query = query.replaceAll("`ai", "'ai");
            query = query.replaceAll("`ao", "'ao");
            query = query.replaceAll("`ag", "'ag");
            query = query.replaceAll("`en", "'en");
            query = query.replaceAll("`ou", "'ou");
            query = query.replaceAll("`", "");
        }

        String result = "";
        // Makes up to three attempts; if all three return empty, the empty string goes on to the
        // length check.
        for (int i = 0; i < 3; i++) {
            result = converter.convertToHanzi(query);
            if (! result.isEmpty())
                break;
        }

        // If the result length is not half of rawText's length (integer division), conversion is
        // redone with every separator kept. For example, an 8-character rawText expects 4 Hanzi.
        if(result.length() != rawText.length()/2){
            String fallbackQuery = input.replaceAll("`", "'");
            result = converter.convertToHanzi(fallbackQuery);
        }

        if(! settings.lastRequestTime.equals(stamp)){
            return;
        }
        Message message = new Message();
        message.obj = result;
        message.arg1 = rawText.length();
        message.what = 1;

        handler.sendMessage(message);
    }
}
