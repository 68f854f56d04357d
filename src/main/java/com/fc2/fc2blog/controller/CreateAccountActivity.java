/*
 * Lets the user either create a new account with a blog or add a blog to an existing account, as
 * chosen by the "mode" intent extra. Button clicks go through the input checks and then send a
 * POST with DoPostTask; each request has its own OnCompleteListener. Each listener reads the text
 * response with substring and regex checks and shows a numbered dialog. Adding a blog takes two
 * requests: the login reply fills mFc2Id and mMcc, which addBlogService then sends. Input views
 * stay locked from the first request until a listener unlocks them, and both success dialogs
 * return the blog id and password to the caller.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.net.DoPostTask;
import com.fc2.net.LocaleProvider;
import com.fc2.net.OnCompleteListener;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives clicks from every view in sActionIds and sends each one to its action in onClick.
 */
public class CreateAccountActivity extends SherlockFragmentActivity implements View.OnClickListener {

    /**
     * Callers must set this extra; without it onCreate finishes at once. Any value other than
     * MODE_ADD_SERVICE gets the create-mode layout, but in onClick only MODE_CREATE_FC2_ID leads
     * to createAccount, and every other value takes the login path.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String MODE_ADD_SERVICE = "add_service";
    public static final String MODE_CREATE_FC2_ID = "create_fc2_id";

    /**
     * These values go under the "mode" POST key and pick the server-side action for each request.
     */
    private static final String METHOD_CHECK_AVAILABILITY = "check_availability";
    private static final String METHOD_REGIST_SERVICE = "regist_service";
    private static final String METHOD_LOGIN_ID = "loginid";
    private static final String METHOD_ADD_BLOG = "add_blog";


    /**
     * POST parameter keys; each request method puts in only the subset it needs.
     */
    private static final String PARAM_MODE = "mode";
    private static final String PARAM_BLOG_ID = "blog_id";
    private static final String PARAM_MAIL_ADDRESS = "email";
    private static final String PARAM_REF = "ref";
    private static final String PARAM_SERVICE_NAME = "service";
    private static final String PARAM_PASSWORD_1 = "pass1";
    private static final String PARAM_PASSWORD_2 = "pass2";
    private static final String PARAM_PASSWORD = "pass";
    private static final String PARAM_LANG = "lang";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_MCC = "mcc";
    private static final String PARAM_FC2_ID = "id";

    private static final String REFFERER_ANDROID = "app_and";

    /**
     * The register URLs serve the availability check and add_blog; the sign-up URLs serve account
     * creation and login; mIsGreatFireWall picks between each pair.
     */
    private static final String URL_REGISTER_DEFAULT = "https://blog.fc2.com/register_api.php";
    private static final String URL_REGISTER_CHINA = "https://blog.fc2.com/register_api.php";

    private static final String URL_SIGN_UP_DEFAULT = "https://secure.id.fc2.com/signup_api.php";
    private static final String URL_SIGN_UP_CHINA = "https://id.fc2.com:443/signup_api.php";

    /**
     * <p>登録の成功・エラーのステータスを返すレスポンス。
     */
    private static final String STATUS_SUCCESS = "<status>1</status>";

    /**
     * <p>登録の成功・エラーのステータスを返すレスポンス。
     */
    private static final String STATUS_ERROR = "<status>0</status>";


    /**
     * Ids passed to showDialog and switched on in onCreateDialog, which also stores the last one
     * in mShowDialogId.
     */
    private static final int DIALOG_ID_CHECL_OK = 1;
    private static final int DIALOG_ID_CHECK_NG = 2;
    private static final int DIALOG_NETWORK_ERROR = 3;
    private static final int DIALOG_CREATE_ACCOUNT_SUCCESS = 4;
    private static final int DIALOG_CREATE_ACCOUNT_ERROR = 5;
    private static final int DIALOG_ADD_SERVICE_SUCCESS = 6;
    private static final int DIALOG_ADD_SERVICE_ERROR = 7;

    /**
     * Used only to choose the error message once the blog id regex has failed; the regex itself
     * already limits the id to 2–20 characters.
     */
    private static final int MIN_BLOG_ID_LENGTH = 2;
    private static final int MAX_BLOG_ID_LENGTH = 20;

    /** サポートしているFC2のアカウント作成言語 */
    private static String[] SUPPORT_LANGUAGE = { "ja", "jp", "en", "cn", "tw", "de", "es", "fr", "ko", "ru", "th","id", "pt" };
    /**
     * Every id here is registered for clicks, including views that initializeViews hides for the
     * current mode.
     */
    private static int[] sActionIds = { R.id.btn_duplication_check,
            R.id.btn_sign_up, R.id.btn_remind, R.id.check_show_password };
    private static int[] sUnderLineItemIds = { R.id.btn_remind };
    /**
     * Disabled while a request is running; the show-password checkbox is not in the list, so it
     * stays usable.
     */
    private static int[] sLockViewIds = { R.id.field_mail_address,
            R.id.field_new_password, R.id.field_blog_id,
            R.id.btn_duplication_check, R.id.btn_sign_up, R.id.btn_remind };

    /**
     * Assigned in initializeViews, so these stay null if onCreate finished early for a missing
     * mode.
     */
    private EditText mMailAddressField;
    private EditText mPasswordField;
    private EditText mPasswordField2;
    private EditText mBlogIdField;

    private Drawable mErrorIndicator;
    /**
     * Holds the id last built by onCreateDialog; the close listeners pass it to removeDialog so
     * the next showDialog rebuilds the dialog with fresh arguments.
     */
    private int mShowDialogId;
    /**
     * Set only when the default locale equals Locale.CHINA, and read when each request URL is
     * chosen.
     */
    private boolean mIsGreatFireWall = false;

    /**
     * Filled from the login response and read by addBlogService; they are not cleared, so a reply
     * that lacks a tag leaves the earlier value in place.
     */
    private String mFc2Id;
    private String mMcc;

    // launched mode
    // create_fc2_id: アカウント生成モード（新規アカウント作成）
    // add_service: add_service モード（既存アカウントにブログを追加）
    private String mLaunchMode;

    /**
     * Removing the dialog as well as dismissing it makes onCreateDialog run again next time, so a
     * new message or candidature bundle takes effect.
     */
    private DialogInterface.OnClickListener mSimpleCloseListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            removeDialog(mShowDialogId);
        }
    };

    /**
     * The caller gets the blog id under "blogid" and the password under "pass" with RESULT_OK;
     * onCreate set RESULT_CANCELED, so any other way out reports a cancel.
     */
    private DialogInterface.OnClickListener mActivityCloseListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent i = new Intent();
            i.putExtra("blogid", mBlogIdField.getText().toString());
            i.putExtra("pass", mPasswordField.getText().toString());
            setResult(RESULT_OK, i);
            finish();
        }
    };

    /**
     * Handles the blog id availability reply; the success status means the id is free.
     */
    private OnCompleteListener mDupulicateCheckListener = new OnCompleteListener() {

        @Override
        public void onComplete(String response) {
            // The reply can arrive after the activity has started finishing; the guard skips
            // showing dialogs and touching views in that case.
            if (isFinishing()) {
                return;
            }
            if (response.contains(CreateAccountActivity.STATUS_SUCCESS)) {
                showDialog(CreateAccountActivity.DIALOG_ID_CHECL_OK);
            } else {
                // 提案のブログIDを返す
                String reg = "<candidature>([a-zA-Z0-9]+)</candidature>";
                // Only letters and digits are captured, so a reply holding
                // "<candidature>abc12</candidature>" yields "abc12", which is handed to
                // onCreateDialog under "candidature".
                Pattern pattern = Pattern.compile(reg);
                Matcher m = pattern.matcher(response);
                if (m.find()) {
                    String candidature = m.group(1);
                    Bundle bundle = new Bundle();
                    bundle.putString("candidature", candidature);
                    showDialog(CreateAccountActivity.DIALOG_ID_CHECK_NG, bundle);
                    Logger.d("", "candidature : " + candidature);
                } else {
                    // A taken id with no suggestion in the reply gets the plain not-available
                    // dialog.
                    showDialog(CreateAccountActivity.DIALOG_ID_CHECK_NG);
                }
            }
            // Runs on every outcome, undoing the lock set in dupulicationCheck.
            setViewsLock(false);
        }

        @Override
        public void onException(Exception e) {
            if (isFinishing()) {
                return;
            }
            showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
            setViewsLock(false);
        }
    };

    /**
     * Handles the account creation reply. The error status is checked before success, and a reply
     * with neither status shows the network error.
     */
    private OnCompleteListener mCreateAccountListener = new OnCompleteListener() {

        @Override
        public void onException(Exception e) {
            if (isFinishing()) {
                return;
            }
            showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
            setViewsLock(false);
        }

        @Override
        public void onComplete(String response) {
            if (isFinishing()) {
                return;
            }
            if (response.contains(STATUS_ERROR)) {
                String reg = "<msg>(.+)</msg>";
                Pattern pattern = Pattern.compile(reg);
                Matcher m = pattern.matcher(response);
                // An error reply without a <msg> tag shows no dialog, but the views are still
                // unlocked below.
                if (m.find()) {
                    String message = m.group(1);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", message);
                    showDialog(CreateAccountActivity.DIALOG_CREATE_ACCOUNT_ERROR, bundle);
                    Logger.d("", "message : " + message);
                }
            } else if (response.contains(STATUS_SUCCESS)) {
                showDialog(CreateAccountActivity.DIALOG_CREATE_ACCOUNT_SUCCESS);
            } else {
                showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
            }
            setViewsLock(false);
        }
    };

    /**
     * Handles the login step of add-service mode; a success reply must carry both an <id> and an
     * <mcc> before the second request is sent.
     */
    private OnCompleteListener mPrepareServiceListener = new OnCompleteListener() {

        @Override
        public void onException(Exception e) {
            if (!isFinishing()) {
                showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
                setViewsLock(false);
            }
        }

        @Override
        public void onComplete(String response) {
            if (!isFinishing()) {
                // MCC はログに出さない
                Logger.d("", response.replaceAll("<mcc>[a-f0-9]+</mcc>", "<mcc>***</mcc>"));
                // 成功時はステータスとMCCの他にFC2IDを返す。
                if (response.contains(STATUS_SUCCESS)) {
                    // FC2_ID の取得
                    String ptn = "<id>([0-9]+)</id>";
                    Pattern pattern = Pattern.compile(ptn);
                    Matcher m = pattern.matcher(response);

                    if (m.find()) {
                        mFc2Id = m.group(1);
                    }

                    ptn = "<mcc>([a-f0-9]+)</mcc>";
                    pattern = Pattern.compile(ptn);
                    m = pattern.matcher(response);

                    if (m.find()) {
                        mMcc = m.group(1);
                    }
                    // The views stay locked on this path, because addBlogService does not lock
                    // them again and mAddServiceListener unlocks them when its own request ends.
                    if ((mMcc != null) && (mFc2Id != null)) {
                        addBlogService();
                    } else {
                        showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
                        setViewsLock(false);
                    }
                } else if (response.contains(STATUS_ERROR)) {
                    // The non-greedy group stops at the first closing tag, so only the first
                    // message is taken.
                    String reg = "<msg>(.+?)</msg>";
                    Pattern ptrn = Pattern.compile(reg);
                    Matcher mtchr = ptrn.matcher(response);
                    if (mtchr.find()) {
                        String message = mtchr.group(1);
                        Bundle bundle = new Bundle();
                        bundle.putString("message", message);
                        showDialog(CreateAccountActivity.DIALOG_ADD_SERVICE_ERROR, bundle);
                    } else {
                        showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
                    }
                    setViewsLock(false);
                } else {
                    showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
                    setViewsLock(false);
                }
            }
        }

    };

    /**
     * Handles the add_blog reply; on both success and error it unlocks the views that were locked
     * since loginFc2Service.
     */
    private OnCompleteListener mAddServiceListener = new OnCompleteListener() {

        @Override
        public void onException(Exception e) {
            if (!isFinishing()) {
                showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
                setViewsLock(false);
            }
        }

        @Override
        public void onComplete(String response) {
            // The full reply is logged before the isFinishing check, so it is logged even when no
            // dialog follows.
            Logger.d("", response);
            if (!isFinishing()) {
                if (response.contains(STATUS_SUCCESS)) {
                    showDialog(CreateAccountActivity.DIALOG_ADD_SERVICE_SUCCESS);
                } else if (response.contains(STATUS_ERROR)) {
                    String reg = "<msg>(.+?)</msg>";
                    Pattern ptrn = Pattern.compile(reg);
                    Matcher mtchr = ptrn.matcher(response);
                    if (mtchr.find()) {
                        String message = mtchr.group(1);
                        Bundle bundle = new Bundle();
                        bundle.putString("message", message);
                        showDialog(CreateAccountActivity.DIALOG_ADD_SERVICE_ERROR, bundle);
                    } else {
                        showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
                    }
                } else {
                    showDialog(CreateAccountActivity.DIALOG_NETWORK_ERROR);
                }
                setViewsLock(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);
        // Makes RESULT_CANCELED the default result; only mActivityCloseListener changes it.
        setResult(RESULT_CANCELED);

        Intent launch = getIntent();
        mLaunchMode = launch.getStringExtra(EXTRA_MODE);
        // Without a mode there is nothing to show, so the activity finishes before any view is set
        // up.
        if (null == mLaunchMode) {
            Logger.e("", "  no extras");
            finish();
        } else {
            Logger.d("", "  launch mode : " + mLaunchMode);

            Locale l = Locale.getDefault();
            // The test is exact equality, so only the zh_CN locale matches; other Chinese locales
            // such as zh_TW use the default URLs.
            if (l.equals(Locale.CHINA)) {
                mIsGreatFireWall = true;
            }
            initializeViews();
        }

    }

    private void initializeViews() {

        // Add-service mode logs in with one password, so the confirm field is hidden; create mode
        // hides the remind link and the show-password checkbox.
        if (mLaunchMode.equals(MODE_ADD_SERVICE)) {
            setTitle(R.string.settings_AddBlogViewTitle);
            findViewById(R.id.field_new_password_2).setVisibility(View.GONE);
        } else {
            setTitle(R.string.createAccount_ViewTitle);
            findViewById(R.id.btn_remind).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_show_password).setVisibility(View.GONE);
        }

        for (int id : sActionIds) {
            findViewById(id).setOnClickListener(this);
        }

        for (int id : sUnderLineItemIds) {
            TextView tv = (TextView) findViewById(id);
            // Underlines the remind button's text through its Paint.
            tv.getPaint().setUnderlineText(true);
        }

        mMailAddressField = (EditText) findViewById(R.id.field_mail_address);
        mPasswordField = (EditText) findViewById(R.id.field_new_password);
        mPasswordField2 = (EditText) findViewById(R.id.field_new_password_2);
        mBlogIdField = (EditText) findViewById(R.id.field_blog_id);
        // Shown beside the error text when checkInputValues rejects a field.
        mErrorIndicator = getResources().getDrawable(R.drawable.indicator_input_error);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.check_show_password:
                CheckBox cb = ((CheckBox) findViewById(R.id.check_show_password));
                showPasswordField(cb.isChecked());
                break;
            case R.id.btn_duplication_check:
                // The id is lowercased and written back so the field shows exactly the value that
                // was checked and sent.
                String blogid = mBlogIdField.getText().toString().toLowerCase(Locale.getDefault());
                mBlogIdField.setText(blogid);
                int errmsg = checkBlogIdValue(blogid);
                if (errmsg != 0) {
                    String error_message = getString(errmsg);
                    mBlogIdField.setError(error_message);
                    mBlogIdField.requestFocus();
                } else {
                    dupulicationCheck(blogid);
                }
                break;
            case R.id.btn_sign_up:
                // 入力値の検証をする。
                if (checkInputValues()) {
                    // アカウント作成モード
                    if (mLaunchMode.equals(MODE_CREATE_FC2_ID)) {
                        createAccount();
                    } else {
                        loginFc2Service();
                    }
                }
                break;
            case R.id.btn_remind:
                // Opens the reminder URL from resources in whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(getString(R.string.url_remind)));
                startActivity(intent);
                break;
            default:
                // do nothing
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts and stops analytics tracking with the activity's visible lifetime.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Runs each time a dialog id is shown, because every close or cancel path calls
        // removeDialog, so args here are always the ones from the latest showDialog call.
        Dialog dialog = null;
        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_ID_CHECL_OK:
                dialog = builder
                    .setTitle(R.string.notice)
                    .setMessage(R.string.newid_BlogIDAvailRepotStr)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.ok, mSimpleCloseListener)
                    .create();
                break;
            case DIALOG_ID_CHECK_NG:
                if (args == null) {
                    message = getString(R.string.newid_BlogIDNotAvailRepotStr);
                    builder.setPositiveButton(android.R.string.ok, mSimpleCloseListener);
                } else {
                    // Pressing OK on this dialog copies the suggested id into the blog id field,
                    // so the user can check it again at once.
                    final String candidature = args.getString("candidature");
                    message = getString(R.string.newid_BlogIDNotAvailRepotStr)
                            + "\n\n"
                            + String.format(getString(R.string.suggested_alternative), candidature);
                    builder.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBlogIdField.setText(candidature);
                            dialog.dismiss();
                            removeDialog(mShowDialogId);
                        }
                    });
                }
                dialog = builder
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create();
                break;
            case DIALOG_NETWORK_ERROR:
                dialog = builder
                    .setTitle(R.string.error)
                    .setMessage(R.string.commonutils_http_error)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, mSimpleCloseListener)
                    .create();
                break;
            case DIALOG_CREATE_ACCOUNT_SUCCESS:
                dialog = builder
                    .setTitle(R.string.notice)
                    .setMessage(R.string.newid_RegistSuccessString)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.ok, mActivityCloseListener)
                    .create();
                break;
            case DIALOG_CREATE_ACCOUNT_ERROR:
            case DIALOG_ADD_SERVICE_ERROR:
                // Falls back to a generic error text when the server gave no <msg>.
                if ((args == null) || (!args.containsKey("message"))) {
                    message = getString(R.string.commonutils_alert_error);
                } else {
                    message = args.getString("message");
                }
                dialog = builder
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, mSimpleCloseListener)
                    .create();
                break;
            case DIALOG_ADD_SERVICE_SUCCESS:
                dialog = builder
                    .setTitle(R.string.notice)
                    .setMessage(R.string.newid_AddBlogServiceSuccess)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.ok, mActivityCloseListener)
                    .create();
                break;
            default:
                break;
        }
        if (dialog != null) {
            final int dialogId = id;
            // Back-press cancels skip the button listeners, so this listener removes the dialog
            // too and the next show rebuilds it.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    removeDialog(dialogId);
                }
            });
        }
        mShowDialogId = id;
        return dialog;
    }

    /**
     * ブログ ID の重複チェック
     */
    private void dupulicationCheck(String id) {
        // POST のパラメータ
        Map<String, String> params = new HashMap<String, String>();
        // Sends only the mode and the lowercased blog id to the register URL.
        params.put(PARAM_MODE, METHOD_CHECK_AVAILABILITY);
        params.put(PARAM_BLOG_ID, id);

        String url;
        if (mIsGreatFireWall) {
            url = URL_REGISTER_CHINA;
        } else {
            url = URL_REGISTER_DEFAULT;
        }

        DoPostTask task = new DoPostTask(url, params, null);
        task.setOnCompleteListener(mDupulicateCheckListener);
        task.execute();
        // Locks the views after the task starts; mDupulicateCheckListener unlocks them on reply or
        // exception.
        setViewsLock(true);
    }

    /**
     * アカウント作成
     */
    private void createAccount() {

        String password = mPasswordField.getText().toString();
        String password2 = mPasswordField2.getText().toString();
        // On a mismatch no request is sent; the confirm field shows the error and takes focus.
        if (!(password.equals(password2))) {
            mPasswordField2.setError(getString(R.string.error_password_not_match));
            mPasswordField2.requestFocus();
        } else {
            String email = mMailAddressField.getText().toString();
            String blogId = mBlogIdField.getText().toString();
            Locale l = Locale.getDefault();
            // 言語 "ja", "jp", "en", "cn", "tw", "de", "es", "fr", "ko", "ru", "th", "id", "pt"
            String lang = LocaleProvider.getFc2LanguageCode(l);
            // Reduces the locale code to a supported language, with "en" as the fallback.
            lang = checkSupportLanguage(lang);
            Logger.d("  language : " + lang);
            Map<String, String> params = new HashMap<String, String>();
            // アプリの固定値
            params.put(PARAM_REF, REFFERER_ANDROID);
            // サービスの固定値
            params.put(PARAM_SERVICE_NAME, "blog");
            // 登録モード
            params.put(PARAM_MODE, METHOD_REGIST_SERVICE);
            // メールアドレス
            params.put(PARAM_MAIL_ADDRESS, email);
            // パスワード
            params.put(PARAM_PASSWORD_1, password);
            // Both password keys carry the first field's value; the equality check above has
            // already made them identical.
            params.put(PARAM_PASSWORD_2, password);
            // ブログID
            params.put(PARAM_BLOG_ID, blogId);
            // 言語
            params.put(PARAM_LANG, lang);
            // version
            params.put(PARAM_VERSION, "2");

            String url;
            if (mIsGreatFireWall) {
                url = URL_SIGN_UP_CHINA;
            } else {
                url = URL_SIGN_UP_DEFAULT;
            }
            // The sign-up URL handles account creation; mCreateAccountListener receives the reply.
            DoPostTask task = new DoPostTask(url, params, null);
            task.setOnCompleteListener(mCreateAccountListener);
            task.execute();
            setViewsLock(true);
        }
    }

    /**
     * 既存アカウントでの FC2 ログイン.
     */
    private void loginFc2Service() {
        String email = mMailAddressField.getText().toString();
        String password = mPasswordField.getText().toString();
        String blogId = mBlogIdField.getText().toString();
        Locale l = Locale.getDefault();
        // 言語 "ja", "jp", "en", "cn", "tw", "de", "es", "fr", "ko", "ru", "th", "id", "pt"
        String lang = LocaleProvider.getFc2LanguageCode(l);
        lang = checkSupportLanguage(lang);
        Logger.d("  language : " + lang);
        Map<String, String> params = new HashMap<String, String>();
        // アプリの固定値
        params.put(PARAM_REF, REFFERER_ANDROID);
        // サービスの固定値
        params.put(PARAM_SERVICE_NAME, "blog");
        // 登録モード
        params.put(PARAM_MODE, METHOD_LOGIN_ID);
        // メールアドレス
        params.put(PARAM_MAIL_ADDRESS, email);
        // パスワード
        params.put(PARAM_PASSWORD, password);
        // ブログID
        params.put(PARAM_BLOG_ID, blogId);
        // 言語
        params.put(PARAM_LANG, lang);
        // version
        params.put(PARAM_VERSION, "2");

        String url;
        if (mIsGreatFireWall) {
            url = URL_SIGN_UP_CHINA;
        } else {
            url = URL_SIGN_UP_DEFAULT;
        }
        DoPostTask task = new DoPostTask(url, params, null);
        task.setOnCompleteListener(mPrepareServiceListener);
        task.execute();
        setViewsLock(true);

    }

    /**
     * 既存アカウントへのブログ追加.
     */
    private void addBlogService() {
        Logger.d("", "- addBlogService()");
        String blogId = mBlogIdField.getText().toString();
        String mail = mMailAddressField.getText().toString();
        Locale l = Locale.getDefault();
        // 言語 "ja", "jp", "en", "cn", "tw", "de", "es", "fr", "ko", "ru", "th", "id", "pt"
        String lang = LocaleProvider.getFc2LanguageCode(l);
        lang = checkSupportLanguage(lang);
        Logger.d("  language : " + lang);
        Map<String, String> params = new HashMap<String, String>();
        // アプリの固定値
        params.put(PARAM_REF, REFFERER_ANDROID);
        // 登録モード
        params.put(PARAM_MODE, METHOD_ADD_BLOG);
        // 言語
        params.put(PARAM_LANG, lang);
        // FC2 ID
        params.put(PARAM_FC2_ID, mFc2Id);
        // MCC
        params.put(PARAM_MCC, mMcc);
        // ブログID
        params.put(PARAM_BLOG_ID, blogId);
        // メールアドレス
        params.put(PARAM_MAIL_ADDRESS, mail);
        // version
        params.put(PARAM_VERSION, "2");
        // MCC はログに出さない
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove(PARAM_MCC);
        Logger.d("", "  params : "+logParams.toString());

        String url;
        if (mIsGreatFireWall) {
            url = URL_REGISTER_CHINA;
        } else {
            url = URL_REGISTER_DEFAULT;
        }
        // No setViewsLock call here, because the views are still locked from loginFc2Service.
        DoPostTask task = new DoPostTask(url, params, null);
        task.setOnCompleteListener(mAddServiceListener);
        task.execute();
    }

    /**
     * Toggles the inputs in sLockViewIds and the progress bar together, so the user cannot resend
     * a request while one is pending.
     */
    private void setViewsLock(boolean isLock) {
        if (isLock) {
            for (int id : sLockViewIds) {
                findViewById(id).setEnabled(false);
            }
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else {
            for (int id : sLockViewIds) {
                findViewById(id).setEnabled(true);
            }
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
        }
    }

    // 入力値を検証する
    private boolean checkInputValues() {
        // The checks run in order mail, password, blog id; the first failure sets that field's
        // error, focuses it and returns false.
        boolean result = false;
        // メールアドレスの検証
        String address = mMailAddressField.getText().toString();
        int errmsg = checkMailAddress(address);
        if (errmsg != 0) {
            String error_message = getString(errmsg);
            mMailAddressField.setError(error_message, mErrorIndicator);
            mMailAddressField.requestFocus();
            return result;
        }

        // パスワードの検証
        String password = mPasswordField.getText().toString();
        errmsg = checkPasswordValue(password);
        if (errmsg != 0) {
            String error_message = getString(errmsg);
            mPasswordField.setError(error_message, mErrorIndicator);
            mPasswordField.requestFocus();
            return result;
        }

        // ブログID の検証
        String blogid = mBlogIdField.getText().toString().toLowerCase(Locale.getDefault());
        mBlogIdField.setText(blogid);
        errmsg = checkBlogIdValue(blogid);
        if (errmsg != 0) {
            String error_message = getString(errmsg);
            mBlogIdField.setError(error_message, mErrorIndicator);
            mBlogIdField.requestFocus();
        } else {
            result = true;
        }

        return result;
    }

    // メールアドレスの検証
    private int checkMailAddress(String address) {
        String pattern = "[\\w\\.\\-\\+]+@(?:[\\w\\-]+\\.)+[\\w\\-]+";
        Pattern ptrn = Pattern.compile(pattern);
        Matcher mtchr = ptrn.matcher(address);
        // メールアドレスとして正しい場合
        if (mtchr.matches()) {
            // A return of 0 means valid; any other value is a string resource id for the error
            // text.
            return 0;
        // メールアドレスとして正しくない場合
        } else {
            return R.string.info_enter_mail_address;
        }
    }

    // パスワードの検証
    private int checkPasswordValue(String password) {
        // 6-16文字のアルファベットと数字
        String passwd_pattern = "^[a-zA-Z0-9][a-zA-Z0-9]{4,14}[a-zA-Z0-9]$";
        // One first character, 4 to 14 middle characters and one last character give 6 to 16
        // letters or digits in total; "abc12" (5) fails and "abc123" (6) passes.
        Pattern pattern = Pattern.compile(passwd_pattern);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return 0;
        } else {
          return R.string.newid_edit_MailAddress_hint;
        }
    }

    // ブログID の検証
    private int checkBlogIdValue(String blogid) {
        // 2-20文字
        String blogid_pattern = "^[a-z0-9][a-z0-9]{0,18}[a-z0-9]$";
        // Allows 2 to 20 lowercase letters or digits; uppercase input fails here, which is why
        // callers lowercase first.
        Pattern pattern = Pattern.compile(blogid_pattern);
        Matcher matcher = pattern.matcher(blogid);
        if (matcher.matches()) {
            return 0;
        } else {
            int length = blogid.length();
            // Picks the error from the failing string: "a" (length 1) gets the length hint, "my
            // blog" gets the space error, and "my_blog" gets the bad-letters error.
            if ((length < MIN_BLOG_ID_LENGTH) || MAX_BLOG_ID_LENGTH < length) {
                return R.string.newid_edit_BlogID_hint;
            } else if (blogid.contains(" ")) {
                return R.string.error_blog_id_has_space;
            } else {
                return R.string.error_blog_id_has_incorrect_letters;
            }
        }
    }

    private void showPasswordField(boolean isChecked) {
        // Builds the input type: checked adds the visible-password variation (the NORMAL variation
        // adds no bits), and unchecked adds the masked-password variation.
        int pos = android.text.InputType.TYPE_CLASS_TEXT;
        if (isChecked) {
            pos |= android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            pos |= android.text.InputType.TYPE_TEXT_VARIATION_NORMAL;
        } else {
            pos |= android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // Only the first password field changes; the confirm field is hidden in add-service mode,
        // the only mode where the checkbox is shown.
        if (null != mPasswordField) {
            mPasswordField.setInputType(pos);
        }
    }

    /**
     * サポートされていない言語の場合、英語を対応させる
     *
     * @param lang 言語(locale)
     * @return サポートされている言語
     */
    private String checkSupportLanguage(final String lang) {
        // A null or empty code maps to "en"; otherwise a linear search returns the code unchanged
        // if listed, so "ko" stays "ko" and "it" becomes "en".
        if ((lang == null) || lang.length() == 0) {
            // サポートされていない言語の場合、英語を対応させる
            return "en";
        } else {
            for (String languageName : SUPPORT_LANGUAGE) {
                if (lang.equals(languageName)) {
                    return lang;
                }
            }

            // サポートされていない言語の場合、英語を対応させる
            return "en";
        }
    }
}
