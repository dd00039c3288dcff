/*
 * Table-agnostic helper over the app database: most methods forward to static AppDatabase calls,
 * while the existence checks and runQuery execute SQL directly on the handle opened in the
 * constructor. Callers pass table names and where clauses as raw SQL fragments.
 */
package com.altarel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CommonDao 
{
	Context mContext;
	/**
	 * Obtained once from AppDatabase.openDataBase and reused by every direct query in this object.
	 */
	SQLiteDatabase _database;
	
	public CommonDao(Context ctx) 
	{
		super();
		this.mContext = ctx;
		_database = AppDatabase.openDataBase(mContext);
	}
	
	public void closeDb(){
        AppDatabase.closedatabase();
	}
	
	public void deleteData(String tableName, String whereClause)
	{
		AppDatabase.deletedData(tableName, whereClause);
	}
	
	public void truncateTable(String tableName)
	{
		AppDatabase.truncateTable(tableName);
	}
	
	public void truncateAll()
	{
		AppDatabase.truncateAll();
	}
	
	public boolean isSyncedTable(String tableName)
	{
		return AppDatabase.isSyncedTable(tableName);
	}
	
	public String getMaxId(String tableName)
	{
		return AppDatabase.getMaxId(tableName);
	}
	
	public String getLastSyncDate(String tableName)
	{
		return AppDatabase.getLastSyncDate(tableName);
	}
	
	public boolean alreadyExists(String tableName, String idName)
	{
		return AppDatabase.alreadyExists(tableName, idName);
	}
	
	public void updateTableField(String TABLE_NAME,String updateSetValue,String updateWhereValue, String selectionArgs)
	{
		AppDatabase.updateTableField(TABLE_NAME, updateSetValue, updateWhereValue, selectionArgs);
	}
	public long getLastInsertedId(String tableName){
		return AppDatabase.getLastInsertedId(tableName);
	}
	
	
	/**
	 * whereClause is appended verbatim after WHERE, so it must be a complete SQL condition, e.g.
	 * "id='5'" gives SELECT COUNT(*) AS num_rows FROM t WHERE id='5'; any exception is swallowed
	 * and reported as false.
	 */
	public synchronized boolean checkRecExists(String TABLE_NAME,String whereClause)
	{
		
	    boolean isRecordExists = false;
	    // Stays -1 when the cursor has no row, which still yields false.
	    int num_rows = (-1);
	    try{
		    Cursor cur = _database.rawQuery("SELECT COUNT(*) AS num_rows FROM "+TABLE_NAME+" WHERE "+whereClause, null);
		    if (cur.moveToFirst())
		    {
		        num_rows = cur.getInt(0);
		    }
		
		    if (num_rows > 0)
		    {
		        isRecordExists = true;
		    }
	    	if(cur != null)
	    	{
	    		if(!cur.isClosed()){
	    			cur.close();
	    		}
	    	}
	    }
	    catch (Exception e)
	    {
	    }
		return isRecordExists;
	}
	
	/**
	 * Check data in table
	 */
	public synchronized boolean checkDataExists(String TABLE_NAME) {
		 // Same count check without a condition: true once the table holds at least one row.
		 boolean isRecordExists = false;
		    int num_rows = (-1);
		    try{
			    Cursor cur = _database.rawQuery("SELECT COUNT(*) AS num_rows FROM "+TABLE_NAME, null);
			    if (cur.moveToFirst())
			    {
			        num_rows = cur.getInt(0);
			    }
			
			    if (num_rows > 0)
			    {
			        isRecordExists = true;
			    }
		    	if(cur != null)
		    	{
		    		if(!cur.isClosed()){
		    			cur.close();
		    		}
		    	}
		    }
		    catch (Exception e)
		    {
		    }
			return isRecordExists;
	}
	
	/**
	 * Method to run query
	 */
	public synchronized boolean runQuery(String strQuery) {
		// execSQL returns nothing, so success means only that no exception was thrown; it does not
		// report how many rows changed.
		try {
			_database.execSQL(strQuery);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
