/*
 * Runs a two-step support-mail form: the prepare button copies the name, email, message, device
 * info and app version into one shared SupportData and runs a SupportTask. posted() then locks the
 * inputs and shows the send bar in SEND2 mode. The send button runs another SupportTask on the
 * same data. The back button, the back key and showErrorMsg() all return the screen to SEND1 with
 * editable inputs. confirm() shows a final OK dialog that closes the activity.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.data.SupportData;
import com.fc2.fc2blog.model.SupportTask;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * mail送信用アクティビティ 
 *
 */

public class Support extends CommonActivity implements View.OnClickListener {

	/**
	 * ボタン(準備、戻る、送信)
	 */
	private int[] mButtons = {R.id.prepare,R.id.back,R.id.send};
	/**
	 * 切り替え可能なビュー
	 */
	private int[] mSwichViewIds = {R.id.email,R.id.name,R.id.input};
	/**
	 * posト処理で使用するデータオブジェクト
	 */
	private SupportData data;
	/**
	 * blogidを保持  
	 */
	private String mBlogId;
	/**
	 * 送信用に端末のOSの情報を保持 
	 */
	private String mDeviceInfo;
	/**
	 * 送信用にアプリケーションのバージョンを保持
	 */
	private String mApplicationInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One SupportData instance is shared by every button and every task for the life of the
		// activity, so the send step reuses the values the prepare step stored in it.
		data = new SupportData();
		setContentView(R.layout.support);
		//blogidを取得する
		mBlogId = getIntent().getExtras().getString("blogid");
		//blogidがあればそれを使う
		if (mBlogId != null && mBlogId.length() >0){
			// When a blog id was passed in, it is appended to the blogid label inside parentheses;
			// for example, "abc" adds "(abc)" to the existing label text.
			TextView nameView = (TextView)findViewById(R.id.blogid);
			nameView.append("(");
			nameView.append(mBlogId);
			nameView.append(")");
		}

		// Device and version strings are both shown on screen and kept in fields so the prepare
		// step can copy them into data without reading the views back.
		mDeviceInfo = CommonUtils.getDeviceInfo();
		setDefaultValue(R.id.device, mDeviceInfo);
		mApplicationInfo = CommonUtils.getVersionName(getApplicationContext());
		setDefaultValue(R.id.apl,mApplicationInfo);
		for (int mBtnId : mButtons) {
			View _button = findViewById(mBtnId);
			_button.setOnClickListener(this);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		//analytics用
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		//analytics用
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send://送信ボタン

			CommonUtils.showLoadingDialog(getString(R.string.loading),this);
			// Only the name is refreshed here; every other value still comes from the prepare
			// step. The blog id is joined with no separator, so name "Taro" with id "abc" gives
			// "Taroabc". Without an id, the plain name is used.
			data.setName(getInputValue(R.id.name)+(mBlogId != null ? mBlogId : ""));
			SupportTask supportTask = new SupportTask(this);
			supportTask.execute(data);
			break;

		case R.id.prepare://準備ボタン

			CommonUtils.showLoadingDialog(getString(R.string.loading),this);
			// Copies every input plus the stored device and version info into data; unlike the
			// send step, the name stored here carries no blog id.
			data.setContext(this);
			data.setName(getInputValue(R.id.name));
			data.setMail(getInputValue(R.id.email));
			data.setDevice(mDeviceInfo);
			data.setInput(getInputValue(R.id.input));
			data.setApl(mApplicationInfo);
			SupportTask prepareTask = new SupportTask(this);
			prepareTask.execute(data);
			break;

		case R.id.back://戻るボタン

			// Restores the editable state: the prepare bar replaces the post bar, the mode goes
			// back to SEND1, and the email, name and input fields are enabled again.
			findViewById(R.id.prepare_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.post_bar).setVisibility(View.GONE);
			data.setMode(SupportData.sendMode.SEND1);
			setSwichViewEnable(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Puts the screen back into the same editable SEND1 state as the back button, then closes the
	 * loading dialog and shows the error text held in data.
	 */
	public void showErrorMsg() {
		findViewById(R.id.prepare_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.post_bar).setVisibility(View.GONE);
		data.setMode(SupportData.sendMode.SEND1);
		setSwichViewEnable(true);
		CommonUtils.dismissLoadingDialog();
		CommonUtils.showAlertDialog(data.getErrMsg(),this);
	}
	/**
	 * 確認部分までの処理
	 */
	public void confirm() {
		CommonUtils.dismissLoadingDialog();

		// mDialog is inherited from CommonActivity. The dialog keeps only the neutral button,
		// relabelled OK; both that button and cancelling the dialog finish the activity.
		mDialog = new Dialog(this, R.style.Theme_OriginalDialog);
		mDialog.setContentView(R.layout.dialog_ycn);

		TextView message = (TextView) mDialog.findViewById(R.id.message);
		message.setText(getString(R.string.SupportFin));

		View positive = mDialog.findViewById(R.id.positive);
		View negative = mDialog.findViewById(R.id.negative);
		Button neutral = (Button) mDialog.findViewById(R.id.neutral);
		neutral.setText(getString(R.string.ok));

		negative.setVisibility(View.INVISIBLE);
		positive.setVisibility(View.INVISIBLE);

		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				mDialog.dismiss();
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
				dialog.dismiss();
			}
		});

		mDialog.show();
	}
	/**
	 * デフォルトの内容をセットする
	 * @param resId リソースIDを指定
	 * @param text テキスト本体
	 */
	private void setDefaultValue(int resId,String text){
		TextView tv = (TextView)findViewById(resId);
		tv.setText(text);
	}
	/**
	 * ユーザーが入力した値を取得するメソッド
	 * @param resId リソースIDを指定
	 * @return
	 */
	private String getInputValue(int resId){
		EditText et = (EditText)findViewById(resId);
		return et.getText().toString();
	}
	/**
	 * スイッチ可能なオブジェクトの状態を変更するメソッド
	 * @param isEnable trueまたはfalse
	 */
	private void setSwichViewEnable(boolean isEnable){
		for(int _swichViewId : mSwichViewIds){
			findViewById(_swichViewId).setEnabled(isEnable);
		}
	}
	/**
	 * 送信までの処理を実行
	 */
	public void posted() {
		// Enters the confirm-and-send state: the post bar replaces the prepare bar, the mode
		// becomes SEND2 and the inputs are disabled, so the stored values cannot drift from what
		// is shown.
		CommonUtils.dismissLoadingDialog();
		findViewById(R.id.prepare_bar).setVisibility(View.GONE);
		findViewById(R.id.post_bar).setVisibility(View.VISIBLE);
		data.setMode(SupportData.sendMode.SEND2);
		setSwichViewEnable(false);
	}
	/**
	 * 送信用
	 * @param _supportData　送信するためのデータを保持したオブジェクト
	 */
	public void transfer(SupportData _supportData) {
		// Any open loading dialog is closed before a new one is shown; a new SupportTask is then
		// run on the activity's data field.
		CommonUtils.dismissLoadingDialog();
		CommonUtils.showLoadingDialog(getString(R.string.loading),this);
		SupportTask task = new SupportTask(this);
		task.execute(data);
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		switch (keyCode) {  
		case KeyEvent.KEYCODE_BACK: {
			/**
			 * バックキーが押された時、送信用ボタンが表示されていれば
			 * バックボタンのイベントを発生させる
			 */
			View _backButton = findViewById(R.id.back);
			// While the post bar is visible, the back key behaves like the back button and returns
			// false. Otherwise the default key handling runs, which for the back key normally
			// finishes the activity.
			if(findViewById(R.id.post_bar).getVisibility() == View.VISIBLE){
				onClick(_backButton);
				return false;
			}
			break;
		}  
		}  
		return super.onKeyDown(keyCode, event);  
	}

}
