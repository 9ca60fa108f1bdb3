/*
 * DatabaseHelper for the fixed file lhlsp.db, placed by storageMode like the others. openDatabase
 * ignores openState. Each call closes any open handle and opens the file again, so a handle
 * returned earlier is closed too.
 */
package com.lantania;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class SpecialDatabase extends DatabaseHelper {
    public final String specialDbName=dirName+"lhlsp.db";
    public SpecialDatabase(int storageMode) {
        this.storageMode = storageMode;
        dbPath= sdcardPath +"/"+specialDbName;
    }

    @Override
    public final SQLiteDatabase openDatabase(){
        try{
            if(storageMode==1){
                dbPath = sdcardPath + "/" + specialDbName;
            }else{
                dbPath= dataDirPath+"/"+specialDbName;
            }
            if(database != null && database.isOpen()){
                database.close();
            }
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            return database;
        }catch(Exception e){
            Log.e("SpecialDatabase", "Cannot open database " + dbPath, e);
            return null;
        }
    }

}
