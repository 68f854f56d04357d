/*
 * Stores article records (title, category, body, local timestamps and posting state) in one table
 * of a local SQLite database and turns rows back into DraftData objects. The constructor quotes
 * the table name and opens a writable database through DBHelper. Every later method works on that
 * shared db handle and table, so closeDB has to be the last call. writeDB updates a row when an id
 * is given and inserts one otherwise, stamping saveTime each time. deleteOldestRecord relies on
 * that stamp to trim the table, and readDB and readDBCount take caller-supplied selection and
 * ordering.
 */
package com.fc2.fc2blog.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.fc2.fc2blog.data.DraftData;

import java.util.ArrayList;

public class CommonDBAccess
{
	// SQLite3用定義
	private final String DB_NAME = "draftArticles.db"; 
	private final int DB_MODE = 0;

	private SQLiteDatabase db;
	/**
	 * Holds the table name wrapped in single quotes, and this form goes into every query; the
	 * constructor always replaces the default.
	 */
	private String db_Table = "'test'";
	
    /**
     * These names are the ContentValues keys in writeDB and also the names readDB matches cursor
     * columns against. A change here has to agree with the table definition DBHelper creates.
     */
    public class DB_Columns 
    {
    	public static final String ID = "_id";
    	public static final String TITLE = "title";
    	public static final String CATEGORYID = "categoryID";
    	public static final String CATEGORYNAME = "categoryName";
    	public static final String BODY = "body";
    	public static final String ADDBODY = "addBody";
    	public static final String AUTOSAVE = "autoSave";
    	public static final String YEAR = "year";
    	public static final String MONTH = "month";
    	public static final String DAY = "day";
    	public static final String HOUR = "hour";
    	public static final String MIN = "min";
    	public static final String SEC = "sec";
    	public static final String SAVETIME = "saveTime";
    	public static final String POSTED_ID = "postId";
    	public static final String POSTED_STATE = "postState";
    	public static final String POSTED_YEAR = "postedYear";
    	public static final String POSTED_MONTH = "postedMonth";
    	public static final String POSTED_DAY = "postedDay";
    	public static final String POSTED_HOUR = "postedHour";
    	public static final String POSTED_MIN = "postedMin";
    	public static final String POSTED_SEC = "postedSec";
    }
    
    /**
     * deleteOldestRecord removes a row once the table holds this many or more.
     */
    private static final int MAX_POSTED_TABLE = 20;
    
    public static final String SUFFIX_POSTED_TABLE = "_posted";
    
    public CommonDBAccess(Context context, String tableName)
    {
		Logger.d("", "DB OPEN");
		// For example, tableName drafts becomes 'drafts'.
		db_Table = "'" + tableName + "'";
		Logger.i("", "getWritableDatabase() pre");
		// Opens at schema version 5 and hands DBHelper the quoted table name as well. This
		// overridable method runs from inside the constructor.
		db = getSQLiteDatabase(context, DB_NAME,
				5, db_Table);
		Logger.i("", "getWritableDatabase() after");
    }
    
    protected void setDb(SQLiteDatabase db)
    {
        // Replaces the handle without closing the previous one.
        this.db = db;
    }
    
    protected SQLiteDatabase getSQLiteDatabase(Context context,
				 					String DB_NAME, int DBVERSION, String tableName) 
    {
    	DBHelper		helper;

    	// Each call builds a new DBHelper, so each call opens the database on its own.
    	helper = new DBHelper( context, DB_NAME, DBVERSION, tableName );

    	Logger.i("", "getWritableDatabase() pre");
        return helper.getWritableDatabase();
	}
    
    public void closeDB()
    {
    	// A second call does nothing because db is already null. Any query or write after this
    	// throws NullPointerException.
    	if(db != null)
    	{
    		Logger.d("", "DB CLOSE");
    		db.close();
    		db = null;
    	}
    }
    
    // テーブルにデータを追加（IDがあれば更新）
    public long writeDB(String _Id, String _Title, String _CategoryID,
    					String _CategoryName, String _Body, String _AddBody,
    					boolean _AutoSave, String _Year, String _Month,
    					String _Day, String _Hour, String _Min, String _Sec,
    					String _PostId, String _State, String _PostedYear,
    					String _PostedMonth, String _PostedDay, String _PostedHour,
    					String _PostedMin, String _PostedSec)
    {
    	Logger.d( "", "writeDB(id=" + _Id + ") Start" );

        // Stays -1 when the update path matches no row.
        long resId = -1;

        ContentValues values = new ContentValues();
        // On the insert path this puts a null _id, so the table definition decides the new key.
        values.put( DB_Columns.ID, _Id );
        values.put( DB_Columns.TITLE, _Title );
        values.put( DB_Columns.CATEGORYID, _CategoryID );
        values.put( DB_Columns.CATEGORYNAME, _CategoryName );
        values.put( DB_Columns.BODY, _Body );
        values.put( DB_Columns.ADDBODY, _AddBody );
    	Logger.i("", "Write autosave=" + _AutoSave);
        values.put( DB_Columns.AUTOSAVE, _AutoSave);
        values.put( DB_Columns.YEAR, _Year );
        values.put( DB_Columns.MONTH, _Month );
        values.put( DB_Columns.DAY, _Day );
        values.put( DB_Columns.HOUR, _Hour );
        values.put( DB_Columns.MIN, _Min );
        values.put( DB_Columns.SEC, _Sec );
        // Refreshed on updates as well as inserts, so ordering by saveTime follows the most recent
        // write rather than the creation time.
        values.put( DB_Columns.SAVETIME, System.currentTimeMillis() );
        values.put( DB_Columns.POSTED_ID, _PostId );
        values.put( DB_Columns.POSTED_STATE, _State );
        values.put( DB_Columns.POSTED_YEAR, _PostedYear );
        values.put( DB_Columns.POSTED_MONTH, _PostedMonth );
        values.put( DB_Columns.POSTED_DAY, _PostedDay );
        values.put( DB_Columns.POSTED_HOUR, _PostedHour );
        values.put( DB_Columns.POSTED_MIN, _PostedMin );
        values.put( DB_Columns.POSTED_SEC, _PostedSec );
        
        // A given id only updates and never inserts. For example, writeDB("7", ...) with no row 7
        // changes nothing and returns -1.
        if(_Id != null)
        {
        	int upDateCnt
        		= db.update(db_Table, values, "_id = ?", new String[]{_Id});
    		Logger.i("", "update count = " + upDateCnt);

        	if(upDateCnt > 0)
        	{
        		// Throws NumberFormatException if the id text is not a whole number.
        		resId = Long.valueOf(_Id);
        	}
        }
        else
        {
	        // SQLiteDatabase.insert returns the new row id, or -1 on error.
	        resId = db.insert(db_Table, "", values);
	        Logger.i("", "insert() insert row = " + resId);
        }
        
        Logger.d("", "writeDB() End");
        return resId;
    }
    
    // テーブルのレコード数を読み出し
    public int readDBCount(String _selection, String[] _selectionArgs)
    {
    	// SQLite3 からデータの取り出し
		SQLiteCursor c = (SQLiteCursor) db.query(true, db_Table, null, _selection, _selectionArgs, null, null, null, null);
		// The distinct query over all columns loads every matching row just to count them. A null
		// selection counts the whole table.
		int count = c.getCount();
		c.close();
    	Logger.d("", "MATCH COUNT=" + count);
    	
    	return count;
    }
    
    // テーブルのレコードを読み出し
    public ArrayList<DraftData> readDB(String _selection, String[] _selectionArgs, String _orderBy)
    {
    	Logger.d("", "readDB() Start");
    	
    	// Callers get an empty list, never null, when nothing matches.
    	ArrayList<DraftData> list = new ArrayList<DraftData>();
    	
		SQLiteCursor c = null;
    	try{
			// SQLite3 からデータの取り出し
			c = (SQLiteCursor) db.query(true, db_Table, null, _selection, _selectionArgs, null, null, _orderBy, null);
			int rowcount = c.getCount();
			int columnCnt = c.getColumnCount(); 
			Logger.i("", "row = " + rowcount + ", column = " + columnCnt);
			if(rowcount == 0 || columnCnt ==0)
			{
				// Closed here before the early return; the finally block then sees it closed and
				// skips it.
				c.close();
				return list;
			}
			
			// Points the cursor at the first row; the loop advances it once per row, rowcount
			// times.
			c.moveToFirst();
	    	for(int i = 0; rowcount > i; i++)
	    	{
				{
			    	Logger.i("", "row["+i+"]");
			        DraftData record = new DraftData();
					for(int j = 0; columnCnt > j; j++)
					{
						// Fields are matched by column name, so table column order does not matter
						// and any column not listed below is skipped.
						String ColumnName = c.getColumnName(j);
						Logger.i("", "column["+j+"] ColumnName=" + c.getColumnName(j));
						if(ColumnName.equals(DB_Columns.ID))
				        {
				        	record.setId(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.TITLE))
				        {
				        	record.setTitle(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.CATEGORYID))
				        {
						    record.setCategoryId(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.CATEGORYNAME))
				        {
						    record.setCategoryName(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.BODY))
				        {
						    record.setBody(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.ADDBODY))
				        {
						    record.setAddBody(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.AUTOSAVE))
				        {
							String autoSave = c.getString(j);
                        	Logger.i("", "Read autosave=" + autoSave);
						    // Written as a boolean in writeDB but read back here as text through
						    // getString.
						    record.setAutoSave(autoSave);
				        }
						else if(ColumnName.equals(DB_Columns.YEAR))
				        {
						    record.setYear(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.MONTH))
				        {
						    record.setMonth(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.DAY))
				        {
						    record.setDay(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.HOUR))
				        {
						    record.setHour(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.MIN))
				        {
						    record.setMin(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.SEC))
				        {
						    record.setSec(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.SAVETIME))
				        {
						    // Read as a long because writeDB stores it as milliseconds.
						    record.setSaveTime(c.getLong(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_ID))
				        {
						    record.setPostId(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_STATE))
				        {
						    // The postState column is stored through setServerState.
						    record.setServerState(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_YEAR))
				        {
						    record.setPostedYear(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_MONTH))
				        {
						    record.setPostedMonth(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_DAY))
				        {
						    record.setPostedDay(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_HOUR))
				        {
						    record.setPostedHour(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_MIN))
				        {
						    record.setPostedMin(c.getString(j));
				        }
						else if(ColumnName.equals(DB_Columns.POSTED_SEC))
				        {
						    record.setPostedSec(c.getString(j));
				        }
					}
			        list.add(record);
				}
				c.moveToNext();
	    	}
			Logger.i("", "pre c.close=" + c.isClosed() );
			c.close();
			Logger.i("", "aft c.close=" + c.isClosed() );
    	} finally {
	    	// Closes the cursor when an exception left it open.
	    	if( null != c && ! c.isClosed() )
	    	{
		    	c.close();
	    	}
    	}
		Logger.d("", "readDB() End");
    	return list;
    }
    
    // 変更
    public int upDateDB(ContentValues _values, String _id) {
        Logger.d( "", "upDateDB( , "+_id+")" );
        // Returns the number of rows changed, 0 when no row has that id.
        return db.update(db_Table, _values, "_id = ?", new String[]{_id});
    }
    
    // 削除
    public int deleteDB(String _id) {
        Logger.d( "", "deleteDB("+_id+")" );
        // Returns how many rows were removed, 0 when the id is absent.
        return db.delete(db_Table, "_id = ?", new String[]{_id});
    }
    
    // 全削除
    public int deleteDBAll() {
        Logger.d( "", "deleteDBAll() call" );
        // A null where clause deletes every row in the table and returns the count.
        return db.delete(db_Table, null, null);
    }
    
    // テーブルの空き確認 空いてないときは一番最初に保存したレコード削除
    public void deleteOldestRecord()
    {
    	SQLiteCursor c = null;
    	try
    	{
	    	//すべてのレコードを取得
	    	String[] columns = {
	                DB_Columns.ID
	        };
    		// Only the id column is fetched, newest save first, so the last row is the one with
    		// the smallest saveTime.
    		c = (SQLiteCursor) db.query(true, db_Table, columns, null, null, null, null, DB_Columns.SAVETIME + " DESC", null);
    		int rowcount = c.getCount();
    		Logger.d("", "rowcount=" + rowcount);
    		// One row per call: at 20 rows it drops to 19, and at 25 rows it still drops only to
    		// 24.
    		if( rowcount >= MAX_POSTED_TABLE )
    		{
    			if(c.moveToLast())
    			{
    				// Index 0 is the id, since it is the only column requested.
    				String id = c.getString(0);
    				Logger.d("", "id=" + id);
    				deleteDB(id);
    			}
    		}
    	} finally {
			if( null != c && ! c.isClosed() ) c.close();
		}
    }
    
    public int upDatePostedId(ContentValues _values, String postedId)
    {
        Logger.d( "", "upDateDB( , " + postedId + ")" );
        // Updates every row carrying this postId, so it can change more than one row, and returns
        // that count.
        return db.update(db_Table, _values, DB_Columns.POSTED_ID + " = ?", new String[]{postedId});
    }
}
