/*
 * Runs the account-creation screen, which collects a mail address, password and blog ID, checks
 * whether the blog ID is free and submits the registration through a CreateIdModel. Each button
 * click is validated locally first, then handed to the model, and a loading dialog stays up until
 * one of the callback methods dismisses it and reports the outcome. When registration fails,
 * server error codes are mapped onto the error text views beside each field, and a summary alert
 * is shown. The model and the view references are filled in onCreate and must exist before any
 * click or callback arrives; onDestroy releases the model. Pressing back while any field holds
 * text asks for confirmation before the screen closes.
 */
package com.fc2.fc2blog.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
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
 * Acts as its own model callback, yes/no dialog handler and text watcher, so the model,
 * CommonUtils dialogs and the blog ID field all call back into this instance.
 */
public class CreateIdController extends CommonActivity implements
        CreateIdCallback, DialogYesNoCancelInterface, TextWatcher {

    /**
     * Activity reference used from the inner listener classes and dialog helpers, where a bare
     * this would mean the inner object.
     */
    private CreateIdController mAct = this;

    /**
     * Built in onCreate with this activity as its callback target and set to null in onDestroy;
     * the click handlers and the registration failure path dereference it.
     */
    private CreateIdModel model = null;
    private EditText newid_edit_MailAddress = null;
    private EditText newid_edit_Password = null;
    private EditText newid_edit_BlogID = null;
    private Button createid_btn_DuplicationCheck = null;
    private Button createid_btn_send = null;

    private TextView newid_errT_top = null;
    private TextView newid_errT_MailAddress = null;
    private TextView newid_errT_Password = null;
    private TextView newid_errT_BlogID = null;

    /**
     * Locale code read once in onCreate and sent with every registration request.
     */
    private String langCode;

    private Click_Touch_Listener createIdListener = null;
    private InputMethodManager inputMethodManager = null;
    /**
     * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog for the
     * alternative blog ID suggestion.
     */
    private static final int DIALOG_CANDIDATURE_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("", "onCreate() Start");
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Keeps the soft keyboard closed when the screen opens, even though the first field may
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The model needs the activity as its callback before any button can send a request, so it
        // is created before the layout is wired.
        model = new CreateIdModel(this);

        // ロケール情報の取得
        langCode = CommonUtils.getLangCode(this);

        setContentView(R.layout.createid);

        createIdListener = new Click_Touch_Listener();
        new KeybordFocusChangeListener();

        /* newid_linear を表示 */
        ((LinearLayout) findViewById(R.id.newid_linear))
        .setVisibility(View.VISIBLE);

        newid_edit_MailAddress = (EditText) findViewById(R.id.newid_edit_MailAddress);

        newid_edit_Password = (EditText) findViewById(R.id.newid_edit_Password);
        // パスワードのフォントタイプをデフォルト値に変更
        newid_edit_Password.setTypeface(Typeface.DEFAULT);
        // Setting the default typeface replaces the field's typeface, so the password
        // transformation is applied again afterwards to keep the text masked.
        newid_edit_Password.setTransformationMethod(new PasswordTransformationMethod());


        //Blogアドレスはデフォルトで非表示
        findViewById(R.id.createblogId_linear).setVisibility(View.GONE);

        newid_edit_BlogID = (EditText) findViewById(R.id.newid_edit_BlogID);
        // Registers this activity as the watcher so afterTextChanged can cap the blog ID length at
        // 20 characters.
        newid_edit_BlogID.addTextChangedListener(this);

        createid_btn_DuplicationCheck = (Button) findViewById(R.id.createid_btn_DuplicationCheck);
        // Both buttons share one listener, which decides what to do by comparing the clicked view
        // with these fields.
        createid_btn_DuplicationCheck.setOnClickListener(createIdListener);


        createid_btn_send = (Button) findViewById(R.id.createid_btn_send);
        createid_btn_send.setOnClickListener(createIdListener);


        newid_errT_top = (TextView) findViewById(R.id.newid_errT_top);
        newid_errT_MailAddress = (TextView) findViewById(R.id.newid_errT_MailAddress);
        newid_errT_Password = (TextView) findViewById(R.id.newid_errT_Password);
        newid_errT_BlogID = (TextView) findViewById(R.id.newid_errT_BlogID);

        Logger.d("", "onCreate() End");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d("", "onKeyDown(KEYCODE_BACK, ) called");

            // If any field has text, the yes/no dialog takes over: positiveProcess finishes the
            // activity and negativeProcess leaves it open.
            if (checkEditAll()) {
                CommonUtils.showYesNoDialog(null, R.string.common_EditCancelWarning, mAct);

                /* onKeyDown の親を呼出さない。(backキーの処理をしない) */
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        Logger.i("", "call finish()");
        super.finish();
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
    protected void onDestroy() {
        Logger.d("", "onDestroy() Start");
        Logger.i("", "model = " + model);

        // Calls DesertParent on the model before dropping it, so the model is released exactly
        // once even if onDestroy is reached again.
        if (model != null) {
            model.DesertParent();
            model = null;
        }

        super.onDestroy();

        Logger.d("", "onDestroy() End");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode
                + ", " + data + ") Start");
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 100 shows an alert with the empty-string resource; any other code that
        // is not RESULT_OK is only logged.
        if (resultCode == 100) {
            CommonUtils.showAlertDialog(null, getString(R.string.empty), mAct);
            Logger.e("", "onActivityResult() End  NO DATA");
        } else if (resultCode != Activity.RESULT_OK) {
            Logger.w("", "onActivityResult() End  NOT RESULT_OK");
        } else {
            Logger.d("", "onActivityResult() End");
        }
    }

    /**
     * エディットの入力状態についてチェックを行い、未入力項目があればエラーメッセージの文字列リソースIDを返します。<br/>
     *
     * @return エラーメッセージを表す文字列リソースID。エラーのない場合は-1
     */
    private int verifyYourEntry() {
        // Fails when any single field is empty; for example, mail and password filled but blog ID
        // blank still returns newid_NotRequiredField.
        if (newid_edit_MailAddress.getText().toString().equals("") ||
                newid_edit_Password.getText().toString().equals("") ||
                newid_edit_BlogID.getText().toString().equals("")) {
            return R.string.newid_NotRequiredField;
        }

        return -1;
    }

    /**
     * エディットのいずれかに入力がないかチェックを行います。<br/>
     * 入力項目があればTrueを返します。
     *
     * @return 何かしら入力されている場合True<br/>
     * すべて未入力の場合False
     */
    private boolean checkEditAll() {
        // Returns false only when all three fields are empty, so a single typed character is
        // enough to trigger the back-key confirmation.
        if (newid_edit_MailAddress.getText().toString().equals("") &&
                newid_edit_Password.getText().toString().equals("") &&
                newid_edit_BlogID.getText().toString().equals("")) {
            return false;
        }
        return true;
    }


    /**
     * 文字列からスペースを削除
     *
     * @return 削除後の文字列
     */
    private String deleteSpace(EditText edit) {
        //文字列中からスペースを削除
        Pattern p;
        String tmp;
        Matcher matcher;

        // 空白文字
        p = Pattern.compile("[\\s]");

        // Reads the current field text; the cleaned value is written back to the field only when
        // whitespace was actually found.
        tmp = edit.getText().toString();

        matcher = p.matcher(tmp);
        if (matcher.find()) {
            Logger.i("", "###" + tmp + "### find space");
            tmp = matcher.replaceAll("");
            Logger.i("", "###" + tmp + "### del  space");
            // Writing back keeps the visible field the same as the value that is sent, so the user
            // sees the address that was submitted.
            edit.setText(tmp);
        }

        // Returns the text unchanged when it had no whitespace, which avoids a setText call that
        // would move the cursor.
        return tmp;
    }

    /**
     * Dialogの表示を行います。
     *
     * @param id ダイアログ識別ID
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The builder is created for every id, but only DIALOG_CANDIDATURE_ID produces a dialog;
        // any other id returns null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch(id) {
            case DIALOG_CANDIDATURE_ID:
                // Activity.showDialog calls onCreateDialog only the first time an id is shown and
                // reuses that dialog afterwards, so a 30206 result removes it before showing it
                // and the candidate is read again.
                final String candidature = new PreferenceProvider(this).readString("candidature");

                // The suggested ID is placed into the suggested_alternative format string beneath
                // the unavailable-ID notice.
                String message = getString(R.string.newid_BlogIDNotAvailRepotStr)
                                + "\n" + "\n" + String.format(getString(R.string.suggested_alternative), candidature);
                dialog =
                        builder.setTitle(R.string.notice)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // On OK the suggestion replaces the blog ID text; if the
                                        // stored value was null, the field keeps what the user
                                        // typed.
                                        if (candidature != null) {
                                            newid_edit_BlogID.setText(candidature);
                                        }

                                        // ダイアログを閉じる
                                        dialog.dismiss();
                                    }
                                }
                                ).create();
                break;

            default:
                break;
        }

        return dialog;
    }

    /*----------------------------------------------------------------------*

     *	Callback メソッド group
     *----------------------------------------------------------------------*/
    public void succeedProcCheck_availability(int reason) {
        // Every availability result arrives here, so the loading dialog shown by the check button
        // is always dismissed first.
        CommonUtils.dismissLoadingDialog();

        String mes;
        switch (reason) {
            case 1: //common_SucceedProc
                mes = getString(R.string.newid_BlogIDAvailRepotStr);
                CommonUtils.showAlertDialog(getString(R.string.notice), mes, this);
                break;
            // Result 30206 means the ID is taken and a candidate was stored under the candidature
            // preference, which the dialog then offers.
            case 30206:
                removeDialog(DIALOG_CANDIDATURE_ID);
                showDialog(DIALOG_CANDIDATURE_ID);
                break;

            default:
                mes = getString(R.string.commonutils_http_error);
                CommonUtils.showAlertDialog(getString(R.string.notice), mes, this);
                break;
        }
    }

    public void succeedProcGet_genre(int reason) {
        CommonUtils.dismissLoadingDialog();
        // Both genre callbacks only close the loading dialog and show the generic HTTP error,
        // whatever the reason code.
        CommonUtils.showAlertDialog(getString(R.string.commonutils_http_error), this);
    }

    public void succeedProcGet_subgenre(int resultCode) {
        Logger.d("", "succeedProcGet_subgenre() Start");
        CommonUtils.dismissLoadingDialog();
        CommonUtils.showAlertDialog(getString(R.string.commonutils_http_error), this);
        Logger.d("", "succeedProcGet_subgenre() End");
    }

    public void succeedProcAdd_blog(int reason) {
        // Only closes the loading dialog; no message is shown for this result.
        CommonUtils.dismissLoadingDialog();
    }

    public void succeedProcCommon(int reason) {
        Logger.e("", "succeedProcCommon() ???");
        CommonUtils.dismissLoadingDialog();
    }

    public void succeedProcRegist_service(int reason) {
        Logger.d("", "succeedProcRegist_service("+reason+") Start");
        CommonUtils.dismissLoadingDialog();

        String mes;

        // Reason 1 is success; every other value is treated as a failed registration whose details
        // come from the model's error list.
        switch (reason) {
            case 1: //common_SucceedProc
                // Result code 101 tells the calling activity that an account was created before
                // this screen closes.
                setResult(101);
                finish();
                break;

            default:
                mes = null;
                // Old field errors are cleared first because setErrMassage appends to any text
                // already present in a field.
                clearErrMassage();
                ArrayList<XmlDataParser.CreateIdRegistErr> list = model.getmErrList();

                Logger.i("", "list size =" + list.size());
                for (int i = 0 ; i < list.size() ; i++) {
                    XmlDataParser.CreateIdRegistErr err = list.get(i);
                    String tmp = err.getMsg();

                    Logger.i("", "list ["+i+"] "+ tmp);
                    // Empty or null messages are skipped. The first non-empty message becomes the
                    // alert text, so errors [10101 "a", 10301 "b"] fill the mail and password
                    // fields and the alert shows "a".
                    if (tmp != null && tmp.equals("") == false) {
                        if (mes == null) {
                            mes = tmp;
                        }
                        // A false return means the code asked for a mail-only display; the loop
                        // stops there and that message replaces the earlier alert text.
                        if (setErrMassage(err.getCode(), tmp) == false) {
                            Logger.e("", "REGIST ERROR!");
                            mes = tmp;
                            break;
                        }
                    }
                }

                // Falls back to the generic registration failure text when the list held no usable
                // message, including when it was empty.
                if (mes == null) {
                    mes = getString(R.string.newid_FC2IDRegistFailString);
                }

                CommonUtils.showAlertDialog(getString(R.string.error), mes, this);
                break;
        }
        Logger.d("", "succeedProcRegist_service() End");
    }

    /**
     * Connection-level failures from the model end here instead of in a success callback, so the
     * loading dialog must be dismissed here too.
     */
    public void errorProcCreateId(CommonAppDef.HttpConnectionErrCode errorCode) {
        CommonUtils.dismissLoadingDialog();
        String mes = null;

        // Every error code, listed or not, produces the same generic HTTP error message.
        switch (errorCode) {
            case reqfault:
            case httperror:
            case unknown_error:
            case readXml_error:
            default:
                mes = getString(R.string.commonutils_http_error);
                break;
        }

        CommonUtils.showAlertDialog(mes, this);
    }

    /**
     * ダイアログ：
     * cancelボタン押下時の処理をするインターフェース
     *
     * @see com.fc2.fc2blog.common.CommonUtils.showYesNoDialog
     */
    public void cancelProc() {
        // Shown when the yes/no dialog is cancelled; any loading dialog is closed before the
        // cancel warning is shown.
        CommonUtils.dismissLoadingDialog();
        String mes = getString(R.string.common_CancelWarning);
        CommonUtils.showAlertDialog(mes, this);
    }

    /**
     * ダイアログ：
     * positiveボタン押下時の処理をするインターフェース
     *
     * @see com.fc2.fc2blog.common.CommonUtils.showYesNoDialog
     */
    public void positiveProcess(int mesId) {
        // Reached only from the back-key confirmation, so accepting it discards the typed data and
        // closes the screen without setting a result.
        finish();
    }

    /**
     * ダイアログ：
     * negativeボタン押下時の処理をするインターフェース
     *
     * @see com.fc2.fc2blog.common.CommonUtils.showYesNoDialog
     */
    public void negativeProcess(int mesId) {
        // Declining keeps the screen and its input unchanged.
        Logger.d("", "negativeProcess()");
    }

    /**
     * ダイアログ：
     * neutralボタン押下時の処理をするインターフェース
     *
     * @see com.fc2.fc2blog.common.CommonUtils.showYesNoDialog
     */
    public void neutralProcess(int mesId) {
        Logger.d("", "neutralProcess()");
    }

    /**
     * Handles clicks for both buttons; its touch method only logs and returns false, so touches
     * pass on to the default handling.
     */
    private class Click_Touch_Listener implements View.OnClickListener,
    View.OnTouchListener {

        // ボタンを押した時のアクション
        public void onClick(final View v) {
            Logger.d("", "onClick(0x" + Integer.toHexString(v.getId())
                    + ") Start");

            // The availability check validates in a fixed order, whitespace first, then empty,
            // then character set, and stops at the first failure.
            if (v == createid_btn_DuplicationCheck) {
                // 「検査」ボタン
                Pattern p;
                Matcher matcher;
                p = Pattern.compile("[\\s]");
                // Uses the raw field text here, unlike the mail address on send, so whitespace is
                // reported to the user instead of being removed.
                String id = newid_edit_BlogID.getText().toString();

                matcher = p.matcher(id);
                if (matcher.find()) {
                    Logger.e("", "ID ERROR 1");
                    CommonUtils.showAlertDialog(
                            getString(R.string.common_ContainsSpaceCharacter),
                            mAct);
                    newid_edit_BlogID.requestFocus();
                    newid_edit_BlogID.selectAll();
                    return;
                }

                // The empty check follows the whitespace check, so a field holding only spaces
                // gets the space message, not the empty message.
                if (id.equals("")) {
                    Logger.e("", "ID ERROR 2");
                    CommonUtils.showAlertDialog(
                            getString(R.string.newid_BlogIDEmptyString),
                            mAct);
                    newid_edit_BlogID.requestFocus();
                    return;
                }

                // ブログ ID は 英数小文字のみ
                p = Pattern.compile("[^0-9a-z]");
                matcher = p.matcher(id);
                // Any character outside lowercase ASCII letters and digits fails; for example,
                // "My-Blog" matches at "M" and is rejected.
                if (matcher.find()) {
                    CommonUtils.showAlertDialog(
                            getString(R.string.newid_BlogIDFailString),
                            mAct);
                    newid_edit_BlogID.requestFocus();
                    newid_edit_BlogID.selectAll();
                    return;
                }

                try {
                    // A nowCommunicatingException means a request is already running; the user
                    // sees its message and no second loading dialog is opened.
                    model.send_check_availability(id, null);
                } catch (HttpConnectionModCallback.nowCommunicatingException e) {
                    e.printStackTrace();
                    CommonUtils.showAlertDialog(e.getMessage(), mAct);
                    return;
                }

                // The loading dialog opens only after the request was accepted, and
                // succeedProcCheck_availability or errorProcCreateId closes it.
                CommonUtils.showLoadingDialog(getString(R.string.loading), mAct);

            } else if (v == createid_btn_send) {
                // 「送信」ボタン
                int resId = verifyYourEntry();
                // Send first requires all three fields to be filled, then rechecks the blog ID
                // characters, because the text may have changed since the check button was
                // pressed.
                if (resId != -1) {
                    CommonUtils.showAlertDialog(
                            getString(R.string.error), getString(resId), mAct);
                    return;
                }

                // The same lowercase-alphanumeric rule as the check button; whitespace in the blog
                // ID also fails here, since it lies outside the class.
                Pattern p = Pattern.compile("[^0-9a-z]");
                Matcher matcher = p.matcher(newid_edit_BlogID.getText()
                        .toString());
                if (matcher.find()) {
                    CommonUtils.showAlertDialog(getString(R.string.error),
                            getString(R.string.newid_BlogIDFailString), mAct);
                    newid_edit_BlogID.requestFocus();
                    newid_edit_BlogID.selectAll();
                    return;
                }

                try {
                    // Only the mail address is stripped of whitespace, and the same password text
                    // is passed for both password parameters of the request.
                    model.send_regist_service(langCode,
                            deleteSpace(newid_edit_MailAddress),
                            newid_edit_Password.getText().toString(),
                            newid_edit_Password.getText().toString(),
                            newid_edit_BlogID.getText().toString());

                } catch (HttpConnectionModCallback.nowCommunicatingException e) {
                    e.printStackTrace();
                    CommonUtils.showAlertDialog(e.getMessage(), mAct);
                    return;
                }

                // As with the check button, this dialog stays open until succeedProcRegist_service
                // or errorProcCreateId dismisses it.
                CommonUtils.showLoadingDialog(getString(R.string.loading), mAct);
            }

            Logger.d("", "onClick() End");
        }

        public boolean onTouch(View v, MotionEvent event) {
            Logger.d("", "onTouch(" + event.getAction() + ") Start");

            Logger.d("", "onTouch(" + event.getAction() + ") End");
            return false;

        }
    }

    /**
     * EditTextのフォーカス状態変更を行うListener
     */
    private class KeybordFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus) {
            Logger.d("", "onFocusChange(" + ", " + hasFocus + ")");

            if (hasFocus) {
                View currentFocus = getCurrentFocus();
                if (v == currentFocus) {
                    IBinder binder = currentFocus.getWindowToken();

                    Logger.d("", "currentFocus = " + currentFocus + ", binder = " + binder);
                    inputMethodManager.hideSoftInputFromWindow(binder, 0);
                }
            }

            Logger.d("", "onFocusChange() End");
        }
    }


    /**
     * エラーメッセージの表記をクリアします。
     */
    private void clearErrMassage() {
        Logger.d("", "clearErrMassage() Start");

        // Each error view is emptied and hidden, so the append checks in setErrMassage start from
        // empty text.
        newid_errT_top.setText("");
        newid_errT_top.setVisibility(View.GONE);

        newid_errT_MailAddress.setText("");
        newid_errT_MailAddress.setVisibility(View.GONE);

        newid_errT_Password.setText("");
        newid_errT_Password.setVisibility(View.GONE);

        newid_errT_BlogID.setText("");
        newid_errT_BlogID.setVisibility(View.GONE);

        Logger.d("", "clearErrMassage() End");
    }

    /**
     * 引数のエラーコードに対応したエラーメッセージをViewに設定します。
     *
     * @param _code   サーバから返ってきたエラーコード
     * @param _mes    エラーコードから作成したエラーメッセージ
     * @return メールアドレス欄のみにエラーを表示するエラーコードであればfalse、そうでなければtrue
     */
    private boolean setErrMassage(int _code, String _mes) {
        // Groups server codes by field: mail address, mail-only, password and blog ID codes go to
        // their fields, and unknown codes show one generic line at the top.
        Logger.d("", "setErrMassage("+_code+", "+_mes+") Start");

        String mes = null;
        switch (_code) {
        // メールアドレス
        case 10101:
        case 10102:
        case 10103:
        case 10104:
        case 80101:
            // Several mail errors stack in one view, each new message joined to the earlier text
            // with CommonAppDef.BR.
            if (newid_errT_MailAddress.getText().toString().equals("")) {
                mes = _mes;
            } else {
                mes = newid_errT_MailAddress.getText().toString() + CommonAppDef.BR + _mes;
            }

            newid_errT_MailAddress.setText(mes);
            newid_errT_MailAddress.setVisibility(View.VISIBLE);
            break;

        // 他のエラー表示をクリアしてメールアドレス欄のみに表示
        case 10105:
        case 10106:
        case 30207:
            // These codes wipe every other field error, including ones set earlier in the same
            // loop, and show only this message in the mail address view.
            clearErrMassage();
            newid_errT_MailAddress.setText(_mes);
            newid_errT_MailAddress.setVisibility(View.VISIBLE);
            return false;

        // パスワード
        case 10301:
        case 10303:
        case 10304:
        case 10305:
        case 10306:
        case 10308:
        case 80102:
            // Password messages stack the same way as mail messages.
            if (newid_errT_Password.getText().toString().equals("")) {
                mes = _mes;
            } else {
                mes = newid_errT_Password.getText().toString() + CommonAppDef.BR + _mes;
            }

            newid_errT_Password.setText(mes);
            newid_errT_Password.setVisibility(View.VISIBLE);
            break;

        // ブログID
        case 20101:
        case 20102:
        case 20103:
        case 30206:
            // 30206 appears here as a blog ID field error during registration, while the
            // availability check handles the same code with the suggestion dialog.
            if (newid_errT_BlogID.getText().toString().equals("")) {
                mes = _mes;
            } else {
                mes = newid_errT_BlogID.getText().toString() + CommonAppDef.BR + _mes;
            }

            newid_errT_BlogID.setText(mes);
            newid_errT_BlogID.setVisibility(View.VISIBLE);
            break;

            // 上記以外
        default:
            // The generic top line is set once; later unknown codes leave it as it is and their
            // own messages are not shown in any field.
            if (newid_errT_top.getText().toString().equals("")) {
                newid_errT_top
                .setText(getString(R.string.newid_FC2IDRegistFailString));
                newid_errT_top.setVisibility(View.VISIBLE);
            }
            break;
        }

        Logger.d("", "setErrMassage() End make massage=" + mes);

        // Every group except the mail-only codes returns true, so the caller keeps looping through
        // the error list.
        return true;
    }

    /*
	 * (非 Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
    public void afterTextChanged(Editable s) {
        // ブログアドレス欄の値は20文字を超えない
        if (s.equals(newid_edit_BlogID.getEditableText())) {
            // The equality check limits trimming to the blog ID field's own text, even though the
            // watcher is attached only to that field.
            final int MAX_LENGTH = 20;
            // Trimming happens after the edit, so a 25-character paste keeps its first 20
            // characters; the delete triggers this callback again, and at length 20 it removes
            // nothing and the second pass ends there.
            if (s.length() >= MAX_LENGTH) {
                s.delete(MAX_LENGTH, s.length());
            }
        }
    }

    /**
     * Only afterTextChanged is needed for the length cap, so the other TextWatcher methods are
     * left empty.
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
