/*
 * Runs one pinyin lookup off the calling thread and hands the result to a Handler. The constructor
 * copies the engine's current inputBuffer. run may first sleep for a cloud delay, and it gives up
 * whenever the engine's requestTime no longer equals this thread's stamp. It then rewrites the
 * backtick separators, calls PinyinLookup.lookup with retries, and sends a message with what 1,
 * the result as obj and the buffer length as arg1.
 */
package com.dalsalix.softkeyboard;

import android.os.Handler;
import android.os.Message;

import java.sql.Timestamp;

public final class PinyinLookupThread extends Thread {
    PinyinLookup converter;

    String text = "";

    String original = "";

    Handler handler;

    InputEngine settings;

    Timestamp stamp;

    public PinyinLookupThread(PinyinLookup paramPinyinLookup, String paramString, Handler paramHandler, Timestamp paramTimestamp, InputEngine paramInputEngine) {
        converter = paramPinyinLookup;
        text = paramString;
        handler = paramHandler;
        settings = paramInputEngine;
        stamp = paramTimestamp;
        // Snapshot taken now, so later edits to inputBuffer don't change the length this request
        // reports.
        original = paramInputEngine.inputBuffer;
    }

    @Override
    public final void run() {
        // Sleeps only when isCloud and cloudDelay are both 1: 100 * d * (d + 1) ms, e.g. d = 2
        // gives 600 ms in fast mode and 650 ms otherwise.
        if (settings.isCloud == 1 && settings.cloudDelay == 1) {
            if (settings.fastMode == 1) {
                try {
                    Thread.sleep(100 * (settings.cloudDelayTime * (1 + settings.cloudDelayTime)));
                } catch (InterruptedException localInterruptedException2) {
                    localInterruptedException2.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(50 + 100 * (settings.cloudDelayTime * (1 + settings.cloudDelayTime)));
                } catch (InterruptedException localInterruptedException1) {
                    localInterruptedException1.printStackTrace();
                }
            }
        }
        // A newer request replaces this one.
        if (!settings.requestTime.equals(stamp))
            return;
        String query;
        // For buffers up to 10 characters every backtick becomes an apostrophe. For longer ones an
        // apostrophe is kept only before an, ai, ao, ag, en or ou, and every other backtick is
        // removed: "xi`an" becomes "xi'an", but "ni`hao" becomes "nihao".
        if (original.length() <= 10) {
            query = text.replaceAll("`", "'");
        } else {
            query = text.replaceAll("`an", "'an");
            query = query.replaceAll("`ai", "'ai");
            query = query.replaceAll("`ao", "'ao");
            query = query.replaceAll("`ag", "'ag");
            query = query.replaceAll("`en", "'en");
            query = query.replaceAll("`ou", "'ou");
            query = query.replaceAll("`", "");
        }
        String result = "";
        // Up to three tries, stopping at the first non-empty result.
        for (int i = 0; i < 3; i++) {
            result = converter.lookup(query);
            if (!result.isEmpty())
                break;
        }
        // If the result's length isn't half the snapshot length (4 for an 8-character buffer), one
        // more lookup is made with every backtick turned into an apostrophe.
        if (result.length() != original.length() / 2) {
            String str = text.replaceAll("`", "'");
            result = converter.lookup(str);
        }
        // Checked again, because requestTime may have changed while the lookups ran.
        if (!settings.requestTime.equals(stamp))
            return;
        Message localMessage = new Message();
        localMessage.obj = result;
        localMessage.arg1 = original.length();
        localMessage.what = 1;
        handler.sendMessage(localMessage);
    }
}
