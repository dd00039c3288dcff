/*
 * Mirrors crop records into a local SQLite table. insertOrUpdateData handles each incoming crop:
 * it looks up the id, then deletes, updates or inserts according to the deleted and hidden flags.
 * insertData first seeds a fixed "All Crops" row with id "0", at most once as tracked by the
 * initCrops preference. The read methods run a query through AppDatabase and map rows by column
 * position to CropsBean or LabelValueBean lists.
 */
package com.altarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.altarel.common.AppProperties;
import com.altarel.common.AppSharedPreference;
import com.altarel.common.LabelValueBean;
import com.altarel.model.Crops;
import com.altarel.model.CropsBean;

import java.util.ArrayList;

public class CropDao 
{
	/**
	 * The query strings below are concatenated from this name when the class loads, so reassigning
	 * it later leaves them naming the original table.
	 */
	public static String TABLE_NAME = "tblCrops";
	/**
	 * cursorToBean reads columns by index in exactly this order, so a new column belongs at the
	 * end or the mapping must change with it.
	 */
	public static final String QUERY_TABLE_CREATE = "create table "+ TABLE_NAME	
			+" (id text,key text, name text, photoMainName text, photoMainPath text, photoThumbName text, photoThumbPath text, lastModified text);";
	
	public static final String QUERY_GET_ALL = "SELECT * from "+TABLE_NAME;
	// deleted and hidden crops leave the table, so every row is listed
	public static final String QUERY_GET_ALL_LABEL_VALUE = "SELECT id,name from "+TABLE_NAME;
	
	Context mContext;
	SQLiteDatabase _database;
	
	/**
	 * Constructor
	 */
	public CropDao(Context ctx) 
	{
		super();
		this.mContext = ctx;
		_database = AppDatabase.openDataBase(mContext);
	}
	
	public void closeDb(){
        AppDatabase.closedatabase();
	}
	
	/**
	 *  'All Crops' is inserted at 1st by default
	 */
	private void checkRecZeroInserted()
	{
		// The flag is set after the attempt even when the insert threw, so the seed row is tried
		// at most once per preference store.
		if(! AppSharedPreference.getBoolean(mContext, "initCrops")){
			ContentValues values = new ContentValues();
			
	    	try 
	    	{
				values.put("id", "0");
				values.put("key", "");
				values.put("name", "All Crops");
				values.put("photoMainName", "all_crops@2x.jpg");
				values.put("photoMainPath", "all_crops@2x.jpg");
				values.put("photoThumbName", "allcrop_thumb.jpg");
				values.put("photoThumbPath", "allcrop_thumb.jpg");
				values.put("lastModified", "2014-04-29T16:00:34.285Z");
				_database.insert(TABLE_NAME,null,values);
			
			} 
	    	catch (Exception e) 
			{
				Log.e("Error in while inserting",e.toString());
			}
	    	AppSharedPreference.putBoolean(mContext, "initCrops", true);
		}
	}
    public void insertOrUpdateData(Crops cp)
    {
    	// A lookup that throws counts as absent, which routes the crop to the insert branch.
    	boolean isExists = checkRecExistsById(cp.getId());
    	if(isExists)
    	{
    		// && binds tighter than ||, so this reads as: deleted is "yes", or hidden is "yes", or
    		// hidden is "true"; any one of these removes the stored row instead of updating it.
    		if(! AppProperties.isNull(cp.getIsDeleted()) && "yes".equals(cp.getIsDeleted()) 
    		  || (! AppProperties.isNull(cp.getIsHidden()) && "yes".equals(cp.getIsHidden())) 
    		  || (! AppProperties.isNull(cp.getIsHidden()) && "true".equals(cp.getIsHidden()))
    		  )
    		{
    			deletedRec(cp.getId());
    		}else{
				 updateData(cp);
    		}
    	}else{
    		// only crops that are neither deleted nor hidden are inserted
    		if(AppProperties.isNull(cp.getIsDeleted()) || "no".equals(cp.getIsDeleted()))
    		if(AppProperties.isNull(cp.getIsHidden()) || "no".equals(cp.getIsHidden()) 
    		   || AppProperties.isNull(cp.getIsHidden()) || "false".equals(cp.getIsHidden()))
    		{
    			// For example isDeleted "no" with isHidden "false" passes both checks and is
    			// inserted, while isDeleted "yes" never reaches this call.
    			insertData(cp);
    		}
    	}
    }

    public long insertData(Crops cp)
    {
    	long re = 0;
    	// Seeding runs first, so the "All Crops" row is written before the first real crop.
    	checkRecZeroInserted();
    	ContentValues values = new ContentValues();
		values.put("id", cp.getId());
		values.put("key", cp.getKey());
		values.put("name", cp.getName());
		// Photo index 0 is taken as the main image and index 1 as the thumbnail; these reads sit
		// outside the try, so a list with fewer than two entries throws to the caller.
		values.put("photoMainName", cp.getPhoto().get(0).getName());
		values.put("photoMainPath", cp.getPhoto().get(0).getPath());
		values.put("photoThumbName", cp.getPhoto().get(1).getName());
		values.put("photoThumbPath", cp.getPhoto().get(1).getPath());
		values.put("lastModified", cp.getMetadata().getLmt());
    	try 
    	{
			// insert returns the new row id, or -1 if SQLite rejects the row; re stays 0 only when
			// an exception is caught.
			re = _database.insert(TABLE_NAME,null,values);
		} 
    	catch (Exception e) 
		{
			Log.e("Error in while inserting",e.toString());
		}
		return re;
    }

    /**
     * Rewrites every column except id, matched by id; the result is the number of rows changed, 0
     * when none matched or the update threw.
     */
    public long updateData(Crops cp)
    {
    	long re = 0;
    	ContentValues values = new ContentValues();
		values.put("key", cp.getKey());
		values.put("name", cp.getName());
		values.put("photoMainName", cp.getPhoto().get(0).getName());
		values.put("photoMainPath", cp.getPhoto().get(0).getPath());
		values.put("photoThumbName", cp.getPhoto().get(1).getName());
		values.put("photoThumbPath", cp.getPhoto().get(1).getPath());
		values.put("lastModified", cp.getMetadata().getLmt());
    	try 
    	{
			re = _database.update(TABLE_NAME,values,"id=?",new String[]{cp.getId()});
		} 
    	catch (Exception e) 
		{
			Log.e("Error in while inserting",e.toString());
		}
		return re;
    }

    public ArrayList<CropsBean> getData(String query) {
		ArrayList<CropsBean> retCropsList = null;		
		// cursorToBean closes this cursor on success; the close below also releases it when
		// mapping threw partway.
		Cursor cur = AppDatabase.get(query, mContext);
		try {
			retCropsList = cursorToBean(cur);		
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		cur.close();
    	if(retCropsList == null){
    		retCropsList = new ArrayList<CropsBean>();
    	}
		return retCropsList;
	}
    
    public ArrayList<LabelValueBean> getDataLVB(String query) {
		ArrayList<LabelValueBean> retCropsList = null;		
		Cursor cur = AppDatabase.get(query, mContext);
		try {
			retCropsList = cursorToLabelValueBean(cur);		
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		cur.close();
    	if(retCropsList == null){
    		retCropsList = new ArrayList<LabelValueBean>();
    	}
		return retCropsList;
	}
    
	/**
	 * Each row fills a bean from columns 0 to 7 in table order, so the query must return all eight
	 * columns in that order; a cursor with no rows gives an empty list.
	 */
	private ArrayList<CropsBean> cursorToBean(Cursor cursor) {
		if(cursor == null) 
			return null;	
		int counter;
		ArrayList<CropsBean> arlist = new ArrayList<CropsBean>();
		
		if(cursor.moveToFirst()){
	          do{
	        	  CropsBean f = new CropsBean();
	        	  counter = 0;
	        	  f.setId(cursor.getString(counter++));
	        	  f.setKey(cursor.getString(counter++));

	        	  f.setName(cursor.getString(counter++));
	        	  f.setPhotoMainName(cursor.getString(counter++));
	        	  f.setPhotoMainPath(cursor.getString(counter++));
	        	  f.setPhotoThumbName(cursor.getString(counter++));
	        	  f.setPhotoThumbPath(cursor.getString(counter++));
	        	  f.setLastModified(cursor.getString(counter++));
	              arlist.add(f);
	          } while(cursor.moveToNext());
	    }
	    if(cursor != null)
    	{
    		if(!cursor.isClosed()){
    			cursor.close();
    		}
    	}
		return arlist;
	}
	
	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		if(cursor == null) 
			return null;	
		ArrayList<LabelValueBean> arlist = new ArrayList<LabelValueBean>();
		if(cursor.moveToFirst()){
	          do{
	        	  // Column 1 (name) is passed first and column 0 (id) second, matching the id,name
	        	  // order of QUERY_GET_ALL_LABEL_VALUE.
	        	  LabelValueBean lvl = new LabelValueBean(cursor.getString(1), cursor.getString(0));
	              arlist.add(lvl);
	          } while(cursor.moveToNext());
	    }
	    if(cursor != null)
    	{
    		if(!cursor.isClosed()){
    			cursor.close();
    		}
    	}
		return arlist;
	}
	
	public String getNameById(int id)
	{
		// Zero and negative ids return an empty string, so the seeded "All Crops" row with id 0
		// never yields a name here.
		if(id <= 0){
			return "";
		}
		// The id is quoted because the id column is declared as text.
		return AppDatabase.getColumnValue(TABLE_NAME, "name", "id='"+id+"'", _database);
	}
	
	/**
	 * Same raw-condition count as CommonDao.checkRecExists, fixed to the crops table; errors are
	 * swallowed and give false.
	 */
	public synchronized boolean checkRecExists(String whereClause)
	{
	    boolean isRecordExists = false;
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
	
	private synchronized boolean checkRecExistsById(String id)
	{
	    boolean isRecordExists = false;
	    try{
		    Cursor cur = _database.rawQuery("SELECT COUNT(*) AS num_rows FROM "+TABLE_NAME+" WHERE id=?", new String[]{id});
		    if (cur.moveToFirst() && cur.getInt(0) > 0)
		    {
		        isRecordExists = true;
		    }
		    if(!cur.isClosed()){
		    	cur.close();
		    }
	    }
	    catch (Exception e)
	    {
	    }
		return isRecordExists;
	}
	
	/**
	 * Method to get value from crops table 
	 */
	public synchronized String getColumnValue(String columnName)
	{
		// "1=1" matches every row, so this returns the column from whichever row SQLite yields
		// first, or an empty string when the table is empty.
		return getColumnValue(columnName,"1=1");
	}
	
	/**
	 * getColumnValue with where clause
	 */
	public synchronized String getColumnValue(String columnName,String whereClause)
	{
		String returnValue = "";
	    try
	    {
	    	// columnName and whereClause go into the SQL verbatim; only the first row's value is
	    	// read, and any exception resets the result to an empty string.
	    	Cursor cur = _database.rawQuery("SELECT "+columnName+" AS result_value FROM "+TABLE_NAME+" WHERE "+whereClause, null);
	    	if (cur.moveToFirst())
	    	{
	    		returnValue = cur.getString(0);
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
	        returnValue = "";
	    }
		return returnValue;
	}
	
	public void deletedRec(String id)
	{
		try
        {
		 	// Deleting an id that has no row changes nothing and raises no error.
		 	_database.delete(TABLE_NAME, "id=?", new String[]{id});
        } catch (Exception Exp) {
        	
        	 Log.e("DB Error", Exp.toString());
        	 Exp.printStackTrace();
        }	
	}
}
