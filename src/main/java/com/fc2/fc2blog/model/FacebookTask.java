/*
 * Wraps an old Facebook SDK client for one Activity: it authorizes the user, posts a blog entry to
 * the user's feed, fetches the user's name, and logs out on a background thread when run as an
 * AsyncTask. Graph requests go through AsyncFacebookRunner, which calls back into this object's
 * RequestListener methods. Each callback turns its result into a Message for mHandler, which shows
 * toasts, saves the name and may close the Activity. The type field, set by feed, tells the
 * handler whether a reply belongs to a post. Tokens and the user name go to a private
 * SharedPreferences file and, when the Activity is a SnsLoginAgent, to it as well.
 */
package com.fc2.fc2blog.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.textservice.SpellCheckerService;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.SnsLoginAgent;
import com.fc2.fc2blog.data.PostData;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTask extends AsyncTask<Void, Void, Integer> implements AsyncFacebookRunner.RequestListener {

    private static final boolean USE_TRACKER = true;
    private static final String TRACKER_CATEGORY_FEED = "feed";
    private static final String TRACKER_CATEGORY_LOGIN = "login";
    private static final String TRACKER_CATEGORY_LOGOUT = "logout";
    
    /**
     * Codes carried in Message.arg1 and arg2 and read by mHandler: arg1 picks the outcome and arg2
     * flags a post. A message whose arg1 is never set stays at 0 and matches no arg1 case.
     */
    private static final int FACEBOOK_ERROR = -1;
    private static final int FACEBOOK_LIMIT = 555;
    private static final int FACEBOOK_GET_NAME = 999;
    private static final int FACEBOOK_POST = 666;
    
    private Activity activity = null;
    private SharedPreferences fbPref;

    private Facebook facebook = null;
    private AsyncFacebookRunner mAsyncRunner;

    private SpellCheckerService.Session mSession;

    /**
     * Set to FACEBOOK_POST by feed and not reset in this class, so every later reply on this
     * instance is handled as a post reply.
     */
    private int type;

    /**
     * A null token or a zero expiry leaves the client's own value untouched, so a task can be
     * built with no saved session before login.
     */
    public FacebookTask(Activity a, String blogId,
            String accessToken, long expires) {
        super();

        activity = a;

        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        fbPref = a.getSharedPreferences("usie92kv84dd4", Context.MODE_PRIVATE);
        mAsyncRunner = new AsyncFacebookRunner(facebook);

        if (accessToken != null) {
            facebook.setAccessToken(accessToken);
        }

        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }

    }

    public void login() {
        if (USE_TRACKER) {
            Logger.d(TRACKER_CATEGORY_FEED, "feed start.");
        }

        // All three permissions are passed as one comma-separated element of the array.
        String[] permissions = { "user_about_me,publish_stream,offline_access" };
        facebook.authorize(activity, permissions, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                // 認証結果にはアクセストークンが含まれるため、キーのみ出力する
                Logger.d(TRACKER_CATEGORY_FEED + ":onComplete", values.keySet().toString());
                // A dialog can complete yet carry an "error" bundle, so success is judged by its
                // absence; only then are the client's new token and expiry saved.
                Bundle bundle = values.getBundle("error");
                if (bundle != null) {
                    String msg = bundle.getString("message");
                    Log.e("onComplete", msg);

                    getToast(activity, getMasg()).show();
                } else {
                    saveFacebookUserTokens(facebook.getAccessToken(), facebook.getAccessExpires());
                }
            }

            @Override
            public void onFacebookError(FacebookError error) {
                Log.e(TRACKER_CATEGORY_FEED + ":onFacebookError", error.getMessage());

                getToast(activity, getMasg()).show();
            }

            @Override
            public void onError(DialogError e) {
                Log.e(TRACKER_CATEGORY_FEED + ":onError", e.getMessage());

                getToast(activity, getMasg()).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds the Graph "me/feed" POST parameters from pdata and sends them with the given token
     * without blocking; the reply arrives later in onComplete or in one of the error callbacks on
     * this object.
     */
    public void feed(PostData pdata, String tokens) {

        if (USE_TRACKER) {
            Logger.d(TRACKER_CATEGORY_FEED, "feed start.");
        }

        // posting.
        type = FACEBOOK_POST;
        Bundle params = new Bundle();

        params.putString("link", pdata.getUrl());

        // タイトル
        params.putString("name", pdata.getTitle());

        // 画像
        int pictureCount = pdata.getPictureCount();
        // The caption is added only when there are pictures; the resource is a format pattern that
        // takes the count, so 3 pictures give that pattern filled with 3.
        if ( pictureCount > 0 ) {
        	String imageTag = activity.getString( R.string.FBImageCountString );
        	params.putString("caption", String.format( imageTag, pictureCount ));
        }
        
        // 投稿本文
        params.putString("description", pdata.getDiscription());

        // アイコン
        Logger.d("", "data.getPictureUrl()=" + pdata.getPictureUrl());
        // A missing picture URL is sent as an empty "picture" value rather than leaving the key
        // out.
        if (pdata.getPictureUrl() != null) {
            params.putString("picture", pdata.getPictureUrl());
        } else {
            params.putString("picture", "");
        }

	        // アクセストークン
	        params.putString("access_token", tokens);

	        // 投稿する本文
	        String message = pdata.getMsg();
	        // message must be non-null. Every "<%url>" is replaced with the post URL, so "New
	        // entry <%url>" with URL u becomes "New entry u"; with a null URL the placeholder
	        // stays as written.
	        if (message.contains("<%url>")) {
	            String u = pdata.getUrl();
	            if (u != null) {
	                message = message.replace("<%url>", u);
	            }
	        }

	        params.putString("message", message);

        // Facebookへ投稿
        mAsyncRunner.request("me/feed", params, "POST", this, null);
    }

    /**
     * Blocking network call, run from doInBackground. It returns 0 on success, -1 on
     * MalformedURLException and -2 on IOException; onPostExecute treats any non-zero value as
     * failure.
     */
    private int logout() {

        
        int ret = 0;
        try {
            facebook.logout(activity);
        } catch (MalformedURLException e1) {
            Log.e("MalformedURLException", e1.getMessage(), e1);
            e1.printStackTrace();
            ret = -1;
        } catch (IOException e1) {
            Log.e("IOException", e1.getMessage(), e1);
            e1.printStackTrace();
            ret = -2;
        }

        return ret;
    }

    /**
     * Requests the current user's profile; its "name" field reaches onComplete and is saved
     * through mHandler and saveFacebookUserName.
     */
    public void me() {
        Bundle params = new Bundle();
        mAsyncRunner.request("me", params, "GET", this, null);
    }

    /**
     * 通信に成功した時
     */
    @Override
    public void onComplete(String response, Object state) {
        Logger.d("onComplete", response);

        Message msg;

        try {
            // レスポンスのJSONを解析
            JSONObject obj = new JSONObject(response);
            // The reply is sorted by its keys. "name" is a profile, and "error" is a Graph error.
            // Anything else, such as a successful post reply, is forwarded with arg1 left at 0, so
            // the handler only marks the call finished and, for a post, closes the Activity.
            if (obj.has("name")) {
                // ニックネーム取得
                String name = obj.getString("name");

                Logger.d("onComplete", name);

                msg = new Message();
                msg.arg1 = FACEBOOK_GET_NAME;
                if (type == FACEBOOK_POST) {
                    msg.arg2 = FACEBOOK_POST;
                }

                msg.obj = name;
                mHandler.sendMessage(msg);
            } else if (obj.has("error")) {
                JSONObject bundle = obj.getJSONObject("error");
                if (bundle != null && bundle.has("message")) {
                    String emsg = bundle.getString("message");
                    Log.e("onComplete", emsg);

                    msg = new Message();

                    // Facebookの投稿制限をうけた場合の処理
                    if (emsg.contains("#341")) {
                        msg.arg1 = FACEBOOK_LIMIT;
                    } else {
                        msg.arg1 = FACEBOOK_ERROR;
                    }

                    if (type == FACEBOOK_POST) {
                        msg.arg2 = FACEBOOK_POST;
                    }

                    msg.obj = emsg;
                    mHandler.sendMessage(msg);
                } else {
                    msg = new Message();
                    msg.obj = response;

                    if (type == FACEBOOK_POST) {
                        msg.arg2 = FACEBOOK_POST;
                    }

                    mHandler.sendMessage(msg);
                }
            } else {
                msg = new Message();
                msg.obj = response;

                if (type == FACEBOOK_POST) {
                    msg.arg2 = FACEBOOK_POST;
                }

                mHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("onComplete", e.getMessage(), e);

            // A reply that is not JSON becomes a generic error. arg2 is not set here, so the
            // Activity stays open even after a post.
            msg = new Message();
            msg.arg1 = FACEBOOK_ERROR;
            msg.obj = e.getMessage();
            mHandler.sendMessage(msg);

            if (USE_TRACKER) {
                onExceptionReport(e);
            }
        }
    }

    @Override
    public void onIOException(IOException e, Object state) {
        // Each of the four exception callbacks works the same way: log, send FACEBOOK_ERROR with
        // the exception message, and report it to the tracker. None of them sets arg2.
        Log.e("onIOException", e.getMessage(), e);

        Message msg = new Message();
        msg.arg1 = FACEBOOK_ERROR;
        msg.obj = e.getMessage();
        mHandler.sendMessage(msg);

        if (USE_TRACKER) {
            onExceptionReport(e);

        }

    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Log.e("onFileNotFoundException", e.getMessage(), e);

        Message msg = new Message();
        msg.arg1 = FACEBOOK_ERROR;
        msg.obj = e.getMessage();
        mHandler.sendMessage(msg);

        if (USE_TRACKER) {
            onExceptionReport(e);
        }

    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Log.e("onMalformedURLException", e.getMessage(), e);

        Message msg = new Message();
        msg.arg1 = FACEBOOK_ERROR;
        msg.obj = e.getMessage();
        mHandler.sendMessage(msg);

        if (USE_TRACKER) {
            onExceptionReport(e);
        }

    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Log.e("onFacebookError", e.getMessage(), e);

        Message msg = new Message();
        msg.arg1 = FACEBOOK_ERROR;
        msg.obj = e.getMessage();
        mHandler.sendMessage(msg);

        if (USE_TRACKER) {
            onExceptionReport(e);
        }

    }

    /**
     * Reports the exception to the Google Analytics tracker under the "feed" category.
     */
    private void onExceptionReport(Exception e) {
        EasyTracker.getTracker().trackException(TRACKER_CATEGORY_FEED, e, true);
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public void setFacebook(Facebook facebook) {
        this.facebook = facebook;
    }

    /**
     * Writes the token and expiry under fixed keys and commits them at once. The same values also
     * go to the Activity when it is a SnsLoginAgent.
     */
    public void saveFacebookUserTokens(String accessToken, long accessExpires) {
        // Facebookトークンのユーザー情報を保存
        SharedPreferences.Editor e = fbPref.edit();
        e.putString("sdofsdofusvc", accessToken);
        e.putLong("sd89f7svsdk", accessExpires);
        e.commit();

        // もし、ACTが既にあれば、それも更新
        if (activity instanceof SnsLoginAgent) {
            ((SnsLoginAgent) activity).saveFacebookUserTokens(accessToken,
                    accessExpires);
        }
    }

    public void saveFacebookUserName(String userName) {
        // Facebookのユーザー名を保存
        SharedPreferences.Editor e = fbPref.edit();
        e.putString("difkwmw88v7we7c", userName);
        e.commit();

        // もし、ACTが既にあれば、それも更新
        if (activity instanceof SnsLoginAgent) {
            ((SnsLoginAgent) activity).saveFacebookUserName(userName);
        }
    }

    // 各通信エラーの文字列ID
    protected int getMasg() {
        // Returns the string id for error toasts: the general alert when the Activity is a
        // SnsLoginAgent (the login screen), otherwise the post error text.
        int ret = R.string.SnsPostErrorMessage;
        if (activity instanceof SnsLoginAgent) {
            // ログイン時はトーストが変わる
            ret = R.string.commonutils_alert_error;
        }
        return ret;
    }

    // 通信確定用フラグ
    private boolean finished;

    /**
     * Becomes true once mHandler has handled any reply or error message; nothing in this class
     * sets it back to false.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the task. Runner
     * callbacks use these messages to move toasts, saving and finish() onto that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case FACEBOOK_ERROR:
                CommonUtils.dismissLoadingDialog();

                getToast(activity, getMasg()).show();
                break;

            case FACEBOOK_LIMIT:
                CommonUtils.dismissLoadingDialog();

                getToast(activity, R.string.SnsPostErrorMessageLimit).show();
                break;

            case FACEBOOK_GET_NAME:
                // Facebookユーザ名保存
                saveFacebookUserName(msg.obj.toString());
                break;
            }

            // 通信終了
            finished = true;

            // 投稿処理
            switch (msg.arg2) {
            // A post reply closes the Activity whatever arg1 reported, after any toast has been
            // shown.
            case FACEBOOK_POST:
                if (activity != null) {
                    activity.finish();
                }

                break;
            }
        }
    };

   
	// ログアウト処理
    @Override
	protected Integer doInBackground(Void... argv) {
		// Facebook ログアウト
		return logout();
	}

	/**
	 * On 0, a SnsLoginAgent Activity is asked to delete its stored Facebook data; any other code
	 * shows the error toast instead.
	 */
	@Override
	protected void onPostExecute(Integer aryByRet) {

		// Facebook ログアウト
        if (aryByRet == 0) {
            // もし、ACTのUIが有効ならDB消す。
            if (activity instanceof SnsLoginAgent) {
                ((SnsLoginAgent) activity).deleteFacebookData();
            }
        } else {
            getToast(activity, getMasg()).show();
        }
	}

    /**
     * Every toast in this class uses the Facebook icon and the "facebook" label, with the message
     * given as a string resource id.
     */
    private Toast getToast(Activity a, int msg) {
        return CommonUtils.getToast(a, R.drawable.icon_facebook, "facebook",
                msg);
    }
}
