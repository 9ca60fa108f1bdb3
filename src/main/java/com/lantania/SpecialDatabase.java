package com.lantania;

import android.database.sqlite.SQLiteDatabase;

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
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            return database;
        }catch(Exception e){
            return null;
        }
    }

}
