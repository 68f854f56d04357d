/*
 * Keeps a per-user copy of blog entries in a table named entry_list_ plus the user id, inside
 * draftArticles.db at version 5. The constructor fixes the table name, then opens a writable
 * database through the inner helper, whose create and open callbacks build the table. Insert,
 * count, read and delete calls then all use that one handle until closeDB releases it.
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

public class EntryDatabase {
	private final String DB_NAME = "draftArticles.db";
	private final int DB_MODE = Context.MODE_PRIVATE;
	
	private String mTableName;
	
	private SQLiteDatabase mDatabase;
	private class EntryDatabaseHelper extends SQLiteOpenHelper
	{
		public EntryDatabaseHelper(Context context) {
			super(context, DB_NAME, null, 5);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			makeTable(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			makeTable(db);
		}
		
		private void makeTable(SQLiteDatabase db) {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("create table if not exists ").append(EntryDatabase.this.mTableName).append("(");			
			sbSQL.append("postid integer primary key, ");			//id
			sbSQL.append("title text, ");							//title
			sbSQL.append("category text, ");						//category
			sbSQL.append("description text, ");						//description
			sbSQL.append("mt_text_more text, ");					//mt_text_more
			sbSQL.append("dateCreated text, ");						//dateCreated
			sbSQL.append("property text ");
			sbSQL.append(");");
			
			db.execSQL(sbSQL.toString());		
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	public EntryDatabase(Context context, String userId) {
        // The name is wrapped in single quotes, and it must be set before the database opens
        // because the helper's table creation reads it from the outer instance.
        mTableName = "'" + "entry_list_" + userId + "'";
        mDatabase = getSQLiteDatabase(context, DB_NAME, 5, mTableName);
	}
	
	protected SQLiteDatabase getSQLiteDatabase(Context context, String dbName, int dbVersion, String dbTable) {
		// Getting the writable database triggers onCreate or onOpen, and that is where the table
		// is made.
		EntryDatabaseHelper mDBHelper = new EntryDatabaseHelper(context);
		return mDBHelper.getWritableDatabase();
	}
	
	public void closeDB() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
	
	/**
	 * Every JSON key read below must be present, or getString throws JSONException before anything
	 * is written; after closeDB the method does nothing and returns null. The returned object
	 * holds only the id, title, date and property, while category and body text go only to the
	 * table. It is returned whether or not the insert stored a row, for example when the postid
	 * already exists.
	 */
	public EntryDataLite insertEntry(JSONObject inputJO) throws JSONException {
		
		//入力されたオブジェクトから、最低限のデータを取り出す
		EntryDataLite newEntry = null;
		//ミスでデータベースが作成されていなかった場合は、何もしない
		if(mDatabase != null) {
			newEntry = new EntryDataLite();
			newEntry.setPostId(inputJO.getString("postid"));
			newEntry.setTitle(inputJO.getString("title"));
			newEntry.setDateCreated(inputJO.getString("dateCreated"));
			newEntry.setProperty(inputJO.getString("property"));
			
			ContentValues cv = new ContentValues();
			cv.put("postid", newEntry.getPostId());
			cv.put("title", newEntry.getTitle());
			cv.put("category", inputJO.getString("category"));
			cv.put("description", inputJO.getString("description"));
			cv.put("mt_text_more", inputJO.getString("mt_text_more"));
			cv.put("dateCreated", newEntry.getDateCreated());
			cv.put("property", newEntry.getProperty());
			
			mDatabase.insert(mTableName, "", cv);
		}
		return newEntry;
	}
	
	public int getEntryCount(String _selection, String[] _selectionArgs) {
		// The distinct query over all columns counts matching rows: with selection postid = ? and
		// one id the result is 0 or 1, and a null selection counts the whole table.
		SQLiteCursor c = (SQLiteCursor)mDatabase.query(true,
				mTableName, null, _selection, _selectionArgs, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * 	必要なエントリの詳細情報を取得する
	 * @param postId 指定したい項目のPostID
	 */
	public EntryData readEntry(String postId) {
		EntryData record = new EntryData();
		SQLiteCursor c = null;
		
		try {
			c = (SQLiteCursor)mDatabase.query(true, mTableName, null,
					"postid = ?", new String[]{postId}, null, null, null, null);
			
			int rowcount = c.getCount();
			int columnCnt = c.getColumnCount();
			
			if (rowcount == 0 || columnCnt == 0) {
				return null;		// あるはずのエントリがデータベースに存在しない
			} else {
				c.moveToFirst();
				// パース
				for (int j = 0; j < columnCnt; j++) {
					// Fields are matched by column name, so column order does not matter and
					// unknown columns are skipped; postid, stored as an integer, comes back as its
					// decimal text.
					String ColumnName = c.getColumnName(j);
					if (ColumnName.equals("postid")) {
						record.setPostId(c.getString(j));
					} else if (ColumnName.equals("title")) {
						record.setTitle(c.getString(j));
					} else if (ColumnName.equals("category")) {
						record.setCategory(c.getString(j));
					} else if (ColumnName.equals("description")) {
						record.setDiscription(c.getString(j));
					} else if (ColumnName.equals("mt_text_more")) {
						record.setMt_text_more(c.getString(j));
					} else if (ColumnName.equals("dateCreated")) {
						record.setDateCreated(c.getString(j));
					} else if (ColumnName.equals("property")) {
						record.setProperty(c.getString(j));
					} 
				}
			}
		} finally {
			// The finally block also closes the cursor when the method returns null early.
			if (c != null && ! c.isClosed()) {
				c.close();
			}
		}
		
		return record;
	}
	
	public int deleteEntry(String _id) {
		// Returns how many rows were removed, so 0 means that id was not stored.
		return mDatabase.delete(mTableName, "postid = ?", new String[]{_id});
	}
	
	public int deleteAllEntry() {
		return mDatabase.delete(mTableName, null, null);
	}
	
	protected void setSQLiteDatabase(SQLiteDatabase dbObj) {
		mDatabase = dbObj;
	}
}
