/*
 * Uploads one image per start request to a blog through the XML-RPC method fc2.newMediaObject.
 * onStartCommand reads the extras and turns a content URI into a file path. It reads the file into
 * bytes, builds the parameter map and makes the call with a callback. Success or failure reaches
 * onCallFinished or onException, which report through the request's ResultReceiver with RESULT_OK
 * or RESULT_ERROR. mPendingUploads counts calls still awaiting an answer, and the service stops
 * itself with the latest start ID once the count is zero.
 */
package com.fc2.fc2blog.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.MediaStore;

import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcException;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 画像をアップするサービス
 *
 */
public class ImageUploadService extends Service implements XmlRpcCallback {

	/** 遷移先から結果を受け取るためのreceiver */
	private ResultReceiver mResultReceiver;
	/** start ID of the current request */
	private int mStartId;
	/** uploads whose answer has not arrived yet */
	private int mPendingUploads;

	/** result success */
	static public final int RESULT_OK = 1;
	/** result error */
	static public final int RESULT_ERROR = 2;

	/** key that holds receiver */
	static public final String EXTRA_RECEIVER = "reveiver";
	/** key that holds upload url */
	static public final String EXTRA_UPLOAD_URL = "upload_url";
	/** key that holds user id */
	static public final String EXTRA_USER_ID = "user_id";
	/** key that holds password */
	static public final String EXTRA_PASSWORD = "password";
	/** key that holds image uri */
	static public final String EXTRA_IMAGE_URI = "path";
	/** key that holds thumnail option */
	static public final String EXTRA_CREATE_THUMBNAIL = "thumbnail";
	/** key that holds thumnail width */
	static public final String EXTRA_THUMBNAIL_WIDTH = "thumbnailWidth";
	/** key that holds thumnail height */
	static public final String EXTRA_THUMBNAIL_HEIGHT = "thumbnailHeight";
	/** key that holds overwite option */
	static public final String EXTRA_OVER_WRITE = "overwrite";

	/** key that set result */
	static public final String RESULT_RESPONSE = "response";
	/** key that set fault */
	static public final String FAULT_CODE = "resultCode";


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart with a null intent, or a start without extras, has nothing to upload, so only
		// that start ID is stopped.
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras == null) {
			stopSelf(startId);
			return super.onStartCommand(intent, flags, startId);
		}

		// レシーバを抽出
		mResultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
		// store the request ID
		mStartId = startId;

		// 画像アップリクエスト実行
		try {
			// 画像ファイル名取得
			String path = extras.getString(EXTRA_IMAGE_URI);
			// Throwing here sends the request to the catch block, so the caller gets RESULT_ERROR
			// with this message.
			if(path.contains("picasa")){
				throw new Exception("picasa is not supported");
			}else if(path.contains("content://")){
				path = convertMediaUriToPath(getApplicationContext(), Uri.parse(path));
			}

			// ファイルからbyte配列に
			byte[] byteContent = readByteArray(path);

			// 画像アップ用パラメータを生成
			Map<String, Object> contentHash = new HashMap<String, Object>();
			contentHash.put("bits", byteContent);
			contentHash.put("name", clipFileName(path));
			// サムネイル表示の設定
			boolean createThumbnail = true;
			// When a key is absent, the thumbnail option defaults to true, and the same holds for
			// overwrite below.
			if (extras.containsKey(EXTRA_CREATE_THUMBNAIL)) {
				createThumbnail = extras.getBoolean(EXTRA_CREATE_THUMBNAIL);
			}
			if (createThumbnail) {
				contentHash.put("thumbnail", true);
				String thumbnailWidth = null, thumbnailHeight = null;
				if (extras.containsKey(EXTRA_THUMBNAIL_WIDTH)) {
					thumbnailWidth = extras.getString(EXTRA_THUMBNAIL_WIDTH);
				}
				if (extras.containsKey(EXTRA_THUMBNAIL_HEIGHT)) {
					thumbnailHeight = extras.getString(EXTRA_THUMBNAIL_HEIGHT);
				}
				// Thumbnail dimensions are sent only when both are present. A non-numeric value
				// throws NumberFormatException, which becomes an error result.
				if (thumbnailWidth != null && thumbnailHeight != null) {
					contentHash.put("thumbnailWidth",
							Integer.parseInt(thumbnailWidth));
					contentHash.put("thumbnailHeight",
							Integer.parseInt(thumbnailHeight));
				}
			} else {
				contentHash.put("thumbnail", false);
			}
			boolean overWrite = true;
			if (extras.containsKey(EXTRA_OVER_WRITE)) {
				overWrite = extras.getBoolean(EXTRA_OVER_WRITE);
			}
			contentHash.put("overwrite", overWrite);

			String blogId = extras.getString(EXTRA_USER_ID);
			String userId = extras.getString(EXTRA_USER_ID);
			String password = extras.getString(EXTRA_PASSWORD);

			// The positional order here is the parameter order sent to fc2.newMediaObject.
			Object[] params = { blogId, userId, password, contentHash };
			// Each upload answers its own receiver, even when a later start has replaced the field.
			final ResultReceiver receiver = mResultReceiver;
			XmlRpcMethod method = new XmlRpcMethod("fc2.newMediaObject", new XmlRpcCallback() {
				@Override
				public void onCallFinished(XmlRpcResponse response) {
					mPendingUploads--;
					// The captured receiver is restored into the shared field before delegating,
					// because the outer handlers read mResultReceiver.
					mResultReceiver = receiver;
					ImageUploadService.this.onCallFinished(response);
				}

				@Override
				public void onException(Exception e) {
					mPendingUploads--;
					mResultReceiver = receiver;
					ImageUploadService.this.onException(e);
				}
			}, false);
			// The socket timeout is 240 seconds, given in milliseconds.
			method.setSocketTimeout(240 * 1000);

			// The outcome arrives through onCallFinished or onException, and the last one to
			// arrive stops the service.
			method.call(params, 0);
			mPendingUploads++;
		} catch (Exception e) {
			e.printStackTrace();
			Tracker tracker = EasyTracker.getTracker();
			tracker.trackException(e.getLocalizedMessage() + " (fc2.newMediaObject)", e, false);
			// Failures before the call reuse the normal error path. The pending count is
			// unchanged, so the service stops if no other upload is waiting.
			onException(e);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @param imagePath ファイルパス
	 * @return 画像のバイト配列
	 * @throws IOException
	 */
	private byte[] readByteArray(String imagePath) throws IOException {
		FileInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			inputStream = new FileInputStream(imagePath);
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while (true) {
				// read returns -1 at end of file; a result of 0 also ends the loop.
				int size = inputStream.read(buffer);
				if (size <= 0) {
					break;
				}
				byteArrayOutputStream.write(buffer, 0, size);
			}
			inputStream.close();
			byteArrayOutputStream.close();
			byte[] res = byteArrayOutputStream.toByteArray();
			return res;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
		}
	}

	/**
	 * コンテンツURIをファイルパスに変換する
	 * @param context コンテキスト
	 * @param uri メディアのURI
	 * @return ファイルパス
	 */
	private static String convertMediaUriToPath(Context context, Uri uri) {
		String [] proj = {MediaStore.Images.Media.DATA};
		// Only the first row's DATA column is used as the file path.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		try {
			int column_index = cursor
			    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			return path;
		} finally {
			cursor.close();
		}
	}

	/**
	 * パスからファイル名を切り出す
	 * @param path ファイルパス
	 * @return ファイル名
	 */
	private static String clipFileName(String path) {
		// Takes the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg". A path with
		// no slash gives -1 + 1 = 0, which is the whole string.
		int fileSlashPosition = path.lastIndexOf("/");
		String strClipName = path.substring(fileSlashPosition + 1);
		return strClipName;
	}

	@Override
	public void onCallFinished(XmlRpcResponse response) {
		// A null response sends nothing to the receiver, but the stop check still runs.
		if(response != null){
			Logger.d("", "  result : " + response.toString());
			if(mResultReceiver != null){
				Bundle data = new Bundle();
				data.putString(RESULT_RESPONSE, response.toString());
				mResultReceiver.send(RESULT_OK, data);
			}
		}
		// stopSelf with an ID stops the service only if that ID is the most recent start, so a
		// newer request keeps it running.
		if (mPendingUploads == 0) {
			stopSelf(mStartId);
		}
	}

	@Override
	public void onException(Exception e) {
		Logger.e("", "+ onException(Exception e)");
		Logger.e("", "  " + e.getLocalizedMessage());
		if(mResultReceiver != null){
			Bundle data = new Bundle();
			data.putString(RESULT_RESPONSE, e.getLocalizedMessage());
			// The fault code is added only for XML-RPC faults; other exceptions carry just the
			// message.
			if (e instanceof XmlRpcException) {
				XmlRpcException xmlRpcException = (XmlRpcException)e;
				int faultCode = xmlRpcException.getFaultCode();
				data.putInt(FAULT_CODE, faultCode);

			}
			mResultReceiver.send(RESULT_ERROR, data);
		}
		if (mPendingUploads == 0) {
			stopSelf(mStartId);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; requests arrive only through start intents.
		return null;
	}

}
