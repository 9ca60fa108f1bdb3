/*
 * Keeps an in-memory list of clipboard texts and saves it as numbered text files under the app
 * folder on external storage. The constructor registers a ClipboardChangeListener, which calls
 * captureClip on each change. captureClip trims the list, reads the first item's text, drops short
 * all-digit texts when filtering is on, and hands the rest to addClip. setService must run before
 * any clip arrives, since capture and insertion read service.settings. saveClips and loadClips
 * write and read clip0.txt onward.
 */
package com.lantania;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ClipboardHistory {
    SoftKeyboard service;
    public final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String appDirName="//znlxlm//";
    private String clipboardDirName = appDirName+"clipboard//";//剪贴板历史记录目录
    int maxItems = 65;
    Context context;
    ClipboardManager clipboardManager;
    ClipboardManager.OnPrimaryClipChangedListener listener;
    List<String> clips = new ArrayList<String>();

    public ClipboardHistory(Context context){
        this.context=context;
        clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        listener = new ClipboardChangeListener(this);
        clipboardManager.addPrimaryClipChangedListener(listener);
    }

    private void addClip(String strTmp){
        int count =clips.size();
        // limit is the insert index, so the first keepClipCount entries stay above a new clip.
        // When the list is shorter than that, the index drops to count-1, or 0 when empty.
        int limit=service.settings.keepClipCount;//保留条数
        //如果少于保留条数
        if((count<limit))limit=(count-1<0)?0:count-1;
        // Empty text is ignored, and a text equal to the entry already at the insert index is not
        // added again. With keepClipCount 2 and 5 clips, the text goes in at index 2 unless
        // clips[2] already holds it.
        if(strTmp.length()>0&&(count==0||count==limit||(count>limit&&!clips.get(limit).equals(strTmp)))){
            //如不重复，添加至指定位置,更新剪贴板内容，优化剪贴板更新次数
            clips.add(limit,strTmp);
        }
    }

    final void captureClip(){
        // Dropping index maxItems-1 before the insert keeps one capture from pushing the list past
        // maxItems.
        if(clips.size()>=maxItems)clips.remove(maxItems-1);
        CharSequence text = null;
        ClipData data = clipboardManager.getPrimaryClip();
        if(data != null && data.getItemCount() > 0){
            ClipData.Item itemAt = data.getItemAt(0);
            text = itemAt.getText();
        }
        if (text != null) {
            String strTmp=text.toString();
            // With filterNumericClips at 1, texts of six or fewer characters that are all digits
            // are dropped. An empty text also passes this check and returns here.
            if(service.settings.filterNumericClips==1&&strTmp.length()<=6){//如果过滤验证码
                boolean flag=true;//是否全部为数字
                for (int i = 0; i < strTmp.length(); i++) {
                    if (!Character.isDigit(strTmp.charAt(i))) {
                        flag=false;
                        break;
                    }
                }
                if(flag){
                    return;
                }
            }
            addClip(strTmp);
        }
    }

    /**
     * 修改位置
     * @param removeIndex ：删除原有位置
     * @param tmpClip：添加字符串
     */
    final void replaceClip(int removeIndex, String tmpClip){
        // The old entry is removed first. The text goes back on top when the old index was within
        // keepClipCount, and otherwise through addClip's insert index and duplicate check.
        clips.remove(removeIndex);
        //如果低于保留条数限制
        if(removeIndex<service.settings.keepClipCount)clips.add(0, tmpClip);
        else{
            addClip(tmpClip);
        }
    }

    public final void setService(SoftKeyboard service){
        this.service=service;
    }

    /**
     * Deletes clip0.txt through clip30.txt, then writes one file per list entry up to 31, using
     * the default charset. A failed write is printed and the loop goes on to the next index.
     */
    public final void saveClips(){
        //如果删除历史记录，同时删除TXT文件
        int count=clips.size();
        String clipDir = sdcardPath+clipboardDirName;
        //创建剪贴板历史记录文件夹
        File dirFile = new File(clipDir);
        // mkdir makes only the last folder level, so the parent folder must already exist.
        if(!dirFile.exists())dirFile.mkdir();
        for(int i=0;i<31;i++){
            String shortName="clip"+i+".txt";
            String clipPath = sdcardPath+clipboardDirName+shortName;
            File file2 = new File(clipPath);
            //先删除稍后生成新文件
            if(file2.exists()) file2.delete();
            if(i<count){
                file2 = new File(clipPath);
                try{
                    OutputStream outStream = new FileOutputStream(file2);
                    try {
                    outStream.write(clips.get(i).toString().getBytes());
                    } finally {
                    outStream.close();
                    }
                }catch(Exception exception){
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the list from clip0.txt through clip31.txt in index order, skipping missing or
     * empty files, so the saved order comes back.
     */
    public final void loadClips(){
        //清除缓存历史记录
        clips.clear();
        FileReader fr = null; // 定义一个字符流的输入流的引用
        for(int i=0;i<32;i++){
            String shortName="clip"+i+".txt";
            try {
                String clipPath = sdcardPath + clipboardDirName+shortName;
                File file1 = new File(clipPath);
                if(file1.exists()){
                    fr = new FileReader(file1);
                    // The buffer is sized by the file length in bytes, and only the len characters
                    // actually read are kept.
                    char[] c = new char[(int) file1.length()];// 定义一个字符数组
                    int len = fr.read(c);
                    if (len > 0) {
                        clips.add(String.valueOf(c).substring(0, len));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Clearing fr stops a later iteration whose file is missing from closing this
                    // reader again.
                    fr = null;
                }
            }
        }
    }
}
