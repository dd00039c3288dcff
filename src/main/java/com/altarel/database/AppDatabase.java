package com.altarel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's schema and holds the one writable database that every DAO shares.
 */
public class AppDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "altarel.db";
	private static final int DATABASE_VERSION = 1;

	private static SQLiteDatabase database;

	private AppDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CropDao.QUERY_TABLE_CREATE);
		db.execSQL(PestsDao.QUERY_TABLE_CREATE);
		db.execSQL(PestsDao.QUERY_TABLE_CREATE_KEYWORDS);
		db.execSQL(PestsDao.QUERY_TABLE_CREATE_CROPS);
		db.execSQL(PestsDao.QUERY_TABLE_CREATE_PHOTO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static synchronized SQLiteDatabase openDataBase(Context context) {
		if (database == null || !database.isOpen()) {
			database = new AppDatabase(context.getApplicationContext()).getWritableDatabase();
		}
		return database;
	}

	public static synchronized void closedatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	public static Cursor get(String query, Context context) {
		return openDataBase(context).rawQuery(query, null);
	}

	/**
	 * The first row's value of column, or "" when no row matches.
	 */
	public static String getColumnValue(String tableName, String columnName, String whereClause, SQLiteDatabase db) {
		return firstValue(db, "SELECT " + columnName + " FROM " + tableName + " WHERE " + whereClause, null);
	}

	private static String firstValue(SQLiteDatabase db, String query, String[] args) {
		String value = "";
		Cursor cur = db.rawQuery(query, args);
		if (cur.moveToFirst() && !cur.isNull(0)) {
			value = cur.getString(0);
		}
		cur.close();
		return value;
	}

	public static void deletedData(String tableName, String whereClause) {
		database.delete(tableName, whereClause, null);
	}

	public static void truncateTable(String tableName) {
		database.delete(tableName, null, null);
	}

	public static void truncateAll() {
		truncateTable(CropDao.TABLE_NAME);
		truncateTable(PestsDao.TABLE_NAME);
		truncateTable(PestsDao.TABLE_NAME_KEYWORDS);
		truncateTable(PestsDao.TABLE_NAME_CROPS);
		truncateTable(PestsDao.TABLE_NAME_PHOTO);
	}

	/**
	 * A table is synced once it holds a row with a lastModified time.
	 */
	public static boolean isSyncedTable(String tableName) {
		return getLastSyncDate(tableName).length() > 0;
	}

	/**
	 * The newest lastModified of the table's rows, or "" when it has none.
	 */
	public static String getLastSyncDate(String tableName) {
		return firstValue(database, "SELECT MAX(lastModified) FROM " + tableName, null);
	}

	public static String getMaxId(String tableName) {
		return firstValue(database, "SELECT MAX(id) FROM " + tableName, null);
	}

	public static boolean alreadyExists(String tableName, String id) {
		return !"0".equals(firstValue(database, "SELECT COUNT(*) FROM " + tableName + " WHERE id=?", new String[] { id }));
	}

	/**
	 * Runs UPDATE tableName SET setClause WHERE whereClause, with arg bound to the where's
	 * placeholder.
	 */
	public static void updateTableField(String tableName, String setClause, String whereClause, String arg) {
		database.execSQL("UPDATE " + tableName + " SET " + setClause + " WHERE " + whereClause, new Object[] { arg });
	}

	/**
	 * The rowid of the table's newest row, or 0 when it is empty.
	 */
	public static long getLastInsertedId(String tableName) {
		Cursor cur = database.rawQuery("SELECT MAX(rowid) FROM " + tableName, null);
		long id = cur.moveToFirst() ? cur.getLong(0) : 0;
		cur.close();
		return id;
	}
}
