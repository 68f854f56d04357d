/*
 * Sends a blog editor's server requests and filters the replies before they reach the screen.
 * Category lookups and new or edited posts go out as XML-RPC calls through Xmlrpc. Image files are
 * checked against a size limit and handed to ImageUploadService. The calling Activity is cast to
 * XmlRpcCallback or FileUploadCallback and stored, and this object registers itself as the
 * callback. Each reply is sorted into an error code or a success and forwarded to the stored
 * screen, with an analytics event logged, unless that screen is null or finishing. compress
 * re-encodes the file last given to sendImageFromPath, so that call must come first.
 */
package com.fc2.fc2blog.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.callback.FileUploadCallback;
import com.fc2.fc2blog.callback.XmlRpcCallback;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.FileUpload;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.ImageUploadService;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.Xmlrpc;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.util.PreferenceProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so it can sit between the network helpers and the screen and
 * decide, reply by reply, whether the screen gets the response text or an error code.
 */
public class WriteEntryModel implements
XmlRpcCallback , FileUploadCallback
{
	//-----	データメンバ定義
	/**
	 * コンストラクター
	 */
	public WriteEntryModel(){
		Logger.d("", "Constructor");
	}

	/**
	 * Screen that receives XML-RPC results. Each request method overwrites it with its own
	 * Activity argument, so if requests overlap, every reply goes to the latest caller. Passing an
	 * Activity that does not implement XmlRpcCallback throws ClassCastException at the cast.
	 */
	private XmlRpcCallback			mAcitivity = null;
	/**
	 *	XMLRpc用　Xmlrpcメンバ
	 */
	private Xmlrpc						xhr = null;
	/**
	 * Set by sendImageFromPath and cleared by destroyParent; upload replies are dropped while it
	 * is null.
	 */
	private FileUploadCallback		mFileUploadCallback = null;
	private FileUpload				fup = null;
	/**
	 * Path of the image last passed to sendImageFromPath; compress builds its File from it, so
	 * compress needs that call first.
	 */
	private String					mFilePath;
	/**
	 * Only stored and returned through the accessors; nothing else in this class reads it.
	 */
	private int						mInSampleSize;
	/**
	 * URL ... XMLRpc用
	 */
	private final String mUrl                  = "https://blog.fc2.com/xmlrpc.php?json";
	/**
	 * 画像アップロードURL
	 */
	private final String mImageUploadUrl       = "https://blog.fc2.com/service/uploadImageiPhone.php";

	//-----	メソッド定義
	public String getimageUploadUrl() {
		return mImageUploadUrl;
	}

	/**
	 * カテゴリ名をサーバから取得
	 */
	public void getCategoryName(String mAppKey, String mFC2_LoginID, String mFC2_LoginPW,
			Activity mAct){

		mAcitivity = (XmlRpcCallback) mAct;

		//引数として　AppKey, UserName, Password をセット
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();	//順番はちゃんと順番に入る
		params.put("appkey", mAppKey);
		params.put("username", mFC2_LoginID);
		params.put("password", mFC2_LoginPW);

		// A new Xmlrpc is made per request with this object, not the screen, as its callback, so
		// every reply passes through afterSendXmlrpc's checks first.
		xhr = new Xmlrpc(this);

		xhr.setSendParams(mAct , CommonDestination.urlConnectMode.CONNECT_LOGIN, mUrl,
							 "mt.getPostCategories", params);

		xhr.execute();
	}


	/**
	 * カテゴリ一覧をサーバから取得
	 */
	public void getCategoryList(String mAppKey, String mFC2_LoginID, String mFC2_LoginPW,
			Activity mAct){

		// Same arguments and flow as getCategoryName; only the remote method name differs.
		mAcitivity = (XmlRpcCallback) mAct;

		//引数として　AppKey, UserName, Password をセット
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();	//順番はちゃんと順番に入る
		params.put("appkey", mAppKey);
		params.put("username", mFC2_LoginID);
		params.put("password", mFC2_LoginPW);

		xhr = new Xmlrpc(this);

		xhr.setSendParams(mAct, CommonDestination.urlConnectMode.CONNECT_LOGIN,
				mUrl, "mt.getCategoryList", params);

		xhr.execute();
	}

	/**
	 * メッセージをサーバに送信  --- 記事の新規投稿
	 */
	public void sendNewPost(String mAppKey, String mFC2_LoginID, String mFC2_LoginPW, HashMap<String, Object> message, int mIsHiden,
			Activity mAct){
		Logger.d("", "sendNewPost() Start");
		mAcitivity = (XmlRpcCallback) mAct;

		//引数として　AppKey, UserName, Password をセット
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();	//順番はちゃんと順番に入る
		params.put("appkey", mAppKey);
		params.put("username", mFC2_LoginID);
		params.put("password", mFC2_LoginPW);
		// The caller's map is nested whole as a single value, not merged into params.
		params.put("content", message);		//HashMap <key ,value> のhashMap
		// The int is passed to the server unchanged as the publish flag.
		params.put("publish", mIsHiden);		//公開状態


		xhr = new Xmlrpc(this);

		xhr.setSendParams(mAct, CommonDestination.urlConnectMode.CONNECT_LOGIN,
				mUrl, "metaWeblog.newPost", params);
		xhr.execute();

		Logger.d("", "sendNewPost() End");

	}

	/**
	 * メッセージをサーバに送信 --- 記事の更新
	 */
	public void sendEditPost(String mPostID, String mFC2_LoginID, String mFC2_LoginPW, HashMap<String, Object> message, int mIsHiden,
			Activity mAct){
		Logger.d("", "sendEditPost() Start");
		mAcitivity = (XmlRpcCallback) mAct;

		//引数として　PostID, UserName, Password をセット
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();	//順番はちゃんと順番に入る
		// For an edit, the post id takes the first slot where new posts send the app key.
		params.put("postid", mPostID);		//投稿記事のID
		params.put("username", mFC2_LoginID);
		params.put("password", mFC2_LoginPW);
		params.put("content", message);
		params.put("publish", mIsHiden);		//公開状態

		xhr = new Xmlrpc(this);
		xhr.setSendParams(mAct, CommonDestination.urlConnectMode.CONNECT_LOGIN,
				mUrl, "metaWeblog.editPost", params);
		xhr.execute();

		Logger.d("", "sendEditPost() End");
	}




	/**
	 * サーバ　からの受信
	 */
	@Override
	public void afterSendXmlrpc(String response) {
		Logger.d("", "afterSendXmlrpc() Start");
		//XmlRpcからの返信を受け取り、きちんとその場にいるかのチェックも行う
		if(mAcitivity != null
				&& !(mAcitivity instanceof Activity && ((Activity) mAcitivity).isFinishing()) ){
			//メッセージが来たら
			if( response == null ){
				mAcitivity.errorProc(1002);
			}else if( response.equals("true") || response.matches("[0-9]+") || response.startsWith("[") || response.startsWith("\"") ){	// 0～9 1文字以上
				mAcitivity.afterSendXmlrpc(response);

				EasyTracker.getTracker().trackEvent(
						"Post Entry",
						"Callback",
						"Post result : OK",
						0L
					);

			}else{	//エラーチェック
				int errorCode;

				JSONObject parsedJson;
				try {
					parsedJson = new JSONObject(response);
					// A fault needs both keys; an object with only faultCode, or with neither, is
					// forwarded as a success.
					if( parsedJson.has("faultCode") && parsedJson.has("message") ){
						//エラーなら通知し、なにもしない。
						errorCode = parsedJson.getInt("faultCode");

						// If faultCode is not readable as an int, getInt throws and the catch
						// below reports 1002 instead.
						mAcitivity.errorProc(errorCode);	//エラー通知

						EasyTracker.getTracker().trackEvent(
								"Post Entry",
								"Callback",
								"Post result : " + response,
								0L
							);

					}else{
						//問題が無ければ、continueする
						mAcitivity.afterSendXmlrpc(response);

						EasyTracker.getTracker().trackEvent(
								"Post Entry",
								"Callback",
								"Post result : OK",
								0L
							);

					}
					// Cleared only on the parsed-JSON path; replies handled by the earlier
					// branches keep the reference until the next request replaces it.
					xhr = null;
				} catch (JSONException e) {
					e.printStackTrace();
					// Text that fits neither the success shapes nor JSON, such as a plain word,
					// ends up here as code 1002.
					mAcitivity.errorProc(1002);
				}
				Logger.d("", "afterSendXmlrpc() End");
			}
		}else{	//Activityいない
			xhr = null;
			Logger.e("", "Activity already dead!");
		}
	}



	/**
	 * サーバ　からのエラー受信
	 */
	@Override
	public void errorProc(int errorCode) {

		// Forwards the code only to a live screen, but the analytics event and the clearing of xhr
		// happen either way.
		Logger.d("", "+ errorProc(" + errorCode + ") Start");
		if(mAcitivity != null
				&& !(mAcitivity instanceof Activity && ((Activity) mAcitivity).isFinishing()) ){
			mAcitivity.errorProc(errorCode);	//親の処理を呼ぶ
		}else{
			Logger.e("", "  Activity already dead!");
		}

		EasyTracker.getTracker().trackEvent(
				"Post Entry",
				"Callback",
				"Post error : " + errorCode,
				0L
			);

		xhr = null;
		Logger.e("", "  errorProc() End");
	}

	/**
	 * 画像アップロードサービスを開始するメソッド
	 */
	public void fileSend(ContextWrapper mAct, CommonDestination.urlConnectMode mode, String url,
			String mFC2_LoginID, String mFC2_LoginPW, String mFilePath) {
		Logger.d("", "+ fileSend() Start");

		boolean thumbnail;
		boolean overwrite;

		// ImageUploadService開始
		Intent intent = new Intent(mAct, ImageUploadService.class);
        intent.putExtra("path", mFilePath);
        intent.putExtra("user_id", mFC2_LoginID);
        intent.putExtra("password", mFC2_LoginPW);
        // new Handler() binds to the calling thread's Looper, so fileSend must run on a thread
        // that has one, and the result is delivered back on that thread.
        intent.putExtra("reveiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
            	Logger.d("", "# onReceiveResult(int, Bundle)");
                // If the service's Bundle has no "response" string this is null, and
                // afterSendImage reports 1002.
                String response = resultData.getString("response");
                afterSendImage(response);
            }
        });

        // ------ オプション ------ //
        //--- サムネイル設定 ---//
        // サムネイルを作成
        thumbnail = true;
        // Both options are always sent as true; no argument or preference changes them.
        overwrite = true;
        intent.putExtra("thumbnail", thumbnail);

        // 上書き設定
        intent.putExtra("overwrite", overwrite);


        // ------ サムネイルサイズ設定 ------ //
        // 設定で有効な場合のみサムネイルサイズを指定する
        PreferenceProvider pp = new PreferenceProvider(mAct);
        // Width and height are sent as strings and only when the preference is on; otherwise
        // neither extra is present. With the switch on and nothing entered, "300" and "200" are
        // sent.
        boolean customThumb = pp.readBoolean(R.string.pref_key_thumbnail_size_enabled, false);
        if (customThumb) {
            String thumbnailWidth = pp.readString(R.string.pref_key_thumbnail_width, "300");
            String thumbnailHeight = pp.readString(R.string.pref_key_thumbnail_height, "200");
            intent.putExtra("thumbnailWidth", thumbnailWidth);
            intent.putExtra("thumbnailHeight", thumbnailHeight);
        }

        // サービス開始
        mAct.startService(intent);
	}

	/**
	 * 画像ファイルのサイズを確認し、アップロードを開始する
	 */
	public CommonAppDef.RET_CODE sendImageFromPath(String mFilePath, AccountData accountData,
			Activity mAct){
		Logger.d("", "+ sendImageFromPath() Start");

		this.mFilePath = mFilePath;
		mFileUploadCallback = (FileUploadCallback)mAct;

		// File.length() returns 0 for a missing file, so both a missing and an empty file give
		// RET_FILEEMPTY.
		long ImageSize = new File(mFilePath).length();
		CommonAppDef.RET_CODE mRet = CommonAppDef.RET_CODE.RET_OK;

		if (ImageSize <= 0 || !(new File(mFilePath).exists())) {
			mRet = CommonAppDef.RET_CODE.RET_FILEEMPTY; 	//ファイルがない　か サイズがおかしい
		} else {
			// アップロード容量制限をチェック
			int limitSize;

			Logger.d("", "  image size = " + ImageSize + "(" + (ImageSize/1024) + "KB)");

			// Paid accounts get 5 × 1024 × 1024 = 5,242,880 bytes whichever genre branch runs;
			// free accounts get 2,097,152. A 3,000,000-byte file therefore starts uploading for a
			// paid user but returns RET_FILESIZE_OVER for a free one.
			if(accountData.isPaidUser()){
				if(accountData.isAdultGenre()){
					limitSize = 5 * 1024 * 1024;	// 有料　かつ　アダルト = 5 MB
				}else{
					limitSize = 5 * 1024 * 1024;	// 有料　かつ　アダルトじゃない = 5 MB
				}
			}else{
				limitSize = 2 * 1024 * 1024;		//無料の場合 2MB
			}

			Logger.d("", "  upload limit = " + limitSize + " KB");

			if (ImageSize > limitSize) {
				//容量超過の場合
				mRet = CommonAppDef.RET_CODE.RET_FILESIZE_OVER;
			} else {
				// The blog id is sent in the login-id slot, along with the account's user
				// password.
				fileSend(mAct, CommonDestination.urlConnectMode.CONNECT_FILEUP,
						mImageUploadUrl, accountData.getBlogid(), accountData.getUserPass(), mFilePath );
				Logger.d("", "sendImageFromPath() End");
			}
		}
		// RET_OK only means the service was started; the upload outcome arrives later through
		// afterSendImage.
		return mRet;
	}

	/**
	 * 画像ファイルのサイズを確認し、アップロードを開始する（上限500KB）
	 */
	@Deprecated //画像処理　使わない
	public CommonAppDef.RET_CODE sendImageFromPath(String mFilePath, String mFC2_LoginID, String mFC2_LoginPW,
			Activity mAct){
		Logger.d("", "sendImageFromPath() Start");

		this.mFilePath = mFilePath;
		mFileUploadCallback = (FileUploadCallback)mAct;

		long ImageSize = new File(mFilePath).length();
		CommonAppDef.RET_CODE mRet = CommonAppDef.RET_CODE.RET_OK;

		if (ImageSize <= 0 || !(new File(mFilePath).exists())) {
			mRet = CommonAppDef.RET_CODE.RET_FILEEMPTY; 	//ファイルがない　か サイズがおかしい
		} else {
			// アップロード容量制限をチェック
			Logger.d("", "imagePath size=" + new File(mFilePath).length());

			// 500 × 1024 = 512,000 bytes, the same ceiling compress aims for.
			int limitSize = 500 * 1024;
			if (ImageSize > limitSize) {
				//容量超過の場合
				mRet = CommonAppDef.RET_CODE.RET_FILESIZE_OVER; // 上限500KB合格サイズ超過した場合
			} else {
				fileSend(mAct, CommonDestination.urlConnectMode.CONNECT_FILEUP,
						mImageUploadUrl, mFC2_LoginID, mFC2_LoginPW, mFilePath );
				Logger.d("", "sendImageFromPath() End");
			}
		}
		return mRet;
	}

	// 常にRET_OKを返す
	public CommonAppDef.RET_CODE sendImageFromSize(long mFileSize, String mFC2_LoginID, String mFC2_LoginPW,
			Activity mAct) {

		Logger.d("", "sendImageFromSize() Start");

		Logger.d("", "sendImageFromSize() End");
		return CommonAppDef.RET_CODE.RET_OK;
	}

	/**
	 * 画像アップロード結果の受信
	 */
	@Override
	public void afterSendImage(String response) {

		Logger.d("", "afterSendImage() Start");

		if(mFileUploadCallback != null
				&& !(mFileUploadCallback instanceof Activity && ((Activity) mFileUploadCallback).isFinishing()) ){

			if( response == null ){
				// miss リトライを促す or エラーを表示する
				mFileUploadCallback.errorImageUPloadProc(1002);
			}else{
				JSONObject parsedJson;
				int errorCode;
				try {
					// Unlike afterSendXmlrpc there are no plain-value success shapes here: any
					// reply that is not a JSON object, such as "true", fails parsing and is
					// reported as 1002.
					parsedJson = new JSONObject(response);
					if( parsedJson.has("faultCode") && parsedJson.has("message") ){
						//エラーなら通知し、なにもしない。
						errorCode = parsedJson.getInt("faultCode");

						fup = null;
						mFileUploadCallback.errorImageUPloadProc(errorCode);	// miss リトライを促す or エラーを表示する

						EasyTracker.getTracker().trackEvent(
								"Upload Image",
								"Callback",
								"Image Upload Error : " + response,
								0L
							);
					}else{
						//問題が無ければ、continueする
						mFileUploadCallback.afterSendImage(response);
						fup = null;

						EasyTracker.getTracker().trackEvent(
								"Upload Image",
								"Callback",
								"Image Upload OK",
								0L
							);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// miss リトライを促す or エラーを表示する
					mFileUploadCallback.errorImageUPloadProc(1002);
				}
				Logger.d("", "afterSendImage() End");
			}
		}else{	//Activityいない
			fup = null;
			Logger.e("", "Activity already dead!");
		}
	}

	/**
	 * 画像アップロードのエラー受信
	 */
	@Override
	public void errorImageUPloadProc(int errorCode){

		if(mFileUploadCallback != null
				&& !(mFileUploadCallback instanceof Activity && ((Activity) mFileUploadCallback).isFinishing()) ){
			// Only code 1001 reaches the screen; any other code is absorbed with a debug log, and
			// the screen is not told.
			if( errorCode == 1001 ){
				// miss リトライを促す or エラーを表示する
				mFileUploadCallback.errorImageUPloadProc(errorCode);
				fup = null;
				Logger.e("", "errorImageUPloadProc() End");
			}else{
				fup = null;
				Logger.d("", "errorImageUPloadProc() End");
			}
		}else{	//Activityいない
			fup = null;
			Logger.e("", "Activity already dead!");
		}
	}


	/**
	 * Call when the screen goes away; requests already running still finish, but their replies are
	 * then dropped by the null checks in the callbacks.
	 */
	public void destroyParent(){
		mAcitivity = null;
		mFileUploadCallback = null;
	}


	/**
	 * Cancellation notices are accepted and ignored.
	 */
	@Override
	public void cancelProc() {}

	/**
	 * 記事入力内容のバックアップ
	 */
	public static class WriteEntry_BackUpData {

		private String title;
		private String category;
		private String body;
		private String addBody;

		private boolean autoSaveTime;

		private String dateYear;
		private String dateMonth;
		private String dateDay;
		private String dateHour;
		private String dateMin;
		private String dateSec;


		public WriteEntry_BackUpData( String _title,
				String _category, String _body, String addBody,
				boolean _autoSaveTime,
				String _dateYear, String _dateMonth, String _dateDay,
				String _dateHour, String _dateMin, String _dateSec
				){

			Logger.d("WriteEntry_BackUpData", "WriteEntry_BackUpData() #Constructor ");

			this.title = _title;
			this.category = _category;
			this.body = _body;
			this.addBody = addBody;
			this.autoSaveTime = _autoSaveTime;
			this.dateYear = _dateYear;
			this.dateMonth = _dateMonth;
			this.dateDay = _dateDay;
			this.dateHour = _dateHour;
			this.dateMin = _dateMin;
			this.dateSec = _dateSec;
		}

		public String gettitle(){
			return title;
		}

		public String getcategory(){
			return category;
		}

		public String getbody(){
			return body;
		}

		public String getaddBody(){
			return addBody;
		}

		public boolean getautoSaveTime(){
			return autoSaveTime;
		}

		public String getdateYear(){
			return dateYear;
		}
		public String getdateMonth(){
			return dateMonth;
		}
		public String getdateDay(){
			return dateDay;
		}
		public String getdateHour(){
			return dateHour;
		}
		public String getdateMin(){
			return dateMin;
		}
		public String getdateSec(){
			return dateSec;
		}


		/**
		 * Compares field by field with equals, so every stored String must be non-null or this
		 * throws NullPointerException; a null argument just makes its field count as different.
		 * Example: if only the category changed, the condition fails and the method returns true.
		 */
		public boolean isDifferentData(String _entryTitle, String _entryCategory, String _entryBody,
				String _entryAddBody,
				boolean _isAutoSaveTime,
				String _dateYear, String _dateMonth, String _dateDay,
				String _dateHour, String _dateMin, String _dateSec
			){

			boolean isDifferentData;

			//=保持しているデータと先の引数のデータが一緒か調べる　 --- 同じなら false , 異なるなら true

			if( title.equals(_entryTitle) && category.equals(_entryCategory)
					&& body.equals(_entryBody) && addBody.equals(_entryAddBody)
					&& autoSaveTime == _isAutoSaveTime
					&& dateYear.equals(_dateYear) && dateMonth.equals(_dateMonth) && dateDay.equals(_dateDay)
					&& dateHour.equals(_dateHour) && dateMin.equals(_dateMin) && dateSec.equals(_dateSec)
				){
				isDifferentData = false;
				Logger.d("WriteEntry_BackUpData", "isDifferentData() called false");
			}else{
				isDifferentData = true;
				Logger.d("WriteEntry_BackUpData", "isDifferentData() called true");
			}
			return isDifferentData;
		}

		/**
		 * The only setter, so the stored category can be replaced without taking a new snapshot of
		 * the other fields.
		 */
		public void setCategory(String category){
			this.category = category;
		}
	}


	/**
	 * 画像を圧縮して一時ディレクトリに保存する
	 * 500KB以下になるまで品質を10ずつ下げて再圧縮し、できなければnullを返す
	 */
	public File compress(Context context, int mCompressLevel) {

		Logger.d("", "compress() start!");

		BufferedOutputStream bos = null;

		File imgFile = new File(mFilePath);
		// The output keeps the source file's name inside the temporary directory, so compressing
		// two images with the same name overwrites the earlier result.
		File fileWrite = new File( ImageManager.getTemporaryDirectory(context), imgFile.getName() );	//キャッシュ関係

		ImageManager im = new ImageManager( mFilePath);

		// Nothing is written unless the image decodes; the compress format comes from the decoded
		// file.
		if(im.decodeFile() == CommonAppDef.RET_CODE.RET_OK){		//画像データの取得 and JPG判定
			Bitmap imgTemp = im.getImg();
			Bitmap.CompressFormat format = im.getCompressFormat();

			// 2.bmpデータの圧縮保存
			while( mCompressLevel >= 0){

				boolean res;
				try {
					// A new stream per attempt truncates the file, so its length after close
					// reflects only this attempt.
					bos = new BufferedOutputStream( new FileOutputStream(fileWrite)
							, 8192);
					res = imgTemp.compress(format, mCompressLevel, bos);

				} catch (FileNotFoundException e) {
					im.recycle();
					return null;
				}finally{
					if(bos != null){
						try {
							bos.close();
						} catch (IOException e) {
						}
					}
				}

				// The level is lowered before the size check, but the check below still measures
				// the file just written.
				mCompressLevel -= 10;

				// 512,000 bytes is 500 × 1024. A false result from Bitmap.compress also forces
				// another, lower-quality attempt.
				if( res && fileWrite.length() <= 512000L ){
					//500 KB以下の場合
					im.recycle();
					Logger.d("", "imagePath file.length()=" + fileWrite.length());
					return fileWrite;
				}
				//再度圧縮チャレンジ
			}
			// Reached when every quality level has been tried; the bitmap is recycled on each exit
			// after a successful decode.
			im.recycle();
		}
		return null;
	}

	/**
	 * @return the mInSampleSize
	 */
	public int getInSampleSize() {
		return mInSampleSize;
	}

	/**
	 * @param mInSampleSize the mInSampleSize to set
	 */
	public void setInSampleSize(int mInSampleSize) {
		this.mInSampleSize = mInSampleSize;
	}

}
