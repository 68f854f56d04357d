/*
 * Sends a support form to a server in two steps, a preview (confirm) request and then a post
 * (send) request, each run on its own background thread whose HTML result is wrapped in a
 * PreviewResponse or PostResponse and passed to the matching callback. One shared instance keeps
 * the context, the form parameters, the request URL, the request type and the callbacks between
 * calls. preview stores the parameters and URL, and post reuses them, so post depends on an
 * earlier preview. packParams maps the caller's values onto form field names read from string
 * resources. The static helpers build device, OS, app version and input method description
 * strings.
 */
package com.fc2.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * サポートフォーム
 */
public class SupportForm
{
	/** リクエスト種別：プレビュー */
	private static final int REQUEST_TYPE_PREVIEW = 0;
	/** リクエスト種別：送信 */
	private static final int REQUEST_TYPE_POST = 1;

	/** フォームキー：プレビュー */
	public static final String FORM_KEY_PREVIEW = "Submit1";
	/** フォームキー送信 */
	public static final String FORM_KEY_POST = "Submit2";
	/** プレビューから編集画面に戻るボタン */
	public static final String FORM_KEY_RETURN = "return";

	/** プレビュー */
	public static final String FORM_VALUE_PREVIEW = "確　認";
	/** 送信 */
	public static final String FORM_VALUE_POST = "送　信";
	/** 戻る */
	public static final String FORM_VALUE_RETURN = "戻　る";
	/** アンチウイルス */
	public static final String FORM_VALUE_ANTI_VIRUS = "None";

	/** アプリコンテキスト */
	private static Context sContext = null;
	/** サポートフォーム */
	private static SupportForm sSupportForm = null;

	/** プレビューコールバック */
	private PreviewCallback mPreviewCallback = null;
	/** 送信コールバック */
	private PostCallback mPostCallback = null;
	/** POSTパラメーター */
	private Map<String, Object> mPostParams;
	/** リクエスト種別 */
	private int mRequestType = 0;
	/** リクエストURL */
	private String mRequestUrl;


	/**
	 * コンストラクタ
	 */
	private SupportForm()
	{
	}

	/**
	 * アプリのコンテキストを指定し、当クラスのインスタンス取得します.
	 *
	 * @param context アプリのコンテキスト
	 * @return サポートページクラスのインスタンス
	 */
	public static SupportForm newInstance(final Context context)
	{
		// The instance is created once and reused, but the context is replaced on every call, so
		// later getString calls use the most recent context.
		if (sSupportForm == null)
		{
			sSupportForm = new SupportForm();
		}
		sContext = context;
		return sSupportForm;
	}

	/**
	 * フォームデータをセットしプレビュー送信（確認ボタン）を行います
	 *
	 * @param callback プレビューコールバック
	 */
	public void preview(final PreviewCallback callback, final String nickName, final String mail, final String body, final String device, final String version)
	{
		// Builds the field map from string-resource keys, then takes the same path as a
		// caller-supplied map.
		final Map<String, Object> params = packParams(nickName, mail, body, device, version);
		preview(callback, params);
	}

	/**
	 * フォームデータをセットしプレビュー送信を開始します
	 *
	 * @param callback プレビューコールバック
	 */
	public void preview(final PreviewCallback callback, final Map<String, Object> params)
	{
		// All request state is stored before the thread starts, because RequestThread reads these
		// fields and not method arguments.
		this.mPreviewCallback = callback;
		this.mPostParams = params;
		// The URL is read only here; post sends to whatever URL the last preview stored.
		this.mRequestUrl = sContext.getString(R.string.form_url);
		this.mRequestType = REQUEST_TYPE_PREVIEW;
		new RequestThread().start();
	}

	/**
	 * Each form field name comes from a string resource. The mail value fills both
	 * key_mail_address and key_fc2_id, version fills both key_browser and key_service, and key_url
	 * is sent empty. The fields go into a HashMap, so their order in the request body follows
	 * HashMap iteration, not the order of these calls.
	 */
	public Map<String, Object> packParams(final String nickName, final String mail, final String body, final String device, final String version)
	{
		final String key_name = sContext.getString(R.string.key_name);
		final String key_mail_address = sContext.getString(R.string.key_mail_address);
		final String key_fc2_id = sContext.getString(R.string.key_fc2_id);
		final String key_country = sContext.getString(R.string.key_country);
		final String key_device = sContext.getString(R.string.key_device);
		final String key_os = sContext.getString(R.string.key_os);
		final String key_anti_virus = sContext.getString(R.string.key_anti_virus);
		final String key_url = sContext.getString(R.string.key_url);
		final String key_service = sContext.getString(R.string.key_service);
		final String key_browser = sContext.getString(R.string.key_browser);
		final String key_text_body = sContext.getString(R.string.key_text_body);


		Map<String, Object> map = new HashMap<String, Object>();
		map = appendParams(map, key_name, nickName);
		map = appendParams(map, key_mail_address, mail);
		map = appendParams(map, key_fc2_id, mail);
		// This is the default locale's display name, for example "English (United States)" for
		// en_US when the default locale is English.
		map = appendParams(map, key_country, Locale.getDefault().getDisplayName());
		map = appendParams(map, key_device, device);
		map = appendParams(map, key_os, SupportForm.getSoftwareInfo());
		map = appendParams(map, key_browser, version);
		map = appendParams(map, key_anti_virus, FORM_VALUE_ANTI_VIRUS);
		map = appendParams(map, key_url, "");
		map = appendParams(map, key_service, version);
		return appendParams(map, key_text_body, body);
	}

	/**
	 * A field whose key resource is null or the single character "-" is left out, so a field can
	 * be dropped by changing only the resource value.
	 */
	private Map<String, Object> appendParams(final Map<String, Object> map, final String key, final Object value)
	{
		return (key == null || key.equals("-")) ? map : appendParam(map, key, value);
	}

	private Map<String, Object> appendParam(final Map<String, Object> map, final String key, final Object value)
	{
		map.put(key, value);
		return map;
	}


	/**
	 * Only the parameters and the preview callback are cleared; the URL and request type stay.
	 * Because post reuses mPostParams, preview must run again before post.
	 */
	public void backToEditor()
	{
		// 一応 null クリア
		this.mPostParams = null;
		this.mPreviewCallback = null;
	}

	/**
	 * 送信します
	 *
	 * @param callback {@link PostCallback 送信コールバック}
	 */
	public void post(final PostCallback callback)
	{
		// Sends the parameters and URL stored by the last preview, adding the send-button fields
		// instead of the confirm-button field.
		this.mPostCallback = callback;
		this.mRequestType = REQUEST_TYPE_POST;
		new RequestThread().start();
	}

	/**
	 * リクエストスレッド
	 */
	class RequestThread extends Thread
	{
		/**
		 * Builds a URL-encoded UTF-8 body from mPostParams, executes it with a new client, and
		 * turns a 200 reply into a response object or any failure into an exception-holding one.
		 * The callback is then invoked on this background thread, not the UI thread.
		 */
		public void run()
		{
			final HttpClient httpClient = new DefaultHttpClient();
			AbstractResponse result = null;
			try
			{
				final HttpPost httppost = new HttpPost(mRequestUrl);
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				// フォーム値のセット
				final Set<String> keySet = mPostParams.keySet();
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (String key : keySet)
				{
					// toString is called on every value, so every value in the map must be
					// non-null.
					final String value = mPostParams.get(key).toString();
					params.add(new BasicNameValuePair(key, value));
				}
				// 送信種別
				if (mRequestType == REQUEST_TYPE_POST)
				{
					// A send request posts both the Submit2 button and the "return" button pair; a
					// preview request posts only Submit1.
					params.add(new BasicNameValuePair(FORM_KEY_POST, FORM_VALUE_POST));
					params.add(new BasicNameValuePair(FORM_KEY_RETURN, FORM_VALUE_RETURN));
				}
				else
				{
					params.add(new BasicNameValuePair(FORM_KEY_PREVIEW, FORM_VALUE_PREVIEW));
				}

				final HttpEntity he = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httppost.setEntity(he);
				final HttpResponse httpResponse = httpClient.execute(httppost);
				final int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Any status other than 200 is turned into an IOException carrying the status
				// line, for example "HTTP/1.1 500 Internal Server Error", so it takes the same
				// error path as a network failure.
				if (statusCode == HttpStatus.SC_OK)
				{
					final String response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					result = (mRequestType == REQUEST_TYPE_POST)
							? new PostResponse(response)
							: new PreviewResponse(response);
				}
				else
				{
					throw new IOException(httpResponse.getStatusLine().toString());
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				result = createErrorResponse(e);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				result = createErrorResponse(e);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				result = createErrorResponse(e);
			}
			finally
			{
				// A new client is created for each request, so its connection manager is shut down
				// here whether the request succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}

			// The callback is chosen from mRequestType as it is read now. A null callback just
			// drops the result.
			if (mRequestType == REQUEST_TYPE_PREVIEW && mPreviewCallback != null)
			{
				mPreviewCallback.onPreviewFinished(result);
			}
			else if (mRequestType == REQUEST_TYPE_POST && mPostCallback != null)
			{
				mPostCallback.onPostFinished(result);
			}
		}
	}

	/**
	 * 選択されたリクエストの結果を例外返戻します.
	 */
	private AbstractResponse createErrorResponse(final Exception e)
	{
		// Uses the same request-type test as the success path, so a failed preview still yields a
		// PreviewResponse whose getState is RESULT_FAILED.
		return (mRequestType == REQUEST_TYPE_POST) ? new PostResponse(e) : new PreviewResponse(e);
	}

	/**
	 * 機器の情報を取得します
	 *
	 * @return Device Info
	 */
	public static String getDeviceInfo()
	{
		// Produces "<software info> - <hardware info> / locale : <locale>", for example ending in
		// " / locale : ja_JP".
		return SupportForm.getSoftwareInfo()
				+ " - "
				+ SupportForm.getHardwareInfo()
				+ " / locale : "
				+ Locale.getDefault().toString();
	}

	public static String getSoftwareInfo()
	{
		return "Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.INCREMENTAL + ") /  API Level " + Build.VERSION.SDK_INT;
	}

	public static String getHardwareInfo()
	{
		return Build.MANUFACTURER + " " + Build.MODEL + "(" + Build.ID + ", " + Build.BOARD + ", " + Build.PRODUCT + ", " + Build.DEVICE + ") by " + Build.BRAND;
	}

	/**
	 * Produces "label：versionName(versionCode)". getPackageInfo runs before anything is appended,
	 * so when it throws NameNotFoundException the result is just "unknown".
	 */
	public static String getVersionName(final Context context)
	{
		final StringBuilder sb = new StringBuilder();
		try
		{
			final PackageManager pm = context.getPackageManager();
			final ApplicationInfo ai = context.getApplicationInfo();
			final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			sb.append(ai.loadLabel(pm));
			sb.append("：");
			sb.append(pi.versionName);
			sb.append("(");
			sb.append(pi.versionCode);
			sb.append(")");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			sb.append("unknown");
		}
		return sb.toString();
	}

	/**
	 * Returns the component string of the current default input method from Settings.Secure, or
	 * "unknown" when no context is given.
	 */
	public static String getImeInfo(Context context)
	{
		return (context == null)
				? "unknown"
				: Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
	}
}
