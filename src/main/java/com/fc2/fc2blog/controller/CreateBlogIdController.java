/*
 * Runs the add-blog screen: the user enters a mail address, password and blog ID, can ask the
 * server whether the ID is free, and submits the new blog through CreateIdModel.
 * Click_Touch_Listener validates the input, starts a model request and then shows a loading
 * dialog. The model later calls back one of the succeedProc… methods or errorProcCreateId, and
 * each of these first dismisses that loading dialog. A successful add returns the blog ID and
 * password in the result Intent with code 101 and finishes. Server errors are placed under the
 * matching input fields by setErrMassage, and the back key asks for confirmation while any field
 * holds text.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.callback.CreateIdCallback;
import com.fc2.fc2blog.callback.DialogYesNoCancelInterface;
import com.fc2.fc2blog.callback.HttpConnectionModCallback;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.XmlDataParser;
import com.fc2.fc2blog.model.CreateIdModel;
import com.fc2.util.PreferenceProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ブログ追加画面
 * メールアドレス / パスワード / ブログIDを入力し、
 * ブログIDの重複チェックとブログ追加を行う
 */
public class CreateBlogIdController extends CommonActivity
	implements CreateIdCallback, DialogYesNoCancelInterface, TextWatcher
{
	/* 定数定義 */
	private final static int DIALOG_CANDIDATURE_ID = 1;
	/* 親オブジェクト */
	private CreateBlogIdController mAct = this;
	/* ID作成モデル */
	private CreateIdModel model_CreateblogId	= null;

	/* member 定義 */
	private EditText createblogId_edit_MailAddress	= null;
	/**
	 * Password input; onCreate shows it masked, and its raw text is what gets sent and returned to
	 * the caller.
	 */
	private EditText createblogId_edit_Password		= null;
	/**
	 * Blog ID input; this activity watches it as a TextWatcher so afterTextChanged can cap its
	 * length.
	 */
	private EditText createblogId_edit_BlogID			= null;
	/**
	 * Both buttons share one Click_Touch_Listener, which tells them apart by view identity.
	 */
	private Button createblogId_btn_DuplicationCheck	= null;
	private Button createblogId_btn_send				= null;
	/**
	 * General error line, used by setErrMassage for server codes that map to no specific field.
	 */
	private TextView createblogId_errT_top		= null;
	private TextView createblogId_errT_MailAddress = null;
	private TextView createblogId_errT_Password    = null;
	private TextView createblogId_errT_BlogID	   = null;

	/* 	画面Event	*/
	private Click_Touch_Listener	createblogIdListener	= null;
	/**
	 * Language code read once in onCreate and sent with every add-blog request.
	 */
	private String langCode = null;
	/* 一時保存パラメータ */
	private String sendBlogId = null;
	/**
	 * Password captured at submit time; succeedProcAdd_blog returns it together with sendBlogId
	 * after a success, so both must be set before the request starts.
	 */
	private String sendPass = null;
	/**
	 * Looked up in onCreate and used by KeybordFocusChangeListener to hide the soft keyboard.
	 */
	private InputMethodManager inputMethodManager = null;
	
    /**
     * onCreate
     * @param savedInstanceState Bundle
     * @return なし
     */
	@Override
	public void onCreate(Bundle savedInstanceState){
		Logger.d("","onCreate() Start");
		super.onCreate(savedInstanceState);

		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed when the screen first opens.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		// The model gets this activity so it can report results through the CreateIdCallback
		// methods below.
		model_CreateblogId = new CreateIdModel(mAct);
		langCode = CommonUtils.getLangCode(this);
		/* レイアウトの設定 */
		setContentView(R.layout.createid);
		/* リスナーの生成 */
		createblogIdListener = new Click_Touch_Listener();
		
		// とりあえずみるだけでOK
		new KeybordFocusChangeListener();

		/* 上部タイトル */
	    TextView tv = (TextView)findViewById(R.id.createAccount_title_center_txt);
	    tv.setText(R.string.settings_AddBlogViewTitle);
		/* 上部タイトル */
	    TextView titleTv = (TextView)findViewById(R.id.createAccount_title_txt);
	    titleTv.setText(R.string.settings_AddBlogViewTitle);

	    TextView ypMasage = (TextView)findViewById(R.id.mobile_address_warn_msg);
	    ypMasage.setText(R.string.alert_add_service);

		/* メアド */
		createblogId_edit_MailAddress = (EditText)findViewById(R.id.newid_edit_MailAddress);
		/*ログイン時のパスワード*/
		createblogId_edit_Password	  = (EditText)findViewById(R.id.newid_edit_Password);
		// Sets the default typeface on the password field and masks its characters with
		// PasswordTransformationMethod.
		createblogId_edit_Password.setTypeface(Typeface.DEFAULT);
		createblogId_edit_Password.setTransformationMethod(new PasswordTransformationMethod());

		// Blog ID の入力エリア
		createblogId_edit_BlogID = (EditText)findViewById(R.id.newid_edit_BlogID);
		// Registers the text watcher on the blog ID field only, so afterTextChanged still checks
		// which Editable it was given.
		createblogId_edit_BlogID.addTextChangedListener(this);
		
		// 「重複チェック」ボタンの作成
		createblogId_btn_DuplicationCheck   = (Button)findViewById(R.id.createid_btn_DuplicationCheck);
		createblogId_btn_DuplicationCheck.setOnClickListener(createblogIdListener);
		// 送信ボタン
		createblogId_btn_send				= (Button)findViewById(R.id.createid_btn_send);
		createblogId_btn_send.setOnClickListener(createblogIdListener);

		// エラーメッセージエリア
		createblogId_errT_top				= (TextView)findViewById(R.id.createblogId_errT_top);
		createblogId_errT_MailAddress 		= (TextView)findViewById(R.id.createblogId_errT_MailAddress);
		createblogId_errT_Password    		= (TextView)findViewById(R.id.createblogId_errT_Password);
		createblogId_errT_BlogID			= (TextView)findViewById(R.id.newid_errT_BlogID);

		Logger.d("","onCreate() End");
	}
	
	/**
	 * onKeyDown
	 * @param keyCode キーコード
	 * @param event 押下イベント
	 * @return イベントを処理した場合true
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Logger.d("","onKeyDown(KEYCODE_BACK, ) called");
			// While any field is non-empty, the back key opens a Yes/No dialog instead of leaving.
			// super is skipped here, and positiveProcess finishes the activity only if the user
			// confirms.
			if( checkEditAll() == true){
				//内容を編集するとの状態の場合、警告メッセージを表示する
				CommonUtils.showYesNoDialog(null, R.string.common_EditCancelWarning, mAct);
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
    }
	/**
	 * finish
	 * @return なし
	 */
	public void finish(){
		Logger.i("","call finish()");
		super.finish();
	}
    /**
     * onStart
     * @param なし
     * @return なし
     */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
    /**
     * onStop
     * @param なし
     * @return なし
     */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

    /**
     * onDestroy
     * @param なし
     * @return なし
     */
	@Override
	protected void onDestroy(){
		Logger.d("","onDestroy() Start");
		Logger.i("","model_CreateblogId = "+model_CreateblogId);
		if(model_CreateblogId != null){
			// The model is released and the field nulled, so this release happens at most once for
			// this instance.
			model_CreateblogId.DesertParent();
			model_CreateblogId = null;
		}
		super.onDestroy();
		Logger.d("","onDestroy() End");
	}

    /**
     * onActivityResult
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data データ
     * @return なし
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.d("","onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ") Start");
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 100 shows an alert built from the R.string.empty resource. Any other
		// code that is not RESULT_OK is only logged.
		if(resultCode == 100){
			CommonUtils.showAlertDialog(null, getString(R.string.empty), mAct);
			Logger.e("","onActivityResult() End  NO DATA" );
		}else if(resultCode != RESULT_OK){
			// 動作自体は行わないが、Warnにしておく
			Logger.w("","onActivityResult() End  NOT RESULT_OK");
		}else{
			Logger.d("","onActivityResult() End");
		}
	}

	/**
     * verifyYourEntry
     * @param なし
     * @return 全項目入力済みなら-1、それ以外はエラーメッセージのリソースID
     */
	private int verifyYourEntry(){
		// Returns -1 only when all three fields are non-empty. The third test, true != equals(""),
		// means "not empty". Any empty field yields the single required-field message.
		if(		(	!createblogId_edit_MailAddress.getText().toString().equals(""))
			&&		(		!createblogId_edit_Password.getText().toString().equals(""))
			&&		(true	!=	createblogId_edit_BlogID.getText().toString().equals("")))
		{
			return -1;
		}else{
			return R.string.newid_NotRequiredField;
		}
	}

	/**
     * checkEditAll
     * @return いずれかの項目が入力済みならtrue
     */
	private boolean checkEditAll(){
		// True when at least one field has text; onKeyDown uses it to decide whether leaving needs
		// confirmation.
		if(		(	!createblogId_edit_MailAddress.getText().toString().equals(""))
			||		(	!createblogId_edit_Password.getText().toString().equals(""))
			||		(	!createblogId_edit_BlogID.getText().toString().equals("")))
		{
			return true;
		}else{
			return false;
		}
	}
	/**
     * deleteSpace 空白文字削除
     * @param edit EditText
     * @return 空白を削除した文字列
     */
	private String deleteSpace(EditText edit){
		String value = null;
		// Matches any single whitespace character, and replaceAll removes every one. For example
		// "ab c d" becomes "abcd". The field is rewritten only when something was found, so the
		// user sees the value that was actually sent.
		Pattern p = Pattern.compile("[\\s]");
		String tmp = edit.getText().toString();
		Matcher matcher = p.matcher(tmp);
		if (matcher.find()) {
			Logger.i("","###"+tmp+"### find space");
			value = matcher.replaceAll("");
			Logger.i("","###"+value+"### del  space");
			edit.setText(value);
		} else value = tmp;
		return value;
    }

	/**
	 * onCreateDialog
	 * @param id 付加情報
	 * @return o Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are kept per activity instance. The duplicate check removes this one
		// before showing it, so each check reads its own candidate.
		Dialog o = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case DIALOG_CANDIDATURE_ID:
				// ブログID重複時の候補表示
				final String candidature = new PreferenceProvider(this)
					.readString("candidature");
				// The alternative ID shown in the message is read from preferences under
				// "candidature". The OK handler copies it into the blog ID field only when it is
				// non-null.
				String message = getString(R.string.newid_BlogIDNotAvailRepotStr)
								+ "\n\n"
								+ String.format(getString(R.string.suggested_alternative),
													candidature);
				o = builder.setTitle(R.string.notice)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (candidature != null) {
									createblogId_edit_BlogID.setText(candidature);
								}
								dialog.dismiss();
							}
				}).create();
				break;
		}
		return o;
	}

	/**
     * 成功後実行メソッド
     * 下記のメソッドはCreateIdCallbackで設定して
     * あるため、こちらでコールされるようになります。
     * どの処理でコールされたか引数で判定し、各種
     * の処理を実施する様にしてください
     */
	/**
     * ブログID重複チェック　成功後の処理
	 * @param reason 結果コード
     */
	public void succeedProcCheck_availability(int reason){
		CommonUtils.dismissLoadingDialog();
		String str = null;

		// Reason 1 means the ID is available and 30206 means it is taken. Any other value is
		// treated as a communication error.
		switch (reason) {
			case 1:
				/* OK  ブログIDが使用可能な場合  */
				str = getString(R.string.newid_BlogIDAvailRepotStr);
				CommonUtils.showAlertDialog(getString(R.string.notice), str, this);
				break;
			case 30206:
				//Blog IDの重複エラー
				removeDialog(DIALOG_CANDIDATURE_ID);
				showDialog(DIALOG_CANDIDATURE_ID);
				break;
			default:
				//BlogID重複チェックエラー
				str = getString(R.string.commonutils_http_error);
				CommonUtils.showAlertDialog(getString(R.string.notice), str, this);
				break;
		}
	}
	/**
     * ジャンル取得　成功時の処理<br>
     * この画面では通信エラーとして扱う
	 * @param reason
     */
	public void succeedProcGet_genre(int reason){	
		CommonUtils.dismissLoadingDialog();
		// The genre and subgenre callbacks are not expected on this screen, so reaching them shows
		// the communication error.
		CommonUtils.showAlertDialog(getString(R.string.commonutils_http_error), this);
	}

	/**
     * サブジャンル取得　成功時の処理<br>
     * この画面では通信エラーとして扱う
	 * @param resultCode resultCode
     */
	public void succeedProcGet_subgenre(int resultCode){
		Logger.d("","succeedProcGet_subgenre() Start");
		CommonUtils.dismissLoadingDialog();
		CommonUtils.showAlertDialog(getString(R.string.commonutils_http_error), this);
		Logger.d("","succeedProcGet_subgenre() End");
	}

	/**
	 * succeedProcRegist_service
	 * @param resultCode 結果コード
	 * @return なし
	 */
	public void succeedProcRegist_service(int resultCode){
		// Logged at error level because registering a service is not a request this screen makes;
		// it only closes the loading dialog.
		Logger.e("","succeedProcRegist_service() called");
		CommonUtils.dismissLoadingDialog();
	}

	/**
     * ブログ追加　成功時の処理<br>
     * 成功時は入力したブログIDとパスワードを結果として返して終了する
	 * @param resultCode resultCode
     */
	public void succeedProcAdd_blog(int resultCode){

		Logger.d("","succeedProcAdd_blog(" + resultCode + ") Start");
		CommonUtils.dismissLoadingDialog();
		switch (resultCode) {
		// Result 1 means the blog was added. The caller receives extras "blogid" and "pass" from
		// the values saved before the request, with result code 101.
		case 1:
			/* ブログが追加できた場合  */
			Intent data = new Intent();
			data.putExtra("blogid", sendBlogId);
			data.putExtra("pass", sendPass);
			setResult(101, data);
			finish();
			break;
		default:
			/* ＮＧ	*/
			String dialogMas = null;
			
			/* 一次的に各入力EDITの下にエラーを表示する*/
			/* 各メッセージの初期化	*/
			clearErrMassage();
			/* サーバーから返されたエラーメッセージを取得　*/
			ArrayList<XmlDataParser.CreateIdRegistErr> errList = model_CreateblogId.getmErrList();
			// The error list comes from the model as parsed from the server reply. Entries with an
			// empty message are skipped.
			Logger.i("","list size ="+errList.size());
			/* 取得した配列をループさせてエラー情報セット	*/
			for( int i = 0; i < errList.size(); i++ )
			{
				XmlDataParser.CreateIdRegistErr err = errList.get( i );
				String errMsg = err.getMsg();
				Logger.i("","list ["+i+"] "+errMsg);
				if( errMsg != null && !errMsg.equals("")){
					/* エラーコードに応じて該当の箇所にメッセージを差し込む */
					if(dialogMas == null){
						/* ダイアログ用に先頭のエラーメッセージを格納する 	*/
						dialogMas = errMsg;
					}
					// The first non-empty message becomes the dialog text. A code that
					// setErrMassage treats as exclusive replaces that text and ends the loop.
					// Example: [20101 "a", 10105 "b"] first puts "a" under Blog ID, then 10105
					// clears every field and shows "b" under the mail address, and the dialog
					// shows "b".
					if(!setErrMassage(err.getCode(), errMsg)){
						// このエラーのみを表示する
						Logger.e("","ADD BLOG impossible ERROR!" );
						dialogMas = errMsg;
						break;
					}
				}
			}
			// Falls back to the generic add-failed text when the server sent no usable message.
			if(dialogMas == null) dialogMas = getString(R.string.newid_FC2BLogAddServiceFail);
			CommonUtils.showAlertDialog(getString(R.string.error), dialogMas, this);
			break;
		}
		Logger.d("","succeedProcAdd_blog() End");
	}
	public void succeedProcCommon(int resultCode){
		Logger.e("","succeedProcCommon() ???");
		CommonUtils.dismissLoadingDialog();
	}
	/**
     * 失敗時に呼ばれるイベント
     * 全てのエラーコードで通信エラーを表示する
	 * @param errorCode errorCode
     */
	public void errorProcCreateId(CommonAppDef.HttpConnectionErrCode errorCode){
		CommonUtils.dismissLoadingDialog();
		// Every listed error code falls through to default, so any failure shows the same
		// communication error.
		switch(errorCode){
		case reqfault:
		case httperror:
		case unknown_error:
		case readXml_error:
		case currentlyCommunica_err:
		default:
			/*  通信エラー　　	*/
			CommonUtils.showAlertDialog(getString(R.string.commonutils_http_error), this);
			break;
		}
	}
	/**
	 * クラス名：Click_Touch_Listener<br>
	 * クラス概要：<br>
	 * 親ActするActivity用のクリックリスナー<br>
	 */
	private class Click_Touch_Listener implements View.OnClickListener ,View.OnTouchListener{
		public void onClick(View v){
			Logger.d("","onClick(0x" + Integer.toHexString(v.getId()) + ") Start");
			// 送信するデータ
			if(v == createblogId_btn_DuplicationCheck){
				/* ＢＬＯＧ－ＩＤ重複チェック 	*/
				/* 各EditTextの中身をチェックする	*/
				String id = createblogId_edit_BlogID.getText().toString();
				// The checks run in order: whitespace, then empty, then any character outside 0-9
				// and a-z. An ID of "my id" is reported as containing a space, and "MyId" fails
				// the character check on "M".
				Pattern p = Pattern.compile("[\\s]");
				Matcher matcher = p.matcher(id);
				if (matcher.find()) {
					/* スペースが入っていた	*/
					Logger.e("","ID ERROR 1");
					CommonUtils.showAlertDialog(getString(R.string.common_ContainsSpaceCharacter), mAct);
					createblogId_edit_BlogID.requestFocus();
					createblogId_edit_BlogID.selectAll();
					return;
				}else if(id.equals("")){
					/* IDが空だった	*/
					Logger.e("","ID ERROR 2");
					CommonUtils.showAlertDialog(getString(R.string.newid_BlogIDEmptyString), mAct);
					createblogId_edit_BlogID.requestFocus();
					return;
				}else if( Pattern.compile("[^0-9a-z]").matcher(id).find()) {
						CommonUtils.showAlertDialog(getString(R.string.newid_BlogIDFailString), mAct);
						createblogId_edit_BlogID.requestFocus();
						createblogId_edit_BlogID.selectAll();
						return;
				}
				try {
					// The loading dialog is shown only after the request has started. If the model
					// is already communicating, its exception message is shown instead and no
					// dialog opens.
					model_CreateblogId.send_check_availability(id,null);
				} catch (HttpConnectionModCallback.nowCommunicatingException e) {
					e.printStackTrace();
					CommonUtils.showAlertDialog(e.getMessage(), mAct);
					return;
				}
				CommonUtils.showLoadingDialog(getString(R.string.loading), mAct);
			}else if(v == createblogId_btn_send){
				/* ブログ登録ボタン	*/
				/* まず入力情報が正しいのかをチェック	*/
				/* 情報確認	*/
				int err = verifyYourEntry();
				// All fields must be filled before the ID characters are checked, so an empty form
				// reports the required-field message first.
				if(err != -1){
					CommonUtils.showAlertDialog(
						getString(R.string.error),
						getString(err), mAct);
					return;
				}
				if(Pattern.compile("[^0-9a-z]").matcher(createblogId_edit_BlogID.getText().toString()).find()){
					CommonUtils.showAlertDialog(getString(R.string.error),
							getString(R.string.newid_BlogIDFailString), mAct);
					createblogId_edit_BlogID.requestFocus();
					createblogId_edit_BlogID.selectAll();
					return;
				}
				/* 	ＨＴＴＰをコールする前に入力情報を保持させておく	*/
				sendBlogId = createblogId_edit_BlogID.getText().toString();
				// The ID and password are saved before the request because succeedProcAdd_blog
				// returns these values. The mail address alone goes through deleteSpace, which
				// strips whitespace and updates the field. The password is sent exactly as typed.
				sendPass = createblogId_edit_Password.getText().toString();
				try {
					model_CreateblogId.preAddBlog(deleteSpace(createblogId_edit_MailAddress),
													sendPass,
													langCode,
													sendBlogId);
				} catch (HttpConnectionModCallback.nowCommunicatingException e) {
					e.printStackTrace();
					CommonUtils.showAlertDialog(e.getMessage(), mAct);
					return;
				}
				CommonUtils.showLoadingDialog(getString(R.string.loading), mAct);
			}
			Logger.d("","onClick() End");
		}
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the touch is not consumed and normal view handling continues.
			return false;
		}
	}//  Click_Touch_Listener()の終わり。

	/**
	 * キャンセル処理
	 * @param なし
	 * @return なし
	 */
	public void cancelProc(){
		CommonUtils.dismissLoadingDialog();
		/* 中止のダイアログを表示する	*/
		CommonUtils.showAlertDialog(getString(R.string.common_CancelWarning), this);
	}
	
	/**
	 * YESのPROCを呼ぶためのメソッド
	 * @param mesId mesId
	 * @return なし
	 */
	public void positiveProcess(int mesId){
		// The Yes answer to the back-key warning closes the screen without setting a result.
		this.finish();
	}
	/**
	 * NOのPROCを呼ぶためのメソッド
	 * @param mesId メッセージID
	 * @return なし
	 */
	public void negativeProcess(int mesId){
		Logger.d("","negativeProcess()");
	}
	/**
	 * UNKOWNのPROCを呼ぶためのメソッド
	 * @param mesId mesId
	 * @return なし
	 */
	public void neutralProcess(int mesId){
		Logger.d("","neutralProcess()");
	}

	/**
	 * 各項目のエラーメッセージを表示するTextViewを初期化する。
	 * @param なし
	 * @return なし
	 */
	private void clearErrMassage(){
		// Empties and hides all four error TextViews. succeedProcAdd_blog calls it before showing
		// a new server error list, and setErrMassage calls it for exclusive codes.
		Logger.d("","clearErrMassage() Start");
		/*メッセージ	*/
		createblogId_errT_top.setText("");
		createblogId_errT_top.setVisibility(View.GONE);
		/*ログイン時のメアド	*/
		createblogId_errT_MailAddress.setText("");
		createblogId_errT_MailAddress.setVisibility(View.GONE);
		/*ログイン時のパスワード*/
		createblogId_errT_Password.setText("");
		createblogId_errT_Password.setVisibility(View.GONE);
		/*Blog ID*/
		createblogId_errT_BlogID.setText("");
		createblogId_errT_BlogID.setVisibility(View.GONE);
		Logger.d("","clearErrMassage() End");
	}

	/**
	 * サーバーから返されたエラーメッセージを
	 * 各項目毎に表示させるように対応する
	 * @param _code int
	 * @param _mes String
	 * @return 他のエラーの表示を続ける場合true
	 */
	private boolean setErrMassage(int _code, String _mes){
		// Maps a server error code to an input field. Mail-address, password and blog ID codes are
		// added to that field's error text, and unknown codes set the generic top message. Returns
		// false only for the exclusive codes, which stop the caller's loop.
		String dispMes;

		switch(_code){
		case 10101:
		case 10102:
		case 10103:
		case 10104:
		case 30101:
		case 30205:
			//メアド
			if(createblogId_errT_MailAddress.getText().equals("")){
				// If the field's current text equals the empty string, the new message is shown
				// alone. Otherwise it is appended after a CommonAppDef.BR separator, so several
				// messages for one field pile up.
				dispMes = _mes;
			}else{
				dispMes = createblogId_errT_MailAddress.getText() + CommonAppDef.BR + _mes;
			}
			createblogId_errT_MailAddress.setText(dispMes);
			createblogId_errT_MailAddress.setVisibility(View.VISIBLE);
			break;

		case 10105:
		case 10106:
		case 30207:
		case 80101:
			// 他のエラーを消してこのメッセージのみ表示させる
			clearErrMassage();
			// These codes wipe every other field's message first, so only this one remains. It is
			// always shown under the mail address.
			createblogId_errT_MailAddress.setText(_mes);
			createblogId_errT_MailAddress.setVisibility(View.VISIBLE);
			return false;

		case 10301:
		case 10303:
		case 10304:
		case 10305:
		case 10306:
		case 10308:
		case 80102:
			//パスワード
			if(createblogId_errT_Password.getText().equals("")){
				dispMes = _mes;
			}else{
				dispMes = createblogId_errT_Password.getText() + CommonAppDef.BR + _mes;
			}
			createblogId_errT_Password.setText(dispMes);
			createblogId_errT_Password.setVisibility(View.VISIBLE);
			break;

		case 20101:
		case 20102:
		case 20103:
		case 30206:
			//Blog ID
			if(createblogId_errT_BlogID.getText().equals("")){
				dispMes = _mes;
			}else{
				dispMes = createblogId_errT_BlogID.getText() + CommonAppDef.BR + _mes;
			}
			createblogId_errT_BlogID.setText(dispMes);
			createblogId_errT_BlogID.setVisibility(View.VISIBLE);
			break;

		default:
			// The generic failure text is set only while the top line is still empty, so several
			// unknown codes show it once.
			if(createblogId_errT_top.getText().equals(""))
			{
				/* 未定義のエラーが発生した場合のセッティング*/
				createblogId_errT_top.setText(getString(R.string.newid_FC2BLogAddServiceFail));
				createblogId_errT_top.setVisibility(View.VISIBLE);
			}
			break;
		}
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		Logger.d("","afterTextChanged() called");
		// Caps the blog ID at 20 characters by deleting the extra tail. A 23-character paste runs
		// delete(20, 23) and keeps the first 20.
		if(s.equals(createblogId_edit_BlogID.getEditableText())){
			if(s.length()>=20){
				s.delete(20,s.length());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Logger.d("","beforeTextChanged() called");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.d("","onTextChanged() called");
	}
	
	/**
	 * When a view gains focus and is the window's current focus, this hides the soft keyboard
	 * using that view's window token.
	 */
	private class KeybordFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Logger.d("", "onFocusChange(, " + hasFocus + ")");

			if (hasFocus) {
				final View currentFocus = getCurrentFocus();
				if (v == currentFocus) {
					final IBinder binder = currentFocus.getWindowToken();
					Logger.d("", "currentFocus = " + currentFocus + ", binder = " + binder);

					// Flag 0 asks for the keyboard to be hidden with no extra conditions.
					inputMethodManager.hideSoftInputFromWindow(binder, 0);
				}
			}

			Logger.d("", "onFocusChange() End");
		}
	}
}
