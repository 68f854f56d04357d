/*
 * Reports a blog's status to a remote endpoint by form-POSTing blog_id and status.
 * checkIfActiveTwitterUser reads the current blog id from the "pref" preferences, looks up three
 * stored values in a per-blog preferences file, and sends the on status only when all three are
 * present. sendPost turns the reply into a boolean: true only for HTTP 200.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fc2.fc2blog.common.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ActiveTwitterUser {

	// url
	private final String TARGET_URL = "http://blog.example/api/twitter_smartphone_application.php";

	// active flg は 1 -> on , 2 -> off
    public static final String ACTIVE_USER_ON = "1";
    public static final String ACTIVE_USER_OFF = "2";

	public ActiveTwitterUser() {

	}

	/**
	 * Builds the two form fields and returns sendPost's result. _mode is meant to be
	 * ACTIVE_USER_ON or ACTIVE_USER_OFF, but any string is sent as given.
	 */
	public boolean setActiveTwitterUser(String _mode , String _blogId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("blog_id", _blogId));
        params.add(new BasicNameValuePair("status", _mode));
        return sendPost(params);
	}

	/**
	 * A new client is made for each call, and its connection manager is shut down in finally, so
	 * no connection outlives the request whatever the outcome.
	 */
	private boolean sendPost(List<NameValuePair> params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(TARGET_URL);
		httppost.setHeader("User-Agent","FC2BLOG");
		// set params
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params));
			// post
			HttpResponse response = httpclient.execute(httppost);
			// Any other status, including other 2xx codes, is logged and falls through to false.
			if(response.getStatusLine().getStatusCode() == 200) {
				// success
				return true;
			} else {
				// fail
				Logger.d("" , "HTTP status codeは２００と違います。");
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// Reached on non-200 replies and on protocol or I/O errors, which are caught without
		// logging.
		return false;
	}

	public boolean checkIfActiveTwitterUser(Context _context) {
		SharedPreferences spref = _context.getSharedPreferences("pref",Activity.MODE_PRIVATE);
		String blogId = spref.getString("blogid", null);
		// The per-blog file name appends blogId to a fixed prefix. If no blog id is stored, string
		// concatenation makes the suffix "null".
		SharedPreferences twPref = _context.getSharedPreferences("effe9de9ff8ked_" + blogId ,Activity.MODE_PRIVATE);
		String toat = twPref.getString("sdfisdufsuodf", null);
		String toas = twPref.getString("ksdfsd98bf", null);
		String tn = twPref.getString("kiddfuhw987fde", null);
		// All three stored values must be non-null before the on status is posted.
		if(toat != null && toas != null && tn != null ) {
			return setActiveTwitterUser(ACTIVE_USER_ON , blogId);
		}
		// When any value is missing nothing is sent and true is still returned, so false only ever
		// means a post that failed.
		return true;
	}
}
