/*
 * Static logging helper in which info and error both pass through one method that writes to the
 * Android log at the matching priority and, when a handler is present, also posts the formatted
 * line to it as a Message.
 */
package com.baidu.log;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class Logger {

    private static Handler logHandler = null;

    public static void info(String tag, String info) {
        log("INFO", tag, info);
    }

    public static void error(String tag, String info) {
        log("ERROR", tag, info);
    }

    private static void log(String level, String tag, String msg) {
        if (level.equals("INFO")) {
            Log.i(tag, msg);
        } else if (level.equals("ERROR")) {
            Log.e(tag, msg);
        }

        if (logHandler != null) {
            Message message = Message.obtain();
            // The posted text has the form "[ERROR]no mic" plus a newline, with no space after the
            // bracket.
            message.obj = "[" + level + "]" + msg + "\n";
            logHandler.sendMessage(message);
        }
    }
}
