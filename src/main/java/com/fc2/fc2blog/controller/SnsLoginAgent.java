/*
 * Lets the user pick Facebook and Twitter accounts for sharing a post, edit the share message, and
 * hand the choice back to the caller. onCreate restores saved credentials and checkbox states from
 * two preference files, and the Twitter file is kept per blog id. Ticking a box either reuses
 * stored credentials or starts a login through FacebookTask or TwitterTask; the results come back
 * via onActivityResult and the public save and delete methods. Both logout buttons go through one
 * confirmation dialog that branches on mLoggedOutSnsId. The send button saves which boxes are
 * ticked and finishes with result code 5, carrying the selected credentials and the message.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.TweetData;
import com.fc2.fc2blog.etc.ActiveTwitterUser;
import com.fc2.fc2blog.model.FacebookTask;
import com.fc2.fc2blog.model.TwitterTask;
import com.google.analytics.tracking.android.EasyTracker;

public class SnsLoginAgent extends CommonActivity implements View.OnClickListener, TextWatcher
{
    private FacebookTask mFacebookTask;
    /**
     * Shared request object handed to every TwitterTask run. Its mode and OAuth values are
     * overwritten before each execution, and it keeps the current token and secret that the send
     * button copies into the result.
     */
    private TweetData mTweetData = new TweetData();
    private CheckBox mFacebookBox;
    private CheckBox mTwitterBox;
    private EditText mMessageField;
    private SharedPreferences mFacebookPreferences;
    private SharedPreferences mTwitterPreferences;
    private TextView mFacebookName; 
    private TextView mTwitterName; 
    private TextView mMessageLabel; 
    private String mMessageFormat;
    private String mBlogId;
    /**
     * View id of the logout button waiting for confirmation in the dialog, or 0 when there is
     * none; the dialog's OK handler branches on it.
     */
    private int mLoggedOutSnsId;
    
    /** 投稿時のデフォルトメッセージの文字数上限 **/ 
    private static final int MAX_LIMIT_MESSAGE  = 100;
    
    // プリセットで設定をする場合に使用する
    public static final String EXTRA_PRESET_TEXT = "preset";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_login);

		// The intent must carry extras with a blog id, since a null from getExtras() would throw
		// here. The id names the Twitter preference file, so Twitter credentials are kept per blog
		// while the Facebook file is shared by all blogs.
		mBlogId = getIntent().getExtras().getString("blogid");
		mFacebookPreferences = getSharedPreferences("usie92kv84dd4", Context.MODE_PRIVATE);
		mTwitterPreferences = getSharedPreferences("effe9de9ff8ked_" + mBlogId , Context.MODE_PRIVATE);

		String accessToken = mFacebookPreferences.getString("sdofsdofusvc", null);
	    // Long.MAX_VALUE is the default when no expiry is stored, and the checks below treat it as
	    // missing.
	    long accessExpires = mFacebookPreferences.getLong("sd89f7svsdk", Long.MAX_VALUE);
	    String facebookUserName = mFacebookPreferences.getString("difkwmw88v7we7c", null);
	    boolean facebookChecked = mFacebookPreferences.getBoolean("uxjsd8899sds88sid8d8s", false);
	    
		String twitterOAuthToken = mTwitterPreferences.getString("sdfisdufsuodf", null);
		String twitterOAuthSecret = mTwitterPreferences.getString("ksdfsd98bf", null);
		String twitterUserName = mTwitterPreferences.getString("kiddfuhw987fde", null);
	    boolean twitterChecked = mTwitterPreferences.getBoolean("idjxusiwbvdu87ycbnsk", false);
		
	    // Built from whatever token is stored, which may be null; the logout dialog replaces this
	    // instance with a fresh one once it has run.
	    mFacebookTask = new FacebookTask(this, mBlogId, accessToken, accessExpires);
		mFacebookBox = (CheckBox)this.findViewById(R.id.login_facebook);
		mFacebookName = (TextView)this.findViewById(R.id.user_facebook);
		mMessageField = (EditText)this.findViewById(R.id.message);
		mMessageField.addTextChangedListener(this);
		mMessageLabel = (TextView)this.findViewById(R.id.text_label_message);
		mMessageFormat = this.getString(R.string.SnsShareMessageTitle);
		View faceBookLogoutView = this.findViewById(R.id.logout_facebook);

		mTwitterBox = (CheckBox)this.findViewById(R.id.login_twitter);
		mTwitterName = (TextView)this.findViewById(R.id.user_twitter);
		View twitterLogoutView = this.findViewById(R.id.logout_twitter);

		View sendView = this.findViewById(R.id.send);
		
		mFacebookBox.setOnClickListener(this);
		faceBookLogoutView.setOnClickListener(this);
		mTwitterBox.setOnClickListener(this);
		twitterLogoutView.setOnClickListener(this);
		sendView.setOnClickListener(this);

		// The saved checkbox state and the user name are restored only when the token, expiry and
		// name are all present; otherwise the box keeps its layout default.
		if(accessToken != null &&
		   accessExpires != Long.MAX_VALUE &&
		   facebookUserName != null) {
			mFacebookBox.setChecked(facebookChecked);
			mFacebookName.setText(facebookUserName);
		}

		// Same rule for Twitter: token, secret and name must all be stored. Only then are the
		// token and secret loaded into mTweetData, so a send without a new login can still pass
		// them on.
		if(twitterOAuthToken != null &&
		   twitterOAuthSecret != null &&
		   twitterUserName != null) {
			mTwitterBox.setChecked(twitterChecked);
			mTwitterName.setText(twitterUserName);
			mTweetData.setoAuthToken(twitterOAuthToken);
			mTweetData.setoAuthSecret(twitterOAuthSecret);
		}

		String menutitle = this.getString(R.string.savemodes_post);
		// A title longer than 14 characters is shrunk to 14sp and moved from centered to the left
		// with a 10 pixel margin. A rule value of 0 removes CENTER_IN_PARENT, and -1 is
		// RelativeLayout.TRUE for CENTER_VERTICAL.
		if(menutitle.length() > 14) {
			TextView titleText = (TextView)findViewById(R.id.title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
			params.leftMargin = 10;
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			titleText.setLayoutParams(params);
			titleText.requestLayout();
		}
		
		// The preset goes through setText, which fires afterTextChanged and so fills in the
		// counter label.
		String preset = getIntent().getStringExtra(EXTRA_PRESET_TEXT);
		if (preset != null) {
			mMessageField.setText(preset);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and asks the Facebook SDK to extend the stored access token when it
		// decides that is needed; no listener is given for the outcome.
		mFacebookTask.getFacebook().extendAccessTokenIfNeeded(this, null);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("", "requestCode=" + requestCode + ", resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// 666 is the request code that showTwitterLogin uses for SnsLoginHelper; any other request
		// code is treated as a Facebook login result.
		case 666:
			switch(resultCode) {
			// -999 is what SnsLoginHelper returns when it starts without extras, when the page URL
			// is null, or when the callback query has fewer than two parameters.
			case -999:
				Logger.d("", "TWITTER_OAUTH_HELP_NG");
				CommonUtils.getToast(this, R.drawable.icon_twitter, "twitter", R.string.commonutils_alert_error).show();
				break;

			// 999 means SnsLoginHelper saw the callback with an oauth_verifier. The token and
			// verifier are loaded into mTweetData and a TwitterTask runs in login mode, while the
			// loading dialog shown here stays up until it is dismissed, as saveTwitterUserTokens
			// does.
			case 999:
				CommonUtils.showLoadingDialog(getString(R.string.loading), this);

				String oauthToken = data.getStringExtra("sdfisdufsuodf");
				String oauth_verifier = data.getStringExtra("oauth_verifier");

				Logger.d("", "TWITTER_OAUTH_HELP_OK" + " - "
							 + "oauth_token=" + oauthToken + ", "
							 + "oauth_verifier=" + oauth_verifier);
				
				mTweetData.setNow(TwitterTask.mode.login);
				mTweetData.setoAuthToken(oauthToken); // oAuthTokenの取得の為から使う
				mTweetData.setOauthVerifier(oauth_verifier);

				TwitterTask twitterTask = new TwitterTask(this);
				twitterTask.execute(mTweetData);
				
				//非同期スレッドで処理
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						new ActiveTwitterUser().setActiveTwitterUser("1", mBlogId);
					}
				});
				thread.start();

				break;
			}
			
			break;
		default:
			// Facebook login results are forwarded to the SDK only when a Facebook instance
			// exists.
			Facebook facebook = mFacebookTask.getFacebook();
			if (facebook != null) {
				facebook.authorizeCallback(requestCode, resultCode, data);
			}
			break;
		}
	}
	    
	@Override
	public void onClick(View v) {
		// Cleared on every click, so a logout button only arms the dialog until the next tap on
		// any control.
		mLoggedOutSnsId = 0;
		
		int id = v.getId();
		switch(id) {
		case R.id.send:
		{
			// 選択状態を改めてSharedPreferenceに保存する
			Intent intent = new Intent();
			SharedPreferences.Editor fbUserPref = mFacebookPreferences.edit();
			SharedPreferences.Editor twUserPref = mTwitterPreferences.edit();

			// Both checked flags are removed first and put back only for ticked boxes, so an
			// unticked box leaves no flag and onCreate reads it as false next time.
			twUserPref.remove("idjxusiwbvdu87ycbnsk");
			fbUserPref.remove("uxjsd8899sds88sid8d8s");

			// Credentials go into the result only for ticked services. The Twitter pair comes from
			// mTweetData and the Facebook pair straight from preferences, with Long.MAX_VALUE as
			// the expiry when none is stored.
			if (mTwitterBox.isChecked()) {
				twUserPref.putBoolean("idjxusiwbvdu87ycbnsk", true);
				
				// セットする
				intent.putExtra("sdfisdufsuodf", mTweetData.getoAuthToken());
				intent.putExtra("ksdfsd98bf", mTweetData.getoAuthSecret());
			}
			if (mFacebookBox.isChecked()) {
				fbUserPref.putBoolean("uxjsd8899sds88sid8d8s", true);
				
				// セットする
				intent.putExtra("sdofsdofusvc", mFacebookPreferences.getString("sdofsdofusvc", null));
				intent.putExtra("sd89f7svsdk", mFacebookPreferences.getLong("sd89f7svsdk", Long.MAX_VALUE));
			}
			fbUserPref.commit();
			twUserPref.commit();
			
			// メッセージフィールドの内容をセットする
			intent.putExtra("message", mMessageField.getText().toString());
			
			// Activityを閉じる
			setResult(5, intent);
			Logger.d("","setResult(5) End");
			this.finish();
			}
			break;
		    case R.id.login_facebook:
		      // The click has already toggled the box. If it became ticked and complete stored
		      // credentials exist, it stays ticked and the name is shown; otherwise a Facebook
		      // login starts and the box is unticked until saveFacebookUserTokens or
		      // saveFacebookUserName ticks it.
		      if (mFacebookBox.isChecked()) {
		        String facebookAccessToken = mFacebookPreferences.getString("sdofsdofusvc", null);
		        long accessExpires = mFacebookPreferences.getLong("sd89f7svsdk", Long.MAX_VALUE);
		        String username = mFacebookPreferences.getString("difkwmw88v7we7c", null);
		        if (facebookAccessToken != null &&
		        	accessExpires   != Long.MAX_VALUE &&
		        	username        != null) {
		      		mFacebookBox.setChecked(true);
		      		mFacebookName.setText(username);
		        }else {
		      	  mFacebookTask.login();
		      	  mFacebookBox.setChecked(false);
		        }
		      }else {
		        mFacebookBox.setChecked(false);
		      }
		      break;
		    case R.id.logout_facebook:
		    	// The clicked id is saved before showDialog(0). Activity reuses the dialog first
		    	// built by onCreateDialog, so its OK handler has to read the id at click time.
		    	mLoggedOutSnsId = R.id.logout_facebook;
		    	showDialog(0);
		      break;
		    case R.id.login_twitter:
		      // Same pattern as Facebook: a stored token, secret and name reuse the account and
		      // reload mTweetData. Otherwise a TwitterTask runs in prepare mode behind the loading
		      // dialog, and the box stays unticked until saveTwitterUserTokens ticks it.
		      if (mTwitterBox.isChecked()) {
		        String twitterOAuthToken = mTwitterPreferences.getString("sdfisdufsuodf", null);
		        String twitterOAutoSecret = mTwitterPreferences.getString("ksdfsd98bf", null);
		        String username = mTwitterPreferences.getString("kiddfuhw987fde", null);
		        if (twitterOAuthToken != null && twitterOAutoSecret != null && username != null) {
		      		mTwitterBox.setChecked(true);
			        mTwitterName.setText(username);
			        mTweetData.setoAuthToken(twitterOAuthToken);
			        mTweetData.setoAuthSecret(twitterOAutoSecret);
		        }else {
			      	  CommonUtils.showLoadingDialog(getString(R.string.loading), this);

			      	  // 一応isChecked()はfalseにしておく
			      	  mTweetData.setNow(TwitterTask.mode.prepare);
				      TwitterTask task = new TwitterTask(this);
				      task.execute(mTweetData);

		      	  	  mTwitterBox.setChecked(false);
		        }
		      }else {
		        mTwitterBox.setChecked(false);
		      }
		      break;
		    case R.id.logout_twitter:
		    	mLoggedOutSnsId = R.id.logout_twitter;
		    	showDialog(0);
		      break;
		}
	}
	    
	/**
	 * Builds the confirmation dialog used for both logouts and assigns it to the mDialog field
	 * that its button handlers dismiss. The neutral button is hidden, so only OK and cancel
	 * remain.
	 */
	private Dialog getDialog() {
		mDialog = new Dialog(this, R.style.Theme_OriginalDialog);
		mDialog.setContentView(R.layout.dialog_ycn);

		TextView title = (TextView)mDialog.findViewById(R.id.title);
		title.setText(getString(R.string.note));
		
		TextView message = (TextView)mDialog.findViewById(R.id.message);
		message.setText(getString(R.string.SnsDeleteAccount));

		TextView ok = (TextView)mDialog.findViewById(R.id.positive);
		TextView cancel = (TextView)mDialog.findViewById(R.id.negative);
		View neutral = mDialog.findViewById(R.id.neutral);
		neutral.setVisibility(View.INVISIBLE);

		ok.setText(getString(R.string.ok));
		cancel.setText(getString(R.string.account_manage_edit_cancel));
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on the button saved in onClick; with 0 the handler only resets the id
				// and dismisses.
				switch (mLoggedOutSnsId) {
				case R.id.logout_facebook:
			    	// For Facebook the loading dialog stays up until it is dismissed, as
			    	// deleteFacebookData does.
			    	CommonUtils.showLoadingDialog(getString(R.string.loading), SnsLoginAgent.this);
			    	// An AsyncTask instance can run only once, so a later logout runs on a new task.
			    	if (AsyncTask.Status.PENDING != mFacebookTask.getStatus()) {
			    		mFacebookTask = new FacebookTask(SnsLoginAgent.this, mBlogId, mFacebookPreferences.getString("sdofsdofusvc", null),
			    				mFacebookPreferences.getLong("sd89f7svsdk", Long.MAX_VALUE));
			    	}
			    	mFacebookTask.execute();
			    	break;

				case R.id.logout_twitter:
			    	// Twitter logout happens only on the device: the token, secret and name are
			    	// removed from the per-blog file and the UI is cleared. The checked flag is
			    	// left for the send button to rewrite.
			    	SharedPreferences.Editor editer = mTwitterPreferences.edit();
					editer.remove("sdfisdufsuodf");
					editer.remove("ksdfsd98bf");
					editer.remove("kiddfuhw987fde");
					editer.commit();
					mTwitterBox.setChecked(false);
					mTwitterName.setText("");
					
					//非同期スレッドで処理
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							new ActiveTwitterUser().setActiveTwitterUser("2", mBlogId);
						}
					});
					thread.start();
					break;
				default:
					break;
				}
		        // Reset after either branch so a later OK cannot repeat a logout without a new tap
		        // on a logout button.
		        mLoggedOutSnsId = 0;
		        mDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoggedOutSnsId = 0;
				mDialog.dismiss();
			}
		});
		
		return mDialog;
	}
	    
	/**
	 * Opens SnsLoginHelper with the blog id and the given URL under request code 666, which
	 * onActivityResult handles.
	 */
	public void showTwitterLogin(String url) {
		Logger.d("showTwitterLogin", url);
		Intent intent = new Intent(this, SnsLoginHelper.class);
		intent.putExtra("blogid", mBlogId);
		intent.putExtra("iduv80kxc7wk", url);
		startActivityForResult(intent, 666);
	}

	/**
	 * Ticks the Facebook box, then requests the user's profile through FacebookTask.me().
	 */
	public void saveFacebookUserTokens(String accessToken, long accessExpires) {
		mFacebookBox.setChecked(true);
		
		// me情報取得
		mFacebookTask.me();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    return getDialog();
	}
	    
	/**
	 * Closes any loading dialog, such as the one shown by the logout OK handler. It then removes
	 * the stored token, expiry and name and clears the UI; the checked flag stays until the next
	 * send rewrites it.
	 */
	public void deleteFacebookData() {
		CommonUtils.dismissLoadingDialog();
		SharedPreferences.Editor editer = mFacebookPreferences.edit();
		editer.remove("sdofsdofusvc");
		editer.remove("sd89f7svsdk");
		editer.remove("difkwmw88v7we7c");
		editer.commit();
		mFacebookBox.setChecked(false);
		mFacebookName.setText("");
	}

	public void saveFacebookUserName(String userName) {
		mFacebookBox.setChecked(true);
		mFacebookName.setText(userName);
	}
	    
	/**
	 * Writes the Twitter credentials into the same per-blog preference file that
	 * mTwitterPreferences reads. It then updates the box, the name and mTweetData, and closes the
	 * loading dialog shown before a TwitterTask run.
	 */
	public void saveTwitterUserTokens(String oAuthToken, String oAuthSecret, String userName) {
		Logger.d("saveTwitterUserTokens", "userName=" + userName);
		SharedPreferences twitterPreferences = getSharedPreferences("effe9de9ff8ked_" + mBlogId, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editer = twitterPreferences.edit();
	    editer.putString("sdfisdufsuodf", oAuthToken);
	    editer.putString("ksdfsd98bf", oAuthSecret);
	    editer.putString("kiddfuhw987fde", userName);
	    editer.commit();
	    mTwitterBox.setChecked(true);
	    mTwitterName.setText(userName);
	    mTweetData.setoAuthToken(oAuthToken);
	    mTweetData.setoAuthSecret(oAuthSecret);
	    CommonUtils.dismissLoadingDialog();
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
	@Override
	public void afterTextChanged(Editable s) {
		// The counter label formats the current length with SnsShareMessageTitle. For example, 101
		// characters exceeds the limit of 100, so the label turns red and the field shows an
		// error; 100 characters keeps the label black and clears the error.
		int length = s.length();
		mMessageLabel.setText(String.format(mMessageFormat, Integer.valueOf(length)));
		if ( MAX_LIMIT_MESSAGE < length ){
			mMessageLabel.setTextColor(Color.RED);
			mMessageField.setError("Over 140 characters ?");
		}else {
			mMessageLabel.setTextColor(Color.BLACK);
			mMessageField.setError(null);
		}
	}
}
