/*
 * Main settings screen of the input method: it shows the preference tree from ime_preferences and
 * sends each tapped key to a sub-screen built through ImePreferencesSub, to a system screen, to a
 * dialog, or to a direct action on the running keyboard. The keyboard, its selected text and the
 * launch mode are held in static fields, so values set by the keyboard-side constructor reach the
 * instance the system later creates. Until the user agrees in the privacy dialog, isFirstUse stays
 * true and the dialog returns on create and on a jhsrf tap. Closing the screen asks the keyboard
 * to reload its preferences.
 */
package com.lantania;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * softKeyboard, launchMode and selectedText are static, so values written by the argument
 * constructors stay visible to every instance, including one created by the system through the
 * no-argument constructor when the intent from getIntent is started.
 */
public class ImePreferences extends PreferenceActivity{
	// softKeyboard表示输入法的引用
	static SoftKeyboard softKeyboard;
	// 由构造函数传入的启动模式
	private static int launchMode = 0;
	// softKeyboard中当前被选择的文字将放到selectedText中
	public static String selectedText = "";
	
	/**
	 * Used as the target package in getIntent and to build the preferences file paths for export
	 * and import; it is a fixed string, not read from the context.
	 */
	public final String packageName="com.dalterix.lhl.softkeyboard";
	
	/**
	 * With the packageName above this is "//data/data//com.dalterix.lhl.softkeyboard//shared_prefs//".
	 * java.io.File collapses the doubled separators.
	 */
	public final String sharedPrefsDir="//data/data//"+this.packageName+"//shared_prefs//";

	public ImePreferences() {
		super();
	}
	
	public ImePreferences(int launchModeArg) {
		super();
		launchMode = launchModeArg;
	}
	
	// 这个是使用输入法的时候，软键盘的设置引导到这个地方
	public ImePreferences(SoftKeyboard softKeyboardArg) {
		// Stores the keyboard statically and copies its current selection so later sub-screens can
		// receive both; InputConnection.getSelectedText returns null when nothing is selected,
		// which becomes an empty string here.
		super();
		softKeyboard = softKeyboardArg;
		CharSequence Seq = softKeyboard.getCurrentInputConnection().getSelectedText(0);
		if (Seq != null){
			selectedText = Seq.toString();
		}else {
			selectedText = "" ;
		}
		// NPE check
		if (selectedText == null) {
			selectedText = "";
		}
	}
	
	/**
	 * Evaluated once per instance when it is constructed; every import and export path starts with
	 * it, followed by appDir.
	 */
	public final String externalDir=Environment.getExternalStorageDirectory().getAbsolutePath();// 外部存储目录，如SD卡目录
	/**
	 * Appended right after externalDir, so the resulting paths contain doubled separators, which
	 * java.io.File accepts.
	 */
	String appDir="//znlxlm//";// 外部存储应用程序目录
	
	/**
	 * Replaces all custom schemes with the key/value pairs of the zdyspfa section of a config file
	 * in external storage. ConfigPath is relative to externalDir: the full path is used for the
	 * existence check and the messages, while ConfigFile receives the relative path. A missing
	 * file, a load error or a missing section each end with a toast and leave the database
	 * unchanged. A section with three entries ends with a toast that reports 3.
	 */
	private void importScheme(String ConfigPath) {
		long records = 0;
		String fullConfigPath=this.externalDir +ConfigPath;
		java.io.File CfgFile=new java.io.File(fullConfigPath);
		if(CfgFile.exists()){
			ConfigFile configFile=new ConfigFile(ConfigPath);
			if(!configFile.hasSections()){
				try {
					configFile.load();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this.getApplicationContext(), fullConfigPath + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
			}
			Map sectionMap=(Map) configFile.sections.get("zdyspfa");
			if (sectionMap == null) {
				Toast.makeText(this.getApplicationContext(), fullConfigPath + ": zdyspfa", Toast.LENGTH_LONG).show();
				return;
			}
			Set keySet=sectionMap.keySet();
			// Opens the database only if it is not already open, so an open connection is reused.
			boolean dbOpenedBefore = softKeyboard.settings.dbHelper.database != null
					&& softKeyboard.settings.dbHelper.database.isOpen();
			if (!dbOpenedBefore)
				 softKeyboard.settings.dbHelper.openDatabase();
			// Clearing and inserting share one transaction, so endTransaction commits them
			// together.
			softKeyboard.settings.dbHelper.database.beginTransaction();
			softKeyboard.settings.clearCustomSchemes();
			for(Object key:keySet){
				// Keys and values go through toString, so any value type from the parsed section
				// is accepted; records counts the pairs for the final toast.
				softKeyboard.settings.addCustomScheme(key.toString(), sectionMap.get(key).toString());
				records++;
			}
			try{
				softKeyboard.settings.dbHelper.database.setTransactionSuccessful();//若非此行，事务自动回滚
			}finally{
				softKeyboard.settings.dbHelper.database.endTransaction();
			}
			Toast.makeText(this.getApplicationContext(), 
					this.getResources().getString(R.string.pldrtips)
					+ " 成功导入数量：" + records,
					Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this.getApplicationContext(), 
					fullConfigPath
					+ ":"
					+ this.getResources().getString(R.string.file_not_exists),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Copies a file in 1024-byte chunks, creating or overwriting newPath. Failures are printed and
	 * not rethrown, so a caller cannot tell from the call alone whether the copy succeeded;
	 * outconfig checks the outcome by comparing file lengths. Each stream is closed in its own try
	 * in finally, so a failing close does not skip the other.
	 */
	public static void copyFile(String oldPath, String newPath) {   
        InputStream inStream = null;
        OutputStream fs = null;
        try {   
            int byteread = 0; 
            File newfile = new File(newPath);
            inStream = new FileInputStream(oldPath); //读入原文件 
            fs = new FileOutputStream(newfile);   
            byte[] buffer = new byte[1024];   
            // Loops until read reports the end of the stream with -1, writing only the bytes
            // actually read in each pass.
            while ( (byteread = inStream.read(buffer)) > 0) {   
                fs.write(buffer, 0, byteread);   
            }   
        }   
        catch (FileNotFoundException e) {   
            e.printStackTrace();   
        }   
        catch (IOException e) {   
            e.printStackTrace();   
        } 
        finally {
            try { if (inStream != null) inStream.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (fs != null) fs.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }
	
	/**
	 * Shows the privacy dialog without blocking and returns at once, always with true. Only the
	 * agree button writes isFirstUse as false; cancelling leaves it true, so the dialog appears
	 * again on the next create or jhsrf tap.
	 */
	private Boolean showPrivacyPolicy() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		final SharedPreferences.Editor editor=preferences.edit();
		AlertDialog.Builder dialog = new AlertDialog.Builder(ImePreferences.this);
		dialog.setTitle("《流行输入法》隐私政策")
		  .setMessage("感谢您信任并使用流行输入法。请先阅读并知悉：\n"
		      + "《流行输入法》是王小明开发的一款基于安卓系统，功能、智能强大输入法。\n"
		      + "我们向你保证，绝对不会收集用户的信息，不会推送广告，是一个绝对绿色安全的输入法软件！\n"
		      + "1.在首次启动输入法引擎时读取手机的IMEI（或MAC），目的只是为了生成注册唯一的机器码，没有收集或用于其他用途。\n"
		      + "2.只有在以下两种情况下才会读取手机联系人信息：\n"
		      + "(1)在用户自己点击设置菜单-词库管理-导入联系人信息时，执行从通讯录中读取联系人的姓名，生成词组，存放到用户词库中。\n"
		      + "(2)在用户长按候选的某个词组弹出菜单并选择'输入联系人电话号码'时，会从通讯录中读取该联系人的电话号码并输出。\n"
		      + "其他任何时候都不会读取手机联系人信息\n"
		      + "流行输入法是一款高智能性的输入法软件，在输入使用过程中，会根据用户的设置自动产生用户词库，并保存到用户手机中。\n" 
		      + "用户应对自己用户词库隐私负责，不要给其他人员使用。流行输入法不承担因用户自己过失或第三方故意窃取用户词库所造成的隐私泄露的责任。\n"
		  ).setPositiveButton("同意", new DialogInterface.OnClickListener(){
		          public void onClick(DialogInterface dialog, int whichButton) {
		        	  // commit writes synchronously, so the next time firstUse is re-read it
		        	  // becomes false.
		        	  editor.putBoolean("isFirstUse", false).commit();
		          }
		      })
		  .setNegativeButton("取消", null)
		  .show();
		return true;
	}
	
	/**
	 * Returns a new explicit intent for this class in packageName instead of the intent that
	 * started the activity, so getIntent() inside this activity never yields the launching
	 * intent's data. FLAG_ACTIVITY_NEW_TASK allows it to be started from a context that is not an
	 * activity.
	 */
	@Override
	public Intent getIntent() {
		final Intent modIntent = new Intent();
		modIntent.setClassName(packageName, this.getClass().getName());
		modIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return modIntent;
	}
	
	/**
	 * Starts true and is re-read from isFirstUse only while it is still true; once it turns false
	 * it stays false for this instance.
	 */
	Boolean firstUse=true;
	/**
	 * Loads the preference tree, then shows the privacy dialog if isFirstUse is true, which is
	 * also the result when the key has never been written.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getApplicationContext().getResources();
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_name);
		addPreferencesFromResource(R.xml.ime_preferences);
		if(firstUse)
			firstUse = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("isFirstUse", true);
		if(firstUse){
			this.showPrivacyPolicy();
		}
	}
	
	/**
	 * Makes the keyboard pick up changes made on this screen; skipped when the screen was opened
	 * without a keyboard.
	 */
	@Override
	protected void onDestroy() {
		if (softKeyboard != null){
			softKeyboard.reloadPreferences();
		}
		super.onDestroy();
	}
	
	private String pendingText = "";
	
	/**
	 * Dispatches on the preference key. During first use a jhsrf tap shows the privacy dialog
	 * instead and returns true. For example, with isFirstUse still true, jhsrf goes to the else
	 * branch while skin proceeds as usual. Most branches return false; drzdyspfa, kbzoom and
	 * reflashsetup return false early with a setupEntertips toast when softKeyboard is null.
	 */
	@SuppressWarnings({ "deprecation" })
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		String key=preference.getKey();
		if(this.firstUse)
			this.firstUse = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("isFirstUse", true);
		if (!this.firstUse || !key.equals("jhsrf")) {
			if (key.equals("yinsizhengce")){
				showPrivacyPolicy();
			}
			else if (key.equals("jhsrf")){
				// Opens the system language settings through an explicit component, with request
				// code 0.
				Intent intent = new Intent();
				try {
					/** 设定Intent，打开系统语言设置 */
					intent.setComponent(new ComponentName("com.android.settings",
										"com.android.settings.LanguageSettings"));
					/** 设定动作 */
					intent.setAction(Intent.ACTION_VIEW);
					/** 传入intent 并等待结果 */
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					try {
						intent.setComponent(new ComponentName("com.android.settings",
								"com.android.settings.LanguageSettings"));
						intent.setAction(Intent.ACTION_VIEW);
						startActivityForResult(intent, 0);
					} catch (Exception e2) {
						Toast.makeText(this, "无法打开，请进入系统界面手动设置！", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			} else if (key.equals("jhsrf1")){
				// Opens the system dialog for choosing the active input method.
				try {
					InputMethodManager imm = (InputMethodManager)getApplicationContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showInputMethodPicker();
				} catch (Exception e) {
					Toast.makeText(this, "无法打开，请进入系统界面手动设置！", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			
			if (key.equals("szgnsm")) {
				// Each sub-screen is built by constructing ImePreferencesSub with a preference XML
				// and starting the intent it returns; pinyin, handwriting, skin, clipboard, cikugl
				// and hkb also pass the keyboard and its selected text.
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_szgnsm).getIntent());
			} else if (key.equals("clientadv")) {
				// Opens the address held in the clientadv string resource with ACTION_VIEW.
				startActivity(new Intent("android.intent.action.VIEW", 
					Uri.parse(this.getResources().getString(R.string.clientadv))));
			} else if (key.equals("yun")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_cloud)
						.getIntent());
			} else if (key.equals("yuyin")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_yuyin)
						.getIntent());
			} else if (key.equals("pinyin")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_pinyin, 
							softKeyboard, selectedText).getIntent());
			} else if (key.equals("wubi")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_wubi)
						.getIntent());
			} else if (key.equals("handwriting")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_handwriting, 
						softKeyboard, selectedText).getIntent());
			} else if (key.equals("skin")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_skin, 
						softKeyboard, selectedText).getIntent());
			} else if (key.equals("clipboard")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_clipboard, 
						softKeyboard, selectedText).getIntent());
			} else if (key.equals("zncl")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_zncl)
						.getIntent());
			} else if (key.equals("cipin")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_cipin)
						.getIntent());
			} else if (key.equals("cikugl")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_ckgl, 
					softKeyboard, selectedText).getIntent());
			} else if (key.equals("hkb")) {
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_hkb, 
					softKeyboard, selectedText).getIntent());
			} else if (key.equals("drzdyspfa")){
				// importScheme works on the keyboard's settings database, so it cannot run without
				// a keyboard.
				if (softKeyboard == null) {
					Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips),Toast.LENGTH_LONG).show(); 
					return false;
				}
				importScheme(this.appDir+"zdyspfa.txt");
			} else if (key.equals("lang_model")){
					// Starts the language-details intent only if some activity resolves it;
					// otherwise shows a toast and closes this screen.
					PackageManager pm = getPackageManager();
					Intent ettsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
					List activities = pm.queryIntentActivities(ettsIntent,0);
					if (activities.size() != 0) {
						int requestCode=1234;
						startActivityForResult( ettsIntent, requestCode);
					}else{
						Toast.makeText(getApplicationContext(), "没有此应用", Toast.LENGTH_LONG).show();
						this.finish();
					}
			} else if (key.equals("kbzoom")){
				if (softKeyboard == null) {
					Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips),Toast.LENGTH_LONG).show(); 
					return false;
				}
				// Edits two zoom values, KB_ZOOM and KB_ZOOM_HP, which are stored as strings and
				// default to "100".
				LayoutInflater factory = LayoutInflater.from(this);//提示框
				final View view = factory.inflate(R.layout.kbzoom, null);
				final EditText edit = (EditText)view.findViewById(R.id.editTextkbzoom);//获得输入框对象
				final EditText edit2 = (EditText)view.findViewById(R.id.editTextkbzoom_hp);//获得输入框对象
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(view);
				{
					String kbzoom = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
					.getString("KB_ZOOM", "100");
					edit.setText(kbzoom);
				}
				
				{
					String kbzoomhp = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
					.getString("KB_ZOOM_HP", "100");
				edit2.setText(kbzoomhp);
				}
				
				final Context context=this.getApplicationContext();
				final SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
				builder.setPositiveButton(this.getResources().getString(R.string.confirm),
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								
									// Values outside 50 to 100 only trigger a warning toast and
									// are still saved: 120 gives int_zoom_game_tips, 40 gives
									// int_zoom_less_tips, 80 gives int_zoom_less2_tips, and 100
									// gives no toast. A non-numeric entry throws
									// NumberFormatException. In the first field nothing is saved;
									// in the second, KB_ZOOM is already committed and KB_ZOOM_HP
									// is not.
									try {
									String zoomSet =edit.getText().toString();
									int i = Integer.parseInt(zoomSet);
									if (i > 100){
										Toast.makeText(context, context.getString(R.string.int_zoom_game_tips),Toast.LENGTH_LONG).show();
									}else if(i<50){
										Toast.makeText(context, context.getString(R.string.int_zoom_less_tips),Toast.LENGTH_LONG).show();
									}else if(i<100){
										Toast.makeText(context, context.getString(R.string.int_zoom_less2_tips),Toast.LENGTH_LONG).show();
									}
									editor.putString("KB_ZOOM", zoomSet).commit();
									String zoomSet2 =edit2.getText().toString();
									int i2 = Integer.parseInt(zoomSet2);
									if (i2 > 100){
										Toast.makeText(context, context.getString(R.string.int_zoom_game_tips),Toast.LENGTH_LONG).show();
									}else if(i2<50){
										Toast.makeText(context, context.getString(R.string.int_zoom_less_tips),Toast.LENGTH_LONG).show();
									}else if(i2<100){
										Toast.makeText(context, context.getString(R.string.int_zoom_less2_tips),Toast.LENGTH_LONG).show();
									}
									editor.putString("KB_ZOOM_HP", zoomSet2).commit();
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
							}
		                  });
				
				builder.setNegativeButton(this.getResources().getString(R.string.cancel)
						,new AlertDialog.OnClickListener(){
							public void onClick(DialogInterface dialog,int which) {
								
							}
						});
				
				builder.show();
			} else if (key.equals("reflashsetup")){
		    	if (softKeyboard == null) {
					Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.setupEntertips),Toast.LENGTH_LONG).show(); 
					return false;
				}
		    	// Reloads the keyboard strings, then the ini config; an IOException from the load
		    	// shows the error and returns before the done toast.
		    	softKeyboard.settings.loadKeyboardStrings();
		    	try{
					softKeyboard.settings.iniConfig.load();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
					return false;
				}
		    	Toast.makeText(getApplicationContext(), "刷新完成", Toast.LENGTH_LONG).show();  
			} else if (key.equals("outconfig")){
				// Exports the default preferences XML under sharedPrefsDir to preferences.xml in
				// externalDir plus appDir.
				String TolPath = this.externalDir+this.appDir;
				final String dirPathoutConfig = this.sharedPrefsDir +this.packageName +"_preferences.xml";
				final String oldPath = dirPathoutConfig;//原文件路径 
				final String newPath = TolPath+"preferences.xml";//复制后路径 
				copyFile(oldPath,newPath);
				File exported = new File(newPath);
				// Because copyFile does not report errors, success is judged by the target
				// existing with the same length as the source.
				if (!exported.exists() || exported.length() != new File(oldPath).length()) {
					Toast.makeText(this.getApplicationContext(), newPath + " 导出失败", Toast.LENGTH_LONG).show();
					return false;
				}
				Toast.makeText(this.getApplicationContext(),
						this.getResources().getString(R.string.outconfigtips),
					Toast.LENGTH_LONG).show();
			} else if (key.equals("inconfig")){
				// After confirmation, copies preferences.xml from external storage over the
				// preferences file, the reverse of outconfig.
				AlertDialog.Builder dialog =new AlertDialog.Builder(this);
				dialog.setTitle("要进行导入系统配置参数吗？")
				  .setPositiveButton("确定", new DialogInterface.OnClickListener(){
				          public void onClick(DialogInterface dialog, int whichButton) {
				        	  final String TolPath = externalDir +appDir;
				        	  final String dirPathoutConfig = sharedPrefsDir + packageName +"_preferences.xml";
				        	  final String newPath = dirPathoutConfig;//复制后路径 
				        	  final String oldPath = TolPath+"preferences.xml";//原文件路径 
				        	  Toast.makeText(ImePreferences.this.getApplicationContext()
			        				  ,"正在准备复制……",Toast.LENGTH_LONG).show();
			        	  try {
			        		  copyFile(oldPath,newPath);
			        		  // The file is replaced directly on disk; requesting the preferences
			        		  // with MODE_MULTI_PROCESS makes the platform check the file for
			        		  // changes even if it is already loaded.
			        		  ImePreferences.this.getSharedPreferences(packageName + "_preferences", Context.MODE_MULTI_PROCESS);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(ImePreferences.this.getApplicationContext(),
										"输入法加载配置参数，过程出现异常！",Toast.LENGTH_LONG).show();
							}
							Toast.makeText(ImePreferences.this.getApplicationContext(),
							ImePreferences.this.getResources().getString(R.string.inconfigtips),
							Toast.LENGTH_LONG).show();
				          }
				      })
				  .setNegativeButton("取消", null)
				  .show();
			} else if (key.equals("restart")){
				// Ends the whole process this activity runs in, not only this screen.
				System.exit(0);
			} else if (key.equals("xtxinxi")){
				startActivity(new ImePreferencesSub(R.xml.ime_preferences_xtxinxi)
				.getIntent());
			} else if (key.equals("close")){
				this.finish();
			}
		} else {
			// 首次使用时先显示隐私政策
			showPrivacyPolicy();
			return true;
		}
		return false;
	}
}
