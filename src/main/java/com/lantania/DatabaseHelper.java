package com.lantania;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

public class DatabaseHelper {
    public SQLiteDatabase database;//SQLiteDatabase实例
    public final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final String dataDirPath = "//data/data//com.dalterix.lhl.softkeyboard";
    public String dirName="//znlxlm//";
    public String dbName;//数据文件名
    private String dbFileName=dirName+dbName;
    public String dbPath=sdcardPath+"/"+dbFileName;
    int storageMode;//数据文件存储位置，SD卡和私有目录
    /**
     * While openState is 1, openDatabase returns database without reopening.
     */
    int openState=0;//是否打开0：未打开；1：已打开

    /*
     * 这里的storage用于在不同存储模式之间切换。
     * storage:0-内部存储，1-SD卡
     */
    public DatabaseHelper(String dbName,int storage){
        this.dbName=dbName;
        this.storageMode=storage;
        // These are rebuilt because their field initializers ran before dbName was assigned.
        this.dbFileName=dirName+this.dbName;
        this.dbPath=sdcardPath+"/"+dbFileName;
    }

    public DatabaseHelper(){

    }

    private static boolean isSdCardMounted() {
        boolean status;
        try {
            status = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    public SQLiteDatabase openDatabase() {
        try {
            if(openState==1){
                return database;
            }
            if(storageMode==1){
                dbPath = sdcardPath + "/" + dbFileName;
                // With external storage unmounted it returns null and leaves openState at 0, so a
                // later call tries again.
                if (!isSdCardMounted()) {
                    return null;
                }
            }else{
                dbPath= dataDirPath+"/"+dbFileName;
            }
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            database.execSQL("PRAGMA journal_mode = DELETE ");
            // synchronous 0 skips waiting for disk syncs, and case_sensitive_like makes LIKE match
            // case exactly.
            database.execSQL("PRAGMA synchronous = 0 ");
            database.execSQL("PRAGMA case_sensitive_like = 1 ");
            openState=1;
            return database;
        } catch (Exception e) {
            // Any failure is logged and returns null, leaving openState at 0.
            Log.e("DatabaseHelper", "Could not open database at " + dbPath, e);
            return null;
        }
    }

    /**
     * Only the name and path change; an already open handle keeps being returned until close.
     */
    public final void setDbName(String dbName){
        this.dbName = dbName;
        this.dbFileName=dirName+dbName;
        this.dbPath=sdcardPath+"/"+dbFileName;
    }

    public final void close(){
        if(openState==1){
            //如果数据库已打开，则关闭
            database.close();
            openState=0;
        }else{
            // A handle that is still set while openState is 0 is closed as well.
            if(database!=null)database.close();
        }
    }
}
