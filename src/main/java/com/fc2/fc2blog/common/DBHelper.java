/*
 * Creates one SQLite table, named by the caller, with 22 text and integer columns, and makes sure
 * it exists each time the database is created or opened; a version upgrade only writes a log line.
 */
package com.fc2.fc2blog.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * The table name is spliced straight into the create statement, so it must already be a valid
	 * SQL table name.
	 */
	private String db_Table = null;
	
	protected DBHelper(Context context, String db_Name, int db_Version, String _table) {
		super(context, db_Name, null, db_Version);
		this.db_Table = _table;
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		Logger.d("", "onCreate() called");
		makeTable(_db);
	}

	@Override
	public void onOpen(SQLiteDatabase _db) {
		Logger.d("", "onOpen() called");
		super.onOpen(_db);
		// Running the create here as well means the table is made on any open, even if the
		// database file already existed without it.
		makeTable(_db);
	} 
	
	private void makeTable(SQLiteDatabase _db) {
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("create table if not exists ").append(db_Table).append("(");
		sbSQL.append("_id integer primary key, ");					//0
		sbSQL.append("title text, ");								//1
		sbSQL.append("categoryID text, ");							//2
		sbSQL.append("categoryName text, ");						//3
		sbSQL.append("body text, ");								//4
		sbSQL.append("addBody text, ");								//5
		sbSQL.append("autoSave text, ");							//6
		sbSQL.append("year text, ");								//7
		sbSQL.append("month text, ");								//8
		sbSQL.append("day text, ");									//9
		sbSQL.append("hour text, ");								//10
		sbSQL.append("min text,");									//11
		sbSQL.append("sec text,");									//12
		sbSQL.append("saveTime integer,");							//13
		sbSQL.append("postId text,");								//14
		sbSQL.append("postState text,");							//15
		sbSQL.append("postedYear text,");							//16
		sbSQL.append("postedMonth text,");							//17
		sbSQL.append("postedDay text,");							//18
		sbSQL.append("postedHour text,");							//19
		sbSQL.append("postedMin text,");							//20
		sbSQL.append("postedSec text");								//21
		sbSQL.append(");");
		
		_db.execSQL(sbSQL.toString());		
	}

	/**
	 * No schema change happens here: because makeTable uses if not exists, a table that already
	 * exists keeps its old columns after a version bump.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("", "onUpgrade( ," + oldVersion + " ," + newVersion + ") ###called");
	}
}
