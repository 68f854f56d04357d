/*
 * Holds the connection-target kinds, remote method names and endpoint constants used for network
 * calls. The single method, changeUrl_withContext, returns the URL it is given unchanged whatever
 * mode and context are passed.
 */
package com.fc2.fc2blog.common;

import android.content.ContextWrapper;

/**
 * 
 * URLの切り替え処理と接続先の定義。
 */
public final class CommonDestination
{
	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private CommonDestination()
	{
	}

	// 接続先の種別
	public enum urlConnectMode
	{
		CONNECT_LOGIN, CONNECT_FILEUP, CONNECT_BLOG, CONNECT_PREVIEW,
		CONNECT_SIGNUP_FC2ID, CONNECT_SIGNUP_FC2ID_SSL, CONNECT_SIGNUP_FC2BLOG
	}

	// 中国向け接続モード（現在は切り替え処理なし）
	public static final boolean MODE_GFW = false;

	/**
	 * The URL comes back exactly as passed. Callers can route every URL through this method while
	 * the switch flag stays false.
	 */
	public static String changeUrl_withContext(ContextWrapper me, urlConnectMode mode,
												String getUrl)
	{
		String url = getUrl;

		return url;
	}

	// PHPメソッド登録用
	public class Php_Method
	{
		/**
		 * These strings are the method names sent to the remote API.
		 */
		public static final String LOGINID = "loginid";
		public static final String GET_GENRE = "get_genre";
		public static final String GET_SUBGENRE = "get_subgenre";
		public static final String ADD_BLOG = "add_blog";
		public static final String REGIST_SERVICE = "regist_service";
		public static final String CHECK_AVAILABILITY = "check_availability";
	}
	
	// URL接続先処理用定義
	public class UrlConnection
	{
		/**
		 * Full endpoint addresses. The private FILE_ constants hold only the script file names.
		 */
		public static final String urlLogin = "http://blog.fc2.com/xmlrpc.php?json";
		
		private static final String FILE_LOGIN = "xmlrpc.php";
		
		public static final String urlFileUp = "http://blog.fc2.com/service/uploadImageiPhone.php";
		public static final String urlFileUpTest = "http://blog.fc2.com/service/uploadImageiPhone_test.php";
		private static final String FILE_UPLOAD = "uploadImageiPhone.php";
		private static final String FILE_UPLOAD_TEST = "uploadImageiPhone_test.php";

		public static final String urlSignUp_Fc2Id = "http://id.fc2.com/signup_api.php";
		public static final String urlSignUpSSL_Fc2Id = "https://id.fc2.com:443/signup_api.php";
		private static final String FILE_SIGNUP_FC2ID = "signup_api.php";
		public static final String urlSignUp_Fc2Blog = "http://blog.fc2.com/register_api.php";
		private static final String FILE_SIGNUP_FC2BLOG = "register_api.php";

		public static final String urlRanking = "http://blog.fc2.com/api/blogranking.php?";
		public static final String urlEmozi = "http://blog-imgs-1.fc2.com/image/";
		
		private static final String FILE_RANKING = "blogranking.php";
	}
}
