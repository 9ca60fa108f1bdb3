/*
 * Applies user keyboard layouts read from text files and writes sample files describing the
 * current layouts. Each keyboard on the SoftKeyboard service is paired with a tag. loadLayout
 * reads the tag's file through ConfigFile and overwrites each key's code, position, size and
 * label. Positions are stored in ten-thousandths of the keyboard's width and height, and
 * writeSampleLayout writes that same format from the live keys. hardKeyboardLayout picks which
 * pair of portrait and landscape tags is used. The service's keyboards must exist before either
 * pass runs.
 */
package com.lantania;

import android.inputmethodservice.Keyboard;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public final class LayoutManager {
    private SoftKeyboard service;
    //Direcotry and files
    public final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final String appDirName="//znlxlm//";
    /**
     * Samples go to the layoutsample folder, while loadLayout hands ConfigFile a path built from
     * appDirName and the kblayoutpath resource.
     */
    final String samplePath = sdcardPath+"//znlxlm//layoutsample//";
    //Configuration Files
    String layoutDir = sdcardPath+"//znlxlm//";
    String sampleDir = sdcardPath+"//znlxlm//layoutsample";
    String layoutName="layout";
    //Variables
    private Keyboard.Key[] keys;
    /**
     * Any ConfigFile status of 2 or more overwrites this value, and a file with sections sets it
     * while it is still 0. It is never reset, so it carries over across calls and keyboards.
     */
    int version=0;
    public final String packageName="com.dalterix.lhl.softkeyboard";
    public LayoutManager(SoftKeyboard service){
        this.service=service;
        layoutName=this.service.getResources().getString(R.string.kblayoutpath);
        // This custom layout folder is created only alongside the sample folder in
        // writeSampleLayout.
        layoutDir=layoutDir+layoutName;
    }

    private void loadLayout(ThemedKeyboard layout,String layoutTag){
        // These sizes scale stored ten-thousandths to pixels, e.g. x 2500 on a 1080-wide keyboard
        // gives 2500*1080/10000 = 270.
        int width=layout.getMinWidth();
        int height=layout.getHeight();
        ConfigFile layoutConf=new ConfigFile(appDirName+layoutName+"//"+layoutTag+".txt");
        if(layoutConf.status>=2){
            version=layoutConf.status;
        }
        //如果有新的文件，则读取
        if (layoutConf.hasSections()) {
            if(version==0){
                version=layoutConf.status;
            }
            List<Keyboard.Key> keyList = layout.getKeys();
            keys = keyList.toArray(new Keyboard.Key[keyList.size()]);
            // Entries are matched to keys by their position in getKeys order, using that index as
            // text under keyboardlayout; keys without an entry stay as they are.
            for(int i = 0;i < keys.length;i++){
                Keyboard.Key key= keys[i];
                Object obj= layoutConf.getValue("keyboardlayout", i+"");
                if(obj!=null){
                    String[] keyConfigs=obj.toString().split(" ");
                    // An entry needs five space-separated integers for code, x, y, width and
                    // height. Shorter or non-numeric entries are skipped whole, so no key is
                    // half-updated.
                    if(keyConfigs.length<5) continue;
                    try{ for(int k=0;k<5;k++) Integer.parseInt(keyConfigs[k]); }catch(NumberFormatException e){ continue; }
                    // Only the first code of the key is replaced.
                    key.codes[0] = Integer.parseInt(keyConfigs[0]);//键值
                    key.x = Integer.parseInt(keyConfigs[1])*width/10000;//坐标
                    key.y = Integer.parseInt(keyConfigs[2])*height/10000;
                    key.width=Integer.parseInt(keyConfigs[3])*width/10000;//宽高
                    key.height=Integer.parseInt(keyConfigs[4])*height/10000;
                    //----------key label
                    if(keyConfigs.length>=6&&!keyConfigs[5].equals("null")){
                        key.label=keyConfigs[5];
                    }
                    if(keyConfigs.length>=7&&!keyConfigs[6].equals("null")){
                        key.label+=" "+keyConfigs[6];
                    }
                    if(keyConfigs.length>=8&&!keyConfigs[7].equals("null")){
                        key.label+=" "+keyConfigs[7];
                    }
                }
            }

            //读取键盘专用参数
            if(layoutTag.contains("qwerty")){
                Object obj= layoutConf.getValue("ini", "STR_Y_MULTI_STATE");
                if(obj!=null){
                    layout.skinTag = obj.toString();
                }
                obj= layoutConf.getValue("ini", "STR_D_MULTI_STATE");
                if(obj!=null){
                    layout.layoutTag = obj.toString();
                }
                obj= layoutConf.getValue("ini", "STR_Y_MULTI_STATE_FUNC");
                if(obj!=null){
                    layout.modeTag = obj.toString();
                }
                obj= layoutConf.getValue("ini", "STR_D_MULTI_STATE_FUNC");
                if(obj!=null){
                    layout.labelTag = obj.toString();
                }
            }
        }
    }

    /**
     * 生成键盘布局样本文件
     */
    private void writeSampleLayout(ThemedKeyboard layout, String layoutTag, String layoutTitle){
        int width=layout.getMinWidth();
        int height=layout.getHeight();
        File file1 = new File(sampleDir);
        // The custom layout folder is made only when the sample folder itself had to be created.
        if(!file1.exists()){
            file1.mkdirs();
            File filea = new File(layoutDir);
            if(!filea.exists()){
                filea.mkdirs();
            }
        }
        File file2 = new File(samplePath+layoutTag+".txt");
        // An existing sample is never overwritten, so a sample shows the layout as it was when
        // first written.
        if(!file2.exists()){//如果不存在，则创建样本文件
            file2 = new File(samplePath + layoutTag + ".txt");
            String info;
            //写入配置文件
            OutputStream outStream = null;
            try{
                outStream = new FileOutputStream(file2);
                // Header text, then a version section set to 1 and the keyboardlayout section,
                // with CRLF line ends.
                info="#\u7528\u6237\u81ea\u5b9a\u4e49\u952e\u76d8\u5e03\u5c40("+layoutTitle+"(\u6ce8\u610f\uff1a\u529f\u80fd\u952e\u53ea\u80fd\u4fee\u6539\u5750\u6807\u6216\u9690\u85cf\uff0c\u4e0d\u80fd\u4fee\u6539\u952e\u503c\uff0c\u5426\u5219\u4f1a\u5bfc\u81f4\u56fe\u6807\u9519\u4e71)";
                info+=")\u3002\u683c\u5f0f\u4e3a\uff1a\r\n#\u6309\u952e\u7f16\u53f7=\u952e\u503c \u952e\u5750\u6807x%% \u952e\u5750\u6807y%% \u952e\u5bbdw%% \u952e\u9ad8h%% \u952e\u663e\u793a\u6807\u7b7e ";
                info+="\r\n";
                info+="[version]";
                info+="\r\n";
                info+="version=1";
                info+="\r\n";
                info+="[keyboardlayout]";
                info+="\r\n";
                outStream.write(info.getBytes());

                List<Keyboard.Key> keyList = layout.getKeys();
                keys = keyList.toArray(new Keyboard.Key[keyList.size()]);
                for(int i = 0;i < keys.length;i++){
                    Keyboard.Key key= keys[i];
                    // Each line is index=code x y w h label, with coordinates in ten-thousandths:
                    // a key at x 270 on a 1080-wide keyboard writes 2500. A missing label prints
                    // as null, which loadLayout skips when the file is read back.
                    info=i+"="+key.codes[0]+" "+key.x*10000/width+" "+key.y*10000/height+" "+key.width*10000/width+" "+key.height*10000/height+" "+key.label;
                    info+="\r\n";
                    outStream.write(info.getBytes());
                }
                info="\r\n\r\n###################################\r\n";
                info+="##\u952e\u76d8\u4e13\u7528\u53c2\u6570\u8bbe\u7f6e\uff0c\u5177\u4f53\u53c2\u89c1kbini.txt\r\n";
                info+="###################################\r\n";
                // An empty ini section closes the file and is left for keyboard-specific settings.
                info+="[ini]\r\n";
                outStream.write(info.getBytes());
                outStream.close();
            }catch(Exception exception){
                exception.printStackTrace();
            }finally{
                if(outStream!=null){
                    try{ outStream.close(); }catch(Exception e){ e.printStackTrace(); }
                }
            }
        }
    }

    /**
     * Loads every tagged keyboard in a fixed order, then returns true only when version ended at
     * 1.
     */
    final boolean loadLayouts(){
        // 0 picks the plain qwerty tags; any other value picks the hardkb variants for the same
        // portrait and landscape keyboards.
        if(service.settings.hardKeyboardLayout==0){
            loadLayout(service.portraitKeyboard,"qwerty");
            loadLayout(service.landscapeKeyboard,"qwerty_hp");
        }else{
            loadLayout(service.portraitKeyboard,"qwerty_hardkb");
            loadLayout(service.landscapeKeyboard,"qwerty_hp_hardkb");
        }

        //状态键盘
        loadLayout(service.numberLayout2,"statekeyboard");
        loadLayout(service.numberLandscapeKeyboard,"statekeyboard_hp");
        //数字键盘
        loadLayout(service.defaultKeyboard,"symbols");
        loadLayout(service.symbolBqLayout,"symbols_bq");
        loadLayout(service.symbolHpLayout,"symbols_hp");
        loadLayout(service.emojiLayout,"symbols_t");

        loadLayout(service.fullLayoutA,"qwerty_t_17");
        loadLayout(service.fullLayoutB,"qwerty_t_sp");
        loadLayout(service.fullLayoutC,"qwerty_t_jg");

        loadLayout(service.qwertyTFz17Keyboard, "qwerty_t_fz_17");
        loadLayout(service.qwertyTFzSpKeyboard, "qwerty_t_fz_sp");
        loadLayout(service.qwertyTFzJgKeyboard, "qwerty_t_fz_jg");
        loadLayout(service.fzLayout,"qwerty_fz");
        loadLayout(service.fzHpLayout,"qwerty_fz_hp");
        return version == 1;
    }

    /**
     * 生成所有键盘布局样本文件
     */
    final void writeSampleLayouts(){
        // Covers the same keyboards and tags as loadLayouts, giving each a title for its sample
        // header.
        if(service.settings.hardKeyboardLayout==0){
            writeSampleLayout(service.portraitKeyboard, "qwerty", "26\u952eqwert\u952e\u76d8");
            writeSampleLayout(service.landscapeKeyboard, "qwerty_hp", "\u6a2a\u5c4f26\u952eqwert\u952e\u76d8");
        }else{
            writeSampleLayout(service.portraitKeyboard, "qwerty_hardkb", "\u7269\u7406\u952e\u76d8\u8f93\u5165\u5b9a\u5236\u8f6f\u952e\u76d8");
            writeSampleLayout(service.landscapeKeyboard, "qwerty_hp_hardkb", "\u6a2a\u5c4f\u7269\u7406\u952e\u76d8\u8f93\u5165\u5b9a\u5236\u8f6f\u952e\u76d8");
        }
        writeSampleLayout(service.numberLayout2,"statekeyboard","\u72b6\u6001\u952e\u76d8");
        writeSampleLayout(service.numberLandscapeKeyboard,"statekeyboard_hp","\u6a2a\u5c4f\u72b6\u6001\u952e\u76d8");

        writeSampleLayout(service.defaultKeyboard,"symbols","\u6570\u5b57\u7b26\u53f7\u952e\u76d8");
        writeSampleLayout(service.symbolBqLayout,"symbols_bq","\u8868\u60c5\u952e\u76d8");
        writeSampleLayout(service.symbolHpLayout,"symbols_hp","\u6a2a\u5c4f\u8868\u60c5\u952e\u76d8");
        writeSampleLayout(service.emojiLayout,"symbols_t","\u62c7\u6307\u6570\u5b57\u7b26\u53f7\u952e\u76d8");

        writeSampleLayout(service.fullLayoutA,"qwerty_t_17","17\u952eqwert\u952e\u76d8");
        writeSampleLayout(service.fullLayoutB,"qwerty_t_sp","14\u952eqwert\u952e\u76d8");
        writeSampleLayout(service.fullLayoutC,"qwerty_t_jg","\u4e5d\u5bab\u683c\u952e\u76d8");

        writeSampleLayout(service.qwertyTFz17Keyboard, "qwerty_t_fz_17", "17\u952eqwert\u8f85\u52a9\u7801\u952e\u76d8");
        writeSampleLayout(service.qwertyTFzSpKeyboard, "qwerty_t_fz_sp", "14\u952eqwert\u8f85\u52a9\u7801\u952e\u76d8");
        writeSampleLayout(service.qwertyTFzJgKeyboard, "qwerty_t_fz_jg", "\u4e5d\u5bab\u683c\u8f85\u52a9\u7801\u952e\u76d8");
        writeSampleLayout(service.fzLayout,"qwerty_fz","26\u952eqwert\u8f85\u52a9\u7801\u952e\u76d8");
        writeSampleLayout(service.fzHpLayout,"qwerty_fz_hp","\u6a2a\u5c4f26\u952eqwert\u8f85\u52a9\u7801\u952e\u76d8");
    }

}
