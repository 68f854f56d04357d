/*
 * Fetches a URL with NetUtils.doGet on a background thread and reports on the main thread to an
 * optional OnCompleteListener: onComplete with the body, or onException with the caught exception.
 * The body is also kept for getResult.
 */
package com.fc2.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;

public class DoGetTask extends AsyncTask<Void, Void, String> {

	/** 取得先URL. */
	private String mUrl = null;

	/** 通信完了、例外発生時に呼ばれるリスナー. */
	private OnCompleteListener mListener = null;

	private String mResult = null;

	/**
	 * Holds the failure from doInBackground; it is used only when the result is null.
	 */
	private IOException mException = null;
	
	public DoGetTask(String url) {
		this(url, null);
	}

	public DoGetTask(String url, OnCompleteListener listener) {
		mListener = listener;
		mUrl = url;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}
	
	public String getResult() {
		return mResult;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;

		try {
			result = NetUtils.doGet(mUrl, null);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			mException = e;

		} catch (IOException e) {
			e.printStackTrace();
			mException = e;
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mResult = result;
		
		// Without a listener the result is still stored for getResult, but no callback fires.
		if (mListener == null || isCancelled()) {
			return;
		}
		
		if (result == null) {
			// A null result with no recorded exception is reported as an IOException with the
			// message "download failed".
			mListener.onException(mException != null ? mException : new IOException("download failed"));
		} else {
			mListener.onComplete(mResult);
		}
	}

}
