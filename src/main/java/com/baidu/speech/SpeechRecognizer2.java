/*
 * Wraps an "asr" EventManager so that only one instance is live at a time. The constructor claims
 * a static flag, start builds a parameter map and sends it as JSON with "asr.start", and stop and
 * cancel send their own events. release2 cancels, unloads keyword data if it is loaded,
 * unregisters the listener and clears the flag. setKeyboard must come before start, which reads
 * the keyboard's recognition mode before any other check.
 */
package com.baidu.speech;

import android.content.Context;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.log.Logger;
import com.baidu.permission.AutoCheckTask;
import com.lantania.SoftKeyboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SpeechRecognizer2 {


    Context context;
    private SoftKeyboard keyboard;


    /**
     * 标志位。已创建实例且release()尚未被调用
     */
    private static volatile boolean initialized = false;

    /**
     * 语音识别的事件管理类
     */
    private EventManager eventManager;
    /**
     * 语音识别的回调接口
     */
    private EventListener listener;

    /**
     * Static, so it is shared by every instance; release2 sends the unload event only while it is
     * true and then resets it.
     */
    private static boolean kwsLoaded = false;

    public SpeechRecognizer2(Context context, EventListener listener) {
        this.context = context;

        // Throws before creating a manager, so the instance created earlier stays the live one
        // until its release2 runs.
        if (initialized) {
            Logger.error("MyRecognizer","还未调用release()，请勿新建一个新类");
            throw new RuntimeException("还未调用release()，请勿新建一个新类");
        }
        initialized = true;
        this.listener = listener;
        eventManager = EventManagerFactory.create(context, "asr");
        // The same listener reference is later passed to unregisterListener, so it must not be
        // replaced in between.
        eventManager.registerListener(this.listener);
    }


    /**
     * release()之后就不能再次引用了，所在参数都清空。需要重新初始化
     */
    public void release2() {
        // The null check makes a second call do nothing; cancel must run before the flag is
        // cleared, because cancel throws once initialized is false.
        if (eventManager != null) {
            cancel();
            if (kwsLoaded) {
                eventManager.send("asr.kws.unload", null, null, 0, 0);
                kwsLoaded = false;
            }
            eventManager.unregisterListener(this.listener);
            eventManager = null;
            initialized = false;
        }
    }


    public void start() {

        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume",false);



        // 根据键盘设置选择识别模型
        if (keyboard.settings.recognitionMode == 0) {
            // Mode 0 selects pid 1537 and mode 1 selects 1637; any other mode leaves pid out of
            // the parameters.
            params.put("pid", 1537);
        } else if (keyboard.settings.recognitionMode == 1) {
            params.put("pid", 1637);
        }

        if (!initialized) {
            throw new RuntimeException("release() was called");
        }

        // A new handler and check task are made on each start, and check receives the map before
        // it is serialized, so the JSON reflects the map as check leaves it.
        AutoCheckTask task= new AutoCheckTask(context,new RecognizerHandler(this));
        task.check(params);

        // With mode 0 and no change by check, the JSON holds accept-audio-volume=false and
        // pid=1537.
        String json = new JSONObject(params).toString();

        Log.d("Myandroid.softkeyboard","识别参数（反馈请带上此行日志）"+json);
        eventManager.send("asr.start", json, null, 0, 0);

        Log.d("Myandroid.softkeyboard","MyRecognizer-start:");



    }


    public void setKeyboard(SoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * 停止录音。
     */
    public void stop() {
        Logger.info("MyRecognizer","停止录音");
        // The guard comes before send because release2 leaves this instance's manager null.
        if (!initialized) {
            throw new RuntimeException("release() was called");
        }
        eventManager.send("asr.stop","{}", null, 0, 0);
    }

    /**
     * 取消本次识别。
     */
    public void cancel() {
        Logger.info("MyRecognizer","取消识别");
        if (!initialized) {
            throw new RuntimeException("release() was called");
        }
        eventManager.send("asr.cancel", "{}", null, 0, 0);
    }



}
