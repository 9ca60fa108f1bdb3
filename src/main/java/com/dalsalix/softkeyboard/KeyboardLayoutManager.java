/*
 * Converts between the service's soft keyboards and editable text layout files, one file per
 * keyboard. Each file gives a key's code, position, size and label, with coordinates in
 * ten-thousandths of keyboard width and height. writeSampleLayouts creates sample files under the
 * external layoutsample directory, while loadAllLayouts reads files from a path built from
 * appDirName and layoutName and rewrites matching keys in place. Both walk the same keyboards with
 * the same file names, picking hard-keyboard variants by inputState2.hardKeyboard.
 */
package com.dalsalix.softkeyboard;

import android.inputmethodservice.Keyboard;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public final class KeyboardLayoutManager {
	private SoftKeyboard keyboardService;
    public final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
       
    public final String appDirName = "//znlxlm//";
	/**
	 * Set true once any layout file has sections and never reset here, so loadAllLayouts reports
	 * whether any file has ever loaded.
	 */
	boolean loaded = false;
	
    String layoutName ;
    public final String packageName = "com.dalterix.lhl.softkeyboard";
	final String sampleFileDir = externalRoot +appDirName+ "layoutsample//";
    String layoutDir2 = Environment.getExternalStorageDirectory().getAbsolutePath()+"//znlxlm//";
    String layoutDir3 = Environment.getExternalStorageDirectory().getAbsolutePath()+"//znlxlm//layoutsample";
    
    private Keyboard.Key[] keys;
	
    /**
     * layoutName ends up as the kblayoutpath resource string, which is also appended to
     * layoutDir2.
     */
    public KeyboardLayoutManager(SoftKeyboard kbservice) {
		layoutName ="layout";
    	this.keyboardService  = kbservice;
    	layoutName = keyboardService.getResources().getString(R.string.kblayoutpath);
		layoutDir2+=  layoutName;
	}
    
    private void loadLayoutFile(ThemedKeyboard sample_kbl, String filename) {
    	int x,y,w,h;
    	int cw = sample_kbl.getMinWidth();
    	int ch = sample_kbl.getHeight();
        // This path is appDirName, layoutName and the file name, without the externalRoot prefix
        // that writeLayoutFile's paths carry.
        IniFile keyboardini = new IniFile(appDirName + layoutName+ "//" + filename +".txt");
        if (keyboardini.hasSections()) {
        	loaded = true;	   
            List<Keyboard.Key> sample_keys = sample_kbl.getKeys();
            // Key j matches ini entry j, so entries follow getKeys order, and this array is
            // rebuilt for each keyboard.
            keys = sample_keys.toArray(new Keyboard.Key[sample_keys.size()]);

			for (int j= 0; j < keys.length; j++) {
				Keyboard.Key key = keys[j];
                Object buf = 	keyboardini.getValue("keyboardlayout", "" + j);
                // A key with no entry keeps its current values, and so does one with fewer than
                // five fields or with a non-numeric one among them.
                if(buf!=null) {
                	String kb = buf.toString();
                	String[] buf1 = kb.split(" ");
                	if(buf1.length<5) continue;
                	try{ for(int k=0;k<5;k++) Integer.parseInt(buf1[k]); }catch(NumberFormatException e){ continue; }
                	// Only the first code is replaced; any further codes the key had are kept.
                	key.codes[0]=Integer.parseInt(buf1[0]);
                	// 文件中的坐标和尺寸以万分之一键盘宽高为单位
                	x = Integer.parseInt(buf1[1]);
                	// Stored units scale to pixels by x*cw/10000, e.g. x 5000 on a 1080-pixel
                	// keyboard gives 540; height values use ch the same way.
                	key.x = x * cw/10000;
                	y = Integer.parseInt(buf1[2]);
                	key.y =y * ch/10000;
                	w = Integer.parseInt(buf1[3]);
                	key.width = w * cw/10000;
                	h = Integer.parseInt(buf1[4]);
                	key.height =h * ch/10000;
                	// Field six replaces the label, fields seven and eight append with a space,
                	// and the literal null skips a field; this rejoins labels that writeLayoutFile
                	// wrote with spaces and that the split broke up, up to three parts.
                	if( buf1.length>=6 ) 
                		if( !buf1[5].equals("null") ) key.label = buf1[5];
                	if( buf1.length>=7 ) 
                		if( !buf1[6].equals("null") ) key.label = key.label + " "+buf1[6];
                	if( buf1.length>=8 ) 
                		if( !buf1[7].equals("null") ) key.label = key.label + " "+buf1[7];
                }
            }
        }
   }
    
    private void writeLayoutFile(ThemedKeyboard sample_kbl,String filename,String comment) {
    	int x,y,w,h;
    	int cw = sample_kbl.getMinWidth();
    	int ch = sample_kbl.getHeight();
      	// layoutDir2 is made only in the call that first creates the layoutsample directory.
      	File path3 = new File(this.layoutDir3);
    	if (!path3.exists()) {
			path3.mkdirs();
			path3 = new File(this.layoutDir2);
			if (!path3.exists())
	    		path3.mkdirs();
    	}
        File sampleini = new File(sampleFileDir + filename+".txt");
		// An existing sample file is never overwritten, so writing samples again keeps any edits.
		if (!sampleini.exists()) {
			try {
				FileOutputStream os_layout = new FileOutputStream(
								sampleini);
				try {
				// Header lines start with #, followed by a [version] section and the
				// [keyboardlayout] section that loadLayoutFile reads; lines end in CRLF.
				String key_txt = "#用户自定义键盘布局(" + comment + ")。格式为：\r\n"
						+ "#按键编号=键值 键坐标x%% 键坐标y%% 键宽w%% 键高h%% 键显示标签 "
						+ "\r\n";
				key_txt += "[version]" + "\r\n";
				key_txt += "version=1" + "\r\n";
				key_txt += "[keyboardlayout]" + "\r\n";
				os_layout.write(key_txt.getBytes());
				List<Keyboard.Key> sample_keys = sample_kbl.getKeys();
				keys = sample_keys.toArray(new Keyboard.Key[sample_keys.size()]);

				for (int i = 0; i < keys.length; i++) {
					Keyboard.Key key = keys[i];
	                // This is the inverse of the load scaling, with truncation, so a round trip
	                // may lose a pixel: key.x 541 with cw 1080 gives 5009, which loads back as
	                // 540.
	                x = key.x * 10000/cw;
	                y = key.y * 10000/ch;
	                w = key.width * 10000/cw;
	                h = key.height * 10000/ch;
					// The label is written as is, so a missing label appears as null and a label
					// with spaces becomes several fields.
					String iniTest1= i+"="+ key.codes[0] +" "+ x +" "+ y +" "+ w +" "+ h +" "+key.label;
					iniTest1 += "\r\n";
					os_layout.write(iniTest1.getBytes());
				}
				} finally {
				os_layout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    
    }
    
    /**
     * Each keyboard is matched to the same file name that writeSampleLayouts uses for it; a file
     * whose ini has no sections leaves that keyboard unchanged.
     */
    final boolean loadAllLayouts(){	
    	if (keyboardService.inputState2.hardKeyboard ==0)
    	{
			loadLayoutFile(keyboardService.qwertyKeyboard,"qwerty");
			loadLayoutFile(keyboardService.headsetPhoneLayout,
					"qwerty_hp");
    	}    	
    	else
    	{ 
			loadLayoutFile(keyboardService.qwertyKeyboard,
					"qwerty_hardkb");
			loadLayoutFile(keyboardService.headsetPhoneLayout,
					"qwerty_hp_hardkb");
    	}
        loadLayoutFile(keyboardService.keyboardPortraitAlt,"statekeyboard");
		loadLayoutFile(keyboardService.keyboardLandscapeAlt,       "statekeyboard_hp");
		loadLayoutFile(keyboardService.symbolsKeyboard,"symbols");
		loadLayoutFile(keyboardService.alternateKeyboard,
				"symbols_bq");

		loadLayoutFile(keyboardService.latinKeyboardB,"symbols_hp");
		loadLayoutFile(keyboardService.numberKeyboard,
				"symbols_t");

		loadLayoutFile(keyboardService.keyboardWubiA,"qwerty_t_17");
		loadLayoutFile(keyboardService.keyboardWubiB,"qwerty_t_sp");
        loadLayoutFile(keyboardService.capsKeyboard,"qwerty_t_jg");
        
        loadLayoutFile(keyboardService.qwertyTFz17Keyboard,
				"qwerty_t_fz_17");
		loadLayoutFile(keyboardService.plainShiftLayout,
				"qwerty_t_fz_sp");
		loadLayoutFile(
				keyboardService.qwertyTFzJgKeyboard,
				"qwerty_t_fz_jg");

		loadLayoutFile(keyboardService.numberLayout,"qwerty_fz");
		loadLayoutFile(keyboardService.numberShiftedLayout,         "qwerty_fz_hp");
		return loaded;
    }
    
    /**
     * Writes a sample for each keyboard that loadAllLayouts reads, with a description for the
     * header.
     */
    final void writeSampleLayouts(){
    	 
		if (keyboardService.inputState2.hardKeyboard ==0)
    	{
			writeLayoutFile(keyboardService.qwertyKeyboard,"qwerty","26键qwert键盘");   
			writeLayoutFile(keyboardService.headsetPhoneLayout,"qwerty_hp","横屏26键qwert键盘");
    	}
		else
		{
			writeLayoutFile(keyboardService.qwertyKeyboard,"qwerty_hardkb","物理键盘输入定制软键盘");
			writeLayoutFile(keyboardService.headsetPhoneLayout,"qwerty_hp_hardkb","横屏物理键盘输入定制软键盘");
				
    	}
        writeLayoutFile(keyboardService.keyboardPortraitAlt,"statekeyboard","状态键盘");
		writeLayoutFile(keyboardService.keyboardLandscapeAlt,       "statekeyboard_hp","横屏状态键盘");
		writeLayoutFile(keyboardService.symbolsKeyboard,"symbols","数字符号键盘");
		writeLayoutFile(keyboardService.alternateKeyboard,
				"symbols_bq","表情键盘");

		writeLayoutFile(keyboardService.latinKeyboardB,"symbols_hp","横屏表情键盘");
		writeLayoutFile(keyboardService.numberKeyboard,
				"symbols_t","拇指数字符号键盘");

		writeLayoutFile(keyboardService.keyboardWubiA,"qwerty_t_17","17键qwert键盘");
		writeLayoutFile(keyboardService.keyboardWubiB,"qwerty_t_sp","14键qwert键盘");
        writeLayoutFile(keyboardService.capsKeyboard,"qwerty_t_jg","九宫格键盘");
        
        writeLayoutFile(keyboardService.qwertyTFz17Keyboard,
				"qwerty_t_fz_17","17键qwert辅助码键盘");
		writeLayoutFile(keyboardService.plainShiftLayout,
				"qwerty_t_fz_sp","14键qwert辅助码键盘");
		writeLayoutFile(
				keyboardService.qwertyTFzJgKeyboard,
				"qwerty_t_fz_jg","九宫格辅助码键盘");

		writeLayoutFile(keyboardService.numberLayout,"qwerty_fz","26键qwert辅助码键盘");
		writeLayoutFile(keyboardService.numberShiftedLayout,         "qwerty_fz_hp","横屏26键qwert辅助码键盘");
    	
    }
    
}
