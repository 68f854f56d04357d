/*
 * Caches blog comments in a per-blog table named after blogId inside the shared draftArticles.db
 * file. The constructor builds an open helper and immediately calls its onUpgrade, which drops and
 * recreates this blog's table, so every new instance starts empty. Comments enter as Comment
 * objects or JSON, are converted to ContentValues keyed by the Columns names, and come back
 * through cursorToComment. Reads page through rows newest first by dateCreated, and the comment ID
 * is the primary key, so inserting an existing ID overwrites it.
 */
package com.fc2.fc2blog.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fc2.fc2blog.data.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コメントリストのデータベースラップ。
 */
public class CommentDatabase {

	/**
	 * Shared WHERE clause for single-comment update, lookup and delete.
	 */
	private static final String QUERY_COMMENT = Columns.COMMENT_ID + " = ?";
	private final String DB_FILE_NAME = "draftArticles.db";

	private String mBlogId;
	private String mTableName;

	private CommentDatabaseOpenHelper mDatabaseHelper;

	public CommentDatabase(Context context, String blogId) {
		// The blogId is spliced into the table name, giving each blog its own table in the shared
		// file.
		mTableName = "'comment_list_" + blogId + "'";
		mBlogId = blogId;
		mDatabaseHelper = new CommentDatabaseOpenHelper(context);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// Forces a drop and recreate because the helper's onCreate runs only when the file is new,
		// and the file may already exist from the account database or another blog; this also
		// clears comments stored earlier for this blog.
		mDatabaseHelper.onUpgrade(db, 0, 0);
	}

	/**
	 * データベースにコメントを挿入する。 同じコメントIDのコメントが存在する場合は上書きとなる。
	 * 
	 * @param comment
	 *            コメント
	 */
	public void insertComment(Comment comment) {
		ContentValues values = commentToContentValues(comment);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// CONFLICT_REPLACE removes an existing row with the same commentId primary key before
		// inserting, which gives the overwrite described above.
		db.insertWithOnConflict(mTableName, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * データベースにコメントを挿入する。 同じコメントIDのコメントが存在する場合は上書きとなる。
	 * 
	 * @param jsonObject
	 *            コメント
	 * @return Commentオブジェクト
	 */
	public Comment insertComment(JSONObject jsonObject) {
		// Stays null if a required JSON key is missing; then nothing is inserted and null is
		// returned.
		Comment comment = null;
		try {
			comment = CommentDatabase.jsonObjectToComment(jsonObject);
			insertComment(comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return comment;
	}

	/**
	 * データベースにコメントを挿入する。 同じコメントIDのコメントが存在する場合は上書きとなる。
	 * 
	 * @param commentList
	 *            コメント
	 */
	public void insertComments(List<Comment> commentList) {
		if (commentList != null) {
			SQLiteDatabase db = null;
			try {
				db = mDatabaseHelper.getWritableDatabase();
				// One transaction for the batch: if any write throws, endTransaction runs without
				// setTransactionSuccessful and the whole batch is rolled back.
				db.beginTransaction();
				for (Comment comment : commentList) {
					ContentValues values = commentToContentValues(comment);
					// Update first and insert only when no row had this commentId, so existing
					// rows are changed in place rather than deleted and re-added.
					int count = db.update(mTableName, values, QUERY_COMMENT,
							new String[] { comment.getCommentId() });
					if (count == 0) {
						db.insert(mTableName, null, values);
					}
				}

				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * CommentオブジェクトからContentValuesオブジェクトを生成する。
	 * 
	 * @param comment
	 *            Commentオブジェクト
	 * @return ContentValuesオブジェクト
	 */
	private ContentValues commentToContentValues(Comment comment) {
		ContentValues values = new ContentValues();
		values.put(Columns.COMMENT_ID, comment.getCommentId());
		values.put(Columns.TITLE, comment.getTitle());
		values.put(Columns.NAME, comment.getName());
		values.put(Columns.DATE_CREATED, comment.getDateCreated());
		values.put(Columns.DESCRIPTION, comment.getDescription());
		values.put(Columns.STATUS, comment.getStatus());
		values.put(Columns.ENTRY_NO, comment.getEntryId());
		values.put(Columns.HOST_NAME, comment.getHostName());
		values.put(Columns.MAIL_ADDRESS, comment.getMailAddress());
		values.put(Columns.URL, comment.getUrl());
		values.put(Columns.IS_SECRET, comment.getIsSecret());

		return values;
	}

	/**
	 * JsonObjectからCommentオブジェクトを生成して返す。
	 * 
	 * @param json
	 *            json
	 * @return Commentオブジェクト
	 * @throws JSONException
	 */
	public static Comment jsonObjectToComment(JSONObject json)
			throws JSONException {
		Comment comment;

		// A null object yields null; each getString or getInt throws JSONException when its key is
		// absent, so every listed field must be present.
		if (json == null) {
			comment = null;
		} else {
			comment = new Comment();
			// JSON keys are the same strings as the table's column names.
			comment.setCommentId(json.getString(Columns.COMMENT_ID));
			comment.setEntryId(json.getString(Columns.ENTRY_NO));
			comment.setStatus(json.getInt(Columns.STATUS));
			comment.setDateCreated(json.getString(Columns.DATE_CREATED));
			comment.setTitle(json.getString(Columns.TITLE));
			comment.setName(json.getString(Columns.NAME));
			comment.setDescription(json.getString(Columns.DESCRIPTION));
			comment.setHostName(json.getString(Columns.HOST_NAME));
			comment.setMailAddress(json.getString(Columns.MAIL_ADDRESS));
			comment.setUrl(json.getString(Columns.URL));
			comment.setIsSecret(json.getString(Columns.IS_SECRET));
		}

		return comment;
	}

	/**
	 * CursorからCommentオブジェクトを生成して返す。
	 * 
	 * @param c
	 *            カーソル
	 * @return Commentオブジェクト
	 */
	private Comment cursorToComment(Cursor c) {
		// Reads only the cursor's current row; the caller positions the cursor before each call.
		Comment comment = new Comment();

		// Indexes are looked up by name, so the cursor must include every column; the queries here
		// pass null columns to select them all.
		int idxCommentId = c.getColumnIndex(Columns.COMMENT_ID);
		int idxEntryNumber = c.getColumnIndex(Columns.ENTRY_NO);
		int idxStatus = c.getColumnIndex(Columns.STATUS);
		int idxCreated = c.getColumnIndex(Columns.DATE_CREATED);
		int idxTitle = c.getColumnIndex(Columns.TITLE);
		int idxDescription = c.getColumnIndex(Columns.DESCRIPTION);
		int idxName = c.getColumnIndex(Columns.NAME);
		int idxHostName = c.getColumnIndex(Columns.HOST_NAME);
		int idxMailAddress = c.getColumnIndex(Columns.MAIL_ADDRESS);
		int idxUrl = c.getColumnIndex(Columns.URL);
		int idxIsSecret = c.getColumnIndex(Columns.IS_SECRET);

		comment.setCommentId(c.getString(idxCommentId));
		comment.setEntryId(c.getString(idxEntryNumber));
		comment.setStatus(c.getInt(idxStatus));
		comment.setDateCreated(c.getString(idxCreated));
		comment.setTitle(c.getString(idxTitle));
		comment.setName(c.getString(idxName));
		comment.setDescription(c.getString(idxDescription));
		comment.setHostName(c.getString(idxHostName));
		comment.setMailAddress(c.getString(idxMailAddress));
		comment.setUrl(c.getString(idxUrl));
		comment.setIsSecret(c.getString(idxIsSecret));

		return comment;
	}

	/**
	 * データベースからコメントの総数を取得する。
	 * 
	 * @param where
	 *            検索条件句
	 * @param whereArgs
	 *            検索条件引数
	 */
	public int queryCommentCount(String where, String[] whereArgs) {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

		String orderBy = Columns.DATE_CREATED + " DESC";
		// Counts by loading a cursor; the distinct flag and ordering do not change the count
		// because commentId is the primary key.
		Cursor c = db
				.query(true, mTableName, null, where, whereArgs, null, null,
						orderBy, null);
		int count = c.getCount();
		c.close();

		return count;
	}

	/**
	 * データベースからコメントを取得する。 存在しない場合はnullを返す。
	 * 
	 * @param commentId
	 *            コメントID
	 * @return Commentオブジェクト
	 */
	public Comment queryComment(String commentId) {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

		Cursor c = null;
		Comment comment = null;
		try {
			String[] whereArgs = new String[] { commentId };
			// Limit 1 on the primary key; the result stays null when no row matches.
			String limit = "1";
			c = db.query(true, mTableName, null, QUERY_COMMENT, whereArgs,
					null, null, null, limit);

			if (c != null && c.moveToFirst()) {
				comment = cursorToComment(c);
			}
		} finally {
			if (c != null && c.isClosed() == false) {
				c.close();
			}
		}

		return comment;
	}

	/**
	 * データベースからコメントを取得する。
	 * 
	 * @param where
	 *            検索条件句
	 * @param whereArgs
	 *            検索条件引数
	 * @param start
	 *            取得開始位置
	 * @param size
	 *            取得サイズ
	 * @return List<T>
	 */
	public List<Comment> queryComments(String where, String[] whereArgs,
			int start, int size) {
		// A negative start becomes 0 and a non-positive size becomes 20.
		if (start < 0) {
			start = 0;
		}
		if (size <= 0) {
			size = 20;
		}

		List<Comment> resultList = new ArrayList<Comment>();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		String orderBy = Columns.DATE_CREATED + " DESC";
		Cursor c = null;

		try {
			// SQLite reads this as offset then count. Example: start 40 and size 20 give "40,20",
			// the 41st to 60th rows in newest-first order, where order follows text comparison of
			// dateCreated.
			String limit = start + "," + size;
			c = db.query(true, mTableName, null, where, whereArgs, null, null,
					orderBy, limit);

			// The loop runs only after moveToFirst succeeds, so an empty result gives an empty
			// list, never null.
			if (c != null && c.moveToFirst()) {
				do {
					Comment comment = cursorToComment(c);
					resultList.add(comment);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null && c.isClosed() == false) {
				c.close();
			}
		}

		return resultList;
	}

	/**
	 * データベースからコメントを削除する。
	 * 
	 * @param commentId
	 *            コメントID
	 */
	public int deleteComment(String commentId) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		String whereClause = QUERY_COMMENT;
		String[] whereArgs = new String[] { commentId };

		// Returns the number of rows deleted, 0 when the ID is absent.
		return db.delete(mTableName, whereClause, whereArgs);
	}

	/**
	 * データベースからすべてのコメントを削除する。
	 */
	public int deleteAllComments() {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		return db.delete(mTableName, null, null);
	}

	// データベースヘルパーオブジェクト
	private class CommentDatabaseOpenHelper extends SQLiteOpenHelper {

		public CommentDatabaseOpenHelper(Context context) {
			super(context, DB_FILE_NAME, null, 5);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// commentId is the primary key, which is what makes CONFLICT_REPLACE and the
			// update-then-insert in insertComments overwrite by ID.
			String sql = "CREATE TABLE IF NOT EXISTS " + mTableName + "("
					+ Columns.COMMENT_ID + " INTEGER PRIMARY KEY, "
					+ Columns.TITLE + " TEXT, " + Columns.NAME + " TEXT, "
					+ Columns.DESCRIPTION + " TEXT, " + Columns.DATE_CREATED
					+ " TEXT, " + Columns.ENTRY_NO + " TEXT, " + Columns.STATUS
					+ " INTEGER, " + Columns.HOST_NAME + " TEXT, "
					+ Columns.MAIL_ADDRESS + " TEXT, " + Columns.URL
					+ " TEXT, " + Columns.IS_SECRET + " INTEGER);";
			db.execSQL(sql);

			// The index name includes blogId so each blog's table gets a distinct index name in
			// the shared file.
			String idxCommentId = "CREATE INDEX IF NOT EXISTS idx_comment_id_"
					+ mBlogId + " ON " + mTableName + "(" + Columns.COMMENT_ID
					+ ");";
			db.execSQL(idxCommentId);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops only this blog's table and rebuilds it, so its cached comments are lost.
			String sql = "DROP TABLE IF EXISTS " + mTableName + ";";
			db.execSQL(sql);
			onCreate(db);
		}
	}

	/**
	 * Names used both as SQLite columns and as JSON keys in jsonObjectToComment.
	 */
	public interface Columns {
		public static final String COMMENT_ID = "commentId";
		public static final String TITLE = "title";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String DATE_CREATED = "dateCreated";
		public static final String ENTRY_NO = "entryId";
		public static final String STATUS = "status";
		public static final String POSITION = "position";
		public static final String HOST_NAME = "host";
		public static final String MAIL_ADDRESS = "mail";
		public static final String URL = "url";
		public static final String IS_SECRET = "secret";
	}

}
