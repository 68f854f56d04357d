/*
 * Sends a login to the server through the XML-RPC method blogger.getUsersBlogs and relays the
 * reply to the calling Activity, which must implement XmlRpcCallback. sendUserInfo stores that
 * Activity as the callback and starts an Xmlrpc task that reports back to this model.
 * afterSendXmlrpc and errorProc then check that the callback is still set and not finishing before
 * passing anything on. desertParent clears the callback so that later replies are dropped.
 */
package com.fc2.fc2blog.model;

import android.app.Activity;

import com.fc2.fc2blog.callback.XmlRpcCallback;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.Xmlrpc;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.LinkedHashMap;

/**
 * ユーザ設定情報の更新を行うmodelクラス
 * 
 * ユーザ情報の設定ロジックを持っている
 * 内部でXML-RPCクラス(Xmlrpc)を発行 使用している
 * UIに対する処理は一切持たない
 */
@Deprecated
public class Setting_model implements XmlRpcCallback {
	private static final String TRACKER_CATEGORY = "SettingModel";
	private static final String TRACKER_ACTION_CALLBACK = "Callback";
	private String url;							//xmlrpcの接続先
	private XmlRpcCallback mAcitivity;
	private Xmlrpc xhr;
	
	public Setting_model() {
		Logger.d("", "Constructor");

		mAcitivity = null;
		url = "https://blog.example/xmlrpc.php?json";
		xhr = null;
	}
	
	/**
	 * UserIDとパスワードをxmlrpc経由でサーバに送信する
	 * 正しく認証された場合は、アプリケーションで利用するための情報をサーバから受信する
	 * @return なし
	 */
	public void sendUserInfo(String appkey, String username, String password, Activity myAct) {
		Logger.d("", "sendUserInfo() Start");
		
		//コールバックの設定
		mAcitivity = (XmlRpcCallback)myAct;
		
		// LinkedHashMap keeps insertion order, so the entries are iterated as appkey, username,
		// password.
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("appkey", appkey);			//APPLICATION-KEY
		param.put("username", username);
		param.put("password", password);
		
		// The task reports to this model rather than to the Activity, so every reply passes
		// through the checks below first.
		xhr = new Xmlrpc(this);				//インスタンス生成
		xhr.setSendParams(myAct,			//XML-RPCのセットアップ
						  CommonDestination.urlConnectMode.CONNECT_LOGIN,
						  url,
						  "blogger.getUsersBlogs",
						  param
		);
		xhr.execute(new Void[0]);
		Logger.d("", "sendUserInfo() End");
	}

	@Override
	public void afterSendXmlrpc(String value) {
		Logger.d("", "afterSendXmlrpc() Start");
		
		// The callback is null after desertParent or before any send; in that case, or while the
		// Activity is finishing, the reply is dropped.
		if ((mAcitivity == null) || (mAcitivity instanceof Activity && ((Activity)mAcitivity).isFinishing())) {
			//ヌルコールバック，またはActivityが終了している
			xhr = null;
			Logger.e("","errorProc() End act=null");
		} else {
			//xmlrpcからコールバック
			String respdata = value;
			Logger.i("", "respdata=" + respdata);
			
			// Only replies containing a faultCode whose digits start with 1 take this branch; any
			// other reply, including other fault codes, is forwarded as data.
			if (respdata.contains("\"faultCode\":1")) {
				// XML-RPC通信成功したにも関わらずサーバーからエラーの返答が来た場合
				xhr = null;
				// エラーを確認
				CommonAppDef.XmlErrorCode xmlErrCode = CommonAppDef.XmlErrorCode.REQUEST_FAULT;
				// The error code starts as REQUEST_FAULT, so only the too-many-attempts text
				// changes it; the wrong-password branch keeps the same value.
				if (respdata.contains("Incorrect password too many times.")) {
					// パスワードの間違いすぎ
					xmlErrCode = CommonAppDef.XmlErrorCode.TOO_MANY_AUTHENTICATION;
				} else if (respdata.contains("Incorrect password.")) {
					// id/pass間違い
					xmlErrCode = CommonAppDef.XmlErrorCode.REQUEST_FAULT;
				}
				// エラーをGAに飛ばす
				EasyTracker.getTracker().trackEvent(TRACKER_CATEGORY, TRACKER_ACTION_CALLBACK, "Response contains 'faultCode'.("+respdata+")", 0L);
				// errorProc
				mAcitivity.errorProc(xmlErrCode);
				Logger.e("", "afterSendXmlrpc() End");
			} else {
				xhr = null;
				// 受信結果をコールバック先へ渡す
				mAcitivity.afterSendXmlrpc(respdata);
				Logger.d("", "afterSendXmlrpc() End");
			}
		}
	}

	@Override
	public void errorProc(CommonAppDef.XmlErrorCode value) {
		Logger.d("", "errorProc() Start");
		// Uses the same guard as afterSendXmlrpc; xhr is cleared afterwards whether or not the
		// error was forwarded.
		if ((mAcitivity == null) || (mAcitivity instanceof Activity && ((Activity)mAcitivity).isFinishing())) {
			// コールバック先のアクティビティが既に終了している
			Logger.e("","Activity already dead!");
		} else {
			mAcitivity.errorProc(value);
		}
		xhr = null;
		Logger.e("","errorProc() End");
	}
	
	/**
	 * Call before the Activity goes away so that a late reply or error is not delivered to it.
	 */
	public void desertParent() {
		mAcitivity = null;
	}

	@Override
	public void cancelProc() {
	}
}
