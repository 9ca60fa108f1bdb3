/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it gathers
 * package and Build details into a shared Properties table and starts a ReportSenderThread that
 * reads that table. It then appends the table with the stack trace to a private file, waits five
 * seconds and ends the process. init must run before any crash so that the context used by
 * collectDeviceInfo and saveCrashLog is set.
 */
package com.lantania;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily by getInstance; every call after the first returns the same object.
	 */
	private static CrashHandler instance;

	public final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Shared with ReportSenderThread, which reads the HARDWARE, BRAND and MODEL keys that
	 * collectDeviceInfo puts here. Properties extends the synchronized Hashtable.
	 */
	Properties properties = new Properties();

	private Context context;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化,注册Context对象, 获取系统默认的UncaughtException处理器, 设置该CrashHandler为程序的默认处理器
	 */
	public final void init(Context ctx) {
		this.context = ctx;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null) {
			StringBuilder message = new StringBuilder();
			message.append(ex.getLocalizedMessage());
			message.append(ex.getStackTrace());
			message.append(ex.getMessage());

			// 收集设备信息
			this.collectDeviceInfo(this.context);
			// Device info is collected first so the thread finds its keys; the thread then runs
			// alongside saveCrashLog.
			new ReportSenderThread(this).start();
			
			saveCrashLog(ex);
		}
		try {
			// Runs even when ex is null, and gives the started thread time to run before
			// killProcess ends the process.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			Log.e("lhl.lxlm.softkeyboard-" + this.getClass().getSimpleName(), "Error : ", e);
		}
		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	/**
	 * 保存错误信息到应用内部文件中
	 * 
	 * @return 返回文件名称,失败时返回null
	 */
	private String saveCrashLog(Throwable ex) {

		// 使用Writer来获取StackTrace
		StringWriter stacktrace = new StringWriter();
		PrintWriter pw = new PrintWriter(stacktrace);
		// Prints the trace of ex, then of each cause in turn, into one string.
		do {
			ex.printStackTrace(pw);
			ex = ex.getCause();
		} while (ex != null);
		String stackTrace = stacktrace.toString();
		pw.close();

		this.properties.put("STACK_TRACE", stackTrace);
		
		// 保存到应用内部文件
		String fileName = "error.log";
		FileOutputStream trace = null;
		try {
			// MODE_APPEND adds each crash's whole table, device details included, after earlier
			// entries in error.log. Any write failure is logged, and the method returns null.
			trace = this.context.openFileOutput(fileName,
					Context.MODE_PRIVATE | Context.MODE_APPEND);
			this.properties.store(trace, "");
			trace.flush();
			trace.close();

		} catch (Exception e) {
			Log.e("lhl.lxlm.softkeyboard-" + this.getClass().getSimpleName(),
					"an error occured while writing report file...", e);
			fileName = null;
		} finally {
			if (trace != null) {
				try {
					trace.close();
				} catch (IOException ignored) {
				}
			}
		}
		return fileName;
	}

	/**
	 * 收集设备信息
	 */
	private void collectDeviceInfo(Context context) {

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as "not set" because a Hashtable rejects null
				// values.
				this.properties.put("versionName", pi.versionName == null ? "not set" : pi.versionName);
				this.properties.put("versionCode", String.valueOf(pi.versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("lhl.lxlm.softkeyboard-" + this.getClass().getSimpleName(),
					"Error while collect package info", e);
		}
		// Reads every declared static field of Build by reflection, such as MODEL or BRAND, as a
		// string. A field that can't be read is logged and skipped.
		final Field[] fields = Build.class.getDeclaredFields();

		for (final Field field : fields) {
			try {
				field.setAccessible(true);
				this.properties.put(field.getName(), String.valueOf(field.get(null)));
			} catch (Exception e) {
				Log.e("lhl.lxlm.softkeyboard-" + this.getClass().getSimpleName(),
						"Error while collect crash info", e);
			}
		}
	}

}
