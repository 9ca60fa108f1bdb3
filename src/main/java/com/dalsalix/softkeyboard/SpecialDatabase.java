package com.dalsalix.softkeyboard;

import android.database.sqlite.SQLiteDatabase;

public final class SpecialDatabase extends SqliteDbHelper{
	
	public final String dbFileName = dirName + "lhlsp.db";
	
	public SpecialDatabase(int storageMode){
		
		this.storageMode = storageMode;
		
		dbPath = externalPath + "/" + dbFileName;
	}
	
	/**
	 * Each call replaces database with a new handle and leaves opened at 0, so close() closes only
	 * the latest one.
	 */
	@Override
	public final SQLiteDatabase open(){

		SQLiteDatabase db = null;
		try{
			if(storageMode== 1){
				dbPath = externalPath + "/" + dbFileName;
			}
			else{
				dbPath = appDataPath + "/" + dbFileName;
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			db = database;
		}catch(Exception ex){

		}
		
		return db;
	}

}
