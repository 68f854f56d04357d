/*
 * POSTs parameters and headers through NetUtils.doPost on a background thread and hands the
 * outcome to an optional OnCompleteListener on the main thread. The encoding defaults to UTF-8,
 * and all fields can be replaced through setters before execute.
 */
package com.fc2.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class DoPostTask extends AsyncTask<Void, Void, String> {
	/** アップロード先URL. */
	private String mUrl = null;

	/** 通信完了、例外発生時に呼ばれるリスナー. */
	private OnCompleteListener mListener = null;

	/** 通信パラメータ. */
	private Map<String, String> mParams = null;
	
	/** HTTPヘッダ. */
	private Map<String, String> mHeaders = null;

	/** エンコーディング. */
	private String mEncoding = "UTF-8";
	
	/** 処理結果文字列. */
	private String mResult;

	/** 通信中に発生した例外. */
	private IOException mException = null;

	public DoPostTask(String url, Map<String, String> params, Map<String, String> headers) {
		mUrl = url;
		mParams = params;
		mHeaders = headers;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public void setParams(Map<String, String> params) {
		mParams = params;
	}

	public void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}
	
	public void setResponseEncoding(String encoding) {
		mEncoding = encoding;
	}
	
	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}
	
	public String getResult() {
		return mResult;
	}

	@Override
	protected String doInBackground(Void... params) {
		String results = null;
		
		try {
			results = NetUtils.doPost(mUrl, mParams, mHeaders, mEncoding);

		} catch (ClientProtocolException e) {
			// Failures are stored without being printed; they surface only through onException.
			mException = e;
		} catch (IOException e) {
			mException = e;
		}
		
		return results;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mResult = result;
		
		if (mListener == null) {
			// 何もしない
			return;
		}
		
		// Unlike the success path, the error callback fires even if the task was cancelled;
		// onComplete is skipped when cancelled.
		if (result == null) {
			// If no exception was recorded, an IOException with no message is reported.
			mListener.onException(mException != null ? mException : new IOException());

		} else if (!isCancelled()) {
			mListener.onComplete(result);
		}
	}
	
}
