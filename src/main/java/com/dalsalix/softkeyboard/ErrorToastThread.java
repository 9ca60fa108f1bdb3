/*
 * Shows a long toast with the given crash message, followed by HARDWARE, BRAND and MODEL entries
 * from the owning CrashHandler's reportProps and by Build.VERSION.SDK.
 */
package com.dalsalix.softkeyboard;

import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

final class ErrorToastThread extends Thread {
    final CrashHandler owner; // 外部类引用
    private final String message;

    ErrorToastThread(CrashHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        String hw = "HARDWARE:" + this.owner.reportProps.get("HARDWARE");
        String brand = "BRAND:" + this.owner.reportProps.get("BRAND");
        String model = "MODEL:" + this.owner.reportProps.get("MODEL");
        String sdkStr = Build.VERSION.SDK;
        String suffix = hw + brand + model + "version:" + sdkStr;

        // A plain thread has no Looper, and Toast needs one. prepare creates it and loop keeps
        // processing messages so the toast can appear, blocking this thread from then on.
        Looper.prepare();
        Toast.makeText(
                this.owner.context,
                "流行两码程序出错啦,请将出错截图发给作者:\n" + this.message + suffix,
                Toast.LENGTH_LONG
        ).show();
        Looper.loop();
    }
}
