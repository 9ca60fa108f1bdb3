/*
 * Installs one process-wide handler for uncaught exceptions. init saves the context and the
 * previous default handler, then registers this object. On a crash it gathers package and Build
 * details into reportProps, starts an ErrorToastThread with the message, and appends the
 * properties with the stack trace to error.log in the app's private files. It then waits five
 * seconds and kills the process. init must run before any crash, because the report steps read the
 * stored context.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Properties;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {  
	
	public final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private Thread.UncaughtExceptionHandler defaultHandler;  
    private static CrashHandler instance = null;
    Context context; 
  
	//用来存储设备信息和异常信息  
    Properties reportProps = new Properties(); 
    
	private CrashHandler(){
		
	}  
  
	/**
	 * Creates the single instance on the first call; later calls return that same instance.
	 */
	public static CrashHandler getInstance(){
		if(instance==null){
			instance = new CrashHandler();
		}

		return instance;  
	}  
	
	public final void init(Context context){

		this.context = context;
		
		defaultHandler=Thread.getDefaultUncaughtExceptionHandler();    
    
		Thread.setDefaultUncaughtExceptionHandler(this);  
	}  
  
	@Override  
	public final void uncaughtException(Thread thread,Throwable ex){  
        if( ex != null ){  
			String msg = ex.getLocalizedMessage() + Log.getStackTraceString(ex) + ex.getMessage();  
	        
			collectDeviceInfo(this.context);
	        
			new ErrorToastThread(this, msg).start();
	  
			saveReport(ex);
		}  
  
		try {
			// The pause gives the toast thread time to show before the process is killed.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
	         Log.e("lhl.lxlm.softkeyboard-CrashHandler", "Error : ", e);				
		}
          
		//结束应用  
		android.os.Process.killProcess(android.os.Process.myPid());  
		System.exit(10);  

	}  
	
	
	private String saveReport(Throwable ex){
		String errorFile = null;
		
		Throwable cur = ex;
		
		StringWriter errors = new StringWriter();
		
		final PrintWriter stream = new PrintWriter(errors);

		// Prints each throwable along the cause chain into one buffer. ex is non-null here because
		// uncaughtException checks it.
		do{
			cur.printStackTrace(stream);
			cur = cur.getCause();
		}while(cur!=null);

		String report = errors.toString();
		stream.close();
		
		reportProps.put("STACK_TRACE", report);
		
		try {
			errorFile = "error.log";
			// Each crash adds to the existing file.
			FileOutputStream fileOut = context.openFileOutput(errorFile,Context.MODE_APPEND);
			try {
			reportProps.store(fileOut, "");
			fileOut.flush();
			} finally {
			fileOut.close();
			}
		} catch (Exception e) {
			Log.e("lhl.lxlm.softkeyboard-CrashHandler", "an error occured while writing report file...", e);
			errorFile = null;
		}
		
		// Returns the file name on success, or null if opening or writing failed.
		return errorFile;
	}
	
	private void collectDeviceInfo(Context ctx) { 

		try {
			PackageManager pm = ctx.getPackageManager();

			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES);
			
			if(pi!=null){
				reportProps.put("versionName", (pi.versionName == null)?"not set":pi.versionName);
				reportProps.put("versionCode", "" + pi.versionCode );
			}
         
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("lhl.lxlm.softkeyboard-CrashHandler", "Error while collect package info", e);  
        }  
        
        // Reads each declared field of Build by reflection, with a null target for static fields.
        // A field whose read or toString throws is logged and skipped.
        for(Field f : Build.class.getDeclaredFields()) {  
        	
            try {
				f.setAccessible(true);  
	            reportProps.put(f.getName(), f.get(null).toString());  
			} catch (Exception e) {
	            Log.e("lhl.lxlm.softkeyboard-CrashHandler", "Error while collect crash info", e);  
			}  
        }

	}
	
}
