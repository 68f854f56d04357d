package com.fc2.fc2blog.common;

import android.os.AsyncTask;

import com.fc2.fc2blog.callback.HttpConnectionModCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 外部サーバーとのHTTP送受信を行う.
 */
public class HttpConnectionMod extends AsyncTask<Void, Void, String> {
	// 呼び出し先のオブジェクト
	private HttpConnectionModCallback mParent = null;

	// 外部に送信するときのパラメータ
	private String postUrl = null;				//接続先のURL
	/**
	 * Sent as the value of the form part named "method"; it must be non-null, because writeBytes
	 * on null throws before any part is sent.
	 */
	private String postMethod = null;			// 送信Method
	/**
	 * Each value is cast to String when sent, so values must be String or null; a null value is
	 * sent as an empty part.
	 */
	private LinkedHashMap<String, Object> postParams = null;

	// HttpConnection の動作モード
	private String RequestMode = "POST";		// POSTまたはGETを示す識別子
	/**
	 * Checked between response lines in both POST paths; once it is true, reading stops and
	 * "Cancel" is returned in place of the body. The GET path never reads it.
	 */
	boolean isCancelState = false;				// Cancel指示を受けているかどうか

	/**
	 * コンストラクタ
	 * @param callback 呼び出し先のオブジェクト
	 */
	public HttpConnectionMod(HttpConnectionModCallback callback){
		// A null callback throws NullPointerException here, so the callback is required.
		Logger.d("", "Constructor callback = " + callback.getClass().getSimpleName());
		mParent = callback;
	}

	/**
	 * 送信するpostの値をセットする（GET版）
	 * @param strUrl 送信先のURL
	 */
	public void setSendParams(String strUrl){
		Logger.i("", "url = " + strUrl);
		postUrl = strUrl;
		// postMethod and postParams keep any earlier values, but GET mode never reads them.
		RequestMode = "GET";
	}

	/**
	 * 送信するpostの値をセットする（POST版）.
	 * @param strUrl 送信先のURL
	 * @param srcMethod 外部APIの何を使用しようとしているかを示す
	 * @param srcParams 送信するデータ
	 */
	public void setSendParams(String strUrl, String srcMethod, LinkedHashMap<String, Object> srcParams) {
		Logger.i("", "url = " + strUrl);
		postUrl = strUrl;
		postMethod = srcMethod;
		postParams = srcParams;
		// Whichever overload runs last decides the mode, since both overwrite RequestMode.
		RequestMode = "POST";
	}

	@Override
	protected void onPostExecute(final String result) {
		Logger.d("", "onPostExecute(" + result + ") Start");
		// Null stands for every failure: malformed URL, IO error, timeout or non-200 status.
		// "Cancel" is non-null and goes to the success callback.
		if (result == null) {
			mParent.errorProcHttpConnection(CommonAppDef.HttpConnectionErrCode.httperror);
		} else {
			mParent.afterSendHttpConnection(result);
		}
		Logger.d("", "onPostExecute() End");
	}

	@Override
	protected String doInBackground(final Void... params) {
		Logger.d("", "doInBackground() Start");
		String sBuf = null;
		// RequestMode defaults to "POST", so without a setSendParams call postUrl stays null and
		// startsWith throws in userInfoSendReady.
		if (RequestMode.equals("GET")) {
			sBuf = http2data(postUrl);
		} else {
			sBuf = userInfoSendReady(postUrl, postMethod, postParams);
			Logger.d("", "doInBackground() End");
		}
		return sBuf;
	}

	/**
	 * データを送る
	 * @param strUrl 送信先のURL
	 * @param srcMethod 外部APIの何を使用しようとしているかを示す
	 * @param srcParams 送信するデータ
	 */
	private String userInfoSendReady(final String strUrl, final String srcMethod, final LinkedHashMap<String, Object> srcParams) {
		Logger.i("", "URL = " + strUrl + ", Method = " + srcMethod);
		if (strUrl.startsWith("https://")) {
			return  userInfoSend_SSL(strUrl, srcMethod, srcParams);
		} else {
			return userInfoSend(strUrl, srcMethod, srcParams);
		}
	}

	/**
	 * データを送る; サーバ側が、スキームがhttpの場合
	 * @param strUrl 送信先のURL
	 * @param srcMethod 外部APIの何を使用しようとしているかを示す
	 * @param srcParams 送信するデータ
	 */
	private String userInfoSend(final String strUrl, final String srcMethod, final LinkedHashMap<String, Object> srcParams) {

		Logger.d("", "userInfoSend() Start");

		URL url = null;
		HttpURLConnection conn = null;
		DataOutputStream writer = null;
		BufferedReader reader = null;
		String result = null;

		try {
			url = new URL(strUrl);
			try {
				// まずはつなげてみる
				conn = (HttpURLConnection) url.openConnection();

				// POST(送信)設定
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				// Always "POST" here, since this method is reached only in POST mode.
				conn.setRequestMethod(RequestMode);
				//タイムアウトの設定
				conn.setConnectTimeout(10000);	// タイムアウトの設定を１０秒に設定
				conn.setReadTimeout(20000);		// タイムアウトの設定を２０秒に設定

				// The boundary text must match every "--textboudary" delimiter written below;
				// changing one without the others breaks parsing on the server.
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=textboudary");
				writer = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream(), 8192));

				// method と各パラメータを multipart で送る
				writer.writeBytes("\r\n");
				// writeBytes keeps only the low byte of each char, so the method name and keys
				// must be ASCII; only values go through UTF-8 below.
				writer.writeBytes("--textboudary");
				writer.writeBytes("\r\n");
				writer.writeBytes("Content-Disposition: form-data; name=\"method\"\r\n");
				writer.writeBytes("Content-Type: text/plain;charset=utf8\r\n");
				writer.writeBytes("\r\n");
				writer.writeBytes(srcMethod);

				if (null != srcParams) {
					Set<String> keySet = srcParams.keySet();
					Iterator<String> keyIte = keySet.iterator();
					String mapKey = "";
					while (keyIte.hasNext()) {
						mapKey = keyIte.next();
						String data = (String) srcParams.get(mapKey);
						Logger.i("", "send " + mapKey);
						writer.writeBytes("\r\n");
						writer.writeBytes("--textboudary");
						writer.writeBytes("\r\n");
						writer.writeBytes("Content-Disposition: form-data; name=\"");
						writer.writeBytes(mapKey.toString());
						writer.writeBytes("\"\r\n");
						writer.writeBytes("Content-Type: text/plain;charset=utf8\r\n");
						writer.writeBytes("\r\n");
						if (null == data){
							data = "";
						}
						// Values are encoded as UTF-8 bytes, so a three-byte character such as "あ"
						// is written intact rather than truncated by writeBytes.
						byte[] src = data.toString().getBytes("UTF-8");
						writer.write(src);
						writer.flush();
					}
				}
				writer.writeBytes("\r\n");
				writer.writeBytes("--textboudary");
				// A trailing "--" after the boundary marks the last part, giving "--textboudary--"
				// followed by CRLF.
				writer.writeBytes("--\r\n");
				writer.flush();

				// レスポンスが帰ってくるはず
				// サーバーから返信を受け取っているので、この時点でサーバーにデータが
				// 送信される 。

				Logger.i("", "getResponseCode() wait");

				// This sends the request and blocks for the status line; a connect delay over 10 s
				// or a read stall over 20 s raises an IOException that is caught below.
				int responceCode = conn.getResponseCode();
				Logger.i("", "getResponseCode() end");

				// Only 200 counts as success; any other status, including 201 or 204, returns
				// null.
				if (responceCode == HttpURLConnection.HTTP_OK) {

					// The reader decodes with the platform default charset, and readLine drops
					// line terminators, so a body "a\nb" is returned as "ab".
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
					StringBuilder objXml = new StringBuilder();
					String sLine = "";
					while((sLine = reader.readLine()) != null) {

						if (isCancelState) {
							Logger.e("", "readLine() Stop");
							result = "Cancel";
							return result;
						}

						objXml.append(sLine);
					}
					result = objXml.toString();

					Logger.i("", "result = " + result);
				} else {
					Logger.e("", "sendPostMessage() End responceCode = " + responceCode);
					// The return still runs the finally block, which closes the writer and
					// disconnects.
					return null;
				}

			} catch(IOException e) {
				e.printStackTrace();
				Logger.e("", "sendPostMessage() End");
				return null;
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		finally {
			// Cleanup runs on every exit path, including the Cancel return; close failures are
			// only printed so that the result already chosen is kept.
			if(null != writer) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != conn) {
				conn.disconnect();
			}
		}

		Logger.d("", "sendPostMessage( , , ) End");
		return result;
	}


	/**
	 * データを送る; サーバ側が、スキームがhttpsの場合
	 * @param strUrl 送信先のURL
	 * @param srcMethod 外部APIの何を使用しようとしているかを示す
	 * @param srcParams 送信するデータ
	 */
	private String userInfoSend_SSL(final String strUrl, final String srcMethod, final LinkedHashMap<String, Object> srcParams) {

		Logger.d("", "userInfoSend_SSL() Start");

		URL url = null;
		HttpsURLConnection conn = null;
		DataOutputStream writer = null;
		BufferedReader reader = null;
		String result = null;

		try {
			url = new URL(strUrl);
			try {
				// まずはつなげてみる
				conn = (HttpsURLConnection) url.openConnection();

				// The verifier only logs and defers to the default verifier, so hosts are accepted
				// or rejected exactly as by default.
				conn.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(final String hostname, final SSLSession session) {
						Logger.i("", "verify(" + hostname + ", ) called");
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});

				// POST(送信)設定
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod(RequestMode);
				//タイムアウトの設定
				conn.setConnectTimeout(10000);	// タイムアウトの設定を１０秒に設定
				conn.setReadTimeout(20000);		// タイムアウトの設定を２０秒に設定

				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=textboudary");
				writer = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream(), 8192));

				// method と各パラメータを multipart で送る
				writer.writeBytes("\r\n");
				writer.writeBytes("--textboudary");
				writer.writeBytes("\r\n");
				writer.writeBytes("Content-Disposition: form-data; name=\"method\"\r\n");
				writer.writeBytes("Content-Type: text/plain;charset=utf8\r\n");
				writer.writeBytes("\r\n");
				writer.writeBytes(srcMethod);

				if (null != srcParams) {
					Set<String> keySet = srcParams.keySet();
					Iterator<String> keyIte = keySet.iterator();
					String mapKey = "";
					while (keyIte.hasNext()) {
						mapKey = keyIte.next();
						String data = (String) srcParams.get(mapKey);
						Logger.i("", "send " + mapKey);
						writer.writeBytes("\r\n");
						writer.writeBytes("--textboudary");
						writer.writeBytes("\r\n");
						writer.writeBytes("Content-Disposition: form-data; name=\"");
						writer.writeBytes(mapKey.toString());
						writer.writeBytes("\"\r\n");
						writer.writeBytes("Content-Type: text/plain;charset=utf8\r\n");
						writer.writeBytes("\r\n");
						if (null == data){
							data = "";
						}
						byte[] src = data.toString().getBytes("UTF-8");
						writer.write(src);
						writer.flush();
					}
				}
				writer.writeBytes("\r\n");
				writer.writeBytes("--textboudary");
				writer.writeBytes("--\r\n");
				writer.flush();

				// レスポンスが帰ってくるはず
				// サーバーから返信を受け取っているので、この時点でサーバーにデータが
				// 送信される 。

				Logger.i("", "getResponseCode() wait");

				int responceCode = conn.getResponseCode();
				Logger.i("", "getResponseCode() end");

				if (responceCode == HttpURLConnection.HTTP_OK) {

					reader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
					StringBuilder objXml = new StringBuilder();
					String sLine = "";
					while((sLine = reader.readLine()) != null) {

						if (isCancelState) {
							Logger.e("", "readLine() Stop");
							result = "Cancel";
							return result;
						}

						objXml.append(sLine);
					}
					result = objXml.toString();

					Logger.i("", "result = " + result);
					Logger.d("", "userInfoSend_SSL() End Success");
				} else {
					// Nulling conn after disconnecting keeps the finally block from disconnecting
					// it a second time.
					conn.disconnect();
					conn = null;
					Logger.e("", "userInfoSend_SSL() End responceCode = " + responceCode);
					return null;
				}

			} catch(IOException e) {
				e.printStackTrace();
				Logger.e("", "userInfoSend_SSL() End");
				return null;
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		finally {
			if(null != writer) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != conn) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * Http経由でデータを得る.
	 * @param path 取りにいくURL
	 * @return 得られたデータ、取りに行けなかった場合、null
	 */
	private String http2data(final String path) {

		Logger.d("", "http2data(" + path + ") Start");
		// Copies the body in 1 KB chunks into an in-memory buffer, so the whole response is held
		// in memory before it is converted.
		byte buffer[] = new byte[1024];
		HttpURLConnection conn = null;
		BufferedInputStream in = null;
		ByteArrayOutputStream out = null;
		String resultString = null;

		try{
			URL url = new URL(path);
			conn = (HttpURLConnection)url.openConnection();

			// setting for HttpURLConnection.
			conn.setRequestMethod("GET");
			//タイムアウトの設定
			conn.setConnectTimeout(10000);	// タイムアウトの設定（10秒）
			// The read timeout here is 15 s, shorter than the 20 s used by the POST paths.
			conn.setReadTimeout(15000);	// タイムアウトの設定（15秒）

			Logger.i("", "ConnectTimeout=" + conn.getConnectTimeout() + ", ReadTimeout=" + conn.getReadTimeout());
			// There is no status check: for a 4xx or 5xx status, getInputStream throws, the catch
			// below logs it and null is returned.
			conn.connect();
			in = new BufferedInputStream(conn.getInputStream(), 8192);
			out = new ByteArrayOutputStream();

			int size = 0;
			// read returns -1 at end of stream; the "> 0" test also stops on a zero-length read.
			while((size = in.read(buffer)) > 0) {
				out.write(buffer, 0, size);
			}
			byte[] byArrData = out.toByteArray();

			Logger.d("", "http2data() End");
			// Decodes with the platform default charset, not the response's declared charset.
			resultString = new String(byArrData);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("", "http2data() BAD End");
		}
		finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null != conn) {
				conn.disconnect();
			}
		}

		return resultString;
	}

	/**
	 * URLエンコード
	 */
	public static String encode(String word) {
		try {
			// On failure the input is returned unchanged. Spaces become "+", so "a b&c" encodes to
			// "a+b%26c".
			word = URLEncoder.encode(word, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}

	/**
	 * URLデコード
	 */
	public static String decode(String word) {
		try {
			// Turns "+" into a space; a malformed escape such as "%zz" throws inside the try, so
			// the input comes back undecoded.
			word = URLDecoder.decode(word, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}
}
