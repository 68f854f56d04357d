/*
 * Sends a password to a URL as a form POST over a raw socket, or a TLS socket for https, and
 * writes the outcome back into the passed Authorization4ViewData. auth builds the body, writes the
 * request by hand, then reads the Shift_JIS response line by line until it sees a status failure,
 * a blog_view cookie, the end of the body or the end of the stream. getSpass pulls a value out of
 * that cookie line. Every error is recorded on data as a mode and a message id instead of being
 * thrown.
 */
package com.fc2.fc2blog.manager;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.Authorization4ViewData;
import com.fc2.fc2blog.data.Authorization4ViewData.amode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class Authorization4ViewPostManager {

	private static final String VAL_AMP  = "&";
	private static final String VAL_EQL  = "=";

	private static final String VAL_MODE_SECRET = "secret";

	private static final String PARAM_PASSWORD = "pass";
	private static final String PARAM_ID       = "id";
	private static final String PARAM_MODE     = "mode";
	private static final String PARAM_MOBILE   = "mobile=1";
	private static final String PARAM_TICKET   = "ticket";

	public static void auth(Authorization4ViewData data) {

		Socket            socket  = null;
		BufferedWriter    writer  = null;
		BufferedReader    reader  = null;

		try {

			// Socketを作成します。
			socket = new Socket();

			// A URL without a host or scheme does not fail here; a syntax error goes to the
			// URISyntaxException handler as a general alert.
			URI uri = new URI(data.getUrl());
			// An https URL gets the password over TLS, to a host its certificate names.
			boolean secure = "https".equalsIgnoreCase(uri.getScheme());
			SocketAddress endPoint  = new InetSocketAddress(uri.getHost(), secure ? 443 : 80);
			int           timoutSoc = 25 * 1000;

			// 接続
			socket.connect(endPoint, timoutSoc);
			if (secure) {
				// Wrapping the already connected socket keeps the 25 second connect timeout;
				// autoClose true makes closing the TLS socket close the plain one too.
				SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
						.createSocket(socket, uri.getHost(), 443, true);
				socket = ssl;
				// The session is taken before any data is written, so a host that the certificate
				// does not name is rejected before the password is sent.
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ssl.getSession())) {
					throw new SSLPeerUnverifiedException(uri.getHost());
				}
			}

			// リクエストBODY
			StringBuilder requestBody = new StringBuilder();
			requestBody.append(PARAM_PASSWORD);
			requestBody.append(VAL_EQL);
			// Only the password is URL-encoded; the ticket is appended as given, and id is sent
			// with an empty value.
			requestBody.append(URLEncoder.encode(data.getPassword(), "UTF-8"));
			requestBody.append(VAL_AMP);
			requestBody.append(PARAM_ID);
			requestBody.append(VAL_EQL);
			requestBody.append(VAL_AMP);
			requestBody.append(PARAM_MODE);
			requestBody.append(VAL_EQL);
			requestBody.append(VAL_MODE_SECRET);
			requestBody.append(VAL_AMP);
			requestBody.append(PARAM_MOBILE);
			requestBody.append(VAL_AMP);
			requestBody.append(PARAM_TICKET);
			requestBody.append(VAL_EQL);
			requestBody.append(data.getTicket());

			// リクエストヘッダ
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			writer.write("POST / HTTP/1.1");
			writer.write("\r\n");
			writer.write("Host: ");
			writer.write(uri.getHost());
			writer.write("\r\n");
			writer.append("User-Agent: ");
	        writer.append("FC2BLOG");
	        writer.append("/");
	        writer.append("android");
	        writer.append(" ");
	        writer.append(CommonUtils.getDeviceInfo());
	        writer.append("\r\n");
			writer.write("Content-Type: application/x-www-form-urlencoded");
			writer.write("\r\n");
			writer.write("Content-Length: ");
			// The header counts UTF-8 bytes, not chars, because that is what the server reads as
			// the body length.
			writer.write(Integer.toString(requestBody.toString().getBytes("UTF-8").length));
			writer.write("\r\n");
			writer.write("\r\n");
			writer.flush();

			// リクエストボディ
			writer.write(requestBody.toString());
			writer.flush();

			Logger.d("", "\n");
			Logger.d("", "Content-Length: " + requestBody.length());
			Logger.d("", "POST >>>>>>>>>>>>");
			Logger.d("", "RESULT <<<<<<<<<<<<<<");
			// レスポンスBODY
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "Shift_JIS"), 8192); //バッファ
			String  line;
			// Only the first line is checked against the status, so later header lines containing
			// other text cannot be mistaken for a failure.
			boolean isCheck = false;
			while ((line = reader.readLine()) != null) {
				Logger.d("", line);

				if (!isCheck) {
					// A redirect is handled on its own, before the general rule that any non-200
					// status line is an error.
					if (line.equals("HTTP/1.1 302 Found")) {
						data.setMode(amode.ERROR);
						data.setMsgId(R.string.commonutils_http_error);
						break;
					}
					else if (line.startsWith("HTTP/1.1") && !line.contains("200 OK")) {
						data.setMode(amode.ERROR);
						data.setMsgId(R.string.commonutils_http_error);
						break;
					}
					isCheck = true;
				}

				// Reaching the end of the HTML without the cookie clears the password and leaves
				// the mode unchanged.
				if (line.contains("</body>")) {
					data.setPassword(null);
					break;
				}
				// The cookie is the success signal; the password is kept in this case, unlike the
				// two stop cases.
				if (line.contains("Set-Cookie: ") && line.contains(" blog_view=")) {
					String spass = getSpass(line, "blog_view=");
					data.setSpass(spass);
					data.setMode(amode.SEND);
					break;
				}
			}
			// レスポンス終端まで読み切った場合
			if (line == null) {
				data.setPassword(null);
			}
		} catch (ConnectTimeoutException e) {
			Logger.e("", "ConnectTimeoutException", e);
			e.printStackTrace();
			data.setMode(amode.ERROR);
			data.setMsgId(R.string.commonutils_timeout_xmlrpcError);
		} catch (SocketTimeoutException e) {
			Logger.e("", "SocketTimeoutException", e);
			e.printStackTrace();
			data.setMode(amode.ERROR);
			data.setMsgId(R.string.commonutils_timeout_xmlrpcError);
		} catch (URISyntaxException e) {
			Logger.e("", "URLエンコード失敗", e);
			e.printStackTrace();
			data.setMode(amode.ERROR);
			data.setMsgId(R.string.commonutils_alert_error);
		} catch(UnsupportedEncodingException e) {
			Logger.e("", "URLエンコード失敗", e);
			e.printStackTrace();
			data.setMode(amode.ERROR);
			data.setMsgId(R.string.commonutils_alert_error);
		} catch (ClientProtocolException e) {
			Logger.e("", "URL異常", e);
			e.printStackTrace();
			data.setMode(amode.ERROR);
			data.setMsgId(R.string.commonutils_http_error);
		} catch (IOException e) {
			Logger.e("", "通信異常", e);
			e.printStackTrace();
			data.setMode(amode.ERROR);
			data.setMsgId(R.string.commonutils_http_error);
		} finally {
            try {
                if (null != writer) {
                    writer.close();
                }
            } catch (IOException e) {}
            // Each close is tried on its own, so one failing does not stop the others.
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {}
            try {
            	socket.close();
            } catch (IOException e) {}
		}
	}

	/**
	 * Reads the cookie value after word up to the next ';', which must be present, URL-decodes it,
	 * and returns the text between the end of the last s:32:" marker and the last double quote.
	 * For a value a%3A1%3A%7Bs%3A32%3A%22XYZ%22%3B%7D, decoding gives a:1:{s:32:"XYZ";}, and the
	 * result is XYZ.
	 */
	private static String getSpass(String line, String word) throws UnsupportedEncodingException {
		// The search starts after the first space, so the name in Set-Cookie: cannot match word.
		int idx1 = line.indexOf(" ") + 1;
		idx1 = line.indexOf(word, idx1) + word.length();
		int idx2 = line.indexOf(';', idx1);
		String str = URLDecoder.decode(line.substring(idx1, idx2), "UTF-8");
		final String VAL_START  = "s:32:\"";
		idx1 = str.lastIndexOf(VAL_START) + VAL_START.length();
		idx2 = str.lastIndexOf('\"');
		return str.substring(idx1, idx2);
	}

}
