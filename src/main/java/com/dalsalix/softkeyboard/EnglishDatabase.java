package com.dalsalix.softkeyboard;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class EnglishDatabase extends SqliteDbHelper{
	
	public final String dbFileName = dirName + "lhlen.db";
	
	public EnglishDatabase(int storageMode){
		
		this.storageMode = storageMode;
		
		// This default is always external; open() picks the path again from storageMode.
		dbPath = externalPath + "/" + dbFileName;
	}
	
	@Override
	public final SQLiteDatabase open(){

		SQLiteDatabase db = null;
		
		if(opened == 1) {
			db = database;
		}
		else{
			try{
				if(storageMode== 1){
					dbPath = externalPath + "/" + dbFileName;
				}
				else{
					dbPath = appDataPath + "/" + dbFileName;
				}
				database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
				opened = 1;
				db = database;
			}catch(Exception ex){
				Log.e("EnglishDatabase", "Could not open database at " + dbPath, ex);

			}
		}		
		return db;
	}

}
