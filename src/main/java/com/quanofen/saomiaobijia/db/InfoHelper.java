/*
 * Runs insert, update, query and delete on the scan history table, converting between AccessInfo
 * objects and rows through InfoColumn names and positions. Each method gets a writable database
 * from DBHelper, does one operation and closes the database before it returns, so no connection
 * stays open between calls.
 */
package com.quanofen.saomiaobijia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 
 * 数据库单表的CURD操作方法
 * 
 * 
 * 
 */
public class InfoHelper {

	private DBHelper dbHelper;
	/**
	 * Reassigned at the start of every method and closed at its end, so it only holds the handle
	 * for the current call.
	 */
	private SQLiteDatabase db;

	public InfoHelper(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns the new row id, or -1 if the insert fails; _id is left out so that SQLite assigns
	 * it.
	 */
	public long create(AccessInfo accessInfo) {
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(InfoColumn.SaoMaID, accessInfo.getSaoMaID());
		values.put(InfoColumn.SaoMaImageName, accessInfo.getSaoMaImageName());
		values.put(InfoColumn.SaoMaType, accessInfo.getSaoMaType());
		values.put(InfoColumn.SaoMaTypeContent, accessInfo.getSaoMaTypeContent());
		values.put(InfoColumn.SaoMaContent, accessInfo.getSaoMaContent());
		values.put(InfoColumn.SaoMaTime, accessInfo.getSaoMaTime());
		values.put(InfoColumn.SaoMaPrice,accessInfo.getSaoMaPrice());
		values.put(InfoColumn.SaoMaPlace,accessInfo.getSaoMaPlace());

		long ret = db.insert(DBHelper.TABLE_NAME, null, values);
		db.close();
		return ret;
	}

	/**
	 * Finds the row whose _id equals getID() and overwrites all eight data columns with the
	 * object's fields; returns true only if a row changed, so an unknown id gives false.
	 */
	public boolean update(AccessInfo accessInfo) {
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(InfoColumn.SaoMaID, accessInfo.getSaoMaID());
		values.put(InfoColumn.SaoMaImageName, accessInfo.getSaoMaImageName());
		values.put(InfoColumn.SaoMaType, accessInfo.getSaoMaType());
		values.put(InfoColumn.SaoMaTypeContent, accessInfo.getSaoMaTypeContent());
		values.put(InfoColumn.SaoMaContent, accessInfo.getSaoMaContent());
		values.put(InfoColumn.SaoMaTime, accessInfo.getSaoMaTime());
		values.put(InfoColumn.SaoMaPrice,accessInfo.getSaoMaPrice());
		values.put(InfoColumn.SaoMaPlace,accessInfo.getSaoMaPlace());

		String where = InfoColumn.ID + "=?";
		boolean ret = db.update(DBHelper.TABLE_NAME, values, where, new String[]{accessInfo.getID()}) > 0;
		db.close();
		return ret;
	}

	/**
	 * Returns every row with no ordering, so the order is whatever SQLite yields; an empty table
	 * gives an empty list, never null.
	 */
	public ArrayList<AccessInfo> getAccessInfos() {
		db = dbHelper.getWritableDatabase();
		AccessInfo accessInfo = null;
		ArrayList<AccessInfo> arrAccessInfo = new ArrayList<AccessInfo>();
		Cursor cursor = db.query(DBHelper.TABLE_NAME, InfoColumn.PROJECTION, null, null, null, null, null);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				accessInfo = new AccessInfo();
				// These indices are positions in PROJECTION, not in the table, so the setters can
				// come in any order.
				accessInfo.setID(cursor.getString(InfoColumn._ID_ACCESS));
				accessInfo.setSaoMaID(cursor.getString(InfoColumn.SaoMaID_COLUMN));
				accessInfo.setSaoMaImageName(cursor.getString(InfoColumn.SaoMaImageName_COLUMN));
				accessInfo.setSaoMaType(cursor.getString(InfoColumn.SaoMaType_COLUMN));
				accessInfo.setSaoMaContent(cursor.getString(InfoColumn.SaoMaContent_COLUMN));
				accessInfo.setSaoMaTypeContent(cursor.getString(InfoColumn.SaoMaTypeContent_COLUMN));
				accessInfo.setSaoMaTime(cursor.getString(InfoColumn.SaoMaTime_COLUMN));
				accessInfo.setSaoMaPrice(cursor.getString(InfoColumn.SaoMaPrice_COLUMN));
				accessInfo.setSaoMaPlace(cursor.getString(InfoColumn.SaoMaPlace_COLUMN));
				arrAccessInfo.add(accessInfo);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return arrAccessInfo;
	}
	
	/**
	 * Looks up rows by SaoMaID and returns null when none match. When several match, each pass
	 * overwrites accessInfo, so the last row of the cursor is returned.
	 */
	public AccessInfo getAccessInfo(String SaoMaID) {
		db = dbHelper.getWritableDatabase();
		AccessInfo accessInfo = null;
		String selection = InfoColumn.SaoMaID+"=?";
		Cursor cursor = db.query(DBHelper.TABLE_NAME, InfoColumn.PROJECTION, selection, new String[]{SaoMaID}, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				accessInfo = new AccessInfo();
				accessInfo.setID(cursor.getString(InfoColumn._ID_ACCESS));
				accessInfo.setSaoMaID(cursor.getString(InfoColumn.SaoMaID_COLUMN));
				accessInfo.setSaoMaImageName(cursor.getString(InfoColumn.SaoMaImageName_COLUMN));
				accessInfo.setSaoMaType(cursor.getString(InfoColumn.SaoMaType_COLUMN));
				accessInfo.setSaoMaTypeContent(cursor.getString(InfoColumn.SaoMaTypeContent_COLUMN));
				accessInfo.setSaoMaContent(cursor.getString(InfoColumn.SaoMaContent_COLUMN));
				accessInfo.setSaoMaTime(cursor.getString(InfoColumn.SaoMaTime_COLUMN));
				accessInfo.setSaoMaPrice(cursor.getString(InfoColumn.SaoMaPrice_COLUMN));
				accessInfo.setSaoMaPlace(cursor.getString(InfoColumn.SaoMaPlace_COLUMN));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return accessInfo;
	}

	/** 删除全部 */
	public boolean delete() {
		// Removes every row and returns false when the table was already empty.
		db = dbHelper.getWritableDatabase();
		int ret = db.delete(DBHelper.TABLE_NAME, null, null);
		db.close();
		return ret > 0;
	}

	/** 删除 */
	public boolean delete(String saoMaID) {
		// Removes all rows that share this SaoMaID, not only the first, and returns true if at
		// least one was removed.
		db = dbHelper.getWritableDatabase();
		String where = InfoColumn.SaoMaID + "=?";
		int ret = db.delete(DBHelper.TABLE_NAME, where, new String[]{saoMaID});
		db.close();
		return ret > 0;
	}
}
