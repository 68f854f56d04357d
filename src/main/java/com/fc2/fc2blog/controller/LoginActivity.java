/*
 * Collects a blog id and password, checks them with blogger.getUsersBlogs through XmlRpcMethod,
 * and on success returns every blog the server lists to the caller as a list of maps under
 * loginInfoList. The result stays RESULT_CANCELED unless a parsed, non-empty list comes back. Two
 * other buttons open CreateAccountActivity in account-creation or service-adding mode, and the id
 * and password those screens return are copied into the fields for a manual login. Outcomes arrive
 * through onCallFinished and onException, and both clear the loading dialog that login shows.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.fc2.blog.xmlrpc.XmlRpcTag;
import com.fc2.fc2blog.Fc2Blog;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン画面.
 * blogger.getUsersBlogsでブログIDとパスワードを確認し、結果を"loginInfoList"で呼び出し元に返す。
 */
public class LoginActivity extends SherlockFragmentActivity implements View.OnClickListener, XmlRpcCallback {

    /**
     * Request codes come from the shared enum's ordinals so onActivityResult can tell the two
     * CreateAccountActivity launches apart.
     */
    private static final int REQUEST_CREATE_FC2_ID = CommonAppDef.intentReqCode.CREATEID_CONTROLLER.ordinal();

    private static final int REQUEST_ADD_SERVICE = CommonAppDef.intentReqCode.CREATEBLOGID_CONTROLLER.ordinal();

    /**
     * Every id listed here gets this activity as its click listener, and onClick switches on the
     * same ids.
     */
    private static int[] sActionIds = {
        R.id.btn_login,
        R.id.btn_create_fc2_id,
        R.id.btn_add_service,
    };

    private EditText mBlogIdField;

    private EditText mPasswordField;

    /** 送信したパスワード（結果に含める） */
    private String mUserPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("# onCreate(Bundle)");
        super.onCreate(savedInstanceState);
        // Back without a successful login reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.login);
        setTitle(R.string.login_title);

        mBlogIdField = (EditText) findViewById(R.id.field_login_blog_id);
        mPasswordField = (EditText) findViewById(R.id.field_login_password);

        for (int id : sActionIds) {
            findViewById(id).setOnClickListener(this);
        }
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
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_create_fc2_id:
                intent = new Intent(this, CreateAccountActivity.class);
                intent.putExtra(CreateAccountActivity.EXTRA_MODE, CreateAccountActivity.MODE_CREATE_FC2_ID);
                startActivityForResult(intent, REQUEST_CREATE_FC2_ID);
                break;
            case R.id.btn_add_service:
                intent = new Intent(this, CreateAccountActivity.class);
                intent.putExtra(CreateAccountActivity.EXTRA_MODE, CreateAccountActivity.MODE_ADD_SERVICE);
                startActivityForResult(intent, REQUEST_ADD_SERVICE);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A created account or an added blog fills the fields; the user then logs in.
        if (resultCode == RESULT_OK && data != null
                && (requestCode == REQUEST_CREATE_FC2_ID || requestCode == REQUEST_ADD_SERVICE)) {
            // The extras are read as blogid and pass. A missing one leaves that field empty.
            mBlogIdField.setText(data.getStringExtra("blogid"));
            mPasswordField.setText(data.getStringExtra("pass"));
        }
    }

    /**
     * 入力を確認してblogger.getUsersBlogsを呼ぶ。
     */
    private void login() {
        String blogId = mBlogIdField.getText().toString();
        String password = mPasswordField.getText().toString();

        // An empty field is refused without a call.
        if (blogId.length() == 0) {
            CommonUtils.showAlertDialog(getString(R.string.newid_BlogIDEmptyString), this);
            return;
        }
        // The blog id is checked first, so when both fields are empty only the blog id message
        // appears.
        if (password.length() == 0) {
            CommonUtils.showAlertDialog(getString(R.string.NotEnteredPassword), this);
            return;
        }

        // Kept because each returned map must carry the password, which the parsed blog entries do
        // not include.
        mUserPass = password;
        CommonUtils.showLoadingDialog(getString(R.string.loading), this);

        XmlRpcMethod method = new XmlRpcMethod(XmlRpcMethod.Blogger.GET_USER_BLOGS, this, Fc2Blog.isGreatFirewall());
        // appkey, user name (blog id), password.
        Object[] params = new Object[] { "hogehoge", blogId, password };
        method.call(params, 0);
    }

    @Override
    public void onCallFinished(XmlRpcResponse response) {
        // Dismissed first on every path. A null response maps to error 1000, a server fault maps
        // to its own code, and a code that cannot be read maps to 1002.
        CommonUtils.dismissLoadingDialog();
        if (response == null) {
            onError(1000);
        } else if (response.hasError()) {
            try {
                onError(response.getErrorCode());
            } catch (JSONException e) {
                e.printStackTrace();
                onError(1002);
            }
        } else {
            try {
                // The body must be a JSON array of blog objects. For an account with two blogs,
                // the list gets two maps, each with url, blogid, blogName and the same userPass.
                JSONArray root = new JSONArray(response.getJsonText());
                ArrayList<HashMap<String, String>> loginInfoList = new ArrayList<HashMap<String, String>>();
                int length = root.length();
                for (int i = 0; i < length; i++) {
                    JSONObject blog = root.getJSONObject(i);
                    HashMap<String, String> loginInfo = new HashMap<String, String>();
                    loginInfo.put("url", blog.getString(XmlRpcTag.BLOG_URL));
                    loginInfo.put("blogid", blog.getString(XmlRpcTag.BLOG_ID));
                    loginInfo.put("blogName", blog.getString(XmlRpcTag.BLOG_NAME));
                    loginInfo.put("userPass", mUserPass);
                    loginInfoList.add(loginInfo);
                }
                // The caller reads the first element, so an empty list is an error.
                if (loginInfoList.isEmpty()) {
                    onError(1002);
                    return;
                }
                // The list goes into the intent as a Serializable ArrayList of HashMaps, and the
                // caller reads back that same shape.
                Intent intent = new Intent();
                intent.putExtra("loginInfoList", loginInfoList);
                setResult(RESULT_OK, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed array, or a blog missing any of the three keys, fails the whole
                // login with 1002 instead of returning a partial list.
                onError(1002);
            }
        }
    }

    @Override
    public void onException(Exception e) {
        CommonUtils.dismissLoadingDialog();
        // The failure is reported to analytics under the method name before error 1001 is shown.
        EasyTracker.getTracker().trackException(XmlRpcMethod.Blogger.GET_USER_BLOGS, e, false);
        onError(1001);
    }

    /**
     * エラーダイアログを表示する（100: パスワード誤り など）。
     */
    private void onError(int errorCode) {
        // Skipped while the activity is finishing, so no dialog is attached to a closing screen,
        // for example when a callback arrives after the user has left.
        if (!isFinishing()) {
            Dialog dialog = ErrorDialogCreator.createDialog(this, errorCode);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }
}
