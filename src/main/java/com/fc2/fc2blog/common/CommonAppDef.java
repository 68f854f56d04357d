/*
 * Gathers the app's shared constants in one holder class that is never instantiated. It holds
 * server and app error codes, intent request and result codes, key names for extras and
 * preferences, size limits, directory and database names, and a pattern for image file names.
 * Nested classes group keys by the screen or store they serve, and one enum ties edit modes to
 * request codes. Every value is a compile-time constant or an enum, except the line separator and
 * the compiled pattern, which are both set once when the class loads.
 */
package com.fc2.fc2blog.common;

import java.util.regex.Pattern;

public class CommonAppDef {
	/**
	 * The private constructor stops callers from creating instances, so every member is reached
	 * through the class name.
	 */
	private  CommonAppDef(){};
	/**
	 * Read from system properties at class load, so it holds the host platform's separator (for
	 * example "\n" on Unix-like systems), not a fixed value.
	 */
	public static final String BR = System.getProperty("line.separator");
    //HttpConnectionの接続時のエラーコード
    public static enum HttpConnectionErrCode {
		/**
		 * ERR_START and ERR_END sit at the two ends of the list, so every real code's ordinal lies
		 * strictly between 0 and 6; a new code belongs between them, or that bound no longer
		 * holds.
		 */
		ERR_START,
		reqfault,
		httperror,
		unknown_error,
		readXml_error,
		currentlyCommunica_err,
		ERR_END
	}
	//エラーコード
	public static final int ERROR_SPAM_MESSAGE = 1;
	/**
	 * Server codes are grouped by value range, not by declaration order: single digits are general
	 * failures, 100 to 104 are authentication and size limits, and 110 to 112 concern entries and
	 * comments (110 is declared after 112).
	 */
	public static final int ERROR_INCORRECT_PASSWORD = 100;
	public static final int ERROR_TOO_MANY_AUTHENTICATION = 101;
	public static final int ERROR_API_LIMIT = 102;
	public static final int ERROR_COMMENT_IS_DENY = 111;
	public static final int ERROR_ENTRY_IS_NOT_PUBLIC = 112;
	public static final int ERROR_ENTRY_NOT_FOUND = 110;
	public static final int ERROR_METHOD_NOT_FOUND = 2;
	public static final int ERROR_SERVICE_TEMPORARILY_UNAVALIABLE = 3;
	public static final int ERROR_TOTAL_SIZE_ERROR = 103;
	public static final int ERROR_THIS_FILE_IS_TOO_BIG = 104;
	public static final int ERROR_COMMENT_NAME_TOO_LONG = 210;
	public static final int ERROR_COMMENT_TITLE_TOO_LONG = 211;
	public static final int ERROR_COMMENT_BODY_TOO_LONG = 212;
	public static final int ERROR_COMMENT_EMAIL_TOO_LONG = 213;
	public static final int ERROR_COMMENT_URL_TOO_LONG = 214;
	public static final int ERROR_COMMENT_BODY_IS_NULL = 215;
	/**
	 * System errors take the separate range 11 to 14, so none of them collides with the
	 * single-digit general codes.
	 */
	public static final int ERROR_SYSTEM_ERROR_1 = 11;
	public static final int ERROR_SYSTEM_ERROR_2 = 12;
	public static final int ERROR_SYSTEM_ERROR_3 = 13;
	public static final int ERROR_SYSTEM_ERROR_4 = 14;
	/**
	 * The 200s split into three bands: 200 to 205 are format errors, 210 to 215 are comment field
	 * lengths, and 220 to 225 are file problems.
	 */
	public static final int ERROR_INVALID_FORMAT = 200;
	public static final int ERROR_INVALID_ENO_FORMAT= 201; // postIDの不正
	public static final int ERROR_INVALID_COLOR_FORMAT= 202; // colorの不正
	public static final int ERROR_INVALID_EMAIL_FORMAT= 203; // emailの不正
	public static final int ERROR_INVALID_URL_FORMAT= 204; // urlの不正
	public static final int ERROR_INVALID_PASSWORD_FORMAT = 205; //lifeCameraPasswordの不正
	public static final int ERROR_NOT_SUPPORT_FILE= 220;// 非対応ファイル
	public static final int ERROR_FILE_NAME_EMPRY= 221;// 空ファイル
	public static final int ERROR_FILE_NAME_TOO_LONG= 222; // ファイル名が長すぎる
	public static final int ERROR_DUPLICATE_FILE_NAME= 223; // ファイル名名の重複
	public static final int ERROR_THIS_FILE_IS_NULL= 224;//ファイルは空
	public static final int ERROR_BROKEN_FILE= 225;//壊れファイル

	//アプリ個別のエラーコード
	public static final int ERROR_GENERAL_ERROR= 1000;//エラーあると設定されるエラーコード
	/**
	 * App-side codes start at 1000, well above every server code here, so one int can carry either
	 * kind without clashing.
	 */
	public static final int ERROR_HTTP_ERROR= 1001;//HttpConnectionエラー
	public static final int ERROR_JSON_PARSE_ERROR= 1002;//JSONパースエラー
	public static final int ERROR_REQUEST_TIMEOUT= 1003;//タイムアウトエラー
	// カテゴリ変更後のアクテビティリザルトコード
	public class categoryResCode {
		/**
		 * -1 and 0 equal the platform's Activity.RESULT_OK and RESULT_CANCELED. RES_ACT_CANCEL and
		 * RES_CANCEL are both 0, so one switch cannot use both as case labels. The other codes run
		 * from 2 to 15 with 1 and 4 unused.
		 */
		public static final int RES_ACT_OK = -1;
		public static final int RES_ACT_CANCEL = 0;
		/** 選択されたカテゴリを保存(Choose) */
		public static final int RES_CHOOSE = 10;
		/** postTimeの保存(postTime) */
		public static final int RES_POST_TIME = 11;
		/** キャンセル(Cancel) */
		public static final int RES_CANCEL = 0;
		/** データがあるから保存(HasData) */
		public static final int RES_DATA_IMAGE = 5;
		/** データがあるが失敗した(fail) */
		public static final int RES_FAILURE_IMAGE = 6;
		/** データがない(noData) */
		public static final int RES_NO_IMAGE = 7;
		/** エラーあり(error) */
		public static final int RES_ERROR = 8;
		/** データベース読込失敗(failureReadDB) */
		public static final int RES_FAILURE_READ_DB = 9;
		/** DCIM未対応 */
		public static final int RES_NO_DCIM = 2;
		/** SDが挿さっていない */
		public static final int RES_NO_SD = 3;
		/** 画像保存(saveImage) */
		public static final int RES_SAVE_IMAGE = 13;
		/** 音声認識(speech) */
		public static final int RES_SPEECH = 12;
		/** postTime(Reserve)の保存(postTime4Reserve) */
		public static final int RES_POST_TIME_4_RESERVE = 14;
		/** SDのメモリ不足 */
		public static final int RES_SD_FULL = 15;
	}
	
	
	//バージョンコード
	public static final int DB_VERSION = 5;
	//アプリの文字列格納
	public class AppStrings {
		public static final String EMPTY_STRING = "";
		//fjszkey用
		public static final String FUJITSU = "fujitsu";
		//クラス文字列
		public static final String JSONOBJECT_CLASS = "org.json.JSONObject";
		/**
		 * Both strings are in the fully qualified form that Class.getName() returns for
		 * org.json.JSONObject and java.lang.String.
		 */
		public static final String STRING_CLASS = "java.lang.String";

	}
	/**
	 * Each mode carries a writeReqCode value, which getAction returns. NEW maps to 1000, EDIT to
	 * 1002, DRAFT to 1003, and the two list modes to 1004 and 1005; no mode maps to REQ_NONE (0).
	 */
	public enum IntentPutEditMode {
		NEW(writeReqCode.REQ_NEW),
		EDIT(writeReqCode.REQ_EDIT),
		DRAFT(writeReqCode.REQ_EDITDRAFT),
		NEW_FROM_ENTRY_LIST(writeReqCode.REQ_NEW_FROM_ENTRY_LIST),
		NEW_FROM_DRAFT_LIST(writeReqCode.REQ_NEW_FROM_DRAFT_LIST);
		private int _action;
		/**
		 * The writeReqCode values are compile-time constants, so they are inlined and ready when
		 * the enum initialises, whatever the class-loading order.
		 */
		IntentPutEditMode(int action) {
			_action = action;
		}
		public int getAction() {
			return _action;
		}
		
	}
	/**
	 * No constant has an explicit value, so any use of ordinals depends on this declaration order.
	 */
	public static enum RET_CODE {
		RET_OK,
		RET_NG,
		RET_IMAGE_FAILED,
		RET_FILESIZE_OVER,
		RET_FILENONE,
		RET_FILEEMPTY,
	}
	/**
	 * This and the other nested holders are inner (non-static) classes. They can declare static
	 * fields only as compile-time constants, so a static method or a computed static field here
	 * fails to compile on older Java levels.
	 */
	public class MemoryConstants {
		/**
		 * KB直後のサイズ
		 */
		public static final long MEGABYTE = 1024 * 1024;
		/**
		 * 無料ユーザにとってのローカルDB限界値
		 */
		public static final long LIMIT_OF_FREE_MB = 2;
	}
	//バッファサイズ
	public static final int BYTES_8K = 8 * 1024 * 1 ;
	public class CommonExtra {
		//アカウント
		public static final String ACCOUNT = "account";
		public static final String EDIT_CASE = "editCase";
	}
	public class CommentExtra {
		//種別, タイトル, 名前
		public static final String STATUS = "status";
		public static final String TITLE = "title";
		public static final String NAME = "name";
		//ブログURL, msgId, entryNo
		public static final String BLOG_URL = "blog_url";
		public static final String MSG_ID = "msg_id";
		public static final String ENTRY_NO = "entryId";
		//account, ポジション, 日付
		public static final String ACCOUNT = "account";
		public static final String POSITION = "position";
		public static final String DATE_CREATED = "dateCreated";
		//公開・非公開, コメントID
		public static final String DESCRIPTION = "description";
		public static final String COMMENT_ID = "commentId";

	}
	public class TrackBackExtra {
		//位置, 状態, トラックバックID
		public static final String POSITION = "position";
		public static final String STATUS = "status";
		public static final String TB_ID = "trackabckId";

		//タイトル, ブログ名, 日付
		public static final String TITLE = "title";
		public static final String BLOG_NAME = "blogName";
		public static final String DATE_CREATED = "dateCreated";

		//内容
		public static final String DESCRIPTION = "description";

	}
	public class EntryListExtra {
		//タイトル, 日付
		public static final String TITLE= "title";
		public static final String DATE_CREATED = "dateCreated";
		//状態
		public static final String DESCRIPTION = "description";
		//カテゴリ
		public static final String CATEGORY = "category";
		//パーマリンク
		public static final String POST_ID = "postid";
		//JSONカテゴリストリング
		public static final String CATEGORY_JSON_STR = "CategoryJSONStr";
		public static final String SERVER_STATE = "serverState";
		//記事公開状態
		public static final String PROPERTY = "property";
		//メモ
		public static final String MT_TEXT_MORE = "mt_text_more";
	}
	public class DraftInMobileListExtra {
		public static final String DRAFT_DATA = "draftData";
	}
	/**
	 * Each product is computed in int and fits: 5 * 1024 * 1024 = 5242880 bytes for both paid
	 * limits and 2 * 1024 * 1024 = 2097152 for free. The free limit equals LIMIT_OF_FREE_MB times
	 * MEGABYTE (2 * 1048576).
	 */
	public static final int UPLOAD_LIMIT_PAID_GENERAL = 5 * 1024 * 1024;
	public static final int UPLOAD_LIMIT_PAID_ADULT = 5 * 1024 * 1024;
	public static final int UPLOAD_LIMIT_FREE = 2 * 1024 * 1024;
	

	/**
	 * 23 marks the adult genre, and the four-dash string is the text used in place of that genre
	 * where it is hidden.
	 */
	public static final int CREATEID_GENRE_ADULT = 23;
	public static final String CREATEID_GENRE_ADULT_HIDE = "----";
	
	/**
	 * The match is tied to the end of the name and checks each letter's case on its own, so a
	 * find() accepts "a.JpEg" or "b.png" but rejects "c.jpg.bak". Group 1 holds the extension
	 * without its dot, for example "JpEg".
	 */
	public static final Pattern filePattern = Pattern.compile("\\.([Jj][Pp][Ee]?[Gg]|[Pp][Nn][Gg])$");
	
	/**
	 * Ordinals follow declaration order, so inserting a constant above another shifts every later
	 * ordinal.
	 */
	public enum intentReqCode {
		CATEGORY_CONTROLLER,
		ACCOUNT_LIST,
		SETTING,
		WRITE_ENTRY,
		COMMENT_DETAIL,
		COMMENT_REPLY,
		TRACKBACK_DETAIL,
		ENTRY_LIST,
		DRAFT_IN_MOBILE_LIST,
		CREATEID_CONTROLLER,
		CREATEID_LIST_GENRE,
		CREATEID_LIST_SUBGENRE,
		CREATEID_LIST_SECRETQUESTION,

		CREATEBLOGID_CONTROLLER, //ブログID・ブログタイトル作成アクティビティ
		UPLOAD_IMAGES,
		ENTRY_LIST_POSTED,
	}
	

	public class TempDataName {
		//[ID]一意に識別するキー
		public static final String ID = "_id";
		//[SAVETIME]端末Zone基準での保存時刻
		public static final String SAVETIME = "saveTime";
		//[REQCODE]REQUESTCODE
		public static final String REQ_CODE = "reqCode";
		//[TITLE]タイトル
		public static final String TITLE = "title";
		//[BODY]本文 (画像以外)
		public static final String BODY = "body";
		//[ADDBODY]画像部分
		//要は記事全体の内容を呼び出すときにはこの２つのキーを連結すればいい。
		public static final String ADDBODY = "addBody";
		/**
		 * The BACKUP_ keys repeat the title, body, date, category and autosave keys below under a
		 * separate name, so a second copy of the draft can sit beside the working one.
		 */
		public static final String BACKUP_ADDBODY = "backup_addbody";
		public static final String BACKUP_BODY = "backup_body";
		public static final String BACKUP_TITLE = "backup_title";
		public static final String BACKUP_AUTOSAVE = "backup_auto_save";
		public static final String BACKUP_YEAR = "backup_year";
		public static final String BACKUP_MONTH = "backup_month";
		public static final String BACKUP_DAY = "backup_day";
		public static final String BACKUP_HOUR = "backup_hour";
		public static final String BACKUP_MIN = "backup_min";
		public static final String BACKUP_SEC = "backup_sec";
		public static final String BACKUP_CATEGORY = "backup_category";
		public static final String AUTOSAVE = "autoSave";

		public static final String CATEGORYID = "categoryID";
		//カテゴリ名
		public static final String CATEGORYNAME = "categoryName";

		/**
		 * Name of the store that holds the write-entry temporary data, as distinct from the key
		 * names around it.
		 */
		public static final String FILE = "WriteEntryTemporaryData";
		public static final String YEAR = "year";
		public static final String MONTH = "month";
		public static final String DAY = "day";
		public static final String HOUR = "hour";
		public static final String MIN = "min";
		public static final String SEC = "sec";
		//ポスト成功後記事データ反映用の属性
		public static final String POSTED_ID = "postId";
		/**
		 * The POSTED_ keys hold the id, date parts and state returned after a successful post,
		 * kept apart from the draft's own YEAR to SEC values.
		 */
		public static final String POSTED_YEAR = "postedYear";
		public static final String POSTED_MONTH = "postedMonth";
		public static final String POSTED_DAY = "postedDay";
		public static final String POSTED_HOUR = "postedHour";
		public static final String POSTED_MIN = "postedMin";
		public static final String POSTED_SEC = "postedSec";
		public static final String POSTED_STATE = "postState";
		//Speechで使用
		public static final String SPEECH_LIST = "isdfsiosdfusodf9988dasdas";
	}
	/**
	 * OK and CANCEL repeat the platform's -1 and 0. NO_DATA (100) and REGIST_SUCCESS (101) are
	 * app-specific result codes and share numbers with server error codes only by value.
	 */
	public class IntentResCode {
        /** アプリ個別の結果コード(データなし) */
        public static final int NO_DATA = 100;
        public static final int OK = -1;
        public static final int CANCEL = 0;
        /** アプリ個別の結果コード(登録した) */
        public static final int REGIST_SUCCESS = 101;
	}

	//プレビュー用の受け渡しキー
	public class PreviewExtra {
		//修正前の各項目の格納に使用
		public static final String TITLE = "title";
		public static final String BODY = "body";
		public static final String ADD_BODY = "addBody";
		//APIモードかノーマルモードかの指定
		public static final String MODE = "mode";

		//プレビューのタグエラーチェック専用
		public static final String NAME = "name";

	}
	//サポート画面で使用。
	public class SupportCode {
		//SupportCodeはアプリ固有コード。
		public static final String HOST = "http://form.support.example";
		/**
		 * Each ID already holds its "id=" parameter name, so it can be appended as a query string
		 * without adding the name again. One ID serves Japanese users and the other serves
		 * everyone else.
		 */
		public static final String ID_JPN = "id=558853";
		public static final String ID_OTHER = "id=305274";
		public static final String PATH = "/form_cell";
	}
	
	// ポスト時のダイアログ表示
	public class writeResCode {
		
        //Dialog結果コード
        public static final int RES_ACT_OK = -1;
        public static final int RES_ACT_CANCEL = 0;

		/**
		 * Send, save-draft and timeout take 10001 to 10003, apart from the -1/0 platform pair.
		 * RES_CANCEL duplicates RES_ACT_CANCEL at 0.
		 */
		public static final int RES_SEND = 10001;
		public static final int RES_SAVE_DRAFT = 10002;
		public static final int RES_SEND_TIMEOUT = 10003;
		public static final int RES_CANCEL = 0;
	}
	//各リクエストコード
	public class writeReqCode {
		//postListのプレビューから飛んできたらこれ
		public static final int REQ_NEW_FROM_ENTRY_LIST = 1004;
		//投稿Entry一覧から飛んできたらこれ
		public static final int REQ_EDIT = 1002;
		//下書け一覧→プレビューだとこれで来ます。
		public static final int REQ_EDITDRAFT = 1003;
		/**
		 * 0 means no write request. The others run from 1000 to 1005 with 1001 unused, and
		 * IntentPutEditMode maps its modes onto these values.
		 */
		public static final int REQ_NONE = 0;
		public static final int REQ_NEW = 1000;

		public static final int REQ_NEW_FROM_DRAFT_LIST = 1005;
	}

	//OpenGLがONかOFFか
	public class OpenGLConstants {
		//共通定数利用で使用
		public static final String USE_OPENGL = "use_opengl";
		//真偽判定のためのプリファレンス定数
		public static final String OPENGL = "opengl";
	}
	public class OtherSrvExtra {
		public static final String TWITTER_ON = "idjxusiwbvdu87ycbnsk";
		//ＳＮＳのパラメーターを共通化
		public static final String MESSAGE = "message";
		//キーを持っているファイル名
		public static final String TWITTER_FILE_NAME = "effe9de9ff8ked_";
		public static final String TWITTER_OAUTH_TOKEN = "sdfisdufsuodf";
		public static final String TWITTER_OAUTH_SECRET = "ksdfsd98bf";
		public static final String TWITTER_NAME = "kiddfuhw987fde";
		public static final String SNS_READY = "oiijjduueie876c6c55c5c5";
		public static final String TWITTER_LOGIN_URL = "iduv80kxc7wk";
		//TwitterOAuthHelperに渡す値
		public static final int TWITTER_OAUTH_HELP = 666;
		/**
		 * The helper's request code is 666, and its results are 999 for success and -999 for
		 * failure; the opposite signs keep them apart from the platform's -1/0 results.
		 */
		public static final int TWITTER_OAUTH_HELP_OK = 999;
		public static final int TWITTER_OAUTH_HELP_NG = -999;
		/**
		 * The standard OAuth 1.0a callback parameter that carries the verifier, unlike the opaque
		 * key names around it.
		 */
		public static final String TWITTER_OAUTH_VERIFIER = "oauth_verifier";
		
		
		
		/** facebookがONかOFFか */
		public static final String FACEBOOK_ON = "uxjsd8899sds88sid8d8s";
		public static final String FACEBOOK_NAME = "difkwmw88v7we7c";
		public static final String FACEBOOK_FILE_NAME = "usie92kv84dd4";
		public static final String FACEBOOK_ACCESS_TOKEN = "sdofsdofusvc";
		public static final String FACEBOOK_ACCESS_EXPIRE = "sd89f7svsdk";
		
		
	}

	
	public class PictureExtra {
        //画像ファイルパス
        public static final String PATH = "imageFilePath";
        /**
         * ORG_PATH, ORG_WIDTH and ORG_HEIGHT keep the source image's values next to the edited
         * PATH, WIDTH and HEIGHT.
         */
        public static final String ORG_PATH = "orgFilePath";

        public static final String SCALE = "scale";
        public static final String ROTATE = "rotate";
        public static final String ABS_ROTATE = "absolute_rotate";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String ORG_WIDTH = "org_width";
        public static final String ORG_HEIGHT = "org_height";
        public static final String STAMP_X = "stamp_x";
        public static final String STAMP_Y = "stamp_y";
        public static final String IN_SAMPLE_SIZE = "inSampleSize";
        /** スタンプID */
        public static final String STAMP_ID = "stampId";
        
        //撮影、選択から来たかの定数
        public static final String WHERE = "where";
	}
	//登録への書き込み用
	public class CommentEditName {
		public static final String FILE = "CommentEditData";
		//名前、パスワード、sp設定にキープレフィクスを作る
		public static final String NAME_PREFIX = "name_";
		/**
		 * These are prefixes, not whole keys. Each is joined to a suffix to form a separate key
		 * per item in the CommentEditData store.
		 */
		public static final String PASSWORD_PREFIX = "password_";
		public static final String SP_PREFIX = "sp_";
	
	}
	public class ImageEditName {
		public static final String FILE = "ImageEditData";
		public static final String USER_WIDTH = "userWidth";//表示サイズ
		// Stamp
		public static final String STAMP_ID = "stamp_id";
		public static final String STAMP_CATEGORY_ID = "stamp_category_id";
		public static final String STAMP_MAIN_ID = "stamp_main_id";
		public static final String STAMP_COLOR_ID = "stamp_color_id";
		public static final String STAMP_SCALE = "stamp_scale";
		public static final String STAMP_ROTATE = "stamp_rotate";
		public static final String EDGE_WIDTH = "edge_width";
		public static final String EDGE_COLOR = "edge_color";
		public static final String PEN_WIDTH = "pen_width";
		public static final String PEN_COLOR = "pen_color";
		public static final String MANUAL_STAMP = "manuala_stamp";
		public static final String SIZE_OVER_EDIT = "size_over_edit";
		public static final String SIZE_OVER_PREVIEW = "size_over_preview";
	}
	//画像出力ディレクトリ
	public static final String PICTURE_OUTPUT_DIR = "/DCIM/fc2blog";
	//縮小画像一時保存ディレクトリ
	public static final String PICTURE_OUTPUT_TEMPORARY_DIR = "/.tmp/";
	/**
	 * PREFILE names the preference store, and the other fields are key names inside it.
	 */
	public class PrefName{
		public static final String PREFILE = "pref";
		public static final String ID = "blogid";
		public static final String PASS = "userPass";
		public static final String BLOGNAME = "blogName";
		public static final String BLOGURL = "url";
		public static final String FIRST_START = "firstStart";
		public static final String UPLOAD_LIMIT = "limit";
		/** jsonからとれるマイページ開放状態値 */
		public static final String CV = "cv";
		/**
		 * The values rise with access level: 0 is the initial unset state, 1 is restricted free
		 * use, and 2 is full paid use. A check such as ">= USABLE" relies on that order.
		 */
		public class CvParam{
            /** 初期状態 */
            public static final  int NONE = 0;
            /* 制限付き(無料ユーザー)の場合 */
            public static final  int USABLE = 1;
            /* フルで使える場合(有料ユーザー)の場合 */
            public static final  int USABLE_FULL = 2;
		}
		/** 有料ユーザー判別用Prefname */
		public static final String PAID_USER = "paid_user";
		/** 有効期限Prefname */
		public static final String PAID_EXPIRE_DATE = "paid_expire_date";
		//ジャンル判別用の数値を保存する。
		public static final String GENRE_NUMBER = "genre_number";
	}

	/**
	 * Upper bound on a blog ID's length, counted in characters.
	 */
	public static final int BLOG_ID_MAX_LENGTH = 20;
	
	
	/**
	 * Database file name shared for draft storage, separate from the preference and edit-data
	 * stores named above.
	 */
	public static final String COMMON_DB = "draftArticles.db";

}
