/*
 * Keeps copied text in a list, oldest first, fed by a clipboard listener registered in the
 * constructor, and persists that list as numbered text files. saveHistory writes the newest entry
 * first and loadHistory reads in reverse, so the order is restored. setKeyboardService must run
 * before any clip change, because recordClip reads that service's flags.
 */
package com.dalsalix.softkeyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ClipboardHistory {
    public final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    
	ClipboardManager clipboardManager;
	ClipboardManager.OnPrimaryClipChangedListener listener;

	List history = new ArrayList();

	Context context;
	SoftKeyboard keyboardService;
    
    private String appDirName = "//znlxlm//";
	private String clipDirName = appDirName+"clipboard//";

	public ClipboardHistory(Context c) {
		this.context = c;

		clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.addPrimaryClipChangedListener(listener = new ClipboardChangeListener(this));
	}

	final void recordClip() {
		// Trimming comes before the append: at 65 entries the 32 oldest are dropped, leaving 33
		// before the new clip is added.
		if (history.size() > 64) {
			for (int i = 0; i < 32; i++) {
				history.remove(0);
			}
		}

		int size = history.size();
		CharSequence c = null;
		ClipData clip = clipboardManager.getPrimaryClip();
		if(clip!=null){
			if(clip.getItemCount()>0) 
			      c = clip.getItemAt(0).getText();
		}
		if (c != null) {
			String s = c.toString();
			
			// With this flag at 1, clips of up to six characters that are all digits are dropped;
			// an empty clip also returns here, since the loop finds no non-digit.
			if (keyboardService.inputState2.conversionSetClipboardNologYzm ==1 && s.length()<=6) {
				boolean b_size = true;
				int i_size; 
				for(i_size=0; i_size<s.length();i_size++)
				{
					if( !Character.isDigit(s.charAt(i_size)) ) {b_size = false;break;}
				}	
				if(b_size) { 
					return;     //跳过短的纯数字内容
				}
				
			}

			if (s.length() > 0) {
				// Only a repeat of the latest entry is skipped; the same text can still appear
				// elsewhere in the list.
				if (size == 0 || !((String) history.get(size - 1)).equals(s)) {
					history.add(s);
				}
			}
		}
	}
	public final void setKeyboardService(SoftKeyboard kbService){
		this.keyboardService=kbService;
	}

	private String clipDir() {
		return context.getFilesDir().getAbsolutePath() + clipDirName;
	}


	
	public final void saveHistory() {
		String filename ;
		int size = history.size();
		
		String dir = clipDir();
		File path = new File(dir);
		if (!path.exists())
			path.mkdirs();

		// Old clip0 to clip30 files are deleted in both the files dir and the external path, so a
		// shorter history leaves nothing stale; file i holds history[size-1-i], so with 3 entries
		// clip0 is the last one.
		for (int i = 0; i < 31; i++) {
			filename= "clip" + i + ".txt";
			File f = new File(dir + filename);
			if (f.exists())
				f.delete();
			File legacy = new File(externalRoot + clipDirName + filename);
			if (legacy.exists())
				legacy.delete();
			if (i < size) {
				f = new File(dir + filename);
				try {
					FileOutputStream os_layout = new FileOutputStream(f);
					try {
						String str_tmp = history.get(size - i - 1).toString();
						os_layout.write(str_tmp.getBytes());
					} finally {
						os_layout.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	public final void loadHistory() {
		this.history.clear();
		String dir = clipDir();
		// Reading from 31 down to 0 adds the oldest file first, undoing saveHistory's reversal;
		// each file comes from the app files dir, else from the external path.
		for (int i = 31; i >= 0; i--) {
			String filename = "clip" + i + ".txt";
			try {
				File f = new File(dir + filename);
				if (!f.exists())
					f = new File(externalRoot + clipDirName + filename);
				if (!f.exists())
					continue;

				FileReader in = new FileReader(f);
				try {
					char[] buffer = new char[(int) f.length()];
					int len = in.read(buffer);
					if (len > 0)
						this.history.add(String.valueOf(buffer).substring(0, len));
				} finally {
					in.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
