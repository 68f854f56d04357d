/*
 * Stores blog entries in a table named 'entry_list_<suffix>' in the same draftArticles.db file
 * that DBAccessComment uses, with the same helper version of 4. The constructor sets the table
 * name before opening the database, because the inner helper creates the table with
 * create-if-not-exists on both create and open. writeDB stores seven JSON fields and returns a
 * lite item holding four of them. readDB rebuilds one row by its postid. The delete methods remove
 * one row or all rows.
 */
package com.fc2.fc2blog.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fc2.fc2blog.data.EntryData;
import com.fc2.fc2blog.data.EntryDataLite;

import org.json.JSONException;
import org.json.JSONObject;

public class DBAccessEntry {

	/**
	 * closeDB sets this to null; only writeDB checks for null before using it.
	 */
	private SQLiteDatabase db;
	private final String DB_NAME = "draftArticles.db";
	private final int DB_MODE = 0;
	private String db_Table;

	public DBAccessEntry(Context context, String db_table) {
		db_Table = "'entry_list_" + db_table + "'";
		
		// db_Table must already be set here, because makeTable reads it when the helper opens the
		// database.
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
	 * Every JSON read happens before the insert, so a missing key throws JSONException and leaves
	 * the table untouched. category, description and mt_text_more are stored but are not put on
	 * the returned item.
	 */
	public EntryDataLite writeDB(JSONObject json) throws JSONException {
		if (db == null) {
			return null;
		}
		EntryDataLite item = new EntryDataLite();

		item.setPostId(json.getString("postid"));
		item.setTitle(json.getString("title"));
		item.setDateCreated(json.getString("dateCreated"));
		item.setProperty(json.getString("property"));

		ContentValues values = new ContentValues();
		values.put("postid", item.getPostId());
		values.put("title", item.getTitle());
		values.put("category", json.getString("category"));
		values.put("description", json.getString("description"));
		values.put("mt_text_more", json.getString("mt_text_more"));
		values.put("dateCreated", item.getDateCreated());
		values.put("property", item.getProperty());

		// A duplicate postid makes insert return -1. The result is not checked, so the item is
		// still returned.
		db.insert(db_Table, "", values);

		return item;
	}

	/**
	 * A null selection counts every row in the table.
	 */
	public int readDBCount(String _selection, String[] _selectionArgs) {
		SQLiteCursor c = (SQLiteCursor)db.query(true, db_Table, null, _selection, _selectionArgs, null, null,null, null);
		
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Returns null when no row has this postId. Otherwise each known column is copied by name, and
	 * the finally block closes the cursor on both paths.
	 */
	public EntryData readDB(String postId){

		EntryData recoading = new EntryData();
		
		SQLiteCursor c = null; 
		try{
		c = (SQLiteCursor)db.query(true,db_Table,null, "postid = ?",
				new String[]{postId},null,null,null,null);

		int rowcount,columnCnt;
		rowcount = c.getCount();
		columnCnt= c.getColumnCount();

		if(rowcount == 0 || columnCnt == 0){
			return null;
		}else{
			c.moveToFirst();
			for(int j=0;j<columnCnt;j++) {
				String name = c.getColumnName(j);
				if(name.equals("postid")) {
					recoading.setPostId(c.getString(j));
				}else if(name.equals("title")) {
					recoading.setTitle(c.getString(j));
				}else if(name.equals("category")) {
					recoading.setCategory(c.getString(j));
				}else if(name.equals("description")) {
					recoading.setDiscription(c.getString(j));
				}else if(name.equals("mt_text_more")) {
					recoading.setMt_text_more(c.getString(j));
				}else if(name.equals("dateCreated")) {
					recoading.setDateCreated(c.getString(j));
				}else if(name.equals("property")) {
					recoading.setProperty(c.getString(j));
				}
			}
		}
		}finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return recoading;
	}

	public int deleteDB(String _id){
		// Returns the number of rows removed; this is 0 when the postid is not stored.
		int rows = db.delete(db_Table, "postid = ?", new String[]{_id});
		return rows;
	}
	
	public int deleteDBAll() {
		// A null where clause deletes every row in this table only; the comment tables in the same
		// file are untouched.
		int rows = db.delete(db_Table, null, null);
		return rows;
	}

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
			// onCreate runs only for a new file, so this call creates the table for a new suffix
			// in an existing database.
			makeTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		}

		private void makeTable(SQLiteDatabase db) {
			// postid is an integer primary key, so each post is stored once and its id must be an
			// integer value.
			String creatTable = "create table if not exists " + db_Table +
					"(" +
					"postid integer primary key, " +
					"title text, " +
					"category text, " +
					"description text, " +
					"mt_text_more text," +
					"dateCreated text, " +
					"property text" +
					");";
			db.execSQL(creatTable);
		}
	}
	
	/**
	 * Replaces the handle that every method uses, without closing the previous one.
	 */
	protected void setDb(SQLiteDatabase db) {
		this.db = db;
	}
}
