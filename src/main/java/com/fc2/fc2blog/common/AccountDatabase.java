/*
 * Stores up to ten blog accounts in the account_manage table of the shared draftArticles.db SQLite
 * file and reads them back as AccountData objects. The constructor opens a writable connection
 * through an inner SQLiteOpenHelper that creates or migrates the table, and later calls reuse that
 * connection held in mDb. writeDB inserts or updates the login fields, readDB and
 * readCurrentAccount map rows back into objects, and updateCurrentAccount moves the
 * current-account flag inside a transaction. closeDB releases the connection; of the query
 * methods, only readDB reopens it afterwards.
 */
package com.fc2.fc2blog.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fc2.fc2blog.data.AccountData;

import java.util.ArrayList;

public class AccountDatabase {
	// ---------------------------------------------------------------------
	// DB 固定情報
	// ---------------------------------------------------------------------
	private final String DB_NAME = "draftArticles.db";
	private final String DB_TABLE_ACCOUNT = "'account_manage'";
	private final int DB_MODE = 0;
	/**
	 * Cap applied only to inserts in writeDB; updates of an existing row are not limited by it.
	 */
	private final int MAX_INSERT = 10;
	// ---------------------------------------------------------------------
	// メンバー変数
	// ---------------------------------------------------------------------
	private CommonDB_AccountHelper mDbHelper;
	/**
	 * Connection opened in the constructor, set to null by closeDB and reopened only by readDB.
	 */
	private SQLiteDatabase mDb;

	// ---------------------------------------------------------------------
	// DBオープン
	// ---------------------------------------------------------------------
	public AccountDatabase(Context mContext) {

		Logger.d("", "DB OPEN " + DB_TABLE_ACCOUNT);
		mDbHelper = new CommonDB_AccountHelper(mContext);

		// DB接続
		Logger.i("", "getWritableDatabase() pre");
		// Opening here runs the helper's onCreate, onUpgrade and onOpen as needed, so the table
		// exists before any other method runs.
		mDb = mDbHelper.getWritableDatabase();
		Logger.i("", "getWritableDatabase() after");

	}

	/**
	 * Opens the same file name and version 5 as the comment database helper, so either helper may
	 * be the one that first creates the file.
	 */
	private class CommonDB_AccountHelper extends SQLiteOpenHelper {

		public CommonDB_AccountHelper(Context context) {

			super(context, DB_NAME, null, 5);
			Logger.d("", "CommonDB_AccountHelper() ###Constructor");

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			Logger.d("", "onCreate() called");
			makeTable(db);

		}

		@Override
		public void onOpen(SQLiteDatabase db) {

			Logger.d("", "onOpen() called");
			super.onOpen(db);
			// Runs the create-if-not-exists on every open because the file may have been created
			// by the comment helper, whose onCreate makes only a comment table; without this the
			// account table could be missing.
			makeTable(db);

		}

		private void makeTable(SQLiteDatabase db) {

			// This column list defines fresh installs; onUpgrade must add the same columns to
			// older tables, because readCurrentAccount looks every column up by name.
			final String sql = "create table if not exists " + DB_TABLE_ACCOUNT + "(" + Columns.ID
					+ " integer primary key autoincrement, " + Columns.BLOGID
					+ " text, " + Columns.URL
					+ " text, " + Columns.BLOGNAME
					+ " text, " + Columns.PAID_USER
					+ " integer," + Columns.CURRENT_ACCOUNT
					+ " integer," + Columns.PAID_EXPIRE_DATE
					+ " text," + Columns.GENRE_NUMBER
					+ " integer," + Columns.USERPASS
					+ " text" + ");";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Logger.d("", "onUpgrade( ," + oldVersion + " ," + newVersion + ") ###called");

			// All ALTERs share one transaction: if any throws, for example because a column
			// already exists or the table is absent, the exception is caught, the transaction is
			// never marked successful, and every change in it is rolled back.
			db.beginTransaction();
			try {
				// Example: upgrading from version 2 adds paid, current_account and
				// paid_expire_date, then genre_number; from version 3 or 4 only genre_number is
				// added.
				if (oldVersion < 3) {
					db.execSQL("ALTER TABLE " + DB_TABLE_ACCOUNT + " ADD " + Columns.PAID_USER + " INTEGER;");
					db.execSQL("ALTER TABLE " + DB_TABLE_ACCOUNT + " ADD " + Columns.CURRENT_ACCOUNT + " INTEGER;");
					db.execSQL("ALTER TABLE " + DB_TABLE_ACCOUNT + " ADD " + Columns.PAID_EXPIRE_DATE + " TEXT;");
				}
				db.execSQL("ALTER TABLE " + DB_TABLE_ACCOUNT + " ADD " + Columns.GENRE_NUMBER + " INTEGER;");
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				Logger.d("", "onUpgrade() SQLiteException : " + e.getLocalizedMessage());
			} finally {
				db.endTransaction();
			}
		}

	}

	// ---------------------------------------------------------------------
	// DBクローズ
	// ---------------------------------------------------------------------
	public void closeDB() {

		// The null check makes a second call do nothing; after closing, only readDB reopens the
		// connection.
		if (mDb != null) {
			Logger.d("", "DB CLOSE");
			mDb.close();
			mDb = null;
		}

	}

	// ---------------------------------------------------------------------
	// 指定項目をDBに書き込み
	// ---------------------------------------------------------------------
	public long writeDB(String _Id, String _blogid, String _url, String _blogName, String _userPass) throws Exception {

		Logger.d("", "writeDB(id=" + _Id + ") Start");
		long resId = -1;

		// A non-empty id means update and skips the cap; an insert is allowed only while fewer
		// than ten rows exist. Example: with ten rows and an empty id, nothing is written and -1
		// is returned.
		if ((_Id != null && !_Id.equals("")) || readDBCount(null, null, null) < MAX_INSERT) {

			ContentValues values = new ContentValues();

			values.put(Columns.ID, _Id);
			values.put(Columns.BLOGID, _blogid);
			values.put(Columns.URL, _url);
			values.put(Columns.BLOGNAME, _blogName);
			values.put(Columns.USERPASS, _userPass);

			if (_Id != null && !_Id.equals("")) {
				// UPDATE
				int upDateCnt = upDateDB(values, _Id);
				Logger.i("", "update count = " + upDateCnt);
				if (upDateCnt > 0) {
					// Returns the given id only if at least one row matched; Long.valueOf throws
					// NumberFormatException for a non-numeric id, which passes up to the caller.
					resId = Long.valueOf(_Id);
				}
			} else {
				// INSERT
				values.remove(Columns.ID);
				// The id was removed above so SQLite assigns the autoincrement key; the new row
				// id, or -1 on failure, becomes the result.
				resId = mDb.insert(DB_TABLE_ACCOUNT, null, values);
				Logger.i("", "insert() insert row = " + resId);
			}

			Logger.d("", "writeDB() End result ID:" + resId);
		} else {
			Logger.e("", "MAX OVER");
			resId = -1;
		}

		return resId;
	}

	// ---------------------------------------------------------------------
	// DBの検索件数を取得
	// ---------------------------------------------------------------------
	public int readDBCount(String[] _columns, String _selection, String[] _selectionArgs) {

		// Counts matching rows by building a full cursor; a null selection counts the whole table,
		// which is how writeDB checks the cap.
		SQLiteCursor c = (SQLiteCursor) mDb.query(
				false, // 検索結果よりSELECT DISTINCT?
				DB_TABLE_ACCOUNT, // 検索テーブル名
				_columns, // 検索結果から集計させる列名
				_selection, // 検索条件式
				_selectionArgs, // 検索条件に?が含まれていたとき置換する値
				null, // グループ集計を行う場合のGROUP BY 列名
				null, // HAVING
				null, // ORDER BY
				null // LIMIT
				);

		int count = c.getCount();
		c.close();

		Logger.d("", "Selection:" + _selection + ", MATCH COUNT=" + count);
		return count;
	}

	// ---------------------------------------------------------------------
	// DBから読み込み
	// ---------------------------------------------------------------------
	public ArrayList<AccountData> readDB(String _selection, String[] _selectionArgs,
			String _orderBy, String _limit) throws Exception {

		Logger.d("", "+ readDB(String , String, String, String)");
		// Reopens the connection after closeDB so reads still work on a closed instance.
		if (mDb == null) {
			mDb = mDbHelper.getWritableDatabase();
		}

		ArrayList<AccountData> list = new ArrayList<AccountData>();
		SQLiteCursor cursor = null;
		try {
			cursor = (SQLiteCursor) mDb.query(
					false, // 検索結果よりSELECT DISTINCT?
					DB_TABLE_ACCOUNT, // 検索テーブル名
					null, // 検索結果から集計させる列名
					_selection, // 検索条件式
					_selectionArgs, // 検索条件に?が含まれていたとき置換する値
					null, // グループ集計を行う場合のGROUP BY 列名
					null, // HAVING
					_orderBy, // ORDER BY
					_limit // LIMIT
					);

			int rowcount = cursor.getCount();
			int columnCnt = cursor.getColumnCount();
			Logger.i("", "  row = " + rowcount + ", column = " + columnCnt);

			// 該当データなし
			if (rowcount == 0 || columnCnt == 0) {
				cursor.close();
				return list;
			}
			cursor.moveToFirst();

			for (int i = 0; i < rowcount; i++) {
				Logger.i("", "  row[" + i + "]");

				AccountData record = new AccountData();

				for (int j = 0; j < columnCnt; j++) {
					String columnName = cursor.getColumnName(j);

					Logger.i("", "  column[" + j + "] ColumnName=" + cursor.getColumnName(j));

					// Fields are matched by column name, so column order does not matter and
					// columns without a branch, such as current_account, are skipped.
					if (columnName.equals(Columns.ID)) {
						// ID
						Logger.i("", "  db id = " + Long.valueOf(cursor.getString(j)));
						// The key is read as text and parsed to a long.
						record.setDbId(Long.valueOf(cursor.getString(j)));
					} else if (columnName.equals(Columns.BLOGID)) {
						// BLOGID
						Logger.i("", "  blog id = " + cursor.getString(j));
						record.setBlogid(cursor.getString(j));
					} else if (columnName.equals(Columns.URL)) {
						// URL
						Logger.i("", "  url = " + cursor.getString(j));
						record.setUrl(cursor.getString(j));
					} else if (columnName.equals(Columns.BLOGNAME)) {
						// BLOGNAME
						Logger.i("", "  blog name = " + cursor.getString(j));
						record.setBlogName(cursor.getString(j));
					} else if (columnName.equals(Columns.USERPASS)) {
						// USERPASS
						Logger.i("", "  password = ****");
						record.setUserPass(cursor.getString(j));
					} else if (columnName.equals(Columns.PAID_USER)) {
						// PAID_USER
						boolean paidUser;
						// Only the stored value 1 means paid; any other value maps to false.
						if(cursor.getInt(j) == 1){
							paidUser = true;
						} else {
							paidUser = false;
						}
						Logger.i("", "  paid user = " + cursor.getString(j));
						record.setPaidUser(paidUser);
					} else if (columnName.equals(Columns.PAID_EXPIRE_DATE)) {
						// PAID_EXPIRE_DATE
						Logger.i("", "  paid expire date = " + cursor.getString(j));
						record.setPaidExpireDate(cursor.getString(j));
					} else if (columnName.equals(Columns.GENRE_NUMBER)) {
						// GENRE_NUMBER
						Logger.i("", "  genre number = " + cursor.getInt(j));
						record.setGenreNumber(cursor.getInt(j));
					}
				}
				list.add(record);
				cursor.moveToNext();
			}

			Logger.i("", "pre c.close=" + cursor.isClosed());
			cursor.close();
			Logger.i("", "aft c.close=" + cursor.isClosed());
		} catch (Exception e) {
			// Closes the cursor on failure before rethrowing, so the caller still receives the
			// original exception.
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
			throw e;
		}

		Logger.d("", "readDB() End");
		return list;
	}

	// ---------------------------------------------------------------------
	// 指定したIDのデータを更新
	// ---------------------------------------------------------------------
	public int upDateDB(ContentValues _values, String _id) throws Exception {

		Logger.d("", "upDateDB( , " + _id + ")");
		// Returns how many rows had this _id, so 0 means no account with that id exists.
		int cnt = mDb.update(
				DB_TABLE_ACCOUNT, // テーブル名
				_values, // 挿入するデータ
				Columns.ID + " = ?", // アップデート対象となる行を指定するSQLのWHERE句（行フィルタ）を表します
				new String[] { _id } // アップデート対象を指定するパラメータ
				);

		return cnt;
	}

	/**
	 * Returns the first row whose current_account is 1 as a filled AccountData, or an empty
	 * AccountData when no row is flagged, so callers never receive null.
	 */
	public AccountData readCurrentAccount() {

		String[] mSelectionArgs = { "1" };

		Cursor c = mDb.query(DB_TABLE_ACCOUNT,
				null,
				Columns.CURRENT_ACCOUNT + " = ?",
				mSelectionArgs, null,
				null, null);

		AccountData accountData;
		if (c != null && c.moveToFirst()) {
			// Columns are looked up by name, so this depends on onUpgrade having added every
			// column to older tables.
			int id = c.getInt(c.getColumnIndex(Columns.ID));
			String blogId = c.getString(c.getColumnIndex(Columns.BLOGID));
			String url = c.getString(c.getColumnIndex(Columns.URL));
			String blogName = c.getString(c.getColumnIndex(Columns.BLOGNAME));
			String userPass = c.getString(c.getColumnIndex(Columns.USERPASS));

			boolean paidUser;
			if (c.getInt(c.getColumnIndex(Columns.PAID_USER)) == 1) {
				paidUser = true;
			} else {
				paidUser = false;
			}

			String paidExpireDate = c.getString(c.getColumnIndex(Columns.PAID_EXPIRE_DATE));
			int genreNumber = c.getInt(c.getColumnIndex(Columns.GENRE_NUMBER));
			
			accountData = new AccountData(id, blogId, url, blogName, userPass, paidUser, paidExpireDate, genreNumber);
		} else {
			accountData = new AccountData();
		}
		if (c != null) {
			c.close();
		}
		
		return accountData;
	}

	/**
	 * トランザクションを張って、2回DBの処理
	 * ひとつの処理で、まずカレントアカウントを全て解除。
	 * その後新たにセットする。
	 * @param id
	 */
	public void updateCurrentAccount(int id) {

		ContentValues valuesAllOff = new ContentValues();
		valuesAllOff.put(Columns.CURRENT_ACCOUNT, 0);
		String[] mSelectionArgsAllOff = { "1" };
		mDb.beginTransaction();
		try {
			mDb.update(DB_TABLE_ACCOUNT,
					valuesAllOff,
					Columns.CURRENT_ACCOUNT + " = ?",
					mSelectionArgsAllOff);
			
			ContentValues valuesOn = new ContentValues();
			valuesOn.put(Columns.CURRENT_ACCOUNT, 1);
			String[] mSelectionArgsON = { Integer.toString(id) };
			mDb.update(DB_TABLE_ACCOUNT,
					valuesOn,
					Columns.ID + " = ?",
					mSelectionArgsON);
			
            // Both updates commit together; if id matches no row, the commit still leaves no
            // account flagged.
            mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}

	}

	public int updatePaidInfo(String _id, int paidUser, String paidExpireDate, int genreNumber) throws Exception {
		
		Logger.d("", "+ updatePaidInfo(String, int, String, int");
		ContentValues values = new ContentValues();
		// Writes the paid flag and expiry date through upDateDB and returns the number of rows
		// updated for _id.
		values.put(Columns.PAID_USER, paidUser);
		values.put(Columns.PAID_EXPIRE_DATE, paidExpireDate);
		return upDateDB(values, _id);
	}

	// ---------------------------------------------------------------------
	// DBから消去
	// ---------------------------------------------------------------------
	public int deleteDB(String _id) throws Exception {

		Logger.d("", "deleteDB(" + _id + ")");
		// Returns the number of rows deleted, 0 when _id matches nothing.
		int cnt = mDb.delete(
				DB_TABLE_ACCOUNT, // テーブル名
				Columns.ID + " = ?", // 削除する行を指定するための、SQLのwhere句
				new String[] { _id } // 削除論理を指定するパラメータ
				);

		return cnt;
	}

	public int deleteDBAll() throws Exception {

		Logger.d("", "deleteDBAll() call");
		// A null where clause deletes every row and returns their count.
		int cnt = mDb.delete(DB_TABLE_ACCOUNT, null, null);
		return cnt;
	}

	/**
	 * Column names shared by table creation, migration and every query here; renaming one changes
	 * the schema without migrating existing data.
	 */
	public class Columns {
		public static final String ID = "_id";
		public static final String BLOGID = "blogid";
		public static final String URL = "url";
		public static final String BLOGNAME = "blogName";
		public static final String USERPASS = "userPass";
		public static final String PAID_USER = "paid";
		public static final String PAID_EXPIRE_DATE = "paid_expire_date";
		public static final String CURRENT_ACCOUNT = "current_account";
		public static final String GENRE_NUMBER = "genre_number";
	}
}
