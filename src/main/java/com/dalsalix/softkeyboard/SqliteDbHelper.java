package com.dalsalix.softkeyboard;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.os.Environment;

public class SqliteDbHelper{

	public int storageMode;
	
	public String dbName;

	public final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public final String appDataPath = "//data/data//com.dalterix.lhl.softkeyboard";
	
	public String dirName = "//znlxlm//";
	
	/**
	 * Field initializers run before the constructor body, so with the no-argument constructor
	 * dbName is still null here. The two-argument constructor and setDbName recompute this path.
	 */
	private String relativePath = dirName + dbName;

	public SQLiteDatabase database;
	
	public String dbPath = externalPath + "/" + relativePath;
	
	int opened = 0;
	
	public SqliteDbHelper(){
		
	}
	
	public SqliteDbHelper(String dbName, int storageMode){
		this.dbName = dbName;
		this.storageMode = storageMode;
		relativePath = dirName + dbName;
		dbPath = externalPath + "/" + relativePath;
	}

	/**
	 * Returns true only when the storage state is exactly MEDIA_MOUNTED; an exception counts as
	 * not mounted.
	 */
	private static boolean isExternalMounted(){
		String state = "";
		try{
			state = android.os.Environment.getExternalStorageState();
			if ( state.equals(android.os.Environment.MEDIA_MOUNTED) )
				return true;
		}
		catch(Exception ex){
				ex.printStackTrace();
		}
		
		return false;
	}
	
	public SQLiteDatabase open() {
		
		SQLiteDatabase tempDatabase = null;
		
		if(opened == 1){
			tempDatabase = this.database;
		}
		else{
			try{
				// dbPath is rebuilt on each fresh open, so a storageMode change takes effect on
				// the next open after close.
				if( storageMode == 1 ){
					dbPath = externalPath + "/" + relativePath;
					if (!isExternalMounted()){
						return tempDatabase;
					}
				}
				else{
					dbPath = appDataPath + "/" + relativePath;
				}
				database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
				
				String sqlStatement="PRAGMA journal_mode = DELETE ";
				database.execSQL(sqlStatement);
				
				// synchronous 0 stops SQLite from waiting for disk syncs, and case_sensitive_like
				// 1 makes LIKE compare letter case.
				sqlStatement = "PRAGMA synchronous = 0 ";
				database.execSQL(sqlStatement);
				
				sqlStatement = "PRAGMA case_sensitive_like = 1 ";
				database.execSQL(sqlStatement);
				opened=1;
				tempDatabase = this.database;
				
			}catch(Exception ex){
				Log.e("SqliteDbHelper", "Could not open database at " + dbPath, ex);
				
			}
		}
		
		return tempDatabase;		
	}

	/**
	 * Always builds the external path; open recomputes dbPath from storageMode anyway.
	 */
	public final void setDbName(String value){
		this.dbName = value;
		relativePath = dirName + dbName;
		dbPath = externalPath + "/" + relativePath;		
	}


	public final void close(){
		if(opened == 1){
			database.close();
			opened=0;
		}
		else{
			// Also closes a handle left by an open that never set opened, such as the override in
			// SpecialDatabase.
			if(database != null){
				database.close();
			}
		}
	}
	
}
