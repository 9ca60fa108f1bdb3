/*
 * Runs on its own thread, builds a line of hardware, brand, model and SDK level from the crash
 * handler's Properties, and keeps the thread alive in a message loop.
 */
package com.lantania;

import android.os.Build;
import android.os.Looper;

/**
 * 在单独的线程中整理已收集的设备信息。
 */
final class ReportSenderThread extends Thread {

	final CrashHandler crashHandler;

	ReportSenderThread(CrashHandler crashHandler) {
		super();
		this.crashHandler = crashHandler;
	}

	@Override
	public final void run() {
		// Looper.prepare must come before Looper.loop, which blocks for the rest of the thread's
		// life; absent keys appear as "null" in the text.
		Looper.prepare();
			String version = Build.VERSION.SDK; // 系统的版本
			String info = "HARDWARE:" + this.crashHandler.properties.get("HARDWARE") + 
							"BRAND:" + this.crashHandler.properties.get("BRAND") + 
							"MODEL:" + this.crashHandler.properties.get("MODEL") + 
							"version:" + version; // 机子的信息
			
		
		Looper.loop();

	}
}
