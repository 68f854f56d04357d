/*
 * Runs Twitter work off the UI thread with twitter4j, in one of three steps chosen by the mode
 * held in the TweetData. The prepare step fetches an OAuth request token and an authorization URL.
 * The login step exchanges that token and a verifier for an access token and a screen name. The
 * tweet step posts a status, with an image if one is given. doInBackground fills in or updates the
 * same TweetData and switches its mode to error or duplication on failure, and onPostExecute
 * dispatches on that mode: it hands the prepare and login results to the login agent, closes the
 * editor after a tweet, and shows toasts on failure.
 */
package com.fc2.fc2blog.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.EntryEditorActivity;
import com.fc2.fc2blog.controller.SnsLoginAgent;
import com.fc2.fc2blog.data.PostData;
import com.fc2.fc2blog.data.TweetData;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.AuthorizationFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterTask extends AsyncTask<TweetData, TweetData, TweetData> {

	/**
	 * Serves both as the requested step on input and as the outcome on output; only this task sets
	 * error and duplication.
	 */
	public enum mode {
		prepare,
		login,
		tweet,
		error,
		duplication
	}

	private SnsLoginAgent agent;
	private EntryEditorActivity editor;
	/**
	 * Set at the start of onPostExecute, which AsyncTask does not run for a cancelled task.
	 */
	private boolean finished;

	public TwitterTask(SnsLoginAgent activity) {
		this.agent = activity;
	}
	public TwitterTask(EntryEditorActivity editor){
		this.editor = editor;
	}

	private Activity getActivity(){
		// Each constructor sets only one of the two fields, so this returns whichever Activity the
		// task was built with.
		return this.agent != null ? agent : this.editor != null ? editor : null;
	}

	/**
	 * 認証用URLを取得する
	 * @param data 取得結果の格納先
	 * @return 認証URLとリクエストトークンを設定したdata
	 */
	public TweetData getAuthorizationURL(TweetData data){
		// The Twitter instance and the request token are both stored in data, so the login step
		// must receive the TweetData returned here in order to complete the exchange.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		data.setTwitter(twitter);
		try {
			RequestToken requestToken = twitter.getOAuthRequestToken("fc2://androidblog");
			data.setAuthorizationUrl(requestToken.getAuthorizationURL());
			data.setToken(requestToken);
			Logger.d("getAuthorizationURL", data.getAuthorizationUrl());
		} catch (TwitterException e) {
			Log.e("getAuthorizationURL", e.getMessage(), e);
			e.printStackTrace();
			data.setErrMsg(e.getMessage());
			// With the mode switched to error, onPostExecute shows an error toast instead of the
			// login screen.
			data.setNow(mode.error);
		}
		return data;
	}

	@Override
	protected TweetData doInBackground(TweetData... params) {

		TweetData data = params[0];
		// A null argument starts the flow at prepare with a fresh TweetData.
		if(data == null){
			data = new TweetData();
			data.setNow(mode.prepare);
		}

		switch (data.getNow()) {
		case prepare:
			/* 事前チェック */
			Logger.d("doInBackground", "prepare");
			data = this.getAuthorizationURL(data);
			break;

		case login:
			/* ログイン */
			Logger.d("doInBackground", "login");
			String userName;
			String accessToken;
			String accessSecret;

			try {
				Twitter twitter = data.getTwitter();
				// requestTokenを取得
				RequestToken requestToken = data.getToken();
				// Relies on the Twitter instance and request token stored by prepare, plus the
				// verifier held in data.
				AccessToken oauthAccessToken = twitter.getOAuthAccessToken(requestToken, data.getOauthVerifier());
				accessToken = oauthAccessToken.getToken();
				accessSecret = oauthAccessToken.getTokenSecret();
				userName = twitter.getScreenName();

				data.setoAuthToken(accessToken);
				data.setoAuthSecret(accessSecret);
				data.setScreenName(userName);
			} catch (TwitterException e){
				e.printStackTrace();
				Log.e("TwitterException", e.toString(), e);
				data.setErrMsg(e.getMessage());
				data.setNow(mode.error);
			}
			break;

		case tweet:
			/* ツイートする */
			Logger.d("doInBackground", "tweet start");
			PostData pdata = data.getPostData();

			// 保存済みのアクセストークンでTwitterインスタンスを生成
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
			cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
			cb.setOAuthAccessToken(data.getoAuthToken());
			cb.setOAuthAccessTokenSecret(data.getoAuthSecret());
			cb.setMediaProvider("TWITTER");
			Configuration conf = cb.build();
			// Built only from the stored access token and secret, so posting does not depend on
			// the instance created during prepare or login.
			Twitter twitter = new TwitterFactory(conf)
								.getInstance(AuthorizationFactory.getInstance(conf));

			// Without an Activity the task posts nothing and ends in error.
			if(this.getActivity() == null){
				data.setNow(mode.error);
				break;
			}

			String title = pdata.getTitle();
			String orgTweet = pdata.getMsg();
			String tweet;
			// "New post <%url>" with url "U" becomes "New post U". Without the placeholder, a
			// url is appended after a space. With no url, the text is left as is.
			if (orgTweet.contains("<%url>")) {
				String url = pdata.getUrl();
				if(url != null){
					tweet = orgTweet.replace("<%url>", url);
				}else{
					tweet = orgTweet;
				}
			}else{
				tweet = pdata.getUrl() != null ? orgTweet + " " + pdata.getUrl() : orgTweet;
			}
			// 添付画像のURL
			String url = pdata.getPictureUrl();
			BufferedInputStream inputStream = null;
			DefaultHttpClient defaultHttpClient = null;
			Logger.d("doInBackground", "url="+ url);
			Logger.d("doInBackground", "tweet="+ tweet);

			try {
				// With a picture URL, the image is fetched over HTTP and its response stream is
				// attached as media named by the post title. Without one, a text-only status is
				// sent.
				if (url != null) {
					defaultHttpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(pdata.getPictureUrl());
					HttpResponse res = defaultHttpClient.execute(httpGet);
					inputStream = new BufferedInputStream(res.getEntity().getContent());
					twitter.updateStatus(new StatusUpdate(tweet).media(title, inputStream));
				}else{
					twitter.updateStatus(new StatusUpdate(tweet));
				}
			} catch (TwitterException te) {
				Log.e("upload", "status : " + te.getStatusCode());
				Log.e("upload", "RetryAfter : " + te.getRetryAfter());
				Log.e("upload","error message : " + te.getErrorMessage() );
				Log.e("upload","local message : " + te.getLocalizedMessage() );
				Log.e("upload","ExceptionCode : " + te.getExceptionCode() );
				Log.e("upload","AccessLevel : " + te.getAccessLevel() );
				Log.e("upload","exceededRateLimitation : " + te.exceededRateLimitation() );
				Log.e("upload", te.getMessage(), te);
				Log.e("upload", te.toString());
				data.setErrMsg(te.getMessage());
				switch (te.getStatusCode()) {
				// A 403 status from Twitter is treated as a duplicate post and gets the duplicate
				// message; every other Twitter error maps to error.
				case 403:
					data.setNow(mode.duplication);
					break;
				default:
					data.setNow(mode.error);
					break;
				}
			} catch (Exception e) {
				Log.e("upload", e.getMessage(), e);
				data.setErrMsg(e.getMessage());
				data.setNow(mode.error);
			} finally {
				// Both the stream and the HTTP client's connection manager are released whether or
				// not the post succeeded.
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if(defaultHttpClient != null){
					defaultHttpClient.getConnectionManager().shutdown();
				}
			}
			Logger.d("doInBackground", "tweet end.");
			break;
		}

		return data;
	}
	@Override
	protected void onPostExecute(TweetData data) {
		this.finished = true;

		// The prepare and login branches call the agent directly, while the other branches go
		// through getActivity.
		switch (data.getNow()) {
		case prepare:
			/* 事前チェック */
			this.agent.showTwitterLogin(data.getAuthorizationUrl());
			break;
		case login:
			/* ログイン */
			this.agent.saveTwitterUserTokens(
							data.getoAuthToken(), data.getoAuthSecret(), data.getScreenName());
			break;

		case tweet:
			/*
			 * ツイート完了後、画面を閉じる
			 */
			Logger.d("onPostExecute", "tweet end.");
			Activity mWrite = this.getActivity();
			if(mWrite != null) mWrite.finish();
			break;

		case error:
			Log.e("", data.getErrMsg());
			CommonUtils.dismissLoadingDialog();
			Activity mWriteErr = this.getActivity();
			if(mWriteErr == null){
				CommonUtils.getToast(mWriteErr
						, R.drawable.icon_twitter, "twitter"
						, R.string.commonutils_alert_error)
					.show();
			}else{
				// A task built for the login agent shows the generic error text, and one built for
				// the editor shows the posting-failure text.
				if(this.agent != null){
					// ログインエラー時
					CommonUtils.getToast(mWriteErr
							, R.drawable.icon_twitter, "twitter"
							, R.string.commonutils_alert_error)
						.show();
				}else{
					// 投稿エラー時
					CommonUtils.getToast(mWriteErr
							, R.drawable.icon_twitter, "twitter"
							, R.string.SnsPostErrorMessage)
						.show();
				}
				// 投稿画面から呼ばれた場合は画面を閉じる
				if(this.editor != null){
					// Only the editor is closed after an error; the login agent stays open.
					mWriteErr.finish();
				}
			}
			break;
		case duplication:
			CommonUtils.dismissLoadingDialog();
			Activity mWrite2 = this.getActivity();
			if(mWrite2 == null){
				CommonUtils.getToast(mWrite2
						, R.drawable.icon_twitter, "twitter"
						, R.string.commonutils_alert_error)
					.show();
			}else{
				CommonUtils.getToast(mWrite2
						, R.drawable.icon_twitter, "twitter"
						, R.string.SnsPostErrorMessageDuplicate)
					.show();
				// As with error, a duplicate post closes the editor but leaves the login agent
				// open.
				if(this.editor != null){
					mWrite2.finish();
				}
			}
		}
	}

	/**
	 * Lets a caller poll whether onPostExecute has run.
	 */
	public boolean isFinished() {
		return finished;
	}
}
