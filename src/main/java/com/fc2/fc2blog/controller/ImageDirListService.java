/*
 * Generates image thumbnails in the background from the media store, newest first, until
 * ThumbnailUtil reports it is full. onStart reads the where selection the same way ImageDirList
 * does. It returns without a writable SD card or when ThumbnailUtil is already full, and otherwise
 * starts a thread whose run() scans the internal and then the external image table. Binding is not
 * supported.
 */
package com.fc2.fc2blog.controller;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;

import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.etc.ThumbnailUtil;

import java.io.File;

/**
 * サムネイルを生成させていくためのサービス
 *
 */
@Deprecated
public class ImageDirListService extends Service implements Runnable {
	
	/** どの画面の画像を選ぶかが入る */
	private String where;
	
	
	/**
	 * コンストラクタ
	 */
	public ImageDirListService() {
	}
	
	/**
	 * バインドは使用しない
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	


	@Override
	public void onStart(Intent intent, int startId) {

		Logger.e("","onStart");
		super.onStart(intent, startId);
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			where = extras.getString("where");
		}
		if (where == null) {
			where = ImageManager.WHEREE_PIC;
		}
		
		// SDカードがマウントされていなければ処理を終了
		if (!CommonUtils.isSdCardWriteable()) {return;}

		// Each onStart that passes these checks starts its own scanning thread.
		if (!ThumbnailUtil.isFull()) {
			Thread tumbnailLoader = new Thread(this);
			tumbnailLoader.start();
		}
	}
	
	@Override
	public void run() {
		find(android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		find(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
	
	/**
	 * 指定URIの画像を新しい順に検索し、サムネイルが満杯になるまで生成する
	 */
	private void find(Uri baseUri) {
		Logger.d("", "find() Start. " + baseUri.toString());
		
		//取得したいデータカラム 実データ・ID(INT)
		final String[] items = {MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns._ID};

		//取得したい日付順指定
		final String order = String.format("%s DESC", MediaStore.Images.ImageColumns.DATE_ADDED);
		
		ContentResolver cr = getContentResolver();
		
		// Rows come sorted by DATE_ADDED descending, so the most recently added images get
		// thumbnails first.
		Cursor c = cr.query(baseUri, items, where, null, order);
		
		if (c == null) {return;}
		
		try {
			// isFull is checked before the first row and again after each thumbnail, so the scan
			// stops as soon as capacity is reached; if that happens during the internal scan, the
			// external scan returns at once.
			if (ThumbnailUtil.isFull() || !c.moveToFirst()) {return;}
			do {
				String absolutePath = c.getString(0);
				if (absolutePath == null) {continue;}
				Logger.e("", absolutePath);
				int id = c.getInt(1);
				final Uri uri = Uri.fromFile(new File(absolutePath));
				Logger.i("", "aft uri =" + uri.getPath());
				ThumbnailUtil.createImageThumbnail(cr, absolutePath, uri, id, 3, true);
			} while (!ThumbnailUtil.isFull() && c.moveToNext());
		} finally {
			// The cursor is closed on every exit, including the early return when nothing is left
			// to do.
			c.close();
		}
		
	}

}
