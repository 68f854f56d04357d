/*
 * Stores comments in a table named 'comment_list_<suffix>' inside draftArticles.db. The
 * constructor sets the table name and then opens a writable database through the inner helper. The
 * helper's onCreate and onOpen both run a create-if-not-exists statement, so the table for any
 * suffix exists once the database is open. writeDB reads a JSON object, stores the full
 * description and returns a lite item with a shortened description. readDB rebuilds one row into
 * CommentListData by column name. closeDB releases the handle.
 */
package com.fc2.fc2blog.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fc2.fc2blog.data.CommentListData;
import com.fc2.fc2blog.data.CommentListDataLite;

import org.json.JSONException;
import org.json.JSONObject;

public class DBAccessComment {

	/**
	 * closeDB sets this to null; writeDB checks for that and returns null.
	 */
	private SQLiteDatabase db;
	private final String DB_NAME = "draftArticles.db";
	private final int DB_MODE = 0;
	private String db_Table; 

	public DBAccessComment(Context context, String db_table) {
		// The name is wrapped in single quotes so it can be used as a quoted identifier; the
		// suffix "abc" gives 'comment_list_abc'.
		db_Table = "'comment_list_" + db_table + "'"; 

		// This must come after db_Table is set, because makeTable reads db_Table when the helper
		// opens the database.
		db = getSQLiteDatabase(context, DB_NAME, 4, db_Table);
	}

	protected SQLiteDatabase getSQLiteDatabase(Context context, String db_name, int db_version, String dbTable) {
		SQLiteDatabase db;
		
		DBEntryHelper dbHelper = new DBEntryHelper(context);
		db = dbHelper.getWritableDatabase();
		
		return db;
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
			db = null;
		}
	}

	/**
	 * Every JSON read, including entryId, happens before the insert, so a missing key throws
	 * JSONException and nothing is written.
	 */
	public CommentListDataLite writeDB(JSONObject json) throws JSONException {
		if (db == null) {
			return null;
		}
		CommentListDataLite cmtItem = new CommentListDataLite();

		cmtItem.setTitle(json.getString("title"));
		cmtItem.setName(json.getString("name"));
		cmtItem.setDateCreated(json.getString("dateCreated"));
		String userDescription = json.getString("description");
		cmtItem.setCommentId(json.getString("commentId"));
		cmtItem.setStatus(json.getInt("status"));

		ContentValues values = new ContentValues();
		values.put("commentId", cmtItem.getCommentId());
		values.put("title", cmtItem.getTitle());
		values.put("name", cmtItem.getName());
		values.put("dateCreated", cmtItem.getDateCreated());
		// The full description is stored; the trimming below changes only the returned object.
		values.put("description", userDescription);
		values.put("status", cmtItem.getStatus());
		values.put("entryId", json.getInt("entryId"));

		// A 150-character text with a newline at index 40 is cut to 100 characters and then to 40.
		// A newline at index 0 fails the > 0 test, so that text is kept whole.
		if (userDescription.length() > 100) {
			// 100文字を超える分を切り捨てる。
			userDescription = userDescription.substring(0, 100);
		}
		int linefeed = userDescription.indexOf("\n");
		if (linefeed > 0) {
			// 本文の最初の1行だけを残す。
			userDescription = userDescription.substring(0, linefeed);
		}
		cmtItem.setDescription(userDescription);

		// insert returns -1 when it fails, for example on a commentId that is already stored. The
		// result is not checked, so cmtItem is returned either way.
		db.insert(db_Table, "", values);

		return cmtItem;
	}

	/**
	 * The selection and its arguments go straight into a distinct query. A null selection counts
	 * every row.
	 */
	public int readDBCount(String _selection, String[] _selectionArgs) {
		SQLiteCursor c = (SQLiteCursor)db.query(true, db_Table, null, _selection, _selectionArgs, null, null,null, null);
		
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Returns null when no row has this commentId. Otherwise fields are filled by column name, so
	 * column order does not matter. The finally block closes the cursor on the early return too.
	 */
	public CommentListData readDB(String commentId) {

		CommentListData returnData = new CommentListData();
		
		SQLiteCursor c = null; 
		try{
		c = (SQLiteCursor)db.query(true,db_Table,null, "commentId = ?",
				new String[]{commentId},null,null,null,null);

		int rowcount,columnCnt;
		rowcount = c.getCount();
		columnCnt= c.getColumnCount();

		if(rowcount == 0 || columnCnt == 0){
			return null;
		}else{
			c.moveToFirst();
			for(int j=0;j<columnCnt;j++) {
				String name = c.getColumnName(j);
				if(name.equals("commentId")) {
					returnData.setCommentId(c.getString(j));
				}else if(name.equals("entryId")) {
					// entryId is a text column, so it comes back as a string even though writeDB
					// stored it from getInt.
					returnData.setEntryNo(c.getString(j));
				}else if(name.equals("status")) {
					returnData.setStatus(c.getInt(j));
				}else if(name.equals("dateCreated")) {
					returnData.setDateCreated(c.getString(j));
				}else if(name.equals("title")) {
					returnData.setTitle(c.getString(j));
				}else if(name.equals("name")) {
					returnData.setName(c.getString(j));
				}else if(name.equals("description")) {
					returnData.setDescription(c.getString(j));
				}
			}
		}
		}finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return returnData;
	}
	
	/**
	 * Returns the number of rows removed; this is 0 when the id is not stored.
	 */
	public int deleteDB(String _id){
		int rows = db.delete(db_Table, "commentId = ?", new String[]{_id});
		return rows;
	}
	
	public int deleteDBAll() {
		// A null where clause deletes every row, and delete then returns how many were removed.
		int rows = db.delete(db_Table, null, null);
		return rows;
	}

	/**
	 * Version 4 with an empty onUpgrade means an upgrade does not change existing tables; tables
	 * are only created, never altered.
	 */
	private class DBEntryHelper extends SQLiteOpenHelper {
		public DBEntryHelper(Context context) {
			super(context, DB_NAME, null, 4);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			makeTable(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// onCreate runs only when the database file is first made, so calling makeTable here
			// also creates the table for a suffix seen for the first time in an existing file.
			makeTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		}

		private void makeTable(SQLiteDatabase db) {
			// commentId is an integer primary key, so each id can be stored once and its value
			// must be an integer.
			String creatTable = "create table if not exists " + db_Table +
					"(" +
					"commentId integer primary key, " +
					"title text, " +
					"name text, " +
					"description text, " +
					"dateCreated text, " +
					"entryId text, " +
					"status integer" +
					");";
			db.execSQL(creatTable);
		}
	}
	
	/**
	 * Replaces the handle that every method uses; the previous handle is not closed.
	 */
	protected void setDb(SQLiteDatabase db) {
		this.db = db;
	}
}
