/*
 * Edits a blog entry, whether new, already on the server, or a local draft, and saves it either to
 * the server through WriteEntryModel's XML-RPC calls or to the local draft database. onCreate
 * fills the fields from intent extras, from TemporaryData after recreation, from a stored draft,
 * or from content shared by another app through the static sSharedExtraData. The menu, the
 * selection bar and the dialogs start picker screens, and onActivityResult inserts their results
 * at the cursor of the body or of the "more" field, as mExtraTextMode selects, or starts an image
 * upload. Saving runs in order: the save dialog sets mSaveMode, then saveEntry, then save, then
 * the model request, and finally one of the callbacks afterSendXmlrpc, afterSendImage, errorProc
 * or errorImageUPloadProc. mXmlRpcReqMode records which request is pending, and mBackUpData holds
 * the field contents that the back key compares against.
 */
package com.fc2.fc2blog.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.callback.DialogYesNoCancelInterface;
import com.fc2.fc2blog.callback.FileUploadCallback;
import com.fc2.fc2blog.callback.XmlRpcCallback;
import com.fc2.fc2blog.common.AccountDatabase;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDBAccess;
import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.fc2blog.data.DraftData;
import com.fc2.fc2blog.data.PostData;
import com.fc2.fc2blog.data.SharedExtraData;
import com.fc2.fc2blog.data.TemporaryData;
import com.fc2.fc2blog.data.TweetData;
import com.fc2.fc2blog.emoticon.EmojiListActivity;
import com.fc2.fc2blog.model.FacebookTask;
import com.fc2.fc2blog.model.TwitterTask;
import com.fc2.fc2blog.model.WriteEntryModel;
import com.fc2.util.PreferenceProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新規記事投稿・編集
 */
public class EntryEditorActivity extends SherlockFragmentActivity
	implements XmlRpcCallback, FileUploadCallback, DialogYesNoCancelInterface, View.OnClickListener {

	/**
	 * Request codes that onActivityResult matches to route a picker's result. The camera, gallery
	 * and time-picker screens are started with request code 0 instead, so their results are told
	 * apart only by their result codes.
	 */
	private static final int REQUEST_UPLOADED_IMAGE = 140;
	private static final int REQUEST_INSERT_TAG = 141;
	private static final int REQUEST_INSERT_EMOTICONS = 142;
	private static final int REQUEST_INSERT_VIDEO = 143;
	private static final int REQUEST_RESERVE_TIME_PICK = 144;
	
	private static final int REQUEST_POST_TIME_PICK = 145;
	private static final int REQUEST_CATEGORY_PICK = 146;
	/**
	 * Intent action for an external video picker. When no activity handles it, the video menu item
	 * opens URL_FC2_VIDEO in a browser instead.
	 */
	private static final String ACTION_PICK_VIDEO = 
			"com.fc2.video.ACTION_PICK";
	private static final String URL_FC2_VIDEO =
			"http://apps.fc2.com/video/";
	/**
	 * The format arguments are, in order: script src, video URL, title, server (empty when null)
	 * and length. For example ("s.js", "v", "T", "", 30) gives url="v" tl="T" sj="" d="30". Width
	 * and height are always 448 by 286.
	 */
	private static final String VIDEO_TAG_FORMAT =
			"<script src=\"%1$s\" url=\"%2$s\" tk=\"\" "
			+ "tl=\"%3$s\" sj=\"%4$s\" d=\"%5$s\" "
			+ "w=\"448\" h=\"286\" charset=\"UTF-8\"></script>";

	// 画像選択ダイアログの項目
	private static final int INDEX_CAMERA = 0;
	/**
	 * These values are compared with the index of the tapped row in the PHOTO_PICTURE dialog. That
	 * dialog's items array lists camera, gallery and uploaded images in that order, so these
	 * constants must keep that order.
	 */
	private static final int INDEX_INTERNAL_GALLERY = 1;
	private static final int INDEX_UPLOADED_GALLERY = 2;
	private static final int INDEX_EXTERNAL_GALLERY = 3;

	private EditText mTitleField = null; 			// タイトル
	private EditText mCategoryField = null;			// カテゴリ
	private EditText mBodyField                       // 本文
		= null;
	/**
	 * The "more" section of the entry. It is sent as mt_text_more and receives inserted tags,
	 * images, emoticons and videos when mExtraTextMode is true.
	 */
	private EditText mAdditionalField		// 続き追記分
		= null;
	/**
	 * startTagPicker uses this handler to re-apply the saved selection one second after the tag
	 * picker is launched.
	 */
	private Handler mTextSelectionHandler 	// テキスト選択用のハンドラー
		= new Handler();
	/**
	 * Taken from the intent's "editCase" extra. It decides how onCreate loads the fields and which
	 * time adjustEditTime chooses. It becomes DRAFT when the user agrees to load a local draft
	 * that is newer than the server copy.
	 */
	private CommonAppDef.IntentPutEditMode mIsModified	
		= CommonAppDef.IntentPutEditMode.NEW;			// 編集モード
	/**
	 * Holds the newer draft that onCreate found while the load confirmation is open, so that
	 * positiveProcess can load it if the user accepts.
	 */
	private DraftData mDraftDatabase = null; // 下書き読み込み時に利用
	/**
	 * Row id of the local draft the editor was loaded from, and null otherwise. writeDBAccess
	 * passes it as the row to write, and afterSendXmlrpc deletes that row after a successful post.
	 */
	private String mDbDraftId = null;       // 下書きDB ID
	/**
	 * Row id returned when save() records the entry in the posted list. afterSendXmlrpc later
	 * writes the server-assigned post id into that row.
	 */
	private String mDbPostedId = null;		// 投稿済みDB ID
	private String mEntryID = null; 		// エントリID
	/**
	 * Non-null only for entries that already exist on the server. save() sends an edit request
	 * only when this and mEntryID are both set; otherwise it sends a new post.
	 */
	private String mEntryState = null;		// サーバー上の投稿状態
	/**
	 * Server creation time, split into strings. setEditTimeSever copies these parts into the edit
	 * time, and onCreate compares them against the save times of local drafts.
	 */
	private String mPostedYear = null;
	private String mPostedMonth = null;
	private String mPostedDay = null;
	private String mPostedHour = null;
	private String mPostedMin = null;
	private String mPostedSec = null; 
	/**
	 * Category id sent as fc2_category. It stays "0" until a category is picked or loaded.
	 */
	private String mCategoryID = "0"; 		// カテゴリID

	private AccountData mAccountData; 			// アカウントデータ
	private WriteEntryModel mModel = null;   // WriteEntryデータ

	/**
	 * When true, the entry time follows the automatic rule (the current time or the server time)
	 * and createSendContents sends 0 for dateCreated. When false, the mDate* fields hold a time
	 * the user chose.
	 */
	private boolean mIsAutoSaveTime = true; 	// 記事編集時刻が自動保存時刻かどうか
	/**
	 * The edit-time parts are zero-padded strings with a 1-based month, such as "03", because
	 * setEditTimeNow and adjustEditTime format them with %02d.
	 */
	private String mDateYear;               // 編集日時 年
	private String mDateMonth;              // 編集日時 月
	private String mDateDay;                // 編集日時 日
	private String mDateHour;               // 編集日時 時
	private String mDateMin;                // 編集日時 分	
	private String mDateSec;                // 編集日時 秒
	
	/**
	 * Set by the save dialog's buttons just before saveEntry, which reads it to choose the
	 * destination and the publish value.
	 */
	private SaveMode mSaveMode = SaveMode.DRAFT;
	
	/**
	 * Publish values passed to sendNewPost and sendEditPost. saveEntry and the "notexist" resend
	 * derive them from mSaveMode.
	 */
	private static final int PUBLISH_PUBLIC = 1; 			// 投稿状態-公開
	private static final int PUBLISH_DRAFT = 0;				// 投稿状態-下書き
	private static final int PUBLISH_RESERVE = 2; 			// 投稿状態-予約投稿
	/**
	 * Assigned only when the SAVE_STATUS dialog is built. isReady4ReserveLimited returns false
	 * until then.
	 */
	private Button mLimitedEntry;
	
	/**
	 * Parsed JSON reply of the last image upload. The USE_THUMBNAIL dialog builds its link and
	 * image tag from it after afterSendImage has shown that dialog.
	 */
	private JSONObject mUrldata = null;
	/**
	 * Main-thread handler that the compression thread posts its result to, so the upload and the
	 * dialogs run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Records which request is pending. errorProc reads it to decide whether error 1003 ends the
	 * activity, and each completion path sets it back to NONE.
	 */
	private enum SendMode {
		NONE, 								// 通信無し
		SEND_IMAGE, 						// 画像投稿
		SEND_IMAGE_CAMERA,					// カメラからの画像投稿
		SEND_IMAGE_COMPRES, 				// 圧縮画像投稿
		SEND_NEW_POST,
		SEND_EDIT_POST
		}
		private SendMode mXmlRpcReqMode = SendMode.NONE; 
	boolean mIsNewWindow = false;
	/**
	 * Snapshot of the fields as they were loaded. onKeyDown compares the current fields against it
	 * to decide whether to ask about saving.
	 */
	private WriteEntryModel.WriteEntry_BackUpData mBackUpData = null;
	/**
	 * The dialog most recently built by onCreateDialog. The button listeners dismiss it through
	 * this field.
	 */
	private Dialog mDialog = null;
	/**
	 * True when the "more" field had focus at the last menu selection. Every insertion of a tag,
	 * image, emoticon or video goes to that field instead of the body.
	 */
	private boolean mExtraTextMode = false;
	/**
	 * Copy of mEntryID taken when the server replies "notexist". After the entry is resent as a
	 * new post, posted-list rows with this old id receive the new id.
	 */
	private String mNotExistEntryID;
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	private class ModeDialog {
		final static int SAVE_STATUS = 0;
		final static int PHOTO_PICTURE = 1;
		final static int USE_THUMBNAIL = 2;
		final static int COMPRESS = 3;
		final static int HELP_HTML_TAG = 4;
		final static int URL_INSERT = 5;
		final static int POST_OTHERS = 6;
		final static int SPEECH_TO_TEXT = 7;
	}

	/**
	 * Destination chosen in the save dialog. PUBLIC, DRAFT and RESERVE go to the server with the
	 * matching publish value, and TERMINAL writes the local draft database only.
	 */
	private enum SaveMode {
		PUBLIC,
		DRAFT,
		RESERVE,
		LIMITED,
		TERMINAL
	}

	/**
	 * True when the caller set the extra keyed by EntryListPosted's class name. In that case
	 * save() does not write the entry into the posted-list database.
	 */
	private boolean mIsBackupEntry;
	/**
	 * State of the SNS checkbox in the save dialog. It is kept in a private preferences file, read
	 * in onCreate and written when the publish button is pressed.
	 */
	private boolean mPostSns;
	/**
	 * Carries the editor state across activity recreation. onSaveInstanceState writes it, onCreate
	 * merges it into the extras, and every path that leaves the editor clears it.
	 */
	private TemporaryData mTemporaryData;
	/**
	 * Shared images still waiting after the first one. uploadLeavingPicture takes the next one
	 * each time an upload finishes or is canceled.
	 */
	private List<Object> mSharedPictureList;
	
	/**
	 * Kept so that finish() can refuse to close the activity while a social posting task is still
	 * running.
	 */
	private FacebookTask mFacebookTask;
	private TwitterTask mTwitterTask;
	/**
	 * The message and tokens below come from the SNS screen (request 6, result 5). afterSendXmlrpc
	 * posts to each service only when its tokens are present, and a Facebook expiry of
	 * Long.MIN_VALUE means no expiry was returned.
	 */
	private String mMessage;
	private String mFacebookToken;
	private long mFacebookExpire;
	private String mTwitterToken;
	private String mTwitterSecret;

	/**
	 * Content shared from another app, handed over through a static field. onCreate consumes it
	 * once and then resets it to null, so a later editor does not apply it again.
	 */
	private static SharedExtraData sSharedExtraData;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i("# onCreate(Bundle)");
		super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Flag stored under the class name of EntryListPosted. It stops save() from recording the
        // entry in the posted list.
        mIsBackupEntry = extras.getBoolean(EntryListPosted.class.getName(), false);
        
        // Starts with the account stored locally. If the intent names a blogid, the matching row
        // of the account store replaces it, and the id, password and URL from the extras are then
        // written over it.
        mAccountData = new AccountData();
        mAccountData.loadFromLocal(this);
        // The caller names the account to write to (for shared content, the one picked for it).
        // Its paid state, expiry and genre are taken as the account store holds them.
        if (extras.getString("blogid") != null) {
            AccountDatabase accounts = new AccountDatabase(this);
            try {
                // The query is limited to one row. If no row matches or reading fails, the local
                // account is kept, and only the three fields below are overwritten.
                for (AccountData stored : accounts.readDB(AccountDatabase.Columns.BLOGID + " = ?",
                        new String[] { extras.getString("blogid") }, null, "1")) {
                    mAccountData = stored;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                accounts.closeDB();
            }
            mAccountData.setBlogid(extras.getString("blogid"));
            mAccountData.setUserPass(extras.getString("userPass"));
            mAccountData.setUrl(extras.getString("blog_url"));
        }
        
        // Restores the SNS checkbox state that the publish button saved, or false if it was never
        // saved.
        SharedPreferences sns = this.getSharedPreferences("usie92kv84dd4", MODE_PRIVATE);
        mPostSns = sns.getBoolean("oiijjduueie876c6c55c5c5", false);
        mTemporaryData = new TemporaryData(this);
        // On recreation the state saved by onSaveInstanceState is in TemporaryData, not in the intent.
        if (savedInstanceState != null && mTemporaryData.hasData()) {
            extras.putAll(mTemporaryData.getTemporaryDataIntent(this).getExtras());
        }
        
        // Created before the mode switch because the EDIT branch may call getCategoryName on it.
        mModel = new WriteEntryModel();

        setContentView(R.layout.entry_editor);
        ActionBar actionBar = super.getSupportActionBar();
        actionBar.setCustomView(R.layout.entry_editor_top);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
        		| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        // 画面上部に表示タイトルをセットする
        actionBar.setTitle(getString(R.string.write_entry_menu_title));
        // 編集テキストボックスを取得
        mTitleField = (EditText)findViewById(R.id.field_title);
    	mCategoryField = (EditText)findViewById(R.id.field_category);
    	mCategoryField.setOnClickListener(this);
    	findViewById(R.id.btn_save).setOnClickListener(this);
    	mBodyField = (EditText)findViewById(R.id.field_body);
    	mAdditionalField = (EditText)findViewById(R.id.field_addition);
    	// The custom selection action mode needs API level 11. On older systems the HTML-tag item
    	// is not added to the text selection bar.
    	if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
    		ActionMode.Callback actionCallback = createActionModeCallbacl();
    		mBodyField.setCustomSelectionActionModeCallback(actionCallback);
    		mAdditionalField.setCustomSelectionActionModeCallback(actionCallback);
    	}
        mIsModified = (CommonAppDef.IntentPutEditMode)extras.getSerializable(
                "editCase");

        // The default branch handles NEW and every other new-entry mode. EDIT and DRAFT have their
        // own branches.
        switch (mIsModified) {
        default:
        	 
        	// Saved values are restored only when temporary data exists and no shared content is
        	// pending. Otherwise the editor starts empty with the current time.
        	if (sSharedExtraData == null && mTemporaryData.hasData()) {
        		// 保持データの復元
	            mCategoryID = extras.getString("categoryID");
	            mCategoryField.setText(extras.getString("categoryName"));
	            mTitleField.setText(extras.getString("title"));
	            mBodyField.setText(extras.getString("body"));
	            mAdditionalField.setText(extras.getString("addBody"));
	            String autoSave = extras.getString("autoSave");
	            // A missing autoSave value or "1" means automatic time, so the current time is
	            // taken; any other value restores the stored parts.
	            if (autoSave == null || autoSave.equals("1")) {
	                mIsAutoSaveTime = true; // 自動保存時刻
	                setEditTimeNow();
	            } else {
	                mIsAutoSaveTime = false; // 自動保存時刻以外
	                mDateYear = extras.getString("year");
	                mDateMonth = extras.getString("month");
	                mDateDay = extras.getString("day");
	                mDateHour = extras.getString("hour");
	                mDateMin = extras.getString("min");
	                mDateSec = extras.getString("sec");
	            }
        	} else {
        		
        		setEditTimeNow();
        	}
            setTitle(R.string.write_entry_newEntries);// 新規投稿        	
            break;
        case EDIT:
        	// 編集時の選択
            mEntryID = extras.getString("postid"); // エントリID
            Logger.i("","entryID=" + mEntryID);

            // 投稿日時を設定
            String dateCreated = extras.getString("dateCreated");
            // dateCreated is sliced by fixed positions in the layout yyyyMMddTHH:mm:ss: year 0-4,
            // month 4-6, day 6-8, hour 9-11, minute 12-14 and second 15-17. This is the same
            // layout createSendContents produces.
            mPostedYear = dateCreated.substring(0, 4);
            mPostedMonth = dateCreated.substring(4, 6);
            mPostedDay = dateCreated.substring(6, 8);
            mPostedHour = dateCreated.substring(9, 11);
            mPostedMin = dateCreated.substring(12, 14);
            mPostedSec = dateCreated.substring(15, 17);
            
            // After recreation the saved edit time wins. Otherwise the server time is used as a
            // fixed, non-automatic time.
            if (mTemporaryData.hasData()) {
	            String autoSave = extras.getString("autoSave");
	            if (autoSave == null || autoSave.equals("1")) {
	                mIsAutoSaveTime = true; // 自動保存時刻
	                setEditTimeNow();
	            } else {
	                mIsAutoSaveTime = false; // 自動保存時刻以外
	                mDateYear = extras.getString("year");
	                mDateMonth = extras.getString("month");
	                mDateDay = extras.getString("day");
	                mDateHour = extras.getString("hour");
	                mDateMin = extras.getString("min");
	                mDateSec = extras.getString("sec");
	            }
            } else {
            	// サーバーの投稿日時を使用
            	mIsAutoSaveTime = false;
            	setEditTimeSever();
            }
            
            // 端末の下書きがサーバーのデータより新しい場合は読み込みを確認する
            String whereStr = "postId = " + mEntryID;
            if (mEntryID != null && mEntryID.length() > 0) {
                CommonDBAccess dbAccess = new CommonDBAccess(this,
                        mAccountData.getBlogid());
                try {
                	// Runs only when local drafts exist for this post and no saved state is being
                	// restored. Drafts are read newest first, and the first one saved after the
                	// server time triggers the yes/no dialog.
                	if (0 < dbAccess.readDBCount(whereStr, null)
                			&& !mTemporaryData.hasData()) {
                        try {
                            ArrayList<DraftData> draftList = dbAccess.readDB(
                                    whereStr, null, "saveTime desc");
                            // サーバー側の投稿日時
                            Calendar calendar = Calendar.getInstance();
                            // Calendar months are 0-based, hence the minus 1. The millisecond
                            // field keeps the current value, so serverTime can exceed the exact
                            // second by less than 1000 ms.
                            calendar.set(
                                    Integer.valueOf(mPostedYear).intValue(), Integer.valueOf(mPostedMonth).intValue() - 1, 
                                    Integer.valueOf(mPostedDay).intValue(), Integer.valueOf(mPostedHour).intValue(),
                                    Integer.valueOf(mPostedMin).intValue(), Integer.valueOf(mPostedSec).intValue());
                            long serverTime = calendar.getTimeInMillis();
                            CommonUtils.ConvertMsToDate(serverTime);
                            Iterator<DraftData> iterator = draftList.iterator();
                            DraftData data;
                            while (iterator.hasNext()) {
                                data = iterator.next();

                                long draftTime = data.getSaveTime();
                                CommonUtils.ConvertMsToDate(draftTime);

                                // The comparison is strict, so a draft saved at exactly the server
                                // time does not trigger the prompt.
                                if (draftTime > serverTime){
                                    mDraftDatabase = data;
                                    CommonUtils.showYesNoDialog(getString(R.string.common_dialog_Title_Confirmation), R.string.write_entry_EditLoadWarning, this);
                                    break;                               	
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } 
                    }           	
                } finally {
                    dbAccess.closeDB();
                }

            }
            mEntryState = extras.getString("serverState"); // 記事投稿状態
            mCategoryID = extras.getString("category"); // カテゴリ
            
            mTitleField.setText(extras.getString("title"));
            // CRLF line breaks in the server text are replaced by CommonAppDef.BR before display.
            // The "more" text below gets the same treatment.
            mBodyField.setText(extras.getString("description")
            		.replaceAll("\r\n", CommonAppDef.BR));
            mAdditionalField.setText(extras.getString("mt_text_more")
            		.replaceAll("\r\n", CommonAppDef.BR));
            String categoryName = extras.getString("categoryName");
            // When no category name was passed and no state is being restored, a passed list of
            // category JSON strings is searched locally. Without such a list, the name is
            // requested from the server, and mCategoryNameFlg marks the next afterSendXmlrpc call
            // as that reply.
            if (!mTemporaryData.hasData() && categoryName == null) {
            	
                ArrayList<String> categoryData = extras.getStringArrayList("CategoryJSONStr");
                if (categoryData == null) {
                	mCategoryNameFlg = true;
                	mModel.getCategoryName(mEntryID, mAccountData.getBlogid(), mAccountData.getUserPass(), this);
                } else {
                	setCategoryNameFromId(categoryData);
                }
			} else {
				// カテゴリ名が渡されている場合
				mCategoryField.setText(categoryName);
				// A name equal to the "cannot get data" text is the placeholder and is shown in
				// red.
				if (getString(R.string.common_CannotGetData).equals(categoryName)) {
					mCategoryField.setTextColor(Color.RED);
				}				
			}
            break;
        case DRAFT:
        	
			// A DRAFT start loads everything from the serialized draft passed in the intent.
			mDraftDatabase = (DraftData)extras.getSerializable("draftData");
            reflectFromDatabase(mDraftDatabase);

            setTitle(R.string.write_entry_menu_title_draft);
        	break;
        }


          
        // データのバックアップを取得
        writeEntryDataBackUp();
        
        // The backup was taken before shared content is applied, so shared text and images count
        // as unsaved changes when the back key is pressed.
        if (sSharedExtraData != null) {
	        // 他アプリから受信した
	        if (sSharedExtraData.getText() != null) {
	        	String text = sSharedExtraData.getText().toString();
	        	// Matches text that is a single http, https or ftp URL with no spaces. That text
	        	// goes to LinkParamsDialog, with the shared subject as title, and any other text
	        	// replaces the body.
	        	if (text.matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$")) {
	        		LinkParamsDialog dialog = new LinkParamsDialog();
	        		Bundle args = new Bundle();
	        		args.putString("url", text);
	        		CharSequence subject = sSharedExtraData.getSubject();
	        		if (subject != null) {
	        			args.putString("title", subject.toString());
	        		}
	        		dialog.setArguments(args);
	        		dialog.setOnTextSettledListener(new LinkParamsDialog.OnTextSettledListener() {
						
						@Override
						public void onSettled(String value) {
							// The settled link markup is appended at the end of the body, not at
							// the cursor.
							mBodyField.append(value);
						}
						
						@Override
						public void onCanceled() {
						}
					});
	        		
	        		
	        		dialog.show(getSupportFragmentManager(), "link");	        		
	        	} else {
		        	mBodyField.setText(text);
	        	}
	        }
	        if (sSharedExtraData.getSubject() != null) {
	            mTitleField.setText(sSharedExtraData.getSubject());
	        }
	        // The shared image may be a single Uri, an ArrayList of Uris or strings, or any other
	        // object parsed through toString. From a list, the first entry is handled now and the
	        // rest stay in mSharedPictureList.
	        if (sSharedExtraData.getImageUri() != null) {
	        	Uri uri;
	        	Logger.d("", "class="+sSharedExtraData.getImageUri().getClass()
	        			+" o="+sSharedExtraData.getImageUri());
	        			
	        	if (sSharedExtraData.getImageUri() instanceof Uri) {
	        		uri = (Uri) sSharedExtraData.getImageUri();
	        	} else if (sSharedExtraData.getImageUri() instanceof ArrayList) {
	        		mSharedPictureList = (ArrayList)sSharedExtraData.getImageUri();
	        			
	        		Object o = mSharedPictureList.remove(0);
	        		if (o instanceof Uri) {
	        			uri = (Uri)o;
	        		} else {
	        			uri = Uri.parse(o.toString());
	        		}
	        	} else {
		            uri = Uri.parse(sSharedExtraData.getImageUri().toString());
	        	}
	        			
				// The URI is resolved to a file path and shown in ImagePreview under the
				// UPLOAD_IMAGES request code. A cancel result for that code moves on to the next
				// shared image.
				String path = ImageManager.searchMyPath(this, uri);
				if (path != null) {
					Intent intentImagePreview = new Intent(getApplicationContext(), ImagePreview.class);
					intentImagePreview.putExtra("imageFilePath", path);
					startActivityForResult(intentImagePreview, CommonAppDef.intentReqCode.UPLOAD_IMAGES.ordinal());
				} else {
					CommonUtils.showAlertDialog(getString(R.string.alert_images_failed), this);
				}     	
	        }
	        // Cleared here so that a recreated activity does not apply the same shared content
	        // twice.
	        sSharedExtraData = null;
        }
        
        // Temporary data is cleared once it has been applied, so a later recreation sees only what
        // onSaveInstanceState writes next.
        mTemporaryData.clear();
    }

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		Logger.d("# onDestroy()");
		super.onDestroy();
		// The model is set to null after destroyParent. The compression thread's posted runnable
		// checks for that null and stops when the activity is gone.
		if (mModel != null) {
			mModel.destroyParent();
			mModel = null;
		}
        ImageManager.perge(this);
	}
	
    // 各画面からの結果を受けて挿入や画像のアップロードを行う
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Logger.d("", "onActivityResult(" + requestCode 
				+ ", " + resultCode + ", ) Start");
		super.onActivityResult(requestCode, resultCode, data);
		EditText nowEdit = null;
		String str;
		// The uploaded-image list returns finished markup in "text", which goes into the field
		// mExtraTextMode selects.
		if(requestCode==REQUEST_UPLOADED_IMAGE && resultCode==RESULT_OK){
			
			String text = data.getExtras().getString("text");
			if (text != null) {
				if (mExtraTextMode) {
					mAdditionalField = insertStr(mAdditionalField, text);
				} else {
					mBodyField = insertStr(mBodyField, text);
				}
			}
		}else if(requestCode == 6){
			// SNS連携画面からの戻り
			if(resultCode == 5){
				// Result 5 from the SNS screen carries the message and tokens, and then publishes.
				// Long.MIN_VALUE is the default that marks a missing expiry for afterSendXmlrpc.
				// Any other result posts nothing and leaves the editor open.
				mMessage = data.getStringExtra("message");
				mFacebookToken = data.getStringExtra("sdofsdofusvc");
				mFacebookExpire = data.getLongExtra("sd89f7svsdk", Long.MIN_VALUE);
				mTwitterToken = data.getStringExtra("sdfisdufsuodf");
				mTwitterSecret = data.getStringExtra("ksdfsd98bf");
				save(PUBLISH_PUBLIC);
			}
		}else{
			// Every request except 140 and 6 passes first through these request-code branches and
			// then through the result-code chain below.
			if(requestCode == REQUEST_INSERT_TAG && resultCode == RESULT_OK){

				if (mExtraTextMode) {
					nowEdit = mAdditionalField;
				} else {
					nowEdit = mBodyField;
				}
				str = data.getStringExtra("text");
				if (str != null) {
					insertStr(nowEdit, str);
				}
				// Focus returns to the edited field so the cursor stays where the text was
				// inserted.
				nowEdit.requestFocus();
			} else if (requestCode == REQUEST_INSERT_EMOTICONS
					&& resultCode == RESULT_OK) {
				if (mExtraTextMode) {
					nowEdit = mAdditionalField;
				} else {
					nowEdit = mBodyField;
				}
				str = data.getStringExtra("replace_key");
				if (str != null) {
					insertStr(nowEdit, str);
				}
				nowEdit.requestFocus();
			} else if (requestCode == REQUEST_INSERT_VIDEO
					&& resultCode == RESULT_OK) {
				if (mExtraTextMode) {
					nowEdit = mAdditionalField;
				} else {
					nowEdit = mBodyField;
				}
				// A video tag is built only when script src, URL and title are all present. A
				// missing server becomes "" and a missing length becomes 0.
				String scriptSrc = data.getStringExtra("video_script_src");
				String videoUrl = data.getStringExtra("video_url");
				String videoTitle = data.getStringExtra("video_title");
				String server = data.getStringExtra("server");
				int videoLength = data.getIntExtra("video_length", 0);
				if (scriptSrc != null && videoUrl != null && videoTitle != null) {
					str = String.format(VIDEO_TAG_FORMAT,
							scriptSrc, videoUrl, videoTitle, server == null ? "" : server, videoLength);
					insertStr(nowEdit, str);
				}
			} else if (requestCode == REQUEST_CATEGORY_PICK
					&& resultCode == RESULT_OK) {
				// The category picker returns the id that is sent and the name that is shown.
				Bundle extras = data.getExtras();
				mCategoryID = extras.getString("categoryId");
				mCategoryField.setText(extras.getString("categoryName"));
			}
	        // A cancel from the UPLOAD_IMAGES preview skips that image and continues with the next
	        // shared one.
	        if(resultCode == RESULT_CANCELED) {
				Logger.i("", "pressed cancel");
				if (requestCode == CommonAppDef.intentReqCode.UPLOAD_IMAGES.ordinal()) {
					uploadLeavingPicture();
				}
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_NO_DCIM){
				Logger.e("", "Image folderNone");
				CommonUtils.showAlertDialog(getString(
						R.string.imagechooser_dcim_no_exists), this);
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_NO_SD){
				//外部ストレージなし
				Logger.e("", "SD None");
				CommonUtils.showAlertDialog(getString(
						R.string.imagechooser_sdcard_no_exists), this);
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_SD_FULL){
				//外部ストレージ容量不足
				Logger.e("", "SD Full");
				CommonUtils.showAlertDialog(
						getString(R.string.alert_sdcard_full),
						this, "Ok");
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_NO_IMAGE){
				Logger.e("", "file None");
				CommonUtils.showAlertDialog(getString(
						R.string.imagechooser_images_no_exists), this);
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_FAILURE_IMAGE){
				Logger.e("", "Imaging failure");
				CommonUtils.showAlertDialog(getString(
						R.string.alert_images_failed), this);
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_FAILURE_READ_DB){
				Logger.e("", "Read DB failure");
				CommonUtils.showAlertDialog(getString(
						R.string.alert_fileread_failure), this);
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_ERROR){
				Logger.e("", "error ");
				CommonUtils.showAlertDialog(getString(
						R.string.commonutils_alert_error), this);
	        }else if(resultCode == CommonAppDef.categoryResCode.RES_DATA_IMAGE){
        		// A picked image is uploaded through sendImageFromPath. The sample size defaults
        		// to 1 when it is absent, and the reply arrives in afterSendImage or
        		// errorImageUPloadProc.
        		String filePath = data.getExtras().getString("imageFilePath");
		        int sampleSize = data.getIntExtra("inSampleSize", 1);
		        
		        // 画像情報のセット
		        mModel.setInSampleSize(sampleSize);
		        // loading処理
		        CommonUtils.showLoadingDialog(getString(R.string.loading) ,this);
		        mXmlRpcReqMode = SendMode.SEND_IMAGE;
				CommonAppDef.RET_CODE ret = mModel.sendImageFromPath 
					(filePath, mAccountData, this);
				if (ret == CommonAppDef.RET_CODE.RET_OK) {
					Logger.i("", "sendImageFromPath() success");
					CommonUtils.showLoadingDialog(getString(R.string.loading) ,this);
				} else {
					// When the model refuses to send, the pending mode and the loading dialog are
					// cleared before the reason is reported.
					mXmlRpcReqMode = SendMode.NONE;
					// 送信できないとき
					CommonUtils.dismissLoadingDialog();
					switch (ret) {

					// A file that is too large opens the COMPRESS dialog, which can retry the
					// upload with a compressed copy.
					case RET_FILESIZE_OVER:
						// 写真サイズが大きすぎる場合は圧縮を促す
						showDialog(ModeDialog.COMPRESS);
						break;
					case RET_IMAGE_FAILED:
						CommonUtils.showAlertDialog(getString(
								R.string.alert_images_failed), this);
						ImageManager.perge(this);
						break;
					case RET_FILEEMPTY:
						// 画像がセットされていない場合
						CommonUtils.showAlertDialog("SD Card might be full", this);
						ImageManager.perge(this);
						CommonUtils.showAlertDialog(getString(
								R.string.commonutils_alert_error), this);
						ImageManager.perge(this);
						break;
					default:
						CommonUtils.showAlertDialog(getString(
								R.string.commonutils_alert_error), this);
						ImageManager.perge(this);
						break;
					}
				}
			} else if (resultCode == 11) {
	        	// Result 11 from the time picker only stores the chosen time and the automatic
	        	// flag; nothing is saved yet.
	        	Bundle extras = data.getExtras();
	        	mIsAutoSaveTime = extras.getBoolean("IS_AUTO_SAVE");
	            mDateYear = extras.getString("EXTRA_YEAR");
	            mDateMonth = extras.getString("EXTRA_MONTH");
	            mDateDay = extras.getString("EXTRA_DAY");
	            mDateHour = extras.getString("EXTRA_HOUR");
	            mDateMin = extras.getString("EXTRA_MINUTE");
	            mDateSec = extras.getString("EXTRA_SECOND");
        	} else if (resultCode == 14) {
    	        // Result 14 stores the time in the same way and then saves at once with the
    	        // current mSaveMode, which the reserve button leaves at RESERVE.
    	        Bundle extras = data.getExtras();
    	        mIsAutoSaveTime = extras.getBoolean("IS_AUTO_SAVE");
    	        mDateYear = extras.getString("EXTRA_YEAR");
    	        mDateMonth = extras.getString("EXTRA_MONTH");
    	        mDateDay = extras.getString("EXTRA_DAY");
    	        mDateHour = extras.getString("EXTRA_HOUR");
    	        mDateMin = extras.getString("EXTRA_MINUTE");
    	        mDateSec = extras.getString("EXTRA_SECOND");
				saveEntry();
        	}
			Logger.d("", "onActivityResult() End");
		}
    }

	@Override
    protected Dialog onCreateDialog(int id) {
		
		// showDialog builds this dialog once and reuses it on later calls because it is only
		// dismissed, never removed. The SNS checkbox is set from mPostSns only when the dialog is
		// first built.
		if (id == ModeDialog.SAVE_STATUS) {
			mDialog = new Dialog(EntryEditorActivity.this, R.style.Theme_OriginalDialog);
	        mDialog.setContentView(R.layout.dialog_save_entry);
	        Button publishButton = (Button)mDialog.findViewById(R.id.post);
	        Button draftButton = (Button)mDialog.findViewById(R.id.draft);
	        Button localDraftButton = (Button)mDialog.findViewById(R.id.phone);
	        mLimitedEntry = (Button)mDialog.findViewById(R.id.limited);
	        Button reserveButton = (Button)mDialog.findViewById(R.id.reserve);
	        final CheckBox sns = (CheckBox)mDialog.findViewById(R.id.sns);
	        sns.setChecked(mPostSns);
	        
	        publishButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        // The checkbox state is written to the preferences before saving, so the next
			        // editor opens with the same choice.
			        mSaveMode = SaveMode.PUBLIC;
			        mPostSns = sns.isChecked();
			        SharedPreferences sns = EntryEditorActivity.this.getSharedPreferences("usie92kv84dd4", MODE_PRIVATE);
			        SharedPreferences.Editor editor = sns.edit();
			        editor.putBoolean("oiijjduueie876c6c55c5c5", mPostSns);
			        editor.commit();
			        saveEntry();
					mDialog.dismiss();
				}
			});
	        draftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				    mSaveMode = SaveMode.DRAFT;
				    saveEntry();
				    mDialog.dismiss();
				}
			});
	        localDraftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				    mSaveMode = SaveMode.TERMINAL;
				    saveEntry();
				    mDialog.dismiss();
				}
			});
	        reserveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reserve button saves nothing directly. It opens the time picker with the
					// current parts and a flag saying whether the present manual time is already
					// in the future, and saving waits for the picker's result.
					mSaveMode = SaveMode.RESERVE;
					boolean reservedTimeAvailableAndInFuture = false; 
					if (isReady4ReserveLimited()) {
						reservedTimeAvailableAndInFuture = true;
					}
					Intent intentPostTime = new Intent(getApplicationContext(), PostTimePickerActivity.class);
					intentPostTime.putExtra("4_RESERVE", true);
	            	
					intentPostTime.putExtra("IS_AUTO_SAVE", false);
	            	intentPostTime.putExtra("EXTRA_YEAR", mDateYear);
	                intentPostTime.putExtra("EXTRA_MONTH", mDateMonth);
	            	intentPostTime.putExtra("EXTRA_DAY", mDateDay);
	            	intentPostTime.putExtra("EXTRA_HOUR", mDateHour);
	            	intentPostTime.putExtra("EXTRA_MINUTE", mDateMin);
	            	intentPostTime.putExtra("EXTRA_SECOND", mDateSec);
	            	intentPostTime.putExtra("EXTRA_RESERVED_TIME",
	            			reservedTimeAvailableAndInFuture);
	            	startActivityForResult(intentPostTime, 0);
					mDialog.dismiss();
					
				}
	        	
			});
	        mLimitedEntry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSaveMode = SaveMode.LIMITED;
					saveEntry();
				    mDialog.dismiss();
					
				}

	        });
	        return mDialog;
	        
		} else if (id == ModeDialog.PHOTO_PICTURE) {
	        // The image source dialog is removed after each selection, so showDialog rebuilds it
	        // the next time.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(R.drawable.appicon);
	        builder.setTitle(R.string.write_entry_cameradialog_str);
	        String[] items = {
	        		getString(R.string.camera_dialog_camera),
	        		getString(R.string.camera_dialog_gallery),
	        		getString(R.string.insert_uploaded_image),
	        };
	        builder.setItems(items, new DialogInterface.OnClickListener() {

	            @Override
				public void onClick
	            	(DialogInterface dialog, int which) {
	            	
	                Logger.d("", "selected dialog index : " + which);
	                // When free space is low, only an alert is shown and the dialog stays open.
	                if (!CommonUtils.isSDCardFreeSpaceAvailable()) {
	                    CommonUtils.showAlertDialog(getString(R.string.alert_sdcard_full), EntryEditorActivity.this);
	                    return;
	                }
	                removeDialog(id);
	                Context context = getApplicationContext();
	                ImageManager.perge(context);
	                switch (which) {
	                case INDEX_CAMERA:
	                    Intent intentCamera = new Intent(
	                            context, CameraActivity.class);
	                    startActivityForResult(
	                            intentCamera, 0);
	                    break;
	                // Both gallery indexes open the same ImageFromGallery screen.
	                case INDEX_INTERNAL_GALLERY:
	                case INDEX_EXTERNAL_GALLERY:
	                    Intent intentOther = new Intent(
	                            context, ImageFromGallery.class);
	                    startActivityForResult(intentOther, 0);
	                	break;
	                case INDEX_UPLOADED_GALLERY:
	                	Intent uploaded = new Intent(
	                			context, UploadedImageListActivity.class);
	                	startActivityForResult(uploaded, REQUEST_UPLOADED_IMAGE);
	                	break;
	                }
	            }
	        });
	        mDialog = builder.create();
	        return mDialog;
	        
		}else if(id == ModeDialog.USE_THUMBNAIL){
				//サムネイル使用ダイアログ
				mDialog = new Dialog(EntryEditorActivity.this, R.style.Theme_OriginalDialog);
				// The thumbnail dialog wraps the uploaded image in a link. The link goes to
				// album_url when that is present and neither "null" nor empty, otherwise to url.
				// The image shows thumbnail_url when checked, otherwise url. For url "u" and
				// thumbnail_url "t" with both boxes checked, the result is <a href="u"
				// target="_blank"><img src="t" border="0" /></a>.
				mDialog.setContentView(R.layout.dialog_image_insert);
				final CheckBox thumbnail = (CheckBox) mDialog.findViewById(R.id.dialog_edit_thumbnail);
				final CheckBox newWindow = (CheckBox)mDialog.findViewById(R.id.dialog_edit_newwindow);
	            View button = mDialog.findViewById(R.id.positive);
	            
		        button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
						StringBuilder sb = new StringBuilder();
						String hrefLink = "";
						hrefLink = mUrldata.getString("url");
						if (mUrldata.has("album_url")) {
							String album = mUrldata.getString("album_url");
							if (!"null".equals(album) && album.length() > 0) {
								hrefLink = album;
							}
						}
						boolean isThumbnail = thumbnail.isChecked();
						sb.append("<a href=\"");
						sb.append(hrefLink);
						sb.append("\"");
						if (newWindow.isChecked()) {
							sb.append(" target=\"_blank\"");
						}
						sb.append("><img src=\"");
						if (isThumbnail) {
							
							sb.append(mUrldata.getString("thumbnail_url"));
						} else {
							sb.append(mUrldata.getString("url"));
						}
						sb.append("\" border=\"0\" /></a>");
						if(mExtraTextMode){
						
							mAdditionalField = insertStr(mAdditionalField, sb.toString());
						}else{
							
							mBodyField = insertStr(mBodyField, sb.toString());
						}
						// After the insert, the next shared picture is processed. Canceling the
						// dialog continues the same chain.
						uploadLeavingPicture();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Removing the dialog makes its checkboxes start fresh on the next upload.
						removeDialog(id);						
					}
				});
		        
		        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						uploadLeavingPicture();
					}
				});
				return mDialog;
            	}else if(id == ModeDialog.COMPRESS){
					//画像圧縮選択ダイアログ
					
					mDialog = new Dialog(EntryEditorActivity.this, R.style.Theme_OriginalDialog);
					mDialog.setContentView(R.layout.dialog_ycn);
					// A two-choice dialog: confirm compresses and re-uploads, decline drops the
					// image. The neutral button is hidden below.
					TextView message = (TextView) mDialog.findViewById(R.id.message);
					message.setText(getString(R.string.alert_filesize_over) 
							+ CommonAppDef.BR + getString(R.string.write_entry_camera_compres));
					
	                Button cameraPosit = (Button)mDialog.findViewById(R.id.positive);
	                cameraPosit.setText(getString(
	                		R.string.write_entry_thumbnail_ok));
	                Button cameraNega = (Button)mDialog.findViewById(R.id.negative);
	                cameraNega.setText(getString(
	                		R.string.write_entry_thumbnail_cancel));
	                View neutral = mDialog.findViewById(R.id.neutral);
	                cameraPosit.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	
		    				CommonUtils.showLoadingDialog(getString(R.string.loading) ,EntryEditorActivity.this);
		    				// The model is captured in a local variable so that the background
		    				// thread does not read the field, which onDestroy sets to null.
		    				final WriteEntryModel model = mModel;
		    				Thread compressThread = new Thread(new Runnable(){
    							@Override
    							public void run() {
    								final File file = model.compress(getApplicationContext(), 80);
    								mHandler.post(new Runnable(){
										@Override
										public void run() {
					    					// If the activity was destroyed while compressing, the
					    					// result is dropped.
					    					if (mModel == null) {
					    						return;
					    					}
					    					// A null file means compression failed and only an
					    					// alert is shown. Otherwise the compressed copy is
					    					// uploaded with mode SEND_IMAGE_COMPRES, and the reply
					    					// arrives in afterSendImage.
					    					if(file == null){
					    						CommonUtils.dismissLoadingDialog();
				        						CommonUtils.showAlertDialog
				        						(getString(R.string.alert_images_failed),
				        								EntryEditorActivity.this);
					    					}else{
		    					        		Logger.d("", "data compress thread() Start : file : " + file.toString());
		    					        		
		    							        CommonUtils.showLoadingDialog
		    							        (getString(R.string.loading) , EntryEditorActivity.this);
		    							        mXmlRpcReqMode = SendMode.SEND_IMAGE_COMPRES;
		    						        	mModel.fileSend(
		    						        			EntryEditorActivity.this,
		    						        			CommonDestination.urlConnectMode.CONNECT_FILEUP,
		    						        			mModel.getimageUploadUrl(),
		    						    				mAccountData.getBlogid(),
		    						    				mAccountData.getUserPass(),
		    						    				file.getAbsolutePath());
					    					}
										}
    								});
    							}
					        });
		    				compressThread.start();

							removeDialog(id);											        
		                }
		            });
		            cameraNega.setOnClickListener(new View.OnClickListener() {

		                @Override
		                public void onClick(View v) {
		                	// Declining drops the working image and removes the dialog so it is
		                	// rebuilt next time.
		                	ImageManager.perge(EntryEditorActivity.this);
		                	removeDialog(id);
		                }
		            });
					neutral.setVisibility(View.INVISIBLE);
					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
		                	ImageManager.perge(EntryEditorActivity.this);
						}
					});
					return mDialog;
                }
                
		 return null;
	}
	
	/**
	 * True only when the save dialog has been built, the time is set manually, and the chosen time
	 * lies after now. The two times are compared as strings, so this depends on ConvertMsToDate
	 * using the same zero-padded layout as getSettingDate.
	 */
	private boolean isReady4ReserveLimited() {
		
		if (mLimitedEntry != null && !mIsAutoSaveTime) {
			String mydate = getSettingDate();
			String now = CommonUtils.ConvertMsToDate(System.currentTimeMillis());
			if (mydate.compareTo(now) > 0) {
				return true;
			}
			
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.i("", "onSaveInstanceState start");
		super.onSaveInstanceState(outState);
		// The editor state is written to TemporaryData rather than to outState. onCreate reads it
		// back when savedInstanceState is non-null.
		mTemporaryData.save(mIsModified, mBackUpData, mDbDraftId,
				mTitleField.getText().toString(),
				mCategoryID,
				mCategoryField.getText().toString(),
				mBodyField.getText().toString(),
				mAdditionalField.getText().toString(),
				mIsAutoSaveTime,
				mDateYear,
				mDateMonth,
				mDateDay,
				mDateHour,
				mDateMin,
				mDateSec,
				mEntryID,
				mEntryState,
				mPostedYear,
				mPostedMonth,
				mPostedDay,
				mPostedHour,
				mPostedMin,
				mPostedSec
				);
		Logger.i("", "onSaveInstanceState end");
	}

	@Override
	public void finish() {

		// While either social posting task is still running, finish() returns without closing.
		// Finished tasks are set to null first.
		if (mFacebookTask == null || mFacebookTask.isFinished()) {
			mFacebookTask = null;
		} else {
			return;
		}
		if (mTwitterTask == null || mTwitterTask.isFinished()) {
			mTwitterTask = null;
		} else {
			return;
		}
		CommonUtils.dismissLoadingDialog();
		Logger.i("", "###finish() call");
		super.finish();
	}

    /**
     * On back, unsaved changes open a yes/no/cancel dialog, and false is returned without calling
     * super so the editor stays open. The answers arrive in positiveProcess (save a local draft),
     * negativeProcess (discard) or cancelProc (stay).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 「戻る」ボタンが押下された場合
    	if (keyCode == KeyEvent.KEYCODE_BACK){
			// バックアップと画面のデータを比較して差異があれば保存確認を行う
			if (mBackUpData.isDifferentData(mTitleField.getText().toString(),
					mCategoryField.getText().toString(),
					mBodyField.getText().toString(),
					mAdditionalField.getText().toString(),
					mIsAutoSaveTime,
					mDateYear,
					mDateMonth,
					mDateDay,
					mDateHour,
					mDateMin,
					mDateSec)) {
				// 編集内容が保存されていない場合、下書き保存ダイアログを出す
				if (!isFinishing()) {
					CommonUtils.showYesNoCancelDialog(getString(R.string.common_dialog_Title_Confirmation), R.string.write_entry_EditSaveWarning, this);
				}
				return false;
			} else {
				mTemporaryData.clear();
				// Nulling the task references lets finish() close the activity even if a task is
				// still running.
				mFacebookTask = null;
				mTwitterTask = null;
			}
		}
		return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onClick(View v) {
		// Tapping the category field opens the category list for this account. The save button
		// opens the save dialog.
		int id = v.getId();
		switch (id) {
		case R.id.field_category:
			Intent intent = new Intent(getApplicationContext(), CategoryListActivity.class);
			intent.putExtra("blogid", mAccountData.getBlogid());
			intent.putExtra("userPass", mAccountData.getUserPass());
			startActivityForResult(intent, REQUEST_CATEGORY_PICK);
			break;
		case R.id.btn_save:
			showDialog(ModeDialog.SAVE_STATUS);
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.entry_editor, menu);
		if (mIsModified == CommonAppDef.IntentPutEditMode.EDIT) {
		}
		return super.onCreateOptionsMenu(menu);
	}
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	int menuId = item.getItemId();
    	// The focused field is recorded before any picker starts, so the later result is inserted
    	// into the field that had focus now.
    	mExtraTextMode = mAdditionalField.hasFocus();
    	Intent intent;
    	switch (menuId) {
    	case R.id.btn_save:
			showDialog(ModeDialog.SAVE_STATUS);
			EasyTracker.getTracker().trackEvent("entry_editor", "menu_click",
					"save", 0L);
			break;
		case R.id.menu_insert_image:
            // ImageManager.perge runs before the image source dialog is shown.
            ImageManager.perge(this);
            showDialog(ModeDialog.PHOTO_PICTURE);
			EasyTracker.getTracker().trackEvent("entry_editor",
					"menu_click", "insert image", 0L);
			break;
		case R.id.menu_insert_emoticon:
			intent = new Intent(getApplicationContext(), EmojiListActivity.class);
			startActivityForResult(intent, REQUEST_INSERT_EMOTICONS);
			EasyTracker.getTracker().trackEvent(
					"entry_editor", "menu_click",
					"insert emoticon", 0L);
			break;
		case R.id.menu_insert_tag:
			startTagPicker();
			EasyTracker.getTracker().trackEvent(
					"entry_editor", "menu_click",
					"insert tag", 0L);
			break;
		case R.id.menu_preview:
			intent = new Intent(getApplicationContext(), PagePreviewActivity.class);
			intent.putExtra("blog_name", mAccountData.getBlogName());
			intent.putExtra("title", mTitleField.getText().toString());
			intent.putExtra("body", mBodyField.getText().toString());
			intent.putExtra("more", mAdditionalField.getText().toString());
			startActivity(intent);
			EasyTracker.getTracker().trackEvent(
					"entry_editor", "menu_click",
					"preview", 0L);
			break;
		case R.id.menu_insert_video:
			// Starts the external video picker. Without one installed, the video site opens in a
			// browser instead.
			intent = new Intent(ACTION_PICK_VIDEO);
			try {
				startActivityForResult(intent, REQUEST_INSERT_VIDEO);
			} catch (ActivityNotFoundException e) {
				Intent intent1 = new Intent(
						"android.intent.action.VIEW",
						Uri.parse(URL_FC2_VIDEO));
				startActivity(intent1);
			}
			EasyTracker.getTracker().trackEvent(
					"entry_editor", "menu_click",
					"insert video", 0L);
			break;
		case R.id.menu_post_time:
			// The time picker is started with request code 0, and its result 11 is handled in the
			// result-code chain of onActivityResult.
			intent = new Intent(getApplicationContext(), PostTimePickerActivity.class);
			intent.putExtra("IS_AUTO_SAVE", mIsAutoSaveTime);
            intent.putExtra("EXTRA_YEAR", mDateYear);
            intent.putExtra("EXTRA_MONTH", mDateMonth);
            intent.putExtra("EXTRA_DAY", mDateDay);
            intent.putExtra("EXTRA_HOUR", mDateHour);
            intent.putExtra("EXTRA_MINUTE", mDateMin);
            intent.putExtra("EXTRA_SECOND", mDateSec);
            startActivityForResult(intent, 0);
			EasyTracker.getTracker().trackEvent(
					"entry_editor", "menu_click",
					"edit post time", 0L);
			break;
		default:
			break;
		}
    	return super.onMenuItemSelected(featureId, item);
    }

	/**
	 * The target field is focused and its selection saved. mTextSelecter re-applies that selection
	 * 1000 ms later. Selected text is passed as "text", and on return insertStr replaces the
	 * selection with the chosen tag.
	 */
	private void startTagPicker() {
		EditText nowBody = mBodyField;
		if (mExtraTextMode) {
			nowBody = mAdditionalField;
		}
		if (!nowBody.hasFocus()) {
			nowBody.requestFocus();
		}
		mSelectStart = nowBody.getSelectionStart();
		mSelectEnd = nowBody.getSelectionEnd();
		Logger.d("  pre start position : " +
				mSelectStart + ", end position : " + mSelectEnd);
		if (mTextSelectionHandler == null) {
			mTextSelectionHandler = new Handler();
		}
		
		mTextSelectionHandler.postDelayed(mTextSelecter, 1000);
		Intent intent = new Intent(this, TagListActivity.class);
		if (nowBody.hasSelection()) {
			String selection = getSelectionStr(nowBody);
			intent.putExtra("text", selection);
		}
		startActivityForResult(intent, REQUEST_INSERT_TAG);
	}
	/**
	 * Set while a getCategoryName request is pending, so the next afterSendXmlrpc call is read as
	 * the category reply. errorProc clears it.
	 */
	private boolean mCategoryNameFlg;

	/**
	 * Shows the name of the first JSON entry whose categoryId equals mCategoryID. With no match
	 * the field is left as it was. Malformed JSON shows the red placeholder.
	 */
	private void setCategoryNameFromId(ArrayList<String> categoryData) {
		try {
			Iterator<String> iterator = categoryData.iterator();
			while (iterator.hasNext()) {
				String data = iterator.next();
				JSONObject jobj = new JSONObject(data);

				if (jobj.getString("categoryId").equals(
						mCategoryID)) {
					mCategoryField.setText(jobj
							.getString("categoryName"));
					mCategoryField.setTextColor(Color.BLACK);
					break;
				}
			}
		} catch (JSONException e) {
			Logger.e("", "CategoryData is Invalid data.", e);
			mCategoryField.setText(getString(R.string.common_CannotGetData));
			mCategoryField.setTextColor(Color.RED);
		}
	}

    /**
     * Handles one shared image per call. It appends a line break at the end of the target field,
     * takes the next item and opens its preview. The chain continues through a preview cancel, the
     * thumbnail dialog or afterSendImage, and the list is set to null once it is empty.
     */
    private void uploadLeavingPicture(){
        if (mSharedPictureList != null && !mSharedPictureList.isEmpty()) {
        	TextView nowBody = mBodyField;
    		if (mExtraTextMode) {
    			nowBody = mAdditionalField;
    		}
        	nowBody.append(CommonAppDef.BR);
        	Object o = mSharedPictureList.remove(0);
    		Uri uri;
    		if (o instanceof Uri) {
    			uri = (Uri)o;
    		} else {
    			uri = Uri.parse(o.toString());
    		}
    			
			String path = ImageManager.searchMyPath(this, uri);
			if (path != null) {
				Intent intentImagePreview = new Intent(getApplicationContext(), ImagePreview.class);
				intentImagePreview.putExtra("imageFilePath", path);
				startActivityForResult(intentImagePreview, CommonAppDef.intentReqCode.UPLOAD_IMAGES.ordinal());
			} else {
				CommonUtils.showAlertDialog(getString(R.string.alert_images_failed), this);
			}     	
        } else {
        	mSharedPictureList = null;
        }
    }
	
	
    /**
     * データベースからの値のセットを行う(下書き保存時用)
     */
    private void reflectFromDatabase(DraftData data) {
        // Restores the ids, state, fields and server time from a draft row. With autoSave "1", a
        // draft that was never uploaded takes the current time and an uploaded one takes the
        // server time; otherwise the stored user time is used.
        mDbDraftId = data.getId();

        mEntryID = data.getPostId(); // エントリID
        mEntryState = data.getServerState();
        Logger.d("", "severState=" + mEntryState);
        mCategoryID = data.getCategoryId();
        String categoryName = data.getCategoryName();
        mCategoryField.setText(categoryName);
		if (getString(R.string.common_CannotGetData).equals(categoryName)) {
			mCategoryField.setTextColor(Color.RED);
		}

        Logger.d("", "entryID=" + mEntryID);
        Logger.d("", "entryState=" + mEntryState);
        Logger.d("", "categoryID=" + mCategoryID);
        mTitleField.setText(data.getTitle());
        mBodyField.setText(data.getBody());
        mAdditionalField.setText(data.getAddBody());
        // 日時ダイアログ用
        mPostedYear = data.getPostedYear();
        mPostedMonth = data.getPostedMonth();
        mPostedDay = data.getPostedDay();
        mPostedHour = data.getPostedHour();
        mPostedMin = data.getPostedMin();
        mPostedSec = data.getPostedSec();
        String autoSave = data.getAutoSave();
        Logger.i("", "autoSave=" + autoSave);
        if (autoSave.equals("1")) {
            mIsAutoSaveTime = true; // 自動保存時刻
            if (mEntryState == null) {
                setEditTimeNow();   // 下書き時
            } else {
                setEditTimeSever(); // アップロード後
            }
        } else {
            // ユーザ設定日時
            mIsAutoSaveTime = false; // 自動保存時刻以外
            setEditTimeDb(data);     // DB保存
        }
    }


	/**
	 * データのバックアップ（復元用）を取得
	 */
	private void writeEntryDataBackUp() {
		// After recreation, the backup saved in TemporaryData is kept, so the comparison still
		// refers to what was first loaded. Otherwise the current fields become the backup.
		if (mTemporaryData.hasData()) {
			mBackUpData = mTemporaryData.getWriteEntryBackupData();
		} else {
	        mBackUpData = new WriteEntryModel.WriteEntry_BackUpData(
	        		mTitleField.getText().toString(),
	                mCategoryField.getText().toString(),
	                mBodyField.getText().toString(),
	                mAdditionalField.getText().toString(),
	                mIsAutoSaveTime,
	                mDateYear,
	                mDateMonth,
	                mDateDay,
	                mDateHour,
	                mDateMin,
	                mDateSec
					);
		}

	}

    private HashMap<String, Object> createSendContents(CommonAppDef.IntentPutEditMode isEdit, Bundle extras)
            throws NumberFormatException {
        // Builds the struct sent to the server. When any manual date part is not an integer, a
        // NumberFormatException is thrown, and save() turns it into an alert.
        HashMap<String, Object> srcContent = new HashMap<String, Object>();
        // タイトル
        String titleReplace = mTitleField.getText().toString();
        srcContent.put("title", titleReplace);
        // 本文
        String bodyReplace = mBodyField.getText().toString();
        srcContent.put("description", bodyReplace);
        // 編集時刻（の設定）
        if (mIsAutoSaveTime) {
            // 自動保存時刻状態でエントリ投稿時
            switch (isEdit) {
            case EDIT:
            case DRAFT:
            case NEW:
            case NEW_FROM_ENTRY_LIST:
            case NEW_FROM_DRAFT_LIST:
                    // With automatic time, dateCreated is sent as the integer 0 instead of a date
                    // string, for every edit mode.
                    srcContent.put("dateCreated", 0);
                break;
            }
        } else {
            // ユーザ設定の時刻で設定した場合
            try {
                // Manual time is sent as yyyyMMddTHH:mm:ss. For example, hour "9", minute "5" and
                // second "0" give the time part "T09:05:00".
                String dateCreated = String.format("%04d%02d%02dT%02d:%02d:%02d",
                		Integer.parseInt(mDateYear), Integer.parseInt(mDateMonth),
                		Integer.parseInt(mDateDay), Integer.parseInt(mDateHour),
						Integer.parseInt(mDateMin), Integer.parseInt(mDateSec));
                srcContent.put("dateCreated", dateCreated);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                throw e;
            }
        }
        // 改行文字のHTMLタグ置換
        srcContent.put("mt_convert_breaks", 1);
        // The current category id is sent even if it is still the default "0".
        srcContent.put("fc2_category", mCategoryID);
        // 続きを読む
        String addbodyReplace = mAdditionalField.getText().toString();
        srcContent.put("mt_text_more", addbodyReplace);
        return srcContent;
    }

    private void saveEntry() {
        // Maps mSaveMode to a publish value. TERMINAL instead writes the local draft and finishes
        // with result 10002, or shows an alert if the write fails. Any mode without a case returns
        // without saving.
        int publish = 0;
        switch (mSaveMode) {
        case PUBLIC:
        	publish = PUBLISH_PUBLIC;
        	break;
        case DRAFT:
        	publish = PUBLISH_DRAFT;
        	break;
        case TERMINAL:
			// 端末保存
			CommonDBAccess dbAccess = new CommonDBAccess(
					this, mAccountData.getBlogid());
    		// -1 marks failure, and an exception thrown by the write leaves it at -1.
    		long res = -1;
			try {
				res = writeDBAccess(dbAccess);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbAccess.closeDB();
			}
            if (res != -1) {
                // DBへの下書き保存成功
                setResult(10002);
				mTemporaryData.clear();
                finish();
            } else {
                // DBへの下書き保存失敗
                CommonUtils.showAlertDialog(null, getString(R.string.write_entry_savedb_fail), this);
            }
        	return;
        case RESERVE:
        	publish = PUBLISH_RESERVE;
        	break;
        default:
        	return;
        }
        // Cleared so that a message from an earlier SNS round is not reused by a post made without
        // the SNS screen.
        mMessage = null;
        
        switch (mSaveMode) {
		case PUBLIC:
			
			if (mPostSns) {
				// With SNS enabled, a template is read (or the default is used). <%blogname> is
				// filled from the locally stored account and <%title> from the title field, while
				// <%url> passes on unchanged. The SNS screen then returns result 5, which
				// publishes.
				String templete = new PreferenceProvider(this)
						.readString(
								R.string.pref_key_templete_data,
								"「<%title>」<%url> #fc2 #fc2blog");
				if (templete.contains("<%blogname>")) {
					AccountData ad = new AccountData();
					ad.loadFromLocal(this);
					templete = templete.replace("<%blogname>", 
							ad.getBlogName());
				}
				if (templete.contains("<%title>")) {
					String title = mTitleField.getText().toString();
					if (title != null) {
						templete = templete.replace("<%title>",
								title);
					}
				}
				
		    	Intent intent = new Intent(
						getApplicationContext(), SnsLoginAgent.class);
				intent.putExtra("blogid", mAccountData.getBlogid());
                intent.putExtra("preset", templete);
				startActivityForResult(intent, 6);
			} else {
				save(publish);
			}
			break;
		case DRAFT:
		case RESERVE:
			save(publish);
			break;
		default:
			break;
		}
    }
    
	/**
	 * Sends the fields as an edit when the entry exists on the server, otherwise as a new post.
	 * The request is asynchronous, and a posted-list row is written right away, before the reply,
	 * so afterSendXmlrpc can later put the server id into it.
	 */
	private void save(int publish) {
    
    	Bundle extras = getIntent().getExtras();
        HashMap<String, Object> content;
        try {
            content = createSendContents(
                    mIsModified, extras);
        } catch (NumberFormatException e) {
            CommonUtils
            .showAlertDialog(getString(R.string.error),
            		getString(R.string.write_entry_manualsave_err),
            		EntryEditorActivity.this);
            return;
        }
        CommonUtils.showLoadingDialog(getString(R.string.loading) ,EntryEditorActivity.this);
        // Both the server state and the entry id are required for an edit, so a draft that was
        // never uploaded is always posted as new.
        if (mEntryState != null
        		&& mEntryID != null) {
        	mXmlRpcReqMode = SendMode.SEND_EDIT_POST;
        	mModel.sendEditPost(mEntryID, 
        			mAccountData.getBlogid(), mAccountData.getUserPass(),
        			content, publish, this);
        } else {
        	mXmlRpcReqMode = SendMode.SEND_NEW_POST;
        	// 新規
        	mModel.sendNewPost("hogehoge", mAccountData.getBlogid(), mAccountData.getUserPass(),
        			content, publish, this);
        }
        
        
        
        switch (mSaveMode) {
        case PUBLIC:
        case DRAFT:
        case RESERVE:
            if (!mIsBackupEntry) {
		        // 投稿後の投稿済みのDBへの保存処理
		     	CommonDBAccess dbAccess = new CommonDBAccess(
						this, mAccountData.getBlogid()+"_posted");
		     	
		        try {
		        	// If the write throws, mDbPostedId keeps its previous value.
		        	mDbPostedId = Long.toString(writeDBAccessPosted(dbAccess));
		        } catch (Exception e) {
					e.printStackTrace();
				} finally {
		        	dbAccess.closeDB();
				}
            }
        	break;
        }
	}

	@Override
	public void afterSendXmlrpc(String url) {
		// Handles three kinds of reply: the category lookup, a normal post reply, and the literal
		// quoted "notexist", which resends the entry as a new post.
		Logger.d("", "afterSendXmlrpc(" + url + ") Start. categoryNameFlg=" + mCategoryNameFlg);
		
		if (mCategoryNameFlg) {
			mCategoryNameFlg  = false;
			try {
				// Only the first array element is used, and the backup is updated too, so a
				// category filled in from the server is not counted as an unsaved change. An empty
				// array or malformed JSON shows the red placeholder.
				JSONArray jarray = new JSONArray(url);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					mCategoryField.setText(jobj.getString("categoryName"));
					mCategoryField.setTextColor(Color.BLACK);
					mBackUpData.setCategory(mCategoryField.getText().toString());
					return;

				}
								
			} catch (JSONException e) {
				Log.w("", "categoryName is not found." + "[" + url + "]", e);
			}
			mCategoryField.setText(getString(R.string.common_CannotGetData));
			mCategoryField.setTextColor(Color.RED);
					
		} else if (!"\"notexist\"".equals(url)) {

	        CommonDBAccess dbAccess;
	        // A successful post deletes the local draft it came from.
	        if(mDbDraftId != null){
	            // 下書きDB読み込み
	        	dbAccess = new CommonDBAccess(this, mAccountData.getBlogid());
	            try {
	                dbAccess.deleteDB(mDbDraftId); // 下書きDBから削除
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                dbAccess.closeDB();
	            }
	        }
	        
	        // A reply made only of digits is the new post id, for example "123". Any other reply,
	        // as from an edit, keeps mEntryID for the entry URL.
	        String myEntryId = mEntryID;
	        if (url.matches("[0-9]+")) {
	        	myEntryId = url;
	        }
			// The posted-list row written by save() and, after a "notexist" resend, the rows of
			// the deleted entry take the ID the server assigned.
			if ((mNotExistEntryID != null || mDbPostedId != null) && url.matches("[0-9]+")) {
				// 削除されていたエントリの投稿IDを新しいIDで更新する
				dbAccess = new CommonDBAccess(this,
						mAccountData.getBlogid() + "_posted");
				try {
					ContentValues values = new ContentValues();
					values.put("postId", url);
					if (mDbPostedId != null) {
						dbAccess.upDateDB(values, mDbPostedId);
					}
					if (mNotExistEntryID != null) {
						dbAccess.upDatePostedId(values, mNotExistEntryID);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mNotExistEntryID = null;
					dbAccess.closeDB();
				}
			}
	        // The caller receives result 10001 after a successful post.
	        setResult(10001);
			String text = mBodyField.getText().toString() + CommonAppDef.BR + mAdditionalField.getText().toString();
			String eurl = String.format("%sblog-entry-%s.html",mAccountData.getUrl(), myEntryId);
			String title = mTitleField.getText().toString();
			int count = 0;
			int start = -1;
			// Counts "<img" occurrences in the body and "more" text joined together. For "<img
			// a><img b>" the search finds 0 and then 7, so the count is 2.
			while(-1 < (start=text.indexOf("<img", start+1))) {
				count++;
			}
			PostData pdata = new PostData();
			pdata.setUrl(eurl);
			pdata.setTitle(title);
			pdata.setPictureCount(count);
			pdata.setDiscription(text);
			pdata.setMsg(mMessage == null ? "" : mMessage);
			// Only the first "<img" is examined. The "src=" searched for may lie in a later tag,
			// because the search runs over the rest of the text.
			start = text.indexOf("<img");
			if (start > -1) {
				start = text.indexOf("src=", start +1);
				if (start > -1) {
					// Skips "src=" plus the opening quote, double or single; an unquoted source
					// gives no picture URL. For `<img src="u.jpg"`, "src=" is found at 5, start
					// becomes 10 (the "u"), the next quote is at 15, and the substring is "u.jpg".
					start = start + "src=".length() + 1;
					char quote = start <= text.length() ? text.charAt(start - 1) : ' ';
					int end = (quote == '"' || quote == '\'') ? text.indexOf(quote, start + 1) : -1;
					if (end > -1) {
						String purl = text.substring(start, end);
						Logger.d("", "画像"+count+"枚, purl=" + purl);
						pdata.setPictureUrl(purl);
					}
				}
			}
			
			// The Facebook feed runs only when the SNS screen returned both a token and a real
			// expiry.
			if (mFacebookToken != null &&
					mFacebookExpire != Long.MIN_VALUE) {
				Logger.d("", "pdata.getPictureUrl()="+pdata.getPictureUrl());
	    		mFacebookTask = new FacebookTask(this,
	        			mAccountData.getBlogid() ,
	        			mFacebookToken, mFacebookExpire);
	        	mFacebookTask.feed(pdata, mFacebookToken);
	        	
			}
			
			if (mTwitterToken != null && mTwitterSecret != null) {
	        	TweetData tdata = new TweetData();
	        	tdata.setPostData(pdata);
	        	tdata.setNow(TwitterTask.mode.tweet);
	        	tdata.setoAuthToken(mTwitterToken);
	        	tdata.setoAuthSecret(mTwitterSecret);
	        	mTwitterTask = new TwitterTask(this);
	    		mTwitterTask.execute(tdata);
			}
	        Logger.d("", "savemode=" + mSaveMode + ", saveMode.RESERVE="+SaveMode.RESERVE);
	        // A reserved post shows a toast with the scheduled time and the title.
	        if (mSaveMode == SaveMode.RESERVE) {
	        	CommonUtils.getToast(this, R.drawable.appicon,
				getString(R.string.entrylistadapter_reserve),
				getSettingDate() + "\n" + mTitleField.getText()).show();
	        } else if (mSaveMode == SaveMode.LIMITED) {
	        	
	        }

			// Temporary data is cleared before finish(), which still returns early while an SNS
			// task is running.
			mTemporaryData.clear();
	        finish();
	        mXmlRpcReqMode = SendMode.NONE;
        } else {
        	// The server no longer has the entry. The old id is kept so its posted-list rows can
        	// be relabeled, and the same contents are sent as a new post. mEntryID itself stays
        	// unchanged.
        	mNotExistEntryID = mEntryID != null ? new String(mEntryID) : null;
        	// "notexist": おそらく外部で削除されている
        	// 新規投稿として送信し直す
			Bundle extras = getIntent().getExtras();
            HashMap<String, Object> content;
            try {
                content = createSendContents(
                        mIsModified, extras);
            } catch (NumberFormatException e) {
                CommonUtils.dismissLoadingDialog();
                CommonUtils
                .showAlertDialog(getString(R.string.error),
                		getString(R.string.write_entry_manualsave_err),
                		EntryEditorActivity.this);
                return;
            }
            
            CommonUtils.dismissLoadingDialog();
            CommonUtils.showLoadingDialog(getString(R.string.loading), EntryEditorActivity.this);
            mXmlRpcReqMode = SendMode.SEND_NEW_POST;
        	// The publish value is derived again from mSaveMode; any mode without a case sends 0.
        	int publish = 0;
            switch (mSaveMode) {
            case PUBLIC:
            	publish = PUBLISH_PUBLIC;
            	break;
            case DRAFT:
            	publish = PUBLISH_DRAFT;
            	break;
            case RESERVE:
            	publish = PUBLISH_RESERVE;
            	break;
            }
        	// 新規
        	mModel.sendNewPost("hogehoge", mAccountData.getBlogid(), mAccountData.getUserPass(),
        			content, publish, this);

        			
		}
	}

    private String getSettingDate() {
        // Formats the edit time as yyyy/MM/dd HH:mm:ss, so hour "9" becomes "09". A part that is
        // not an integer throws NumberFormatException.
        String dateCreation = String.format
        		("%04d/%02d/%02d %02d:%02d:%02d",
        				Integer.parseInt(mDateYear),
        				Integer.parseInt(mDateMonth),
        				Integer.parseInt(mDateDay),
        				Integer.parseInt(mDateHour),
        				Integer.parseInt(mDateMin),
        				Integer.parseInt(mDateSec)
        	);
		return dateCreation;
	}

	@Override
	public void errorProc(int errorType) {
		// Every error shows its dialog and cancels a pending category lookup. Error 1003 during a
		// post or edit ends the editor with result 10003; any other error leaves the editor open.
		CommonUtils.dismissLoadingDialog();
		Dialog dialog = ErrorDialogCreator.createDialog(this, errorType);
		dialog.setOwnerActivity(this);
		dialog.show();
		mCategoryNameFlg = false;
		
		if (errorType == 1003) {
			if (mXmlRpcReqMode == SendMode.SEND_NEW_POST
				|| mXmlRpcReqMode == SendMode.SEND_EDIT_POST) {
				// 投稿時のエラーは結果を返して終了する
				mXmlRpcReqMode = SendMode.NONE;
				setResult(10003);
	        	mTemporaryData.clear();
				finish();
				return;
			}
		}
		mXmlRpcReqMode = SendMode.NONE; 
	}

	@Override
	public void afterSendImage(String url) {
		CommonUtils.dismissLoadingDialog();
		ImageManager.perge(this);
		// This exact reply is reported as an upload failure, with a hint about login or file size.
		if (url.equals("error:not match url.")) {
			String errMas = getString(R.string.fileupload_failed)
					+ CommonAppDef.BR
					+ getString(R.string.commonutils_notlogin_or_sizeover);
			CommonUtils.showAlertDialog(errMas, EntryEditorActivity.this);
			mXmlRpcReqMode = SendMode.NONE;
			return;
		}
		try {
			mUrldata = new JSONObject(url);
			// A usable thumbnail URL opens the thumbnail dialog, which continues the shared-image
			// chain. Otherwise a plain image tag is inserted and the chain continues here.
			if (mUrldata.has("thumbnail_url") &&
					!mUrldata.getString("thumbnail_url").equals("null") &&
					mUrldata.getString("thumbnail_url").length() >= 1) {
				showDialog(ModeDialog.USE_THUMBNAIL);
			} else {
				StringBuilder sb = new StringBuilder();
				Object imageObject = mUrldata.get("url");
				String imageUrl = "";
				// "url" may be a plain string or a JSON object, and in the object case the entry
				// under key "0" is used.
				if (imageObject.getClass().getName().equals("java.lang.String")) {

					imageUrl = String.valueOf(imageObject);
				} else if (imageObject.getClass().getName().equals(
						"org.json.JSONObject")) {
					imageUrl = ((JSONObject) imageObject).getString("0");
				}
				sb.append("<img src=\"");
				sb.append(imageUrl);
				sb.append("\" border=\"0\" />");
				if (!mExtraTextMode) {
					mBodyField = insertStr(mBodyField, sb.toString());
				} else {
					mAdditionalField = insertStr(mAdditionalField, sb.toString());
				}
				uploadLeavingPicture();
			}
		} catch (JSONException e) {
			e.printStackTrace();

			Logger.e("", url);
			// A reply that is not JSON shows "big size" when it contains that text, otherwise a
			// generic HTTP error.
			if (url.contains("big size")) {
				CommonUtils.showAlertDialog("big size",
						EntryEditorActivity.this);
			} else {
				CommonUtils.showAlertDialog(getString(
						R.string.commonutils_http_error),
						EntryEditorActivity.this);
			}
		}
		mXmlRpcReqMode = SendMode.NONE;
	}

	@Override
	public void errorImageUPloadProc(int errorType) {
		// Like afterSendImage, it clears the loading dialog and calls ImageManager.perge before
		// reporting.
		CommonUtils.dismissLoadingDialog();
		ImageManager.perge(this);
		Dialog dialog = ErrorDialogCreator.createDialog(this, errorType);
		dialog.setOwnerActivity(this);
		dialog.show();
		mXmlRpcReqMode = SendMode.NONE; 
	}

	/**
	 * 編集時間計算 現在の時刻を変数にセットする
	 */
	private void setEditTimeNow() {
		Calendar calendar = Calendar.getInstance();
        mDateYear = String.format("%04d",calendar.get(Calendar.YEAR));
        // Calendar months are 0-based, hence the plus 1, so the stored month runs from "01" to
        // "12".
        mDateMonth = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        mDateDay = String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
        mDateHour = String.format("%02d",calendar.get(Calendar.HOUR_OF_DAY));
        mDateMin = String.format("%02d",calendar.get(Calendar.MINUTE));
        mDateSec = String.format("%02d",calendar.get(Calendar.SECOND));
	}

	/**
	 * 保持済みの時間をセットする
	 */
	private void setEditTimeSever() {
		// Makes the edit time equal to the server's creation time.
		mDateYear = mPostedYear;
		mDateMonth = mPostedMonth;
		mDateDay = mPostedDay;
		mDateHour = mPostedHour;
		mDateMin = mPostedMin;
		mDateSec = mPostedSec;
	}

	/**
	 * DBに保存された時刻をセットする
	 */
	private void setEditTimeDb(DraftData dbData) {
        mDateYear = dbData.getYear();
        mDateMonth = dbData.getMonth();
        mDateDay = dbData.getDay();
        mDateHour = dbData.getHour();
        mDateMin = dbData.getMin();
        mDateSec = dbData.getSec();
	}

	/**
	 * 編集時間の計算
	 */
	private void adjustEditTime(CommonAppDef.IntentPutEditMode editMode) {
        // Automatic time resolves to the server time for EDIT. For DRAFT it resolves to now if the
        // entry was never uploaded and to the server time otherwise, and to now for the new modes.
        // Manual parts are only re-padded, so "7" becomes "07", and a part that is not an integer
        // throws, which callers catch as a failed write.
        if (mIsAutoSaveTime) {
            switch (editMode) {
            case EDIT:
                setEditTimeSever();
                break;
            case DRAFT:
                if (mEntryState == null) {
                    setEditTimeNow(); // 投稿前
                } else {
                    setEditTimeSever();
                }
                break;
            case NEW:
            case NEW_FROM_ENTRY_LIST:
            case NEW_FROM_DRAFT_LIST:
                setEditTimeNow();
                break;
            }
        } else {
            mDateYear = String.format("%04d",
            		Integer.parseInt(mDateYear));
            mDateMonth = String.format("%02d",
            		Integer.parseInt(mDateMonth));
            mDateDay = String.format("%02d",
            		Integer.parseInt(mDateDay));
            mDateHour = String.format("%02d",
            		Integer.parseInt(mDateHour));
            mDateMin = String.format("%02d",
            		Integer.parseInt(mDateMin));
            mDateSec = String.format("%02d",
            		Integer.parseInt(mDateSec));
        }
	}

    /** 
     * 選択中の文字列を取得する
     * @param selEdit
     * @return 選択文字
     * */
    private String getSelectionStr(EditText selEdit) {
        // Start and end may come reversed and are swapped first. When nothing is selected, the
        // result is "".
        int  startCurPos = selEdit.getSelectionStart();
        int  endCurPos = selEdit.getSelectionEnd();
        String returnVal;
        if( startCurPos == endCurPos ){
        	returnVal = "";
        }else{
        	int wrkPos;
            if( startCurPos > endCurPos ){
            	wrkPos = startCurPos;
            	startCurPos = endCurPos;
            	endCurPos = wrkPos;
            }
            String wrkStr = selEdit.getText().toString();
            returnVal = wrkStr.substring(startCurPos, endCurPos); 
        }
        return  returnVal;
    }
    
/**
* 選択範囲またはカーソル直前の1文字を削除する
**/
    private EditText del1CharStr(EditText delEdit){

        // With no selection, the character before the cursor is deleted and the cursor moves back
        // one; at position 0 nothing changes. With a selection, the selected range is deleted and
        // the cursor is placed at its start.
        int  startCurPos = delEdit.getSelectionStart();
        int  endCurPos = delEdit.getSelectionEnd();
        Editable sb = delEdit.getText();
        if( startCurPos == endCurPos ){
        	if( startCurPos>0 ){
	        	sb.delete(startCurPos-1 ,startCurPos);
	        	 delEdit.setText(sb);
	        	 delEdit.setSelection(startCurPos-1);
        	}
        }else{
        	int wrkPos;
            if( startCurPos > endCurPos ){
            	wrkPos = startCurPos;
            	startCurPos = endCurPos;
            	endCurPos = wrkPos;
            }
        	sb.delete(startCurPos ,endCurPos);
        	 delEdit.setText(sb);
        	 delEdit.setSelection(startCurPos);        	
        }
        
        return delEdit;

    }
/**
* 選択範囲を置き換えてカーソル位置に文字列を挿入する
**/
    private EditText insertStr(EditText insertEdit, String addStr){

        // Replaces the selection with addStr and puts the cursor after it. For "abcdef" with
        // selection 4..2, the range becomes 2..4, "cd" is removed, "X" is inserted and the result
        // is "abXef" with the cursor at 3. The same EditText is returned, so callers that assign
        // the result keep their field.
        int  startCurPos = insertEdit.getSelectionStart();
        int  endCurPos = insertEdit.getSelectionEnd();
        Logger.d("  start position : " + startCurPos 
        		+ ", end position : " + endCurPos);
        Editable sb = insertEdit.getText();
        if( startCurPos != endCurPos ){
        	int wrkPos;
            if( startCurPos > endCurPos ){
            	wrkPos = startCurPos;
            	startCurPos = endCurPos;
            	endCurPos = wrkPos;
            }
        	sb.delete(startCurPos ,endCurPos);
        }
        sb.insert(startCurPos,addStr);
        insertEdit.setText(sb);
        insertEdit.setSelection(startCurPos+addStr.length());

        return insertEdit;

    }	
    private long writeDBAccess(CommonDBAccess dbAccess) {
    	// adjustEditTime runs first and changes the mDate* fields themselves, not only the values
    	// written. Callers treat a result of -1 as a failed write.
    	adjustEditTime(mIsModified);
    	String year = mDateYear;
    	String   month = mDateMonth;
    	String   day = mDateDay;
    	String   hour = mDateHour;
    	String   min = mDateMin;
    	String   sec = mDateSec;
		return dbAccess.writeDB(mDbDraftId,
		          mTitleField.getText().toString(),
		          mCategoryID,
		          mCategoryField.getText().toString(),
		          mBodyField.getText().toString(),
		          mAdditionalField.getText().toString(),
		          mIsAutoSaveTime,
				  year,
		          month,
		          day,
		          hour,
		          min,
		          sec,
		          mEntryID,
		          mEntryState,
		          mPostedYear,
		          mPostedMonth,
		          mPostedDay,
		          mPostedHour,
		          mPostedMin,
		          mPostedSec);
    }

	@Override
	public void neutralProcess(int messageId) {
		
	}

	@Override
	public void negativeProcess(int messageId) {
		// "No" on the save warning discards the changes and closes. "No" on the load warning keeps
		// the server copy.
		switch (messageId) {
		case R.string.write_entry_EditSaveWarning:
			mTemporaryData.clear();
			finish();
			break;
		
		default:
			break;
		}
	}

	@Override
	public void positiveProcess(int messageId) {
		// "Yes" on the save warning writes the local draft exactly as TERMINAL does. "Yes" on the
		// load warning switches to DRAFT mode, loads the newer draft and takes a new backup from
		// it.
		switch (messageId) {
		case R.string.write_entry_EditSaveWarning :
			long res = -1;
			CommonDBAccess dbAccess = new CommonDBAccess(
					this, mAccountData.getBlogid());
			try {
				res = writeDBAccess(dbAccess);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbAccess.closeDB();
			}
			if (res != -1) {
			    // DBへの下書き保存成功
				setResult(10002);
				mTemporaryData.clear();
				finish();
			} else {
				// DBへの下書き保存失敗
				CommonUtils.showAlertDialog(null, getString(R.string.write_entry_savedb_fail), this);
			}
			break;
		case R.string.write_entry_EditLoadWarning:
			setTitle(getString(R.string.write_entry_menu_title_draft));
			mIsModified = CommonAppDef.IntentPutEditMode.DRAFT;
		    reflectFromDatabase(mDraftDatabase);
		    writeEntryDataBackUp();
			break;
		default:
			break;
		}
	}

	@Override
	public void cancelProc() {
		
	}

	/**
	 * Re-applies the selection that startTagPicker saved, ordering start and end, to the field
	 * mExtraTextMode selects. A position of -1 skips it.
	 */
	private Runnable mTextSelecter = new Runnable() {
		@Override
		public void run() {
			if (mSelectStart != -1 && mSelectEnd != -1) {
				EditText nowBody = mBodyField;
				if (mExtraTextMode) {
					nowBody = mAdditionalField;
				}
				if (mSelectStart > mSelectEnd) {
					nowBody.setSelection(mSelectEnd, mSelectStart);
				} else {
					nowBody.setSelection(mSelectStart, mSelectEnd);
				}
			}
		}
	};
	private int mSelectStart;
	private int mSelectEnd;

	/**
	 * Adds the HTML-tag item to the text selection bar, and tapping it runs startTagPicker.
	 * mExtraTextMode is not updated here, so the target is the field recorded at the last menu
	 * selection.
	 */
	private ActionMode.Callback createActionModeCallbacl(){
		return new ActionMode.Callback() {
			@Override
			public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
				
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
				menu.add(0, R.id.menu_insert_tag, 0, R.string.insert_html_tag)
						.setIcon(R.drawable.ic_footer_text);
				return true;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode,
					android.view.MenuItem item) {
				if (item.getItemId() == R.id.menu_insert_tag) {
					startTagPicker();
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * Both buttons close the editor. Confirming first opens ShareEntryActivity with the given
	 * title and URL.
	 */
	private void showShareDialog(final String title, final String text,
			final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.share_entry).setMessage(R.string.info_send_to);
		builder.setPositiveButton(R.string.write_entry_thumbnail_ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								getApplicationContext(),
								ShareEntryActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("url", url);
						startActivity(intent);
						dialog.dismiss();
						finish();
		
					}
				});
		builder.setNegativeButton(R.string.write_entry_thumbnail_cancel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setOwnerActivity(this);
		dialog.show();		
	}

	private long writeDBAccessPosted(CommonDBAccess dbAccess) {
    	// Writes the posted-list row with a state letter: "y" for PUBLIC, "n" for DRAFT, "f" for
    	// RESERVE and "l" for LIMITED. The posted time is recorded as the edit time itself, and
    	// deleteOldestRecord runs after each write.
    	adjustEditTime(mIsModified);
    	String year = mDateYear;
    	String   month = mDateMonth;
    	String   day = mDateDay;
    	String   hour = mDateHour;
    	String   min = mDateMin;
    	String   sec = mDateSec;
    	String pubState = "n";
    	switch (mSaveMode) {
		case PUBLIC:
			pubState = "y";
			break;
		case DRAFT:
			pubState = "n";
			break;
		case RESERVE:
			pubState = "f";
			break;
		case LIMITED:
			pubState = "l";
			break;
		}
		long resId = dbAccess.writeDB(
				mDbPostedId,
				mTitleField.getText().toString(),
				mCategoryID,
				mCategoryField.getText().toString(),
				mBodyField.getText().toString(),
				mAdditionalField.getText().toString(),
				mIsAutoSaveTime,
				year,
				month,
				day,
				hour,
				min,
				sec,
				mEntryID,
				pubState,
				year,
				month,
				day,
				hour,
				min,
				sec);
		dbAccess.deleteOldestRecord();
		return resId;
	}


	/**
	 * Static accessors for the shared content that onCreate consumes once and then clears.
	 */
	public static SharedExtraData getSharedExtraData() {
		return sSharedExtraData;
	}
	public static void setSharedExtraData(SharedExtraData sharedExtraData) {
		sSharedExtraData = sharedExtraData;
	}
}
