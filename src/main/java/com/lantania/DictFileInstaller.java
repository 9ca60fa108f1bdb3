/*
 * Copies bundled asset files into a dictionary directory and moves the two database files between
 * the app's internal data directory and external storage. Each path is a base path plus dirName
 * plus a file name, and storageMode picks the base: 0 means the internal data path, any other
 * value the external path. installFiles fills the directory from assets through copyAsset.
 * moveDataFiles relocates existing databases through copyFile, which deletes a partial target so
 * the caller can judge success by whether the target exists. I/O failures are printed and
 * swallowed rather than thrown, so callers only see them as missing files.
 */
package com.lantania;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Installs the dictionary and data files and moves them between
 * internal and external storage.
 */
public final class DictFileInstaller {
	/**
	 * 0 selects the internal data directory and any other value selects external storage; in
	 * installFiles, mode 1 also requires mounted storage.
	 */
	int storageMode;
    private String dirName = "//znlxlm//";
	public Context context;
    /**
     * Read once when the instance is created, so a storage change after construction is not picked
     * up.
     */
    public	final String externalPath = 
	Environment.getExternalStorageDirectory().getAbsolutePath();
    public final String packageName = "com.dalterix.lhl.softkeyboard";
    public final String dataPath = "//data/data//"+packageName;
    public  	String      dbName  = "lhlsp.db";

     public DictFileInstaller(Context context,int smode,String dbname) {
         this.context = context;
 		 this.storageMode = smode;
		 this.dbName = dbname; 
    }
      
     /**
      * Streams an asset into target in 1 KB chunks, creating or truncating the target file. Errors
      * are printed and swallowed, and unlike copyFile, a target that was partly written before a
      * failure stays in place.
      */
     private void copyAsset(String source,String target) {
         InputStream myInput = null;
         OutputStream myOutput = null;
         try {
                 File outFile = new File(target);   
                 myInput = context.getResources().getAssets().open(source);
                 myOutput = new FileOutputStream(outFile);
                 byte[] buffer = new byte[1024];
                 int length;
                 while ((length = myInput.read(buffer)) > 0){
                         myOutput.write(buffer, 0, length);
                 }
                 myInput.close();
                 myOutput.close();
             						} catch (FileNotFoundException e) {
     				e.printStackTrace();
     			} catch (IOException e) {
     				
     				e.printStackTrace();
     			} finally {
     				// Closes whatever was opened when an exception skipped the explicit closes
     				// above; both calls accept null.
     				closeQuietly(myInput);
     				closeQuietly(myOutput);
     			}
     		}      
       
     /**
      * Copies a plain file byte for byte and leaves target either complete or deleted, because
      * done becomes true only after both streams close without error.
      */
     private static void copyFile(String source,String target) {
            InputStream myInput = null;
            OutputStream myOutput = null;
            boolean done = false;
            try {
                    File outFile = new File(target);   
                    File inFile = new File(source);
                    myInput = new FileInputStream(inFile);
                    myOutput = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) > 0){
                            myOutput.write(buffer, 0, length);
                    }
                    myInput.close();
                    myOutput.close();
                    done = true;
                                } catch (FileNotFoundException e) {
                                       e.printStackTrace();
                                } catch (IOException e) {
                                        e.printStackTrace();
                                } finally {
                                        closeQuietly(myInput);
                                        closeQuietly(myOutput);
                                        // Any failure, including a missing source, removes the
                                        // target, even one that existed before the call;
                                        // moveDataFiles checks for the target afterwards to detect
                                        // this.
                                        if (!done) {
                                            new File(target).delete();
                                        }
                                }
                } 
       
     /**
      * Prints instead of throwing any IOException, so cleanup in finally blocks cannot replace an
      * earlier exception.
      */
     private static void closeQuietly(Closeable c) {
         if (c == null) {
             return;
         }
         try {
             c.close();
         } catch (IOException e) {
             e.printStackTrace();
         }
     }

     /**
      * True only when the state is MEDIA_MOUNTED; a read-only mount or any exception gives false.
      */
     private static boolean isExternalStorageMounted() {
    	 boolean flag = false;
    	 try {
	 		String state = android.os.Environment.getExternalStorageState();
	 		flag = state.equals(android.os.Environment.MEDIA_MOUNTED);
	 	 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
		 return flag;
     }
     
     
	  /**
	   * Mode 0 pulls the main database and lhlen.db from external storage into the internal data
	   * path, and any other mode pushes them the other way. A source file is deleted only after
	   * its copy is confirmed to exist at the target.
	   */
	  public final void moveDataFiles() {
			//创建目标文件夹并复制dbName文件
			String targetDir,sourceDir;
			if( storageMode == 0 ) {
				targetDir = dataPath + dirName;
				sourceDir = externalPath + dirName;
			} else {
				targetDir = externalPath + dirName;
				sourceDir = dataPath + dirName;
			}
			File targetDirFile = new File(targetDir);
			if(!targetDirFile.exists())  { 
              // mkdir creates only the last path element, so the parent directory must already
              // exist.
              targetDirFile.mkdir(); 
			}

			File sourceFile = new File(sourceDir+dbName);
			if(sourceFile.exists())  { 
				copyFile(sourceDir+dbName,targetDir+dbName);
				File targetFile = new File(targetDir+dbName);
				// Because copyFile deletes the target on failure, its absence means the copy did
				// not complete. In that case the source is kept, lhlen.db is not attempted and the
				// G_CKFILE_DIR preference is set to true.
				if( !targetFile.exists() ) {
						// 没有成功复制
    				Toast.makeText(context.getApplicationContext(), 
    				            context.getResources().getText(R.string.intdict_outofmemory), 1).show();
    				SharedPreferences prefs =
    					PreferenceManager.getDefaultSharedPreferences(context);
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putBoolean("G_CKFILE_DIR", true);
    				editor.commit();
    				return;
				}
				if( sourceFile.exists() ) {
				    sourceFile.delete();
				}
			}
			
			
             //lhlen.db文件
			sourceFile = new File(sourceDir+"lhlen.db");
			// A failed lhlen.db copy is silent: the source is kept and the completion toast below
			// still appears.
			if(sourceFile.exists())  { 
				copyFile(sourceDir+"lhlen.db",targetDir+"lhlen.db");
				File targetFile = new File(targetDir+"lhlen.db");
				if( targetFile.exists() ) {
					if( sourceFile.exists() ) {
					    sourceFile.delete();
					}
				}
			}
			Toast.makeText(context.getApplicationContext(), 
		            context.getResources().getText(R.string.intdict_moveck), 1).show();
	  }
     
	  
	 /**
	  * Copies the two databases from assets into the storage-mode directory. When external storage
	  * is mounted, it also copies the help, scheme and settings files into the external directory,
	  * whatever the storage mode.
	  */
	 public final void installFiles(int needOverwrite )  {

		// with needOverwrite == 1 and an existing database only missing kbinifile and diycharfile are copied
		String	kbinifile = context.getResources().getString(R.string.kbinifile);
		String  diycharfile = context.getResources().getString(R.string.diycharfile);
		String targetDir;
		if( storageMode == 0 ) {
			targetDir = dataPath + dirName;
		} else {
			targetDir = externalPath + dirName;
		}
		String dbNameStr = targetDir+dbName;
		File dbNameFile = new File(dbNameStr);
		// In this path the two files go to targetDir, which is the internal path in mode 0,
		// whereas a full install below places them in the external directory.
		if( needOverwrite == 1 && dbNameFile.exists() ) {
			String newFile = targetDir+kbinifile;
	    	File file = new File(newFile);
	    	if( !file.exists() ) {
	    		copyAsset(kbinifile,targetDir+kbinifile);
	    	}
			newFile = targetDir+diycharfile;
	    	file = new File(newFile);
	    	if( !file.exists() ) {
	    		copyAsset(diycharfile,targetDir+diycharfile);
	    	}
	    	return ;
		}
		
         //创建目标文件夹并复制dbName文件
		if( storageMode == 0 ) {
			targetDir = dataPath + dirName;
		} else {
			targetDir = externalPath + dirName;
		}
         // Mode 1 without mounted storage skips the whole install; any other mode goes ahead even
         // when storage is unmounted.
         if( storageMode != 1 || (storageMode == 1 && isExternalStorageMounted()) ) {
             File targetDirFile = new File(targetDir);
             if(!targetDirFile.exists())  { 
                 targetDirFile.mkdir(); 
                 }
             // copyAsset truncates existing files, so a full install overwrites both databases and
             // every file copied below.
             copyAsset(dbName,targetDir+dbName);
             //lhlen.db文件
             copyAsset("lhlen.db",targetDir+"lhlen.db");
             // This block uses the external directory regardless of storageMode, so in mode 0 the
             // databases stay internal while the text and help files go external.
             if( isExternalStorageMounted() ) {
           	 targetDir = externalPath + dirName;
           	     targetDirFile = new File(targetDir);
                 if(!targetDirFile.exists())  { 
                     targetDirFile.mkdir(); 
                 }
                 copyAsset(kbinifile,targetDir+kbinifile);
                 copyAsset(diycharfile,targetDir+diycharfile);
                 copyAsset("lxpy-help.html",targetDir+"lxpy-help.html");
                 //fzm方案文件
                 copyAsset("fzm.txt",targetDir+"fzm.txt");
                 copyAsset("fzm_pp.txt",targetDir+"fzm_pp.txt");
                 copyAsset("fzm_zrm.txt",targetDir+"fzm_zrm.txt");
                 copyAsset("fzm_hx.txt",targetDir+"fzm_hx.txt");
                 //gddy.txt
                 copyAsset("gddy.txt",targetDir+"gddy.txt");
                 //自定义声拼方案文件
                 copyAsset("zdyspfa.txt",targetDir+"zdyspfa.txt");
                 //自定义声韵组合方式
                 copyAsset("zdyspfa_jg.txt",targetDir+"zdyspfa_jg.txt");
                 //各个双拼切换方案文件
                 copyAsset("gsp_nzsp_dyb.txt",targetDir+"各个双拼同默认双拼对照.txt");
                 //zdyc.txt
                 copyAsset("zdyc.txt",targetDir+"zdyc.txt");
                 //设置文件
                 copyAsset("preferences.xml",targetDir+"preferences.xml");
                 //测试文件
                 copyAsset("inputdemo.txt",targetDir+"inputdemo.txt");
                 //输入法使用指南
                 copyAsset("userGuide.pdf",targetDir+"userGuide.pdf");
             }
         }             
	}

}
