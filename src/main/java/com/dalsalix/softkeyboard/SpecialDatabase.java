package com.dalsalix.softkeyboard;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class SpecialDatabase extends SqliteDbHelper{
	
	public final String dbFileName = dirName + "lhlsp.db";
	
	public SpecialDatabase(int storageMode){
		
		this.storageMode = storageMode;
		
		dbPath = externalPath + "/" + dbFileName;
	}
	
	/**
	 * Each call closes any previous handle, replaces database with a new one and leaves opened at 0,
	 * so close() releases the only open handle.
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
			if(database != null && database.isOpen()){
				database.close();
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			db = database;
		}catch(Exception ex){
			Log.e("SpecialDatabase", "Could not open database at " + dbPath, ex);

		}
		
		return db;
	}

}
