/*
 * Builds an XML-RPC methodCall from the XmlrpcData arguments, POSTs it on a background thread and
 * passes the response text to the caller through publishProgress, so callers read the data in
 * onProgressUpdate and the outcome from the Status result. setUrl and setMethod must be called
 * before execute, since doInBackground reads both fields. A JSON array response is published one
 * element at a time; any other body is published whole. Timeouts yield TIMEOUT, while non-200
 * replies and other failures yield ERROR, and every caught failure is reported to EasyTracker
 * tagged with the method name.
 */
package com.fc2.fc2blog.model;

import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.XmlrpcData;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Progress values are response strings and the final value is a Status, so a caller receives the
 * data and the outcome through two different callbacks.
 */
public class XmlrpcTask extends AsyncTask<XmlrpcData, String, XmlrpcTask.Status>{
	/**
	 * Null until a setUrl overload runs; a null url makes new URI throw inside the try, which ends
	 * as ERROR.
	 */
	private String url = null;
	/**
	 * Written into methodName and appended to every tracked exception message.
	 */
	private String method = null;
	public enum Status {
		OK,
		ERROR,
		TIMEOUT
	}

	@Override
	protected Status doInBackground(XmlrpcData... params) {
		
		// The task waits 10 s to connect and 25 s between data packets; exceeding either ends as
		// TIMEOUT.
		final int timeoutConnection = 10000;
		final int timeoutSocket = 25000;
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// A fresh client per run; the finally block shuts its connection manager down, so no
		// connection outlives the task.
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost();
		
		BufferedReader in = null;
		boolean closedInputStream = false;
		
		try {
			
			URI uri = new URI(url);
			httppost.setURI(uri);
			
			// Add your data
			String request = createPostReq(method, params);
			Logger.d(request);
			
		    // The XML body is sent as UTF-8; xmlEscape has already escaped markup inside it.
		    StringEntity entity = new StringEntity(request, "UTF-8");
		    httppost.setEntity(entity);
		    
		    HttpParams uaparams = httppost.getParams();
		    uaparams.setParameter(CoreProtocolPNames.USER_AGENT, "FC2BLOG/android");
		    httppost.setParams(uaparams);
		    		    
		    // Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			
			// check response
			StatusLine stline = response.getStatusLine();
			int code = stline.getStatusCode();
			// Any status other than 200 returns ERROR before the body is read; the finally block
			// still releases the connection.
			if (code != HttpStatus.SC_OK) {
				return Status.ERROR;
			}
			
			HttpEntity httpEntity = response.getEntity();
			long contentLength = httpEntity.getContentLength();
			Logger.d("", "  content length : " + contentLength);
			String responseText = EntityUtils.toString(httpEntity, "UTF-8");
			Logger.d("", responseText);
			
			// The body is classified only by its first and last characters; for example "{...}" is
			// published unparsed, and a body with surrounding whitespace falls through to the
			// plain-text branch.
			if (responseText.startsWith("{") && responseText.endsWith("}")) {
				Logger.d("", "  json object");
				publishProgress(responseText);
				
			} else if (responseText.startsWith("[") && responseText.endsWith("]")){
				Logger.d("", "  json array");
				// Each array element must be an object; otherwise getJSONObject throws, the
				// generic catch returns ERROR, and elements published before it stay delivered.
				JSONArray jsonArray = new JSONArray(responseText);
				
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					publishProgress(obj.toString());
				}
			} else {
				Logger.d("", "  not json format");
				publishProgress(responseText);	
			}
			

			
		}
		catch (ConnectTimeoutException e) {
			// ConnectTimeoutException and SocketTimeoutException are IOException subclasses, so
			// these catches must come before the IOException catch to map them to TIMEOUT.
			Logger.e("", "ConnectTimeoutException", e);
			e.printStackTrace();
			EasyTracker tracker = EasyTracker.getTracker();
			tracker.trackException(e.getLocalizedMessage() + " (" + method + ")", e, false);
			return Status.TIMEOUT;
			
		} catch (SocketTimeoutException e) {
			Logger.e("", "SocketTimeoutException", e);
			e.printStackTrace();
			EasyTracker tracker = EasyTracker.getTracker();
			tracker.trackException(e.getLocalizedMessage() + " (" + method + ")", e, false);
			return Status.TIMEOUT;
			
		} catch (UnknownHostException e) {
			Logger.e("", "UnknownHostException", e);
			e.printStackTrace();
			EasyTracker tracker = EasyTracker.getTracker();
			tracker.trackException(e.getLocalizedMessage() + " (" + method + ")", e, false);
			return Status.ERROR;
		} catch (IOException e) {
			Logger.e("", "I/O error occured on Http translation.", e);
			e.printStackTrace();
			EasyTracker tracker = EasyTracker.getTracker();
			tracker.trackException(e.getLocalizedMessage() + " (" + method + ")", e, false);
			return Status.ERROR;
		} catch (Exception e) {
			Logger.e("", "error occured.", e);
			e.printStackTrace();
			EasyTracker tracker = EasyTracker.getTracker();
			tracker.trackException(e.getLocalizedMessage() + " (" + method + ")", e, false);
			return Status.ERROR;
		} catch (Error e) {
			// Errors are caught as well, so the task returns ERROR instead of letting them
			// propagate out of doInBackground.
			Logger.e("", "OutOfMemoryError occured.", e);
			EasyTracker tracker = EasyTracker.getTracker();
			tracker.trackException(e.getLocalizedMessage() + " (" + method + ")", e, false);
			return Status.ERROR;
		}
		finally {
			if (!closedInputStream && in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httppost != null) {
				// The finally block runs after every return above, so the request is aborted and
				// the client shut down on success and on failure alike.
				httppost.abort();
			}
			httpclient.getConnectionManager().shutdown();
			Logger.d("", "doInBackground() End");
		}
		
		// Reached only when the try block finishes; every response string has already been
		// published by then.
		return Status.OK;
	}
	
	/**
	 * Each argument becomes one param in order; for example method "m" with one ("title","x")
	 * argument yields
	 * <methodCall><methodName>m</methodName><params><param><value><string>x</string></value></param></params></methodCall>,
	 * and no arguments give an empty params element.
	 */
	private static String createPostReq(String method, XmlrpcData... data) {
		StringBuilder buf = new StringBuilder();
		buf.append("<methodCall>");
		buf.append("<methodName>").append(xmlEscape(method)).append("</methodName>");
		buf.append("<params>");
		for (XmlrpcData d: data) {
			buf.append("<param><value>");
			buf.append(writeParam(d));
			buf.append("</value></param>");
		}
		buf.append("</params></methodCall>");
		return buf.toString();
	}
	
	/**
	 * The key alone picks the XML-RPC type: "content" becomes a struct, "publish",
	 * "numberOfPosts", "targetId" and "cont" become int, and any other key becomes string. A null
	 * key throws on equals.
	 */
	private static String writeParam(XmlrpcData data) {
		StringBuilder buf = new StringBuilder();
		String key = data.getKey();
		if (key.equals("content")) {
			buf.append(writeContentParam(data.getValue()));
		} else if (key.equals("publish")) {
			buf.append("<int>").append(xmlEscape(data.getValue())).append("</int>");
		} else if (key.equals("numberOfPosts") ||
				   key.equals("targetId") ||
				   key.equals("cont")) {
			buf.append("<int>").append(xmlEscape(data.getValue())).append("</int>");
		} else {
			buf.append("<string>").append(xmlEscape(data.getValue())).append("</string>");
		}
		
		return buf.toString();
	}
	
	private static String xmlEscape(Object value) {
		// String.valueOf turns a null value into the text "null"; htmlEncode escapes characters
		// such as <, & and quotes so values cannot break the XML.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	@SuppressWarnings("unchecked")
	private static String writeContentParam(Object obj) {
		StringBuilder buf = new StringBuilder();
		HashMap<String, Object> nameMap = (HashMap<String, Object>)obj;
		
		Set<String> keys = nameMap.keySet();
		Iterator<String> keysIte = keys.iterator();
		buf.append("<struct>");
		while (keysIte.hasNext()) {
			String mapkey = keysIte.next();
			buf.append("<member>")
				.append("<name>").append(xmlEscape(mapkey)).append("</name>");
			if (mapkey.equals("mt_convert_breaks") || 
				mapkey.equals("mt_allow_comments") || 
				mapkey.equals("mt_allow_pings")) {
				buf.append("<value><int>")
				.append(xmlEscape(nameMap.get(mapkey)))
				.append("</int></value>");
			}
			else if (mapkey.equals("dateCreated")) {
				buf.append("<value>")
					.append("<string>")
						.append(xmlEscape(nameMap.get(mapkey)))
						.append("</string>")
					.append("</value>");
			} else {
				buf.append("<value>")
					.append("<string>")
						.append(xmlEscape(nameMap.get(mapkey)))
						.append("</string>")
					.append("</value>");
			}
			buf.append("</member>");
		}
		buf.append("</struct>");
		
		return buf.toString();
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Uses CONNECT_LOGIN mode and the default endpoint.
	 */
	public void setUrl(ContextWrapper cont) {
		setUrl(cont, CommonDestination.urlConnectMode.CONNECT_LOGIN, "http://blog.example/xmlrpc.php?json");
	}
	
	public void setUrl(ContextWrapper cont, CommonDestination.urlConnectMode mode) {
		setUrl(cont, mode, "http://blog.example/xmlrpc.php?json");
	}
	
	/**
	 * The stored URL is whatever CommonDestination.changeUrl_withContext returns for the given
	 * mode and base URL.
	 */
	public void setUrl(ContextWrapper cont, CommonDestination.urlConnectMode mode, String url) {
		this.url = CommonDestination.changeUrl_withContext(cont, mode, url);
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
	
}
