/*
 * Settings screen for the keyboard. It loads ime_preferences and routes each tapped preference, by
 * its key, to a system settings screen, an ImePreferencesSub screen, a dialog, or an action on the
 * running SoftKeyboard. The keyboard and the editor's selected text sit in statics set by the
 * SoftKeyboard constructor, so any later instance of this activity sees them. Actions that need
 * the keyboard show setupEntertips when it is unset. onDestroy asks the keyboard to reapply its
 * preferences.
 */
package com.dalsalix.softkeyboard;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImePreferences extends PreferenceActivity 
{

	public final String packageName="com.dalterix.lhl.softkeyboard";
	/**
	 * The doubled slashes resolve like single ones. This folder, packageName and
	 * "_preferences.xml" together name the default shared-preferences file that outconfig copies.
	 */
	public final String prefsDirPath="//data/data//"+packageName+"//shared_prefs//";
	
	/**
	 * Returns a new intent naming this class in packageName with FLAG_ACTIVITY_NEW_TASK, instead
	 * of the intent that started the activity. The new-task flag allows it to be started from a
	 * non-activity context.
	 */
	@Override
	public Intent getIntent() {
	    final Intent intent = new Intent();
	    intent.setClassName(packageName, getClass().getName());
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    return intent;
	}
	static SoftKeyboard softKeyboard;
	private static int mode=0;
	public ImePreferences() 
	{
		
	}
	public ImePreferences(int mode) 
	{
		ImePreferences.mode=mode;
	}
	private String lastText = "";
    @Override protected void onCreate(Bundle savedInstanceState) 
    {
    	getApplicationContext().getResources();
	
		super.onCreate(savedInstanceState);
        
        this.setTitle(R.string.settings_name);
        
        addPreferencesFromResource(R.xml.ime_preferences);
    }
    /**
     * Stores the keyboard in the static field and takes the editor's current selection through
     * getSelectedText(0), turning a null result into "". The keyboard must have a current input
     * connection, or this throws NullPointerException.
     */
    public ImePreferences(SoftKeyboard softKeyboard) 
    {
    	ImePreferences.softKeyboard=softKeyboard;
    	CharSequence selText=softKeyboard.getCurrentInputConnection().getSelectedText(0);
    	if(selText!=null)
    	{
    		selectedText=selText.toString();
    	}
    	else
    	{
    		selectedText="";
    	}
		if(selectedText==null)
		{
			selectedText="";
		}
    }
    /**
     * Static, so it is still set when the pinyin, handwriting, skin, clipboard, cikugl and hkb
     * screens are built with it.
     */
    public static String selectedText="";

    @Override
    protected void onDestroy(){
    	
    	// Without a keyboard the reapply step is skipped, and changes wait until the keyboard
    	// loads its preferences again.
    	if(softKeyboard!=null)
    	{
    		softKeyboard.applyPreferences();
    	}
    	
    	super.onDestroy();
    }
    /**
     * Read when the instance is built. outconfig appends configDir to it, giving the imeconfig
     * folder on external storage.
     */
    public final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    String configDir = "//imeconfig//";
    /**
     * Copies src to dst in 1 KB chunks. Exceptions are printed and swallowed, so callers cannot
     * tell a failure from the return. The finally block closes both streams and ignores close
     * errors.
     */
    public static void copyFile(String src,String dst)
	   {
		   InputStream in = null;
		   OutputStream out = null;
		   try { 
			   File f1 = new File(dst); 
			   File f2 = new File(src); 
			   in = new FileInputStream(src); 
			   out = new FileOutputStream(f1); 
			   byte[] buf = new byte[1024]; 
			   int len; 
			   while ((len = in.read(buf)) > 0){ 
			   out.write(buf, 0, len); 
			   } 
			   in.close(); 
			   out.close(); 
		   }catch (FileNotFoundException ex){ 
			   ex.printStackTrace(); 
		   }catch (IOException ex2){ 
			   ex2.printStackTrace(); 
		   }finally{
			   try { if (in != null) in.close(); } catch (IOException e) { }
			   try { if (out != null) out.close(); } catch (IOException e) { }
		   }
	   }
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) 
    {
    	
    	// getKey is null for a preference without a key, and the equals calls below would then
    	// throw.
    	String prefKey=preference.getKey();
    	
    	// If starting LanguageSettings throws, the same intent is tried once more before the toast
    	// is shown.
    	if(prefKey.equals("jhsrf"))
    	{
    		try
    		{
    			Intent intent = new Intent();
    			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"));
    			intent.setAction(Intent.ACTION_VIEW);
    			startActivityForResult(intent, 0);
        	}
        	catch(Exception ex)
        	{
        		try
        		{
            		Intent intent = new Intent();
            		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"));
            		intent.setAction(Intent.ACTION_VIEW);
            		startActivityForResult(intent, 0);
        		}
        		catch(Exception ex2)
        		{
        			Toast.makeText(ImePreferences.this, "无法打开，请进入系统界面手动设置！", Toast.LENGTH_LONG).show();
        			ex.printStackTrace();
        			
        		}
        	}
    	}
    	else if(prefKey.equals("jhsrf1"))
    	{
    		try
    		{
    			// Shows the system dialog for choosing the current input method.
    			InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imeManager.showInputMethodPicker();      		

        	}
        	catch(Exception ex)
        	{
        		Toast.makeText(ImePreferences.this, "无法打开，请进入系统界面手动设置！", Toast.LENGTH_LONG).show();
        		ex.printStackTrace();
        		
        	}
    	}
    	if(prefKey.equals("szgnsm"))
    	{
    		startActivity(new ImePreferencesSub(R.xml.ime_preferences_szgnsm).getIntent());
    	}
    	if(prefKey.equals("yun"))
		{
    		startActivity(new ImePreferencesSub(R.xml.ime_preferences_cloud).getIntent());
		}
		else if(prefKey.equals("yuyin"))
		{
			startActivity(new ImePreferencesSub(R.xml.ime_preferences_yuyin).getIntent());
		}
		else if(prefKey.equals("pinyin"))
		{
			// Only some screens receive the keyboard and the selected text; the others are built
			// from their XML resource alone.
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_pinyin,ImePreferences.softKeyboard,selectedText)).getIntent());
		}
		else if(prefKey.equals("wubi"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_wubi)).getIntent());
		}
		else if(prefKey.equals("handwriting"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_handwriting,ImePreferences.softKeyboard,selectedText)).getIntent());
		}
		else if(prefKey.equals("skin"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_skin,ImePreferences.softKeyboard,selectedText)).getIntent());
		}
		else if(prefKey.equals("clipboard"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_clipboard,ImePreferences.softKeyboard,selectedText)).getIntent());
		}
		else if(prefKey.equals("zncl"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_zncl)).getIntent());
		}
		else if(prefKey.equals("cipin"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_cipin)).getIntent());
		}
		else if(prefKey.equals("cikugl"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_ckgl,ImePreferences.softKeyboard,selectedText)).getIntent());
		}
		else if(prefKey.equals("hkb"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_hkb,ImePreferences.softKeyboard,selectedText)).getIntent());
		}
		else if(prefKey.equals("drzdyspfa"))
		{
			// Imports from imeconfig/zdyspfa.txt on external storage, which needs the keyboard's
			// database.
			if(softKeyboard==null)
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
			}
			else
			{
				importPreferenceFile(configDir+"zdyspfa.txt");
			}
		}
		else if(prefKey.equals("lang_model"))
		{
			// Checks that some activity handles GET_LANGUAGE_DETAILS before starting it. If none
			// does, the toast is shown and this settings screen itself is closed.
			PackageManager pm = getPackageManager();
	        Intent intent = new Intent("android.speech.action.GET_LANGUAGE_DETAILS");
	        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	        if (list.size() != 0) 
	        {                   
	        	startActivityForResult(intent, 1234);
	        }
	        else
	        {
	        	Toast.makeText(getApplicationContext(), "没有此应用", Toast.LENGTH_LONG).show();
		        finish();
	        }
	        
		}
		else if(prefKey.equals("kbzoom"))
		{
			if(softKeyboard==null)
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
			}
			else
			{
				// The two fields are prefilled from KB_ZOOM and KB_ZOOM_HP, with "100" when unset.
				// Confirm passes the fields and a preferences editor to KeyboardZoomListener;
				// cancel uses EmptyClickListener4.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			    
			    LayoutInflater factory=LayoutInflater.from(this); 
				final View textEntryView=factory.inflate(R.layout.kbzoom, null); 
				final EditText edittext=(EditText)textEntryView.findViewById(R.id.editTextkbzoom);
			    final EditText edittext_hp=(EditText)textEntryView.findViewById(R.id.editTextkbzoom_hp);
			    builder2.setIcon(android.R.drawable.ic_dialog_info); //设定对话框的图标 
			  
			    builder2.setView(textEntryView); 
			    edittext.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM", "100"));
			    edittext_hp.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KB_ZOOM_HP", "100"));
		    
			    final Context appContext = getApplicationContext();
			    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			    
			    builder2.setPositiveButton(getResources().getString(R.string.confirm), new KeyboardZoomListener(ImePreferences.this,edittext,edittext_hp,appContext,editor));  
			    builder2.setNegativeButton(getResources().getString(R.string.cancel), new EmptyClickListener4(ImePreferences.this));
			  	  
		    	builder2.show();
			}
		}
		else if(prefKey.equals("reflashsetup"))
		{
			if(softKeyboard==null)
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.setupEntertips), Toast.LENGTH_LONG).show();
			}
			else
			{
				// The key-table ini is read again first, then the punctuation table.
				softKeyboard.inputState2.loadConfigStrings();
				softKeyboard.inputState2.punctuationConfig.parseSections();
				
				Toast.makeText(getApplicationContext(), "刷新完成", Toast.LENGTH_LONG).show();
			}
		}
		else if(prefKey.equals("outconfig"))
		{
			// The destination folder is created first when it is absent.
			String toDir = externalDir+configDir;
			new File(toDir).mkdirs();
			copyFile(prefsDirPath+packageName+"_preferences.xml",toDir+"preferences.xml");
			File exported = new File(toDir+"preferences.xml");
			// copyFile hides its errors, so success is judged by the copy existing with the
			// source's length. For example, a denied write leaves no file, and the failure toast
			// is shown.
			if (!exported.exists() || exported.length() != new File(prefsDirPath+packageName+"_preferences.xml").length())
				Toast.makeText(getApplicationContext(), toDir+"preferences.xml 导出失败", Toast.LENGTH_LONG).show();
			else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.outconfigtips),Toast.LENGTH_LONG).show();
		}
		else if(prefKey.equals("inconfig"))
		{
			// Confirm passes control to ImportConfirmListener; cancel has no listener and only
			// closes the dialog.
			new AlertDialog.Builder(ImePreferences.this)
			   .setTitle("要进行导入系统配置参数吗？")
			   .setPositiveButton("确定", new ImportConfirmListener(ImePreferences.this))
			   .setNegativeButton("取消",null)
			   .show();
		}
		else if(prefKey.equals("restart"))
		{
			// Ends the whole process, including the static keyboard reference held here.
			System.exit(0);
		}
		else if(prefKey.equals("xtxinxi"))
		{
			startActivity((new ImePreferencesSub(R.xml.ime_preferences_xtxinxi)).getIntent());
		}
		else if(prefKey.equals("close"))
		{
			finish();
		}

    	// Returns false for every key, so the framework's default handling for the preference also
    	// runs.
    	return false;
    }
    /**
     * filePath is relative to external storage; configDir plus zdyspfa.txt gives
     * imeconfig/zdyspfa.txt there.
     */
    private void importPreferenceFile(String filePath)
    {
    	String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath()+filePath;
    	File configFile = new File(fullPath);
    	int cnt=0;
    	if(configFile.exists())
    	{
    		IniFile iniFile = new IniFile(filePath);
    		// The file is parsed only when the IniFile has no sections yet.
    		if(!iniFile.hasSections())
    		{
    			iniFile.parseSections();
    		}
    		// Only the zdyspfa section is read. If it is absent, the toast reports 0 imported.
    		Map allValues = (Map) iniFile.sections.get("zdyspfa");
    		if(allValues == null)
    		{
    			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips) +" 成功导入数量："+ cnt, Toast.LENGTH_LONG).show();
    			return;
    		}
    		Set keys = allValues.keySet();
	  		// The database is opened if it is null or closed, because the transaction below needs
	  		// an open one.
	  		if(softKeyboard.inputState2.dbHelper.database == null || !softKeyboard.inputState2.dbHelper.database.isOpen())
     		{
     			softKeyboard.inputState2.dbHelper.open();
     		}
	  		// clearSpfaUser, all inserts and resetSpfaPriorities run inside this one
	  		// transaction, so they commit together.
	  		softKeyboard.inputState2.dbHelper.database.beginTransaction();
	  		softKeyboard.inputState2.clearSpfaUser();
	  		// Each key/value pair of the section becomes one entry, and cnt counts them; three
	  		// keys show a count of 3 in the toast.
	  		for(Iterator iter = keys.iterator();iter.hasNext();)
	  		{
	  			Object key = iter.next();
	  			String value = allValues.get(key).toString();
	  			softKeyboard.inputState2.addSpfaEntry(key.toString(), value);
	  			cnt++;
	  		}
	  		// Runs after all inserts and inside the same transaction as them.
	  		softKeyboard.inputState2.resetSpfaPriorities();
	  		try
	  		{
	  			// Marked successful, so endTransaction in finally commits the clear, the inserts
	  			// and the priority reset together.
	  			softKeyboard.inputState2.dbHelper.database.setTransactionSuccessful();
	  		}
	  		finally
	  		{
	  			softKeyboard.inputState2.dbHelper.database.endTransaction();
	  		}
	  		Toast.makeText(getApplicationContext(), getResources().getString(R.string.pldrtips) +" 成功导入数量："+ cnt, Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    		Toast.makeText(getApplicationContext(), fullPath +":"+getResources().getString(R.string.file_not_exists), Toast.LENGTH_LONG).show();
    	}
    }
    
    
}
