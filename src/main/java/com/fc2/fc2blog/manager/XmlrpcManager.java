/*
 * Builds an XML-RPC methodCall document from a method name and an ordered parameter map, posts it
 * over HTTP with a fixed user agent, and returns the response body as one string. sendXmlRpc is
 * the only public entry: it calls createPostReq, which walks the map in insertion order and passes
 * each entry to writeParam, and that hands a "content" entry to writeContentParam to render it as
 * a struct. String values go through escapeXml, while int values are appended as they are. Each
 * call makes and shuts down its own HTTP client, so no state is kept between calls.
 */
package com.fc2.fc2blog.manager;

import com.fc2.fc2blog.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class XmlrpcManager
{
	/**
	 * XMLRPC送信メソッド
	 *
	 * @param urlString XMLRPCエンドポイント
	 * @param methodName メソッド名
	 * @param argMap パラメータ
	 * @return xmlrpcのレスポンス
	 */
	public static String sendXmlRpc(String urlString, String methodName,
			LinkedHashMap<String, Object> argMap)
	{
		// Logs the call and every argument before any network work, so the request can be traced
		// even when it fails early.
		Logger.d("", "sendXmlRpc(" + urlString + ", " + methodName + ", ) Start");
		Logger.viewHashMap("", argMap);
    	BufferedReader reader = null;
    	String result = null;

		// Connection setup may take up to 10000 ms and each wait for response data up to 25000 ms;
		// breaching either ends in the timeout branches below.
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 25000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost postMethod = new HttpPost();

		try {
			URI uri = new URI(urlString);
			postMethod.setURI(uri);

			// A failure while building the body, such as a ClassCastException from a non-String
			// key, falls through to the generic Exception branch and yields null.
			String postData = XmlrpcManager.createPostReq(methodName, argMap);
			Logger.d(postData);

			// The "UTF-8" argument makes the body bytes UTF-8 encoded regardless of the platform
			// default.
			HttpEntity entity = new StringEntity(postData, "UTF-8");
			postMethod.setEntity(entity);

			HttpParams params = postMethod.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, "FC2BLOG/android");
			postMethod.setParams(params);

			Logger.i("", "send execute() ###Start");

			HttpResponse response = client.execute(postMethod);

			Logger.i("", "send execute() ###End");

			StatusLine stline = response.getStatusLine();
			int code = stline.getStatusCode();
			Logger.i("", "result Code = " + code);
			// Any status of 400 or above yields null without reading the body; every lower status,
			// redirects included, has its body read.
			if (code >= 400)
			{
				Logger.e("", "connection error:error code ->" + stline.getStatusCode());
				result = null;
			}
			else
			{
				// readLine drops line terminators, so the lines are joined with no separator: a
				// body "a\nb" becomes "ab".
				reader = new BufferedReader(new InputStreamReader(response.getEntity()
						.getContent()), 8192);

				StringBuilder objJson = new StringBuilder();
				String sLine = null;
				while ((sLine = reader.readLine()) != null)
				{
					objJson.append(sLine);
				}
				result = objJson.toString();
				Logger.i("", "result = " + result);
			}
		}
		catch (ConnectTimeoutException e)
		{
			// Both timeout kinds return the text "TIMEOUT!" instead of null, so callers can tell a
			// timeout from other failures; these catches must come before IOException, which both
			// types extend.
			Logger.e("", "ConnectTimeoutException", e);
			e.printStackTrace();
			result = "TIMEOUT!";
		}
		catch (SocketTimeoutException e)
		{
			Logger.e("", "SocketTimeoutException", e);
			e.printStackTrace();
			result = "TIMEOUT!";
		}
		catch (UnknownHostException e)
		{
			// UnknownHostException is also an IOException, so it has to be caught ahead of the
			// IOException branch; it yields null.
			Logger.e("", "UnknownHostException", e);
			e.printStackTrace();
			result = null;
		}
		catch (IOException e)
		{
			Logger.e("", "I/O error occured on Http translation.", e);
			e.printStackTrace();
			result = null;
		}
		catch (Exception e)
		{
			Logger.e("", "error occured.", e);
			e.printStackTrace();
			result = null;
		}
		catch (Error e)
		{
			// Catching Error means any Error thrown during the request also ends in null instead
			// of propagating to the caller.
			Logger.e("", "OutOfMemoryError occured.", e);
			result = null;
		}
		finally
		{
			// The reader exists only when a body was read; a close failure is ignored because the
			// result is already set.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// 無視する
				}
			}
			if (postMethod != null)
			{
				// Aborting the request and shutting down the connection manager release the
				// connection on every path, success or failure.
				postMethod.abort();
			}
			client.getConnectionManager().shutdown();
		}
		Logger.d("", "sendXmlRpc() End");
		return result;
	}

	/**
	 * XMLRPCリクエストデータ作成メソッド
	 *
	 * @param methodName メソッド名
	 * @param argMap パラメータ
	 * @return xmlrpcのリクエストデータ
	 */
	private static String createPostReq(String methodName, LinkedHashMap<?, ?> argMap)
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<methodCall>");
		xml.append("<methodName>");
		// The method name is inserted without escaping; only parameter values reach escapeXml.
		xml.append(methodName);
		xml.append("</methodName>");
		xml.append("<params>");

		// Keys are not sent; each entry becomes one positional param, and the key only picks the
		// value type: {"blogid":"7","publish":1} gives a string param 7 followed by an int param
		// 1.
		Set<?> hashSet = argMap.entrySet();
		Iterator<?> iterator = hashSet.iterator();
		while (iterator.hasNext())
		{
			Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) iterator.next();
			xml.append("<param><value>");
			xml.append(XmlrpcManager.writeParam(mapEntry));
			xml.append("</value></param>");
		}
		xml.append("</params></methodCall>");
		Logger.i("", xml.toString());
		return xml.toString();
	}

	/**
	 * XMLRPCリクエストデータ作成メソッド パラメータ単位
	 *
	 * @param objEntry パラメータMapEntry
	 */
	private static String writeParam(Map.Entry<?, ?> objEntry)
	{
		StringBuilder xml = new StringBuilder();
		// Every key must be a String, or this cast throws; a null value under an int key is
		// written as the text "null".
		String keyStr = (String) objEntry.getKey();

		if (keyStr.equals("content"))
		{
			xml.append(XmlrpcManager.writeContentParam(objEntry));
		}
		else if (keyStr.equals("publish"))
		{
			xml.append("<int>");
			xml.append(objEntry.getValue());
			xml.append("</int>");
		}
		else if (keyStr.equals("numberOfPosts")
			|| keyStr.equals("targetId")
			|| keyStr.equals("cont"))
		{
			xml.append("<int>");
			xml.append(objEntry.getValue());
			xml.append("</int>");
		}
		else
		{
			// Any key not matched above becomes an escaped string, so new numeric keys must be
			// added to the int branches.
			xml.append("<string>");
			xml.append(XmlrpcManager.escapeXml(objEntry.getValue()));
			xml.append("</string>");
		}
		return xml.toString();
	}

	/**
	 * XMLテキストとして値をエスケープする
	 *
	 * @param value 値
	 * @return エスケープ済み文字列
	 */
	private static String escapeXml(Object value)
	{
		// Only &, < and > are replaced: "a<b&c" becomes "a&lt;b&amp;c".
		String text = String.valueOf(value);
		// String.valueOf turns a null value into the text "null"; quote characters are left as
		// they are, which XML allows in element text.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * XMLRPCリクエストデータ作成メソッド コンテントデータ部
	 *
	 * @param objEntry contentのパラメータMapEntry
	 */
	private static String writeContentParam(Map.Entry<?, ?> objEntry)
	{
		StringBuilder xml = new StringBuilder();
		// The "content" value must be a HashMap with String keys; its iteration order is not
		// insertion order, which XML-RPC allows because struct members are matched by name.
		HashMap<?, ?> objContent = (HashMap<?, ?>) objEntry.getValue();
		Set<?> objHashSet = objContent.keySet();
		Iterator<?> objIte = objHashSet.iterator();

		xml.append("<struct>");
		while (objIte.hasNext())
		{
			String objName = (String) objIte.next();
			xml.append("<member><name>");
			xml.append(objName);
			xml.append("</name>");
			// Only these three members are written as int; every other member, dateCreated
			// included, is written as an escaped string.
			if (objName.equals("mt_convert_breaks")
				|| objName.equals("mt_allow_comments")
				|| objName.equals("mt_allow_pings"))
			{
				xml.append("<value><int>");
				xml.append(objContent.get(objName));
				xml.append("</int></value>");
			}
			else if (objName.equals("dateCreated"))
			{
				xml.append("<value><string>");
				xml.append(XmlrpcManager.escapeXml(objContent.get(objName)));
				xml.append("</string></value>");
			}
			else
			{
				xml.append("<value><string>");
				xml.append(XmlrpcManager.escapeXml(objContent.get(objName)));
				xml.append("</string></value>");
			}
			xml.append("</member>");
		}
		xml.append("</struct>");

		return xml.toString();
	}
}
