/*
 * Gives read access to an SQLite database of emoticon images bundled in the app's assets. The
 * constructor copies the file into the database directory when it is not there yet, then opens it;
 * every query uses that single connection until closeDatabase. Methods that return a Cursor leave
 * closing it to the caller, while the bitmap and text-code lookups close their own cursors. After
 * closeDatabase the connection field is null, so queries fail until openDatabase is called again.
 */
package com.fc2.fc2blog.emoticon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fc2.fc2blog.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmoticonsDatabase {
	
	/** バージョン */
	
	public static final int DB_VERSION = 1;
	
	/** テーブル名 */
	public static final String DB_TABLE_NAME = "emoticon";
	
	/** DBファイル名 */
	public static final String DB_FILE_NAME = "emoticons.db";
	
	/** DB */
	private SQLiteDatabase mDatabase;
	
	/** Context */
	private Context mContext;
	
	/**
	 * コンストラクタ
	 */
	public EmoticonsDatabase(Context context) {
		mContext = context;
		
		// Stays false when the asset copy throws; the exception is only printed, and the database
		// is opened either way.
		boolean copied = false;
		try {
			copyDatabase();
			copied = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		openDatabase();
		if (!copied) {
			// The empty file made by the open is removed so that the next run copies again.
			mContext.deleteDatabase(DB_FILE_NAME);
		}
	}
	
	/**
	 * DBを開く<br>
	 * 使い終わったら必ずcloseDatabaseを呼び出すこと
	 */
	public synchronized void openDatabase() {
		Logger.i("", "+ openDatabase()");
		// Opens only when there is no connection or it was closed, so repeated calls reuse one
		// connection.
		if (mDatabase == null || mDatabase.isOpen() == false) {
			mDatabase = mContext.openOrCreateDatabase(DB_FILE_NAME, Context.MODE_PRIVATE, null);
		}
	}
	
	/**
	 * DBを閉じる
	 */
	public synchronized void closeDatabase() {
		Logger.i("", "+ closeDatabase()");
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			// Cleared so the next openDatabase call makes a new connection.
			mDatabase = null;
		}
	}
	
	/**
	 * 絵文字DBをコピーする
	 */
	private synchronized void copyDatabase() throws IOException {
		Logger.i("", "- copyDatabase()");
		
		File outFile = mContext.getDatabasePath(DB_FILE_NAME);
		// An existing file is never overwritten, so the asset is copied only once unless that file
		// is deleted.
		if (outFile.exists()) {
			Logger.d("", "  " + DB_FILE_NAME + "is already exists.");
		} else {
			Logger.d("", "  cloning emoticon database from assets");
			// アプリにエミコンDBをコピー
			InputStream input = mContext.getAssets().open(DB_FILE_NAME);
			// A failed copy deletes the partial file before rethrowing, so the next run does not
			// find an incomplete file and skip the copy.
			try {
				final OutputStream output = new FileOutputStream(outFile);
				try {
					copy(input, output);
				} finally {
					output.close();
				}
			} catch (IOException e) {
				outFile.delete();
				throw e;
			} finally {
				// The asset stream is closed whether or not the copy succeeded.
				input.close();
			}
		}
	}
	
	/**
	 * 入力ストリームの内容を出力ストリームに書き出し、書き出したバイト数を返す
	 */
	private static int copy(InputStream in, OutputStream out) throws IOException {
		// Reads in 4096-byte chunks until read returns -1; a 10000-byte asset takes reads of 4096,
		// 4096 and 1808 bytes, giving a total of 10000.
		byte[] buffer = new byte[0x1000]; // 4K
		int total = 0;
		while (true) {
			int count = in.read(buffer);
			if (count == -1) break;
			out.write(buffer, 0, count);
			total += count;
		}
		// copyDatabase does not use this count.
		return total;
	}
	
	/**
	 * Cursorを返す.<br>
	 * WARNING : closeDatabase or closeCursor の忘れに注意.
	 */
	public Cursor readEmoticons(){
		// Selects every column of every row; the caller must close the Cursor.
		Cursor c = mDatabase.query(DB_TABLE_NAME, null, null, null, null, null, null);
		return c;
	}
	
	/**
	 * 指定した_idに対応する絵文字のBitmapを返す.
	 */
	public Bitmap getBitmap(long id){
		Bitmap bitmap = null;
		// Negative ids skip the query and return null; null is also returned when no row matches
		// or the bytes cannot be decoded.
		if (id >= 0) {
			String []columns = { Columns.ID, Columns.EMOTICON_IMAGE };
			String selection = Columns.ID + "= ?";
			String []selectionArgs = { Long.toString(id) };
			String limit = "1";
			// The id is bound as a string argument, and the limit of 1 keeps only the first
			// matching row.
			Cursor c = mDatabase.query(DB_TABLE_NAME, columns, selection, selectionArgs, null, null, null, limit);
			try {
				if (c != null && c.moveToFirst()) {
                    final byte[] array = c.getBlob(c.getColumnIndex(Columns.EMOTICON_IMAGE));
                    final ByteArrayInputStream bais = new ByteArrayInputStream(array);
                    bitmap = BitmapFactory.decodeStream(bais);
				}	
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * text_codeに対応する絵文字をひとつ返す
	 * @param isRich リッチな表示をするかどうか(使用していない)
	 */
	public Bitmap getBitmap(String text_code, boolean isRich){
		Bitmap bitmap = null;
		// A null code returns null without querying; otherwise the first row with that exact text
		// code is decoded.
		if (text_code != null) {
			String []columns = { Columns.TEXT_CODE, Columns.EMOTICON_IMAGE };
			String selection = Columns.TEXT_CODE + "= ?";
			String []selectionArgs = { text_code };
			String limit = "1";
			Cursor c = mDatabase.query(DB_TABLE_NAME, columns, selection, selectionArgs, null, null, null, limit);
			try {
				if (c != null && c.moveToFirst()) {
                    final byte[] array = c.getBlob(c.getColumnIndex(Columns.EMOTICON_IMAGE));
                    final ByteArrayInputStream bais = new ByteArrayInputStream(array);
                    bitmap = BitmapFactory.decodeStream(bais);
				}	
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * _idに対応するtext_codeを返す
	 */
	public String getTextCode(long id){
		String []columns = { Columns.TEXT_CODE };
		String selection = Columns.ID + "= ?";
		String []selectionArgs = { Long.toString(id) };
		String limit = "1";
		// Any id is queried; when no row matches, the result stays null.
		Cursor c = mDatabase.query(DB_TABLE_NAME, columns, selection, selectionArgs, null, null, null, limit);
		String textCode = null;
		try {
			if (c != null && c.moveToFirst()) {
				textCode = c.getString(c.getColumnIndex(Columns.TEXT_CODE));
			}	
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return textCode;
	}
	
	/**
	 * 指定したカテゴリ（group_name）に対応する絵文字のCursorを返す
	 */
	public Cursor getGroupCursor(String group){
		String selection = Columns.GROUP_NAME + "= ?";
		String []selectionArgs = { group };
		// Selects all columns of rows whose group_name equals the given group; the caller must
		// close the returned Cursor.
		Cursor c = mDatabase.query(DB_TABLE_NAME, null, selection, selectionArgs, null, null, null);
		return c;
	}
	
	/**
	 * Column names used to build the queries above and to read values from their cursors.
	 */
	public interface Columns {
		String ID = "_id";
		String EMOTICON_IMAGE = "image";
		String TEXT_CODE = "text_code";
		String GROUP_NAME = "group_name";
		String LAST_USED_DATE = "last_used";
	}
}
