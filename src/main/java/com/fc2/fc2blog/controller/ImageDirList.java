/*
 * Lists the folders that hold images known to the media store so the user can pick one, then opens
 * ImageChooserActivity for that folder and returns the chosen image to this screen's caller.
 * onCreate shows a loading dialog and starts DoLoadingThread. That thread queries the internal and
 * external image tables with the where selection, keeps one entry per distinct parent directory in
 * dirListData and counts rows in imgCnt. It then posts this activity to the handler, so run()
 * executes on the UI thread and either binds the list or finishes with a result code.
 * onActivityResult relays the chooser's outcome, and finish() sets a result unless an image result
 * was already set.
 */
package com.fc2.fc2blog.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonListActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 写真を取得するためのフォルダ選択画面
 *
 */
public class ImageDirList extends CommonListActivity implements Runnable {
	
	/**
	 * Outer instance that DoLoadingThread uses to reach getContentResolver.
	 */
	private final ImageDirList mAct = this;

	/** テーブル(DBテーブル)から抜き出したフォルダ名・絶対パスの組み合わせた情報を格納するリスト */
	private List<ChooseDirListData> dirListData = new ArrayList<ChooseDirListData>();
	/** 読み込んだ写真の件数 */
	private int imgCnt = 0;
	/** 読み込みに失敗したらtrue */
	private boolean failedReadImg = false;
	/** どの画面の画像を選ぶかが入る */
	private String where;
	/** リターンコード */
	private int ret_resultCode = 0;
	
	/**
	 * Created on the UI thread in onCreate, so runnables posted from the loader thread execute
	 * there.
	 */
	private final Handler handler = new Handler();
	
	private DoLoadingThread dirFinderThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate() Start");
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			where = extras.getString("where");
		}
		// Falls back to ImageManager.WHEREE_PIC when no extras or no where value came in. The
		// string is passed as the selection clause of the media store queries and forwarded to
		// ImageChooserActivity.
		if (where == null) {
			where = ImageManager.WHEREE_PIC;
		}
		
		// SDカードがマウントされていなければ処理を終了
		if (!CommonUtils.isSdCardWriteable()) {
			// Without a writable SD card the screen closes at once, and finish() reports RES_NO_SD
			// to the caller.
			ret_resultCode = CommonAppDef.categoryResCode.RES_NO_SD;
			finish();
		} else {
			
			setContentView(R.layout.commonlist);
			
			findViewById(R.id.commonlist_title_leftnone_layout).setVisibility(View.VISIBLE);

			TextView chooselist_text_header = (TextView)findViewById(R.id.commonlist_title_leftnone_center_txt);
			chooselist_text_header.setText(getString(R.string.choosedirlist_header));
			findViewById(R.id.commonlist_title_leftnone_right_img).setVisibility(View.GONE);
	
			// The dialog stays up until run() dismisses it after the loader thread posts.
			CommonUtils.showLoadingDialog(getString(R.string.loading), this);
			
			dirFinderThread = new DoLoadingThread(handler, this);
			dirFinderThread.start();
			
			Logger.d("", "onCreate() End");
		}
	}

	@Override
	protected void onPause() {
		Logger.d("", "onPause() Start");
		super.onPause();
		Logger.d("", "onPause() End");
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("", "onActivityResult() Start");

		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles results from ImageChooserActivity. RES_DATA_IMAGE forwards imageFilePath and
		// inSampleSize (default 1) and closes. RES_SAVE_IMAGE reopens the chooser on the returned
		// dirFullName. The failure and no-image codes show alerts and keep this list open, and 0
		// does nothing.
		if (resultCode == CommonAppDef.categoryResCode.RES_DATA_IMAGE) {
			Intent intent = new Intent();
			intent.putExtra("imageFilePath",data.getStringExtra("imageFilePath"));
			intent.putExtra("inSampleSize", data.getIntExtra("inSampleSize", 1));
			
			// Storing the code first makes finish() skip its own setResult, so the intent carrying
			// the image path is kept.
			ret_resultCode = resultCode;
			
			setResult(ret_resultCode, intent);
			finish();
		} else if (resultCode == 0) {
			//キャンセルボタン押下

		} else if (resultCode == CommonAppDef.categoryResCode.RES_SAVE_IMAGE) {
			String dirFullName = data.getStringExtra("dirFullName");
			if (dirFullName != null) {
				Intent intentImgChooser = new Intent(
						ImageDirList.this, ImageChooserActivity.class);
				intentImgChooser.putExtra("dirFullName", dirFullName);
				intentImgChooser.putExtra("where", where);
				startActivityForResult(intentImgChooser,
						0);
			}
		} else if (resultCode == CommonAppDef.categoryResCode.RES_FAILURE_IMAGE) {
			//ImageChooserActivity側で読込み失敗
			CommonUtils.showAlertDialog(getString(R.string.alert_images_failed), this);
		} else if (resultCode == CommonAppDef.categoryResCode.RES_NO_IMAGE) {
			//ImageChooserActivity側で読込みしたが、対象写真無し
			CommonUtils.showAlertDialog(getString(R.string.imagechooser_images_no_exists), this);
		}
		Logger.d("", "onActivityResult() End");
	}

	@Override
	public void finish() {
		// For every other code, an empty intent carries ret_resultCode, which stays 0 unless an
		// earlier step set it.
		if (ret_resultCode != CommonAppDef.categoryResCode.RES_DATA_IMAGE) {
			Intent intent = new Intent();
			setResult(ret_resultCode ,intent);
		}
		Logger.d("", "###finish() call");
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
//事前容量チェック部分
		if (!CommonUtils.isSDCardFreeSpaceAvailable()) {
			// Whenever isSDCardFreeSpaceAvailable reports false, the screen closes on resume with
			// the current result code.
			setResult(ret_resultCode);
			finish();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Logger.d("", "onListItemClick( , , " + position + ", ) Start");
		super.onListItemClick(l, v, position, id);
		
		// Each adapter item is a ChooseDirListData, so the tapped folder's full parent path goes
		// to the chooser.
		ChooseDirListData item = (ChooseDirListData)l.getAdapter().getItem(position);
		
		Intent intent = new Intent(this, ImageChooserActivity.class);
		intent.putExtra("dirFullName", item.getFullName());
		intent.putExtra("where", where);
		startActivityForResult(intent, 0);
		Logger.d("", "onListItemClick() End");
	}
	
	/**
	 * 読込み完了後、表示データのセットをする
	 */
	@Override
	public void run() {
		Logger.d("", "run() Start");
		
		CommonUtils.dismissLoadingDialog();

		// Checked before failedReadImg, so a failure before any row was read reports RES_NO_IMAGE
		// rather than RES_FAILURE_READ_DB.
		if (imgCnt <= 0) {
			ret_resultCode = CommonAppDef.categoryResCode.RES_NO_IMAGE;
			finish();
			Logger.w("", "run() End no data");
		} else if (failedReadImg) {
			ret_resultCode = CommonAppDef.categoryResCode.RES_FAILURE_READ_DB;
			finish();
			Logger.w("", "run() End failed Read DB");
		} else {
		
			// The adapter is bound directly to dirListData, which the loader thread has finished
			// filling before posting.
			ChooseDirListAdapter dirListAdapter = new ChooseDirListAdapter(this,R.layout.commonlist_data_textonly,dirListData);
			setListAdapter(dirListAdapter);
	
			Logger.d("", "run() End");
		}
	}
	
	/**
	 * 画像が収められているフォルダを洗い出すスレッド
	 *
	 */
	private class DoLoadingThread extends Thread {
		private Handler handler = null;
		private final Runnable listener;
		
		public DoLoadingThread(Handler _handler, Runnable _listener) {
			listener = _listener;
			handler = _handler;
		}
		@Override
		public void run() {
			Logger.d("","run() Start");
			try {
				makeDirList();
			} catch (Exception e) {
				failedReadImg = true;
			}
			Logger.i("", "call post()");
			// The post happens whether or not makeDirList threw, so the dialog is dismissed in
			// both cases; failedReadImg tells run() which case applies.
			handler.post(listener);
			
			Logger.d("","run() End");
		}
		
		private void makeDirList() throws Exception {
			Logger.d("", "makeDirList() Start." + android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
			// The count is reset, then both tables add to the same count and the same dirListData,
			// so a folder that appears in both is listed once.
			imgCnt = 0;			
			find(android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			find(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
			Logger.d("", "makeDirList() End GetImage=" + imgCnt);
		}
		
		/**
		 * DB検索を行い、画像のあるフォルダをリストへ加えていく
		 * @param base DBURI
		 * @throws Exception 
		 */
		private void find(Uri base) throws Exception {

			final String[] items = {MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

			final String order = null;

			Cursor c = null;
			// The where string is the selection. A null sort order leaves row order to the
			// provider, so folders are listed in the order they are first seen.
			c = mAct.getContentResolver().query(base, items, where, null, order);

			if (c == null) {
				Logger.e("", "makeDirList() Bad End 0");
				// A null cursor is turned into an exception so the thread sets failedReadImg.
				throw new Exception();
			}

			try {
				if (c.moveToFirst()) {

				 do {
					// Counted before the path checks, so a row with no usable path still counts as
					// an image.
					imgCnt++;
					String dir = c.getString(0);
					Logger.i("","absolutePath=" + dir);
					
					if (dir == null || dir.equals("")) {
						Logger.e("", "unknown absolutePath line[" + c.getPosition() + "]");
						continue;
					}
					
					// For a DATA value such as /sdcard/DCIM/a.jpg, lastPos is 12 and the parent
					// path is /sdcard/DCIM.
					int lastPos = dir.lastIndexOf('/');
					if (lastPos == -1) {
						Logger.e("", "no find[/] line[" + c.getPosition() + "]");
						continue;
					}
					
					String absolutePath = dir.substring(0, lastPos);
					
//フォルダの重複排除チェック
					
					Boolean regFlag = true;
					// Linear scan of the folders found so far, so the cost grows with rows times
					// folders.
					for (int i = 0;i < dirListData.size();i++) {
						if (dirListData.get(i).getFullName().equals(absolutePath)) {
							regFlag = false;
							break;
						}
					}
					Logger.i("", "image exists absolutePath=" + dir);
					if (!regFlag) {
						continue;
					}
					
					// Column 1 is BUCKET_DISPLAY_NAME, used as the short folder name. A row
					// without one is skipped, and a later row in the same folder that has one can
					// still add it.
					dir = c.getString(1);
					
					if (dir == null || dir.equals("")) {
						Logger.e("", "unknown Directory Name line[" + c.getPosition() + "]");
						continue;
					}
					
					dirListData.add(new ChooseDirListData(dir, absolutePath));
					
				 } while(c.moveToNext());
				}
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
				Logger.e("", "makeDirList() Bad End 1",e);
				throw e;
			} catch(Exception e) {
				e.printStackTrace();
				Logger.e("", "makeDirList() Bad End 2",e);
				throw e;
			} finally {
				// The cursor is closed on every path, including the rethrown exceptions.
				c.close();
			}
		}
	}

	/**
	 * リストの取得フォルダデータ格納クラス
	 *
	 */
	private class ChooseDirListData {
		/** 簡易フォルダ名 */
		private String dirName = null;
		/** フォルダの絶対パス */
		private String dirFullName = null;
		
		/**
		 * Holds the display name and the parent path; the parent path is the key used for the
		 * duplicate check and for the chooser.
		 */
		public ChooseDirListData(String _dirName, String _dirFullName) {
			dirName = _dirName;
			dirFullName = _dirFullName;
			Logger.i("ChooseDirListData", "dirName = " + dirName + ", dirFullName = " + dirFullName);
		}
		public String getDirName() {
			return dirName;
		}
		public String getFullName() {
			return dirFullName;
		}
	}

	/**
	 * フォルダリストと、リスト表示のアダプタクラス・実装
	 *
	 */
	private class ChooseDirListAdapter extends ArrayAdapter<ChooseDirListData> {
		
		private LayoutInflater inflater = null;
		
		public ChooseDirListAdapter(Context context,int resourceId, List<ChooseDirListData> items) {
			super(context, resourceId, items);
			Logger.d("", "ChooseDirListAdapter() Constructor");
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Reuses convertView when given and shows the display name, adding the path's last segment
		 * in parentheses when the two differ. For example, Camera under /sdcard/DCIM/100ANDRO
		 * shows Camera(100ANDRO), while DCIM under /sdcard/DCIM shows just DCIM.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.d("", "getView(" + position + ", , ) Start");
			
			View v = convertView;
			
			if (v == null) {
				// インフレーション処理
				Logger.d("", "View == null");
				v = inflater.inflate(R.layout.commonlist_data_textonly, null);
			} 
			
			// 表示データを取得
			ChooseDirListData nowItem = getItem(position);

			// ビューからインスタンスを取得
			TextView dirText = (TextView)v.findViewById(R.id.commonlist_data_textname);
			String dirName = nowItem.getDirName();
			String description = nowItem.getFullName();
			int index = description.lastIndexOf('/');
			// A path whose only slash is at index 0 or that ends in a slash is kept whole; for
			// /sdcard/, index 7 plus 1 is not below length 8.
			if (index > 0 && index + 1 < description.length()) {
				description = description.substring(index + 1);
			}
			
			Logger.d("", "dirName=" + dirName + ", description="+description);
			if (!dirName.equals(description)) {
				dirName += "("+description+")";
			}
			// 表示データをセット
			dirText.setText(dirName);
			
			Logger.d("", "getView() End");
			return v;
		}
	}
}
