/*
 * Opens or creates the SQLite file for the scan history and, when the file is first created,
 * builds its single table from the InfoColumn names.
 */
package com.quanofen.saomiaobijia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 
 * 创建数据库和表
 * 
 * 
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "saoma_lgy.db";// 数据库名称

	/**
	 * onUpgrade is empty, so raising this number alone leaves the table of an existing database
	 * unchanged.
	 */
	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME = "SaoMaHistory";// 扫码历史记录表名

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	//创建表结构
	@Override
	public void onCreate(SQLiteDatabase db) {

		// An integer primary key is SQLite's row id alias, so an insert that leaves out _id gets
		// the next id assigned.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ InfoColumn.ID
				+ " integer primary key ,"
				+ InfoColumn.SaoMaID + " text,"
				+ InfoColumn.SaoMaImageName + " text,"
				+ InfoColumn.SaoMaType + " text,"
				+ InfoColumn.SaoMaTypeContent + " text,"
				+ InfoColumn.SaoMaContent + " text,"
				+ InfoColumn.SaoMaTime + " text,"
				+ InfoColumn.SaoMaPrice + " text,"
				+ InfoColumn.SaoMaPlace+ " text)");

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
	}
}
