/*
 * Submits a blog comment over a hand-built HTTP/1.1 request on a plain socket to port 80 of the
 * host in the CommentData blog URL, keeping all state in that CommentData. prepare sends the
 * comment form, reads the Shift_JIS response line by line, and records an outcome: a mode, a
 * message resource id, an image-auth key and its HTML, a cr cookie, or Authorization4ViewData when
 * a password form with a ticket appears. post resends the fields with process=confirm and the
 * stored cr cookie, and adds the image-auth key and the user's answer in IMAGE mode. The checked
 * exceptions each method catches become ERROR plus a message id rather than propagating.
 */
package com.fc2.fc2blog.manager;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.Authorization4ViewData;
import com.fc2.fc2blog.data.CommentData;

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

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class CommentPostManager {
	/**
	 * Field names carry their brackets already percent-encoded (%5B and %5D), so they go into the
	 * body as is; the values appended after them are written as CommentData returns them, with no
	 * encoding in this class.
	 */
	private static final String PARAM_NAME = "comment%5Bname%5D";
	private static final String PARAM_TITLE = "comment%5Btitle%5D";
	private static final String PARAM_MAIL = "comment%5Bmail%5D";
	private static final String PARAM_URL = "comment%5Burl%5D";
	private static final String PARAM_BODY = "comment%5Bbody%5D";
	private static final String PARAM_HIMITU = "comment%5Bhimitu%5D";
	private static final String PARAM_PASS = "comment%5Bpass%5D";
	private static final String PARAM_IMAGE_AUTH_KEY = "image_auth_key";
	private static final String PARAM_IMAGE_AUTH_ANSWER = "image_auth_answer";
	/**
	 * These constants already contain their '=' or a whole name=value pair, so the builders append
	 * them without VAL_EQL.
	 */
	private static final String PARAM_VCR = "vcr=";
	private static final String PARAM_MODE = "mode";
	private static final String PARAM_PROCESS = "process=confirm";
	private static final String PARAM_NO = "comment%5Bno%5D";
	private static final String PARAM_SP = "sp=1";
	private static final String PARAM_MOBILE = "mobile=1";
	
	private static final String VAL_MODE_REG = "regist";
	
	private static final String VAL_EQL = "=";
	private static final String VAL_AMP = "&";
	
	/**
	 * Sends the comment form without the confirm step and turns the reply into a mode: COMMIT when
	 * the confirm form appears, IMAGE when an image-auth key is found, PREPARE otherwise, or an
	 * error mode. A 301 reply makes it call itself again on the redirected URL.
	 */
	public static void prepare(CommentData obj) {
		
		int timeoutSocket = 25000;  
		SocketAddress sa;
		URI uri;
		Socket socket = new Socket();

		BufferedReader in = null;
		BufferedWriter writer = null;
		
		// Clears earlier results so they cannot leak into this call or a redirected call; the
		// image-auth key must start null because its presence after the loop is what selects IMAGE
		// mode. The mode itself is not reset here.
		obj.setMsgId(0);
		obj.setHtml(null);
		obj.setImage_auth_input(null);
		obj.setImage_auth_key(null);

		
		try {
			uri = new URI(obj.getBlogUrl());
			// Only the host is taken from the URI; the port is always 80, whatever scheme or port
			// the URL names.
			sa = new InetSocketAddress(uri.getHost(), 80);
			
			// The 25000 ms limit applies to the connection attempt.
			socket.connect(sa, timeoutSocket);

			// The body is the fields joined with '&' and ending in mobile=1 with no trailing '&',
			// e.g. comment%5Bname%5D=Taro&comment%5Btitle%5D=Hi&...&mobile=1. StringBuilder writes
			// a null field as the text "null".
			StringBuilder sbPostData = new StringBuilder();
			sbPostData.append(PARAM_NAME);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getName());
			sbPostData.append(VAL_AMP);

			sbPostData.append(PARAM_TITLE);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getTitle());
			sbPostData.append(VAL_AMP);

			sbPostData.append(PARAM_MAIL);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getMail());
			sbPostData.append(VAL_AMP);

			sbPostData.append(PARAM_URL);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getUrl());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_BODY);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getBody());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_HIMITU);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.isHimitu() ? "1" : "0");
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_MODE);
			sbPostData.append(VAL_EQL);
			sbPostData.append(VAL_MODE_REG);
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_NO);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getEntryNo());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_PASS);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getPass());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_MOBILE);
			
			// OutputStreamWriter uses the platform default charset for both headers and body.
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			// Request target is /?m&no=<entry no>, then &spass=<spass> only when one is set, then
			// &m2=form.
			writer.write("POST /" + "?m&no=");
			writer.write(obj.getEntryNo());
			String spass = obj.getSpass();
			// The spass value is masked in the log; only whether it is present shows.
			Logger.d("", "spass=" + (spass != null ? "****" : null));
			if (spass != null) {
				writer.write("&spass=");
				writer.write(spass);
			}
			writer.write("&m2=form");
			writer.write(" HTTP/1.1");
			writer.write("\r\n");

			writer.write("Host: ");
			writer.write(uri.getHost());
			writer.write("\r\n");

			writer.append("User-Agent: FC2BLOG/android ");
			writer.append(CommonUtils.getDeviceInfo());
			writer.append("\r\n");

			writer.write("Content-Type: application/x-www-form-urlencoded");
			writer.write("\r\n");

			writer.write("Content-Length: ");
			writer.write(Integer.toString(sbPostData.length()));
			writer.write("\r\n");
			writer.write("\r\n");
			// The blank line ends the headers; the headers are flushed before the body is written.
			writer.flush();
			
			// Postデータ
			writer.write(sbPostData.toString());
			writer.flush();

			Logger.d("", "\n");
			Logger.d("", "POST >>>>>>>>>>>>");
			Logger.d("", "RESULT <<<<<<<<<<<<<<");

			in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "Shift_JIS"),8192);
 
			// One reader carries both the status line, the headers and the HTML, so the header
			// checks below also run on body lines and vice versa.
			String line;
		
			// responseCheck marks that the first line, the status line, was handled; errorCheck
			// makes the line after the confirm form be read as a server message.
			boolean responseCheck = false;
			boolean errorCheck = false;
			StringBuilder objJson = new StringBuilder();
			
			// Created only when a password input appears; once set, the method returns after the
			// loop without touching the mode.
			Authorization4ViewData a4vdata = null;
			
			while ((line = in.readLine()) != null) {
				Logger.d("", line);
				if (!responseCheck) {
					if (line.startsWith("HTTP/1.1")) {
						// A 302 reply is treated as an error, not followed.
						if (line.contains("302 Moved Temporarily")) {
							obj.setMode(CommentData.cmode.ERROR);
							obj.setMsgId(R.string.commonutils_http_error);
							return;
						} else if (line.contains("301 Moved Permanently")) {
							int pos;
							while ((line = in.readLine()) != null) {
								Logger.d("", line);
								
								pos = line.indexOf(":");
								if (pos < 0) {
									obj.setMode(CommentData.cmode.ERROR);
									obj.setMsgId(R.string.commonutils_http_error);
									return;
								}
								
								// ヘッダからLocationの値を取得する
								String name = line.substring(0, pos).trim();
								String value = line.substring(pos + 1).trim();
								Logger.d("", "name = " + name + ", value = " + value);
								if ("Location".equals(name)) {
									// リダイレクト後のURLに変更
									int pos2 = value.indexOf("?");
									obj.setBlogUrl(pos2 >= 0 ? value.substring(0, pos2) : value);

									Logger.d("", "redirect : " + obj.getBlogUrl());
									// リダイレクト後のURLで再度アクセス
									CommentPostManager.prepare(obj);
									return;
								}
							}
							// Reached when the stream ends inside the headers without Location;
							// the mode is left as it was.
							return;
						} else if (!line.contains("200 OK")) {
							obj.setMode(CommentData.cmode.ERROR);
							obj.setMsgId(R.string.commonutils_http_error);
							return;
						}
					}
					responseCheck = true;
				} else if (errorCheck){
					// レスポンス
					if (line.equals("<br />")
							|| line.equals("ご確認後投稿してください<br />")
							|| line.equals("???<br />")) {
						// These lines mean no error message followed the form, so the scan goes
						// on; the same line also falls through to the checks below.
						errorCheck = false;
					} else if (line.contains("時間の間隔を空けて投稿してください")) {
						// The interval and spam texts map to their own messages; any other line
						// after the form is taken as a final error.
						obj.setMode(CommentData.cmode.ERROR);
						obj.setMsgId(R.string.CommentReplyBreak);
						return;
					} else if (line.contains("英数字の比率が大きすぎるためスパムと判定されました。")) {
						obj.setMode(CommentData.cmode.ERROR);
						obj.setMsgId(R.string.CommentReplySpam);
						return;
					} else {
						obj.setMode(CommentData.cmode.ERROR_FINISH);
						obj.setMsgId(R.string.CommentReplyNotFound);
						return;
					}
				}
				// The confirm form counts only before a password form was seen; it sets COMMIT and
				// arms the message check for the next line.
				if (line.contains("<form method=\"post\" action=\"\">") && a4vdata == null) {
					obj.setMsgId(R.string.CommentReplyConfirmMsg);
					obj.setMode(CommentData.cmode.COMMIT);
					errorCheck = true;
				} else if (line.contains("image_auth_key")) {
					obj.setImage_auth_key(getImageAuthKey(line));
					break;
				} else if (line.contains("auth_img_mobile.php")) {
					objJson.append(line);
				} else if (line.contains("Set-Cookie: ")) {
					if (line.contains(" cr=")) {
						obj.setCr(getCr(line));
					}
				} else if (line.contains("</body>")) {
					break;
				} else if (line.contains("<input type=\"password\" name=\"pass\"")) {
					if (a4vdata == null) {
						a4vdata = new Authorization4ViewData();
					}
					a4vdata.setUrl(obj.getBlogUrl());
				} else if (line.contains("<input type=\"hidden\" name=\"ticket\" value=") && a4vdata != null) {

					// Skips "value" plus the two characters =" and ends at the last quote, e.g.
					// value="abc"> gives abc.
					final String val = "value";
					int start = line.indexOf(val) + val.length() + 2;
					int end = line.lastIndexOf('"');
					
					String ticket = line.substring(start, end);
					Logger.d("", "ticket=" + ticket);
					a4vdata.setTicket(ticket);
					obj.setA4vdata(a4vdata);
				}
			}
			// A password-protected reply leaves the mode as it was and lets the caller use the
			// Authorization4ViewData.
			if (a4vdata != null) {
				return;
			}
			String image_auth_html = objJson.toString();
			
			// With a key the collected auth-image HTML is stored and the message cleared; without
			// one the mode becomes PREPARE unless it is COMMIT, which also keeps a COMMIT left
			// from an earlier call.
			if (obj.getImage_auth_key() != null){
				obj.setMode(CommentData.cmode.IMAGE);
				obj.setHtml(image_auth_html);
				obj.setMsgId(0);
				Logger.d("", obj.getImage_auth_key());
			} else {
				if (obj.getMode() != CommentData.cmode.COMMIT){
					obj.setMode(CommentData.cmode.PREPARE);	
				}
			}

		} catch (ConnectTimeoutException e) {
			Logger.e("", "ConnectTimeoutException");
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_timeout_xmlrpcError);
		} catch (SocketTimeoutException e) {
			Logger.e("", "SocketTimeoutException");
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_timeout_xmlrpcError);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_alert_error);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_alert_error);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_http_error);
		} catch (IOException e) {
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_http_error);
		} finally {
			try{ if(writer != null) { writer.close(); } }
			catch(IOException e) {}
			try{ if(in != null) { in.close(); } }
			catch(IOException e) {}
			try{ socket.close(); }
			catch(IOException e) {}
		}
		
	}
	
	/**
	 * Sends the confirmed comment and reads the result. Message and HTML are cleared, but the
	 * image-auth key is kept because IMAGE mode sends it back.
	 */
	public static void post(CommentData obj) {
		int timeoutSocket = 25000;
		SocketAddress sa;
		URI uri;
		Socket socket = new Socket();
		
		obj.setMsgId(0);
		obj.setHtml(null);
		
		BufferedReader in = null;
		BufferedWriter writer = null;
		
		try {
			uri = new URI(obj.getBlogUrl());
			sa = new InetSocketAddress(uri.getHost(), 80);

			socket.connect(sa, timeoutSocket);
			
			StringBuilder sbPostData = new StringBuilder();
			sbPostData.append(PARAM_NAME);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getName());
			sbPostData.append(VAL_AMP);

			sbPostData.append(PARAM_TITLE);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getTitle());
			sbPostData.append(VAL_AMP);

			sbPostData.append(PARAM_MAIL);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getMail());
			sbPostData.append(VAL_AMP);

			sbPostData.append(PARAM_URL);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getUrl());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_BODY);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getBody());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_PASS);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getPass());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_HIMITU);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.isHimitu() ? "1" : "0");
			sbPostData.append(VAL_AMP);
			
			// In IMAGE mode the body gains image_auth_key=<key>&vcr=&image_auth_answer=<answer>&
			// before mode.
			if (obj.getMode() == CommentData.cmode.IMAGE){
				sbPostData.append(PARAM_IMAGE_AUTH_KEY);
				sbPostData.append(VAL_EQL);
				sbPostData.append(obj.getImage_auth_key());
				sbPostData.append(VAL_AMP);
				
				sbPostData.append(PARAM_VCR);
				sbPostData.append(VAL_AMP);
				
				sbPostData.append(PARAM_IMAGE_AUTH_ANSWER);
				sbPostData.append(VAL_EQL);
				sbPostData.append(obj.getImage_auth_input());
				sbPostData.append(VAL_AMP);
			}
			
			sbPostData.append(PARAM_MODE);
			sbPostData.append(VAL_EQL);
			sbPostData.append(VAL_MODE_REG);
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_PROCESS);
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_NO);
			sbPostData.append(VAL_EQL);
			sbPostData.append(obj.getEntryNo());
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_SP);
			sbPostData.append(VAL_AMP);
			
			sbPostData.append(PARAM_MOBILE);
			
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			writer.write("POST /" + "?m&no=");
			writer.write(obj.getEntryNo());
			String spass = obj.getSpass();
			if (spass != null){
				writer.write("&spass=");
				writer.write(spass);
			}
			writer.write("&m2=form");
			writer.write(" HTTP/1.1");
			writer.write("\r\n");
			
			writer.write("Host: ");
			writer.write(uri.getHost());
			writer.write("\r\n");

			writer.append("User-Agent: FC2BLOG/android ");
			writer.append(CommonUtils.getDeviceInfo());
			writer.append("\r\n");

			writer.write("Content-Type: application/x-www-form-urlencoded");
			writer.write("\r\n");

			writer.write("Content-Length: ");
			writer.write(Integer.toString(sbPostData.length()));
			writer.write("\r\n");
			// Besides two fixed cookies it sends the value from getCr, which already includes the
			// cr= name.
			writer.write("Cookie: cookietest=test; iphone_is_pc=0; ");
			writer.write(obj.getCr());
			writer.write("\r\n");

			writer.write("\r\n");
			writer.flush();

			// Postデータ
			writer.write(sbPostData.toString());
			writer.flush();

			in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), "Shift_JIS"),8192);
 
			String line;
		
			boolean responseCheck = false;
			boolean errorCheck = false;
			while ((line = in.readLine()) != null) {
				if (!responseCheck) {
					// Both 302 Found and 200 OK are accepted; any other HTTP/1.1 status line is an
					// error.
					if (!line.equals("HTTP/1.1 302 Found")
							&& line.startsWith("HTTP/1.1")
							&& !line.contains("200 OK")) {
						obj.setMode(CommentData.cmode.ERROR);
						obj.setMsgId(R.string.commonutils_http_error);
						break;
					}
					responseCheck = true;
				} else if (errorCheck){
					// レスポンス
					if (line.equals("<br />"))
					{
						errorCheck = false;
					} else if (line.startsWith("※")) {
						obj.setMsgId(R.string.CommentReplyAuthErrMsg);
						errorCheck = false;
					} else if (line.equals("???<br />")) {
						errorCheck = false;
					} else {
						// Same mapping as in prepare: interval and spam texts get their own
						// messages, anything else ends with ERROR_FINISH.
						if (line.contains("時間の間隔を空けて投稿してください")) {
							obj.setMode(CommentData.cmode.ERROR);
							obj.setMsgId(R.string.CommentReplyBreak);
							break;
						} else if (line.contains("英数字の比率が大きすぎるためスパムと判定されました。")) {
							obj.setMode(CommentData.cmode.ERROR);
							obj.setMsgId(R.string.CommentReplySpam);
							break;
						} else {
							obj.setMode(CommentData.cmode.ERROR_FINISH);
							obj.setMsgId(R.string.CommentReplyNotFound);
							break;
						}
					}
				}
				if (line.contains("<form method=\"post\" action=\"\">")){
					errorCheck = true;
				} else if (line.contains("system_message")) {
					obj.setMsgId(R.string.CommentReplyAuthErrMsg);
				} else if (line.contains("auth_img_mobile.php")) {
					// Each auth-image line replaces the stored HTML, so only the last one is kept.
					obj.setHtml(line);
				} else if (line.contains("image_auth_key")) {
					obj.setImage_auth_key(getImageAuthKey(line));
					obj.setMode(CommentData.cmode.IMAGE);
					break;
				} else if (line.contains("</body>")) {
					break;
				}
				// 処理を続ける行ごとに準備状態へ戻す
				obj.setMode(CommentData.cmode.PREPARE);
			}
			
		} catch (ConnectTimeoutException e) {
			Logger.e("", "ConnectTimeoutException", e);
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_timeout_xmlrpcError);
		} catch (SocketTimeoutException e) {
			Logger.e("", "SocketTimeoutException", e);
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_timeout_xmlrpcError);
		} catch (URISyntaxException e) {
			Logger.e("", "URLエンコード失敗", e);
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_alert_error);
		} catch (UnsupportedEncodingException e) {
			Logger.e("", "URLエンコード失敗", e);
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_alert_error);
		} catch (ClientProtocolException e) {
			Logger.e("", "URL異常", e);
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_http_error);
		} catch (IOException e) {
			Logger.e("", "通信異常", e);
			e.printStackTrace();
			obj.setMode(CommentData.cmode.ERROR);
			obj.setMsgId(R.string.commonutils_http_error);
		} finally {
			try{ if(writer != null) { writer.close(); } }
			catch(IOException e) {}
			try{ if(in != null) { in.close(); } }
			catch(IOException e) {}
			try{ socket.close(); }
			catch(IOException e) {}
		}
	}
	
	/**
	 * Takes the first quoted text after "value=", e.g. name="image_auth_key" value="k123"> gives
	 * k123. If "value=" is absent, indexOf gives -1 plus 1, so the search starts at 0 and returns
	 * the line's first quoted text.
	 */
	private static String getImageAuthKey(String line){
		String ret = null;
		
		final String key = "value=";
		int start = line.indexOf(key, 0) + 1;
		start = line.indexOf('"', start)+1;
		int end = line.indexOf('"', start);

		ret = line.substring(start, end);
		
		return ret;
	}
	
	/**
	 * Returns the text from "cr=" up to the next ';', name included, e.g. Set-Cookie: cr=abc;
	 * path=/ gives cr=abc.
	 */
	private static String getCr(String line){
		String ret = null;
		
		int start = line.indexOf(" ", 0) + 1;
		start = line.indexOf("cr=", start);
		final int end = line.indexOf(';', start);

		ret = line.substring(start, end);
		
		return ret;
	}

}
