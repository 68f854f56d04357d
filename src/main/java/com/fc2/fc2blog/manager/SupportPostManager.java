/*
 * Submits a support form to a fixed host over a raw socket, using hand-built HTTP/1.1 requests,
 * and records the outcome on the SupportData passed in. post sends a url-encoded POST built by
 * getPacket and getPostData, then reads the reply line by line. It either flags an error or, on a
 * Location header, calls getHostAndPath, which stores a redirect host and path and switches the
 * mode to TRANSFER. transfer then sends a GET to that stored host and path through
 * getTransferPacket and sets FINE unless it finds an error. Caught exceptions are reported only
 * through the mode and error message, never rethrown.
 */
package com.fc2.fc2blog.manager;

import android.content.res.Resources;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.SupportData;
import com.fc2.fc2blog.data.SupportData.sendMode;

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
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class SupportPostManager {

	/**
	 * Sends the form for the current mode; afterwards the mode is ERROR, TRANSFER (a Location
	 * header was seen) or left unchanged.
	 */
	public static void post(SupportData postdata) {
		// Connect timeout in milliseconds (25 s), passed to socket.connect.
		int timeoutSocket = 25000;
		Socket socket = new Socket();
		// Clears any message from an earlier attempt so that only this run's failure is reported.
		postdata.setErrMsg(null);
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			URI uri = new URI("http://support-form.example");
			// The request always goes to port 80 as plain HTTP, whatever scheme the URI has.
			SocketAddress sa = new InetSocketAddress(uri.getHost(), 80);
			socket.connect(sa, timeoutSocket);
			bw = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream()));
			String buf = getPacket(postdata);
			bw.write(buf);
			bw.flush();

			br = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"), 8192);
			String line;
			boolean bodyFlg = false;
			boolean responseCheck = false;
			// A full-width exclamation mark in a body line is taken as the server's error text.
			Pattern pattern = Pattern.compile("！");
			while ((line = br.readLine()) != null) {
				Logger.d("", line);
				// Only the first line read is treated as the status line; if it does not start
				// with HTTP/1.1, the status check is skipped and reading goes on.
				if (!responseCheck) {
					if (line.startsWith("HTTP/1.1")) {
						// A 200 is accepted in any mode, but a 302 only in SEND2 mode; any other
						// status ends the read with the generic HTTP error.
						if (!line.contains("200 OK")
								&& !(postdata.getMode() == sendMode.SEND2 && line
										.contains("302 Found"))) {
							postdata.setMode(sendMode.ERROR);
							postdata.setErrMsg(postdata.getContext().getString(
									R.string.commonutils_http_error));
							break;
						}
					}
					responseCheck = true;
				}

				if (bodyFlg) {
					Matcher match = pattern.matcher(line);
					if (match.find()) {
						// Keeps the text before the first tag, e.g. "Name required！<br>" gives
						// "Name required！".
						int pos = line.indexOf("<");
						postdata.setMode(sendMode.ERROR);
						postdata.setErrMsg(pos >= 0 ? line.substring(0, pos) : line);
						break;
					}
				} else if (line.startsWith("Location: ")) {
					getHostAndPath(postdata, line, uri);
					break;
				}
				// This check comes after the body test, so the blank separator line itself is
				// never matched against the pattern.
				if (line.length() == 0) {
					// end of http header
					bodyFlg = true;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Each timeout type maps to the same timeout message; these catches must come before
			// IOException, which they extend.
			Logger.e("", "ConnectTimeoutException");
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_timeout_xmlrpcError));
		} catch (SocketTimeoutException e) {
			Logger.e("", "SocketTimeoutException");
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_timeout_xmlrpcError));
		} catch (URISyntaxException e) {
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_alert_error));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_alert_error));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_http_error));
		} catch (IOException e) {
			// Any other I/O failure, including a refused connection, gets the generic HTTP error
			// message.
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_http_error));
		} finally {
			// Close errors are swallowed so that the mode and message set above survive the
			// cleanup.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Builds the complete POST request: request line, Host, User-Agent, content headers, a blank
	 * line, then the encoded body.
	 */
	private static String getPacket(SupportData data)
			throws UnsupportedEncodingException, URISyntaxException {
		String postData = getPostData(data);

		StringBuilder sb = new StringBuilder();
		sb.append("POST ");
		sb.append("/form_cell");
		sb.append("/?");
		Resources resource = data.getContext().getResources();
		String lang = resource.getConfiguration().locale.getLanguage();
		// A Japanese UI language selects the first form id; every other language selects the
		// second.
		if (Locale.JAPAN.getLanguage().equals(lang)) {
			sb.append("id=558853");
		} else {
			sb.append("id=305274");
		}
		sb.append(" HTTP/1.1");
		sb.append("\r\n");
		sb.append("Host: ");
		URI uri = new URI("http://support-form.example");
		sb.append(uri.getHost());
		sb.append("\r\n");
		sb.append("User-Agent: FC2BLOG/android ");
		sb.append(CommonUtils.getDeviceInfo());
		sb.append("\r\n");
		sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
		sb.append("Content-Length: ");
		// URLEncoder output is ASCII, so the character count here equals the byte length sent.
		sb.append(Integer.toString(postData.length()));
		sb.append("\r\n");
		// The empty line ends the headers; the body follows directly.
		sb.append("\r\n");
		sb.append(postData);
		return sb.toString();
	}

	/**
	 * Joins the form fields as name=value pairs, each value URL-encoded, separated by "&".
	 */
	private static String getPostData(SupportData data)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("name=");
		sb.append(URLEncoder.encode(data.getName()));
		sb.append("&");
		sb.append("mail=");
		sb.append(URLEncoder.encode(data.getMail()));
		sb.append("&");
		sb.append("select1%5B%5D=");
		sb.append(URLEncoder.encode(data.getDevice()));
		sb.append("&");
		sb.append("text1=");
		sb.append(URLEncoder.encode(data.getInput()));
		sb.append("&");
		sb.append("text2=");
		sb.append(URLEncoder.encode(data.getApl()));
		// The mode decides which submit-button fields are added: one for SEND1, two for SEND2,
		// none for any other mode.
		switch (data.getMode()) {
		case SEND1:
			sb.append("&Submit1=%8Am%81%40%94F");
			break;
		case SEND2:
			sb.append("&return=%96%df%81%40%82%e9");
			sb.append("&Submit2=%91%97%81%40%90M");
			break;

		default:
			break;
		}

		return sb.toString();
	}

	// Splits the "Location: " header value into host and path
	private static void getHostAndPath(SupportData postdata, String line, URI formUri) {
		// Strips the 10-character "Location: " prefix, leaving only the header value.
		String redirectPath = line.substring(10);
		if (redirectPath.indexOf("//") < 0) {
			// relative location: resolve against the form host
			redirectPath = formUri
					+ (redirectPath.startsWith("/") ? "" : "/form_cell/")
					+ redirectPath;
		}
		int startIndex = redirectPath.indexOf("//") + 2;
		int pos = redirectPath.indexOf("/", startIndex);
		if (pos < 0) {
			redirectPath = redirectPath + "/";
			pos = redirectPath.length() - 1;
		}
		postdata.setTrsHost(redirectPath.substring(0, pos));
		postdata.setTrsPath(redirectPath.substring(pos));
		postdata.setMode(sendMode.TRANSFER);

	}

	/**
	 * Follows the redirect saved by getHostAndPath; unlike post, it accepts only 200, ignores
	 * Location headers and marks success as FINE.
	 */
	public static void transfer(SupportData postdata) {
		int timeoutSocket = 25000;
		Socket socket = new Socket();
		postdata.setErrMsg(null);
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			// trsHost includes the scheme, which lets URI parse out the bare host name.
			URI uri = new URI(postdata.getTrsHost());
			SocketAddress sa = new InetSocketAddress(uri.getHost(), 80);
			socket.connect(sa, timeoutSocket);
			bw = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream()));
			String buf = getTransferPacket(postdata);
			bw.write(buf);
			bw.flush();

			br = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"), 8192);
			String line;
			boolean bodyFlg = false;
			boolean responseCheck = false;
			Pattern pattern = Pattern.compile("！");
			while ((line = br.readLine()) != null) {
				if (!responseCheck) {
					if (line.startsWith("HTTP/1.1")) {
						if (!line.contains("200 OK")) {
							postdata.setMode(sendMode.ERROR);
							postdata.setErrMsg(postdata.getContext().getString(
									R.string.commonutils_http_error));
							break;
						}
					}
					responseCheck = true;
				}

				if (bodyFlg) {
					Matcher match = pattern.matcher(line);
					if (match.find()) {
						int pos = line.indexOf("<");
						postdata.setMode(sendMode.ERROR);
						postdata.setErrMsg(pos >= 0 ? line.substring(0, pos) : line);
						break;
					}
				}
				if (line.length() == 0) {
					// end of http header
					bodyFlg = true;
				}
			}
			// FINE is set even when the stream ended without any status line, as long as no error
			// was recorded.
			if (postdata.getMode() != sendMode.ERROR) {
				postdata.setMode(sendMode.FINE);
			}

		} catch (ConnectTimeoutException e) {
			Logger.e("", "ConnectTimeoutException", e);
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_timeout_xmlrpcError));
		} catch (SocketTimeoutException e) {
			Logger.e("", "SocketTimeoutException", e);
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_timeout_xmlrpcError));
		} catch (URISyntaxException e) {
			Logger.e("", e.getMessage(), e);
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_alert_error));
		} catch (UnsupportedEncodingException e) {
			Logger.e("", e.getMessage(), e);
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_alert_error));
		} catch (ClientProtocolException e) {
			Logger.e("", e.getMessage(), e);
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_http_error));
		} catch (IOException e) {
			Logger.e("", e.getMessage(), e);
			e.printStackTrace();
			postdata.setMode(sendMode.ERROR);
			postdata.setErrMsg(postdata.getContext().getString(
					R.string.commonutils_http_error));
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A GET has no body, so it carries no Content-Type or Content-Length, and the request ends
	 * with the blank line.
	 */
	private static String getTransferPacket(SupportData data)
			throws UnsupportedEncodingException, URISyntaxException {
		StringBuilder sb = new StringBuilder();
		sb.append("GET ");
		sb.append(data.getTrsPath());
		sb.append(" HTTP/1.1");
		sb.append("\r\n");
		sb.append("Host: ");
		URI uri = new URI(data.getTrsHost());
		sb.append(uri.getHost());
		sb.append("\r\n");
		sb.append("User-Agent: FC2BLOG/android ");
		sb.append(CommonUtils.getDeviceInfo());
		sb.append("\r\n");
		sb.append("\r\n");
		// Logs the full request before it is returned for sending.
		Logger.d("", sb.toString());
		return sb.toString();
	}
}
