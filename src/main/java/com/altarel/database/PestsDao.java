/*
 * Stores pest records in a local SQLite database and reads them back as beans. Each pest is one
 * row in the main table, plus any number of keyword, crop and photo rows that share its id in
 * three child tables. insertOrUpdateData is the sync entry point: it checks whether the id exists,
 * then updates, deletes or inserts. The read helpers run a caller-built SQL query and map the
 * cursor by column position. All methods use the database handle opened in the constructor until
 * closeDb is called.
 */
package com.altarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.altarel.common.AppProperties;
import com.altarel.common.LabelValueBean;
import com.altarel.model.Pests;
import com.altarel.model.PestsBean;
import com.altarel.model.PhotoBean;

import java.util.ArrayList;

public class PestsDao {

	/**
	 * These names are non-final, but the create and select strings below copy them once, when the
	 * class is initialized, so changing a name later does not change those strings.
	 */
	public static String TABLE_NAME = "tblPests";
	public static String TABLE_NAME_KEYWORDS = "tblKeywords";
	public static String TABLE_NAME_CROPS = "tblPestCrops";
	public static String TABLE_NAME_PHOTO = "tblPhotos";
	Context mContext = null;
	/**
	 * Every column is text, including id, so ids are compared as strings. The column order here is
	 * the order cursorToBean reads after a SELECT *.
	 */
	public static final String QUERY_TABLE_CREATE = "create table "
			+ TABLE_NAME
			+ " (id text,name text, scienceName text, description text, damageDescription text, mostCommonDescription text, category text, key text, caption text, thumbnail text, lastModified text);";
	
	/**
	 * Child tables have no key of their own; the id column repeats the pest id once per keyword,
	 * crop or photo.
	 */
	public static final String QUERY_TABLE_CREATE_KEYWORDS = "create table "
			+ TABLE_NAME_KEYWORDS + " (id text, name text);";
	
	public static final String QUERY_TABLE_CREATE_CROPS = "create table "
			+ TABLE_NAME_CROPS + " (id text, name text);";
	
	public static final String QUERY_TABLE_CREATE_PHOTO = "create table "
			+ TABLE_NAME_PHOTO + " (id text, name text, path text, credits text, caption text);";
	
	public static final String QUERY_GET_ALL = "SELECT * FROM " + TABLE_NAME;

	public static final String QUERY_GET_ALL_PHOTOS = "SELECT * FROM " + TABLE_NAME_PHOTO;

	SQLiteDatabase _database;

	/**
	 * The handle comes from AppDatabase and is kept for the life of this object.
	 */
	public PestsDao(Context ctx) {
		mContext = ctx;
		_database = AppDatabase.openDataBase(ctx);
	}

	public void closeDb() {
		AppDatabase.closedatabase();
	}

	/**
	 * Decides the action from the server's deleted and hidden flags. An existing row is removed
	 * when isDeleted is "yes", or isHidden is "yes" or "true"; otherwise it is updated. A missing
	 * row is inserted only when isDeleted is absent or "no" and isHidden is absent, "no" or
	 * "false". So a new record flagged hidden "yes" is skipped entirely.
	 */
	public void insertOrUpdateData(Pests cp) {
		boolean exists = checkRecExists("id=?", new String[] { cp.getId() });
		if (exists) {
			if ((!AppProperties.isNull(cp.getIsDeleted()) && "yes".equals(cp
					.getIsDeleted()))
					|| (!AppProperties.isNull(cp.getIsHidden()) && "yes"
							.equals(cp.getIsHidden()))
                        || (!AppProperties.isNull(cp.getIsHidden()) && "true"
                        .equals(cp.getIsHidden()))
                    ) {
				deletedRec(cp.getId());
			} else {
				updateData(cp);
			}
		} else {
			if ((AppProperties.isNull(cp.getIsDeleted()) || "no".equals(cp
					.getIsDeleted()))
					&& ((AppProperties.isNull(cp.getIsHidden()) || "no".equals(cp
							.getIsHidden()))
					|| (AppProperties.isNull(cp.getIsHidden()) || "false".equals(cp
                        .getIsHidden())))
                    )
				insertData(cp);
		}

	}

	/**
	 * Writes the pest row and all its child rows inside one transaction. Returns the row id from
	 * SQLiteDatabase.insert, -1 if that insert failed quietly, or 0 if it threw.
	 */
	public long insertData(Pests cp) {
		long res = 0;

		try {
			_database.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("id", cp.getId());
			values.put("name", cp.getName());
			values.put("scienceName", cp.getScienceName());
			values.put("description", cp.getDescription());
			values.put("damageDescription", cp.getDamageDescription());
			values.put("mostCommonDescription", cp.getMostCommonDescription());
			values.put("category", cp.getCategory());
			values.put("key", cp.getKey());
			values.put("caption", cp.getCaption());
			values.put("thumbnail", cp.getThumbnail());
			// getMetadata() must not be null; a null here throws to the outer catch, which ends
			// the transaction without marking it successful, so nothing is written.
			values.put("lastModified", cp.getMetadata().getLmt());

			try {
				res = _database.insert(TABLE_NAME, null, values);
			} catch (Exception e) {
				// The failure is only logged; the child inserts below still run in the same
				// transaction.
				res = 0;
				Log.e("Error in while inserting", e.toString());
			}

			// Each child loop has its own catch, so a failure stops that loop but the later lists
			// and the commit still go ahead.
			if (null != cp.getKeywords() && cp.getKeywords().size() > 0) {
				try {
					for (String elm : cp.getKeywords()) {
						ContentValues values1 = new ContentValues();
						values1.put("id", cp.getId());
						values1.put("name", elm);
						_database.insert(TABLE_NAME_KEYWORDS, null, values1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (null != cp.getCrops() && cp.getCrops().size() > 0) {
				try {
					for (String elm : cp.getCrops()) {
						ContentValues values1 = new ContentValues();
						values1.put("id", cp.getId());
						values1.put("name", elm);
						_database.insert(TABLE_NAME_CROPS, null, values1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (null != cp.getPhoto() && cp.getPhoto().size() > 0) {
				try {
					for (PhotoBean elm : cp.getPhoto()) {
						ContentValues values1 = new ContentValues();
						values1.put("id", cp.getId());
						values1.put("name", elm.getName());
						values1.put("path", elm.getPath());
						values1.put("caption", elm.getCaption());
						values1.put("credits", elm.getCredits());
						_database.insert(TABLE_NAME_PHOTO, null, values1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Without this call, endTransaction in the finally block rolls back every insert
			// above.
			_database.setTransactionSuccessful();
		} catch (Exception e) {
			return res;
		} finally {
			_database.endTransaction();
		}
		return res;
	}

	/**
	 * Updates the main row by id, then replaces each child list by deleting all its rows and
	 * inserting the new ones. No transaction wraps these steps, so each delete and insert is
	 * applied on its own. Returns the number of main rows changed, or 0 if the update threw.
	 */
	public long updateData(Pests cp) {
		ContentValues values = new ContentValues();
		values.put("name", cp.getName());
		values.put("scienceName", cp.getScienceName());
		values.put("description", cp.getDescription());
		values.put("damageDescription", cp.getDamageDescription());
		values.put("mostCommonDescription", cp.getMostCommonDescription());
		values.put("category", cp.getCategory());
		values.put("key", cp.getKey());
		values.put("caption", cp.getCaption());
		values.put("thumbnail", cp.getThumbnail());
		values.put("lastModified", cp.getMetadata().getLmt());
		
		long res = 0;
		try {
			res = _database.update(TABLE_NAME, values, "id=?", new String[] { cp.getId() });
		} catch (Exception e) {
			res = 0;
			Log.e("Error in while inserting", e.toString());
		}

		try {
			// The delete runs even when the new list is null or empty, so an update with no
			// keywords clears the old ones.
			_database.delete(TABLE_NAME_KEYWORDS, "id=?", new String[] { cp.getId() });
			if (null != cp.getKeywords() && cp.getKeywords().size() > 0) {
				for (String elm : cp.getKeywords()) {
					ContentValues values1 = new ContentValues();
					values1.put("id", cp.getId());
					values1.put("name", elm);
					_database.insert(TABLE_NAME_KEYWORDS, null, values1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			_database.delete(TABLE_NAME_CROPS, "id=?", new String[] { cp.getId() });
			if (null != cp.getCrops() && cp.getCrops().size() > 0) {
				for (String elm : cp.getCrops()) {
					ContentValues values1 = new ContentValues();
					values1.put("id", cp.getId());
					values1.put("name", elm);
					_database.insert(TABLE_NAME_CROPS, null, values1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			_database.delete(TABLE_NAME_PHOTO, "id=?", new String[] { cp.getId() });
			if (null != cp.getPhoto() && cp.getPhoto().size() > 0) {
				for (PhotoBean elm : cp.getPhoto()) {
					ContentValues values1 = new ContentValues();
					values1.put("id", cp.getId());
					values1.put("name", elm.getName());
					values1.put("path", elm.getPath());
					values1.put("caption", elm.getCaption());
					values1.put("credits", elm.getCredits());
					_database.insert(TABLE_NAME_PHOTO, null, values1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}

	/**
	 * The query must select the pest columns in table order, such as QUERY_GET_ALL. An empty list
	 * is returned when nothing matches or mapping fails.
	 */
	public ArrayList<PestsBean> getData(String query) {
		ArrayList<PestsBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		// The cursor may already be closed by cursorToBean; closing it again does no harm.
		c.close();
		if(null == arList) {
			arList = new ArrayList<PestsBean>();
		}
		return arList;
	}
	
	/**
	 * Expects the photo columns in the order id, name, path, credits, caption, as
	 * QUERY_GET_ALL_PHOTOS gives.
	 */
	public ArrayList<PhotoBean> getDataPhoto(String query) {
		ArrayList<PhotoBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToPhotoBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if(null == arList) {
			arList = new ArrayList<PhotoBean>();
		}
		return arList;
	}
	
	/**
	 * The query's first column becomes the value and its second the label, so "SELECT id, name
	 * ..." gives entries labelled by name.
	 */
	public ArrayList<LabelValueBean> getDataLVB(String query) {
		ArrayList<LabelValueBean> arList = null;
		Cursor c = AppDatabase.get(query, mContext);
		try {
			arList = cursorToLabelValueBean(c);
		} catch (Exception e) {
			Log.i("Error in getting data ", e.toString());
		}
		c.close();
		if(null == arList) {
			arList = new ArrayList<LabelValueBean>();
		}
		return arList;
	}
	
	/**
	 * Reads columns 0 to 9 by position; the eleventh column, lastModified, is not mapped. A query
	 * whose columns are in another order fills the wrong fields.
	 */
	private ArrayList<PestsBean> cursorToBean(Cursor cursor) {
		if (cursor == null)
			return null;

		PestsBean f;
		ArrayList<PestsBean> list = new ArrayList<PestsBean>();
		// moveToFirst is false for an empty result, which leaves the list empty rather than null.
		if (cursor.moveToFirst()) {
			do {
				f = new PestsBean();
				int counter = 0;
				f.setId(cursor.getString(counter++));
				f.setName(cursor.getString(counter++));
				f.setScienceName(cursor.getString(counter++));
				f.setDescription(cursor.getString(counter++));
				f.setDamageDescription(cursor.getString(counter++));
				f.setMostCommonDescription(cursor.getString(counter++));
				f.setCategory(cursor.getString(counter++));
				f.setKey(cursor.getString(counter++));
				f.setCaption(cursor.getString(counter++));
				f.setThumbnail(cursor.getString(counter++));
				list.add(f);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	private ArrayList<PhotoBean> cursorToPhotoBean(Cursor cursor) {
		if (cursor == null)
			return null;

		PhotoBean f;
		ArrayList<PhotoBean> list = new ArrayList<PhotoBean>();
		if (cursor.moveToFirst()) {
			do {
				f = new PhotoBean();
				int counter = 0;
				f.setId(cursor.getString(counter++));
				f.setName(cursor.getString(counter++));
				f.setPath(cursor.getString(counter++));
				f.setCredits(cursor.getString(counter++));
				f.setCaption(cursor.getString(counter++));
				list.add(f);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	private ArrayList<LabelValueBean> cursorToLabelValueBean(Cursor cursor) {
		if (cursor == null)
			return null;

		ArrayList<LabelValueBean> list = new ArrayList<LabelValueBean>();
		if (cursor.moveToFirst()) {
			do {
				// LabelValueBean takes the label first, so column 1 goes before column 0.
				LabelValueBean lvl = new LabelValueBean(cursor.getString(1), cursor.getString(0));
				list.add(lvl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Any id of 0 or less returns "" without a query; for 7 the clause becomes id='7', matching
	 * the text id column.
	 */
	public String getNameById(int id) {
		if (id <= 0)
			return "";
		return AppDatabase.getColumnValue(TABLE_NAME, "name", "id='" + id + "'", _database);
	}

	/**
	 * With no arguments, the clause must contain no "?" placeholders and carry its values inline.
	 */
	public synchronized boolean checkRecExists(String whereClause) {
		return checkRecExists(whereClause, null);
	}

	/**
	 * Counts matching rows in the main table only. Any error, including a bad clause, returns
	 * false, which insertOrUpdateData treats as a new record.
	 */
	private synchronized boolean checkRecExists(String whereClause, String[] whereArgs) {

		boolean exists = false;
		// The -1 start means a cursor with no row also yields false.
		int count = -1;

		try {
			final String fullQuery = "SELECT COUNT(*) AS num_rows FROM " + TABLE_NAME + " WHERE " + whereClause;
			Cursor cursor = _database.rawQuery(fullQuery, whereArgs);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			if (count > 0) {
				exists = true;
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * The clause "1=1" matches every row, so this returns the column from whichever row SQLite
	 * gives first, or "" for an empty table.
	 */
	public synchronized String getColumnValue(String columnName) {
		return getColumnValue(columnName, "1=1");
	}

	/**
	 * The column name and clause go into the SQL text as given. Only the first row is read; no
	 * match or any error gives "".
	 */
	public synchronized String getColumnValue(String columnName, String whereClause) {
		String returnValue = "";
		try {
			final String fullQuery = "SELECT " + columnName + " AS result_value FROM " + TABLE_NAME + " WHERE " + whereClause;
			Cursor cursor = _database.rawQuery(fullQuery, null);
			if (cursor.moveToFirst()) {
				returnValue = cursor.getString(0);
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (Exception e) {
			returnValue = "";
		}

		return returnValue;
	}

	/**
	 * Removes the tblPests row with its keyword, crop and photo rows.
	 */
	public void deletedRec(String id) {
		try {
			_database.delete(TABLE_NAME, "id=?", new String[] { id });
			_database.delete(TABLE_NAME_KEYWORDS, "id=?", new String[] { id });
			_database.delete(TABLE_NAME_CROPS, "id=?", new String[] { id });
			_database.delete(TABLE_NAME_PHOTO, "id=?", new String[] { id });
		} catch (Exception e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
	}

}
