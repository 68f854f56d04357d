package com.fc2.fc2blog.data;

import com.fc2.fc2blog.model.TwitterTask;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

/**
 * Mutable state for the Twitter authorization and posting flow. Every field starts null until its
 * setter runs, and nothing here is synchronized.
 */
public class TweetData {

	/**
	 * These are compile-time constants, so Java copies their values into each class that reads
	 * them. Changing one means rebuilding those classes.
	 */
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static final String OAUTH_TOKEN = "vdfgerte";
	public static final String CALLBACK_URL = "fc2://androidblog";

	/** 処理モード */
	private TwitterTask.mode now;

	/** エラーメッセージ */
	private String errMsg;

	/** oauth_verifierが帰ってくる */
	private String oauthVerifier;

	/** 承認URL */
	private String authorizationUrl;

	/** トークン */
	private String oAuthToken;
	/**
	 * The second half of the token pair. It is set separately from oAuthToken, so both setters
	 * must run before the pair is complete.
	 */
	private String oAuthSecret;

	/** ツイートする内容 */
	private PostData postData;

	/** OKボタンを押したときにセットアップする */
	private String screenName;

	/** Twitterオブジェクト*/
	private Twitter twitter;

	/** リクエストトークン */
	private RequestToken token;

	/**
	 * @return now
	 */
	public TwitterTask.mode getNow() {
		return now;
	}

	/**
	 * @param now セットする now
	 */
	public void setNow(TwitterTask.mode now) {
		this.now = now;
	}

	/**
	 * @return errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * @param errMsg セットする errMsg
	 */
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * @return oauthVerifier
	 */
	public String getOauthVerifier() {
		return oauthVerifier;
	}

	/**
	 * @param oauthVerifier セットする oauthVerifier
	 */
	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	/**
	 * @return authorizationUrl
	 */
	public String getAuthorizationUrl() {
		return authorizationUrl;
	}

	/**
	 * @param authorizationUrl セットする authorizationUrl
	 */
	public void setAuthorizationUrl(String authorizationUrl) {
		this.authorizationUrl = authorizationUrl;
	}

	/**
	 * @return oAuthToken
	 */
	public String getoAuthToken() {
		return oAuthToken;
	}

	/**
	 * @param oAuthToken セットする oAuthToken
	 */
	public void setoAuthToken(String oAuthToken) {
		this.oAuthToken = oAuthToken;
	}

	/**
	 * @return oAuthSecret
	 */
	public String getoAuthSecret() {
		return oAuthSecret;
	}

	/**
	 * @param oAuthSecret セットする oAuthSecret
	 */
	public void setoAuthSecret(String oAuthSecret) {
		this.oAuthSecret = oAuthSecret;
	}

	/**
	 * @return postData
	 */
	public PostData getPostData() {
		return postData;
	}

	/**
	 * @param postData セットする postData
	 */
	public void setPostData(PostData postData) {
		this.postData = postData;
	}

	/**
	 * @return screenName
	 */
	public String getScreenName() {
		return screenName;
	}

	/**
	 * @param screenName セットする screenName
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * @return twitter
	 */
	public Twitter getTwitter() {
		return twitter;
	}

	/**
	 * @param twitter セットする twitter
	 */
	public void setTwitter(Twitter twitter) {
		this.twitter = twitter;
	}

	/**
	 * @return token
	 */
	public RequestToken getToken() {
		return token;
	}

	/**
	 * @param token セットする token
	 */
	public void setToken(RequestToken token) {
		this.token = token;
	}

}
