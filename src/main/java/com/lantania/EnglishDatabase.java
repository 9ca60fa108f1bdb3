/*
 * Opens the English SQLite database file, picking its folder by storage mode, and keeps the handle
 * for reuse on later calls.
 */
package com.lantania;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class EnglishDatabase extends DatabaseHelper {
    public final String englishDbName=dirName+"lhlen.db";

    public EnglishDatabase(int storageMode) {
        this.storageMode = storageMode;
        // Provisional path only; openDatabase recomputes it from storageMode.
        dbPath= sdcardPath +"/"+englishDbName;
    }

    @Override
    public final SQLiteDatabase openDatabase(){
        try{
            // Already open, so the cached handle is returned without reopening.
            if(openState==1){
                return database;
            }
            // Mode 1 selects the sdcard folder; any other value uses the app data folder.
            if(storageMode==1){
                dbPath = sdcardPath + "/" + englishDbName;
            }else{
                dbPath= dataDirPath+"/"+englishDbName;
            }
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            openState=1;
            return database;
        }catch(Exception e){
            // On failure openState stays unchanged, so a later call tries again.
            Log.e("EnglishDatabase", "Could not open database at " + dbPath, e);
            return null;
        }
    }

}
