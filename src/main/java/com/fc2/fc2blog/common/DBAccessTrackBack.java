/*
 * Stores trackbacks in the local SQLite file draftArticles.db, in a table named 'trackback_list_'
 * plus the suffix given to each instance. The constructor opens the database through
 * DBEntryHelper, whose onOpen creates the table if needed, so the instance is ready at once.
 * writeDB inserts a record parsed from JSON, readDB and readDBCount query rows, and deleteDB and
 * deleteDBAll remove them. After closeDB, the query and delete methods fail on a null db, while
 * writeDB returns null.
 */
package com.fc2.fc2blog.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fc2.fc2blog.data.TrackBackListData;
import com.fc2.fc2blog.data.TrackBackListDataLite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トラックバックの管理を行う
 * ※コンストラクタで既にDB::create()を行っている
 */
public class DBAccessTrackBack {

  // データベースファイル名
  private final String DB_NAME = "draftArticles.db";
  // データベース接続オプション
  private final int DB_MODE = Context.MODE_PRIVATE;

  private SQLiteDatabase db;
  /**
   * Holds the table name with its single quotes and is used in every statement. It must be set
   * before the helper opens the database, because makeTable reads it.
   */
  private String db_Table = "";

  /**
   * コンストラクタ
   *
   * @param context アクティビティ
   * @param tableName テーブル名の接尾辞
   */
  public DBAccessTrackBack(Context context, String tableName) {
    db_Table = "'trackback_list_" + tableName + "'";
    db = getSQLiteDatabase(context, DB_NAME, 5, db_Table);

  }

  /**
   * Only context is used. The helper takes the file name and version 5 from its own constants and
   * the table from db_Table, so the other arguments have no effect.
   */
  protected SQLiteDatabase getSQLiteDatabase(Context context,
      String dbName, int dbVersion, String table) {
    DBEntryHelper dbHelper = new DBEntryHelper(context);

    return dbHelper.getWritableDatabase();
  }

  /**
   *  データベースのcloseを行う
   */
  public void closeDB() {
    if (db != null) {
      db.close();
      db = null;
    }
  }

  /**
   * トラックバック情報を保存する
   *
   * @param json JSONオプジェクト
   * @return 保存した内容のTrackBackListDataLiteを返す
   */
  public TrackBackListDataLite writeDB(JSONObject json) throws JSONException{
    TrackBackListDataLite record = null;

    if (db == null) {
      return null;
    }

    record = new TrackBackListDataLite();

    // Each of these keys must be present, or getString or getInt throws JSONException before
    // anything is written.
    record.setTrackabckId(json.getString("trackabckId"));
    record.setDateCreated(json.getString("dateCreated"));
    record.setTitle(json.getString("title"));
    record.setBlogName(json.getString("blogName"));
    record.setStatus(json.getInt("status"));

    String description = json.getString("description");

    ContentValues values = new ContentValues();
    values.put("trackabckId", record.getTrackabckId()); // primaryKey
    values.put("dateCreated", record.getDateCreated());
    values.put("title", record.getTitle());
    values.put("blogName", record.getBlogName());
    values.put("description", description);
    values.put("status", record.getStatus());

    // descriptionは100文字に制限する
    String truncatedBody = description;
    // Only the returned object is cut to 100 characters; values already holds the full
    // description, so the database keeps the whole text. For example, a 250-character description
    // comes back as its first 100 characters.
    if( truncatedBody.length() > 100 )
      truncatedBody = description.substring(0, 100);

    record.setDescription(truncatedBody);

    // insert reports failures, such as a duplicate trackabckId, by returning -1 instead of
    // throwing. The record is returned whatever insert reports.
    db.insert(db_Table, "", values);

    return record;
  }

  /**
   * 指定された条件のトラックバック数を取得する
   *
   * @param _selection 条件
   * @param _selectionArgs 条件の引数（？たちの値）
   */
  public int readDBCount(String _selection, String[] _selectionArgs)
  {
    int ret = 0;

    // Runs a distinct query over all columns; a null selection counts every row.
    SQLiteCursor cursor = (SQLiteCursor) db.query(true, db_Table,null, _selection, _selectionArgs, null, null, null, null);
    ret = cursor.getCount();

    cursor.close();

    return ret;
  }

  /**
   * DBからデータを取得する
   *
   * @param trackbackId トラックバックID
   * @return 取得したトラックバック情報のレコード
   */
  public TrackBackListData readDB(String trackbackId) {
    SQLiteCursor cursor = null;
    TrackBackListData record = new TrackBackListData();

    try {
      cursor = (SQLiteCursor) db.query(true, db_Table,
        null, "trackabckId = ?", new String[]{ String.valueOf(trackbackId) }, null, null, null, null);

        int rowcount = cursor.getCount();    // 行数取得
        int columnCnt = cursor.getColumnCount();    // 列の数を取得

        if (rowcount == 0 || columnCnt == 0) {
          return null;
        }

        cursor.moveToFirst();

        // Fields are set by column name, so column order does not matter and unknown columns are
        // ignored. The description here is the full stored text.
        for ( int j = 0 ; j < columnCnt ; j++ ) {
          String ColumnName = cursor.getColumnName(j);

          if (ColumnName.equals("trackabckId")) {
            record.setTrackabckId(cursor.getString(j));
          } else if (ColumnName.equals("dateCreated")) {
            record.setDateCreated(cursor.getString(j));
          } else if (ColumnName.equals("title")) {
            record.setTitle(cursor.getString(j));
          } else if (ColumnName.equals("blogName")) {
            record.setBlogName(cursor.getString(j));
          } else if (ColumnName.equals("description")) {
            record.setDescription(cursor.getString(j));
          } else if (ColumnName.equals("status")) {
            record.setStatus(cursor.getInt(j));
          }

        }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    return record;
  }

  /**
   * トラックバック情報の削除
   * @param _id トラックバックID
   * @return 削除したレコード数を返す
   */
  public int deleteDB(String _id) {
    return db.delete(db_Table, "trackabckId = ?", new String[]{ _id });
  }

  /**
   * テーブル内の全データを削除する
   * @return 削除したレコード数を返す
   */
  public int deleteDBAll() {
    return db.delete(db_Table, null,null);

  }

  protected void setDb(SQLiteDatabase db) {
    this.db = db;
  }

  /**
   * ヘルパークラス
   */
  private class DBEntryHelper extends SQLiteOpenHelper
  {
    public DBEntryHelper(Context context)
    {
      super(context, DB_NAME, null, 5 );
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      makeTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
      // makeTable runs on every open and not only in onCreate, because onCreate runs only when the
      // file is first created. With one table per suffix in the same file, a new suffix gets its
      // table the first time it is opened.
      super.onOpen(db);
      makeTable(db);
    }

    private void makeTable(SQLiteDatabase db)
    {
      String sql =
        "create table if not exists " + db_Table + "(" +
        "trackabckId integer primary key, " +
        "title text, " +
        "dateCreated text, " +
        "blogName text, " +
        "description text, " +
        "status integer" +
        ");";

      db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
  }
}
