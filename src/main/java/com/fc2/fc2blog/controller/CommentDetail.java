/*
 * Shows one comment received through the intent extras and lets the user accept it, delete it,
 * report it as spam, reply to it or open its entry. Accept, delete and spam only set resultCode
 * through a confirmation dialog and then close. Every close goes through finish, which packs the
 * comment id and list position into the result so the calling list can act on them. A reply is
 * written in CommentReplyActivity, and when that screen returns code 5, the reply text is passed
 * back under description. Viewing the entry runs CommentDetailTask with metaWeblog.getPost.
 * postEntry turns the fetched JSON into an EntryViewer launch, and errorProc shows error dialogs.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.XmlrpcData;
import com.fc2.fc2blog.model.CommentDetailTask;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コメント詳細画面.
 * 承認(結果1)、削除(2)、スパム報告(4)、返信済み(5 + "description")を一覧に返す。
 * 一覧側で実際の処理を行う。
 */
public class CommentDetail extends CommonActivity {

	/** 結果コード */
	private static final int RESULT_ACCEPT = 1;
	private static final int RESULT_DELETE = 2;
	private static final int RESULT_SPAM = 4;
	private static final int RESULT_REPLIED = 5;

	/** 管理メニューの並び */
	private static final int MENU_REPLY = 0;
	private static final int MENU_VIEW_ENTRY = 1;
	private static final int MENU_DELETE = 2;
	private static final int MENU_SPAM = 3;

	/** 呼び出し元へ返す結果（0はキャンセル） */
	private int resultCode = RESULT_CANCELED;

	private String mCommentId;
	private String mEntryId;
	private String mTitle;
	private String mDescription;
	/**
	 * Stays at -1 until onCreate reads the real position, and is sent back with every result other
	 * than cancel.
	 */
	private int mPosition = -1;
	private String mBlogUrl;
	private String mBlogId;
	private String mPassword;

	/** 返信本文 */
	private String mReplyBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate() Start");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comm_traba_detail);

		// 一覧画面から送られたデータを受け取る
		Bundle b = getIntent().getExtras();
		// Precondition: the intent carries extras, including non-null description and dateCreated
		// strings, because both are used directly below. dateCreated needs at least 17 characters,
		// with the time parts at offsets 9, 12 and 15.
		mCommentId = b.getString("commentId");
		mEntryId = b.getString("entryId");
		mTitle = b.getString("title");
		mDescription = b.getString("description");
		mPosition = b.getInt("position");
		int status = b.getInt("status");
		mBlogUrl = b.getString("blog_url");
		mBlogId = b.getString("blogid");
		mPassword = b.getString("userPass");

		((TextView) findViewById(R.id.comm_traba_detail_title_center_txt)).setText(confomTitle(mTitle));

		((TextView) findViewById(R.id.comm_traba_detail_titlelabel)).setText(getString(R.string.trackbackdetail_title_label) + " : ");
		((TextView) findViewById(R.id.comm_traba_detail_posterlabel)).setText(getString(R.string.commentdetail_poster_label) + " : ");
		((TextView) findViewById(R.id.comm_traba_detail_posteddatelabel)).setText(getString(R.string.commentdetail_posteddate_label) + " : ");

		((TextView) findViewById(R.id.comm_traba_detail_titlebody)).setText(mTitle);
		((TextView) findViewById(R.id.comm_traba_detail_postername)).setText(b.getString("name"));
		((TextView) findViewById(R.id.comm_traba_detail_commentbody)).setText(mDescription.replaceAll("\r\n", CommonAppDef.BR));

		// yyyyMMddTHH:mm:ss → yyyy/MM/dd HH:mm:ss (as TrackBackDetail)
		String date = b.getString("dateCreated");
		((TextView) findViewById(R.id.comm_traba_detail_posteddatebody)).setText(date.substring(0, 4) + "/"
				+ date.substring(4, 6) + "/" + date.substring(6, 8) + " " + date.substring(9, 11) + ":"
				+ date.substring(12, 14) + ":" + date.substring(15, 17));
		((TextView) findViewById(R.id.comm_traba_detail_date_guide)).setText("*" + getString(R.string.common_dateformat));

		Button accept = (Button) findViewById(R.id.comm_traba_detail_acceptbutton);
		// Status 0 means already accepted.
		if (status == 0) {
			accept.setEnabled(false);
		} else {
			// Any status other than 0 wires the button to a confirmation that sets result 1 when
			// the user presses OK.
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirm(R.string.commentlist_acception_confirm, RESULT_ACCEPT);
				}
			});
		}

		Button manage = (Button) findViewById(R.id.comm_traba_detail_managebutton);
		manage.setText(R.string.commentdetail_manage);
		manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showManageMenu();
			}
		});
		Logger.d("", "onCreate() End");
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
	public void finish() {
		// Starts as null so a cancelled screen returns no data. For a result of 1, 2 or 4, the
		// data carries targetID and position, and for 5 it also carries the reply text.
		Intent data = null;
		Logger.i("", "resultCode=" + resultCode);
		// Back returns a cancel with no data.
		if (resultCode != RESULT_CANCELED) {
			data = new Intent();
			data.putExtra("targetID", mCommentId);
			data.putExtra("position", mPosition);
			if (resultCode == RESULT_REPLIED) {
				data.putExtra("description", mReplyBody);
			}
		}
		// setResult must come before super.finish, because the result is delivered when the
		// activity finishes.
		setResult(resultCode, data);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// CommentReplyActivity returns 5 with the reply body; the list then reloads and accepts.
		if (requestCode == CommonAppDef.intentReqCode.COMMENT_REPLY.ordinal() && resultCode == RESULT_REPLIED && data != null) {
			// The parameter resultCode shadows the field, so the next line needs this.resultCode.
			// Once both are set, finish sends the reply body back to the list.
			mReplyBody = data.getStringExtra("description");
			this.resultCode = RESULT_REPLIED;
			finish();
		}
	}

	/**
	 * 返信 / 記事を見る / 削除 / スパム報告.
	 */
	private void showManageMenu() {
		// Item positions must match the MENU_ constants, because the dialog reports only the
		// tapped index. Reordering one requires reordering the other.
		String[] items = {
				getString(R.string.commentdetail_reply),
				getString(R.string.commentdetail_view_entry),
				getString(R.string.commentdetail_delete),
				getString(R.string.commentdetail_spam),
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
					case MENU_REPLY:
						// The reply screen receives the credentials, the entry id and the comment
						// text. Its result returns through onActivityResult under the
						// COMMENT_REPLY request code.
						Intent intent = new Intent(CommentDetail.this, CommentReplyActivity.class);
						intent.putExtra("blogid", mBlogId);
						intent.putExtra("userPass", mPassword);
						intent.putExtra("entryId", mEntryId);
						intent.putExtra("title", mTitle);
						intent.putExtra("description", mDescription);
						startActivityForResult(intent, CommonAppDef.intentReqCode.COMMENT_REPLY.ordinal());
						break;
					case MENU_VIEW_ENTRY:
						getEntry();
						break;
					case MENU_DELETE:
						showConfirm(R.string.commentdetail_deletion_confirm, RESULT_DELETE);
						break;
					case MENU_SPAM:
						// Spam reporting is refused unless the language code is "jp", as in the list.
						if (!"jp".equals(CommonUtils.getLangCode(CommentDetail.this))) {
							CommonUtils.showAlertDialog(getString(R.string.warning),
									getString(R.string.common_invalid_selection), CommentDetail.this);
						} else {
							showConfirm(R.string.commentdetail_report_confirm, RESULT_SPAM);
						}
						break;
					default:
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	/**
	 * 確認ダイアログ. はいで結果コードを設定して閉じる。
	 */
	private void showConfirm(int messageId, final int code) {
		// The dialog is stored in mDialog and also captured in a final local, so the listeners
		// dismiss this exact dialog even if mDialog is later replaced.
		mDialog = new Dialog(this, R.style.Theme_OriginalDialog);
		mDialog.setContentView(R.layout.dialog_ycn);

		((TextView) mDialog.findViewById(R.id.title)).setText(getString(R.string.common_dialog_Title_Confirmation));
		((TextView) mDialog.findViewById(R.id.message)).setText(getString(messageId));

		Button positive = (Button) mDialog.findViewById(R.id.positive);
		Button negative = (Button) mDialog.findViewById(R.id.negative);
		mDialog.findViewById(R.id.neutral).setVisibility(View.INVISIBLE);
		positive.setText(getString(R.string.ok));
		negative.setText(getString(R.string.cancel));

		final Dialog dialog = mDialog;
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resultCode must be set before finish, which reads it to build the result. Cancel
				// only dismisses the dialog and leaves the code unchanged.
				resultCode = code;
				dialog.dismiss();
				finish();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * コメント先の記事を取得する（metaWeblog.getPost）。結果はpostEntry / errorProc。
	 */
	private void getEntry() {
		// Of the methods shown here, only postEndEntry and errorProc dismiss this loading dialog.
		CommonUtils.showLoadingDialog(getString(R.string.loading), this);
		CommentDetailTask task = new CommentDetailTask(this, CommentDetailTask.modeType.GET_ENTRY);
		task.setMethod("metaWeblog.getPost");
		// The arguments are named XmlrpcData pairs: the entry id, the blog id as user name, the
		// password, and an Integer 0 under cont.
		task.execute(new XmlrpcData("entryNo", mEntryId), new XmlrpcData("username", mBlogId),
				new XmlrpcData("password", mPassword), new XmlrpcData("cont", Integer.valueOf(0)));
	}

	/**
	 * 記事取得後、記事表示画面を開く。
	 */
	public void postEntry(String result) {
		// A literal "null" means no entry.
		if (!result.equals("null")) {
			try {
				// Every listed key must be present as a string, with the server's property passed
				// on as serverState. A missing key throws JSONException, which is reported as
				// error 1002.
				JSONObject json = new JSONObject(result);
				Intent intent = new Intent(this, EntryViewer.class);
				intent.putExtra("postid", json.getString("postid"));
				intent.putExtra("title", json.getString("title"));
				intent.putExtra("description", json.getString("description"));
				intent.putExtra("mt_text_more", json.getString("mt_text_more"));
				intent.putExtra("category", json.getString("category"));
				intent.putExtra("dateCreated", json.getString("dateCreated"));
				intent.putExtra("serverState", json.getString("property"));
				intent.putExtra("blogid", mBlogId);
				intent.putExtra("userPass", mPassword);
				intent.putExtra("blog_url", mBlogUrl);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				errorProc(1002, CommentDetailTask.modeType.GET_ENTRY);
			}
		}
	}

	public void postEndEntry() {
		CommonUtils.dismissLoadingDialog();
	}

	public void errorProc(int errorCode, CommentDetailTask.modeType mode) {
		// Also closes any loading dialog left from getEntry before the error dialog appears.
		Logger.e("", "errorProc(" + errorCode + ")");
		CommonUtils.dismissLoadingDialog();

		Dialog dialog = ErrorDialogCreator.createDialog(this, errorCode);
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	/**
	 * タイトル表示用: 8文字を超える場合は先頭8文字 + "..."。
	 */
	public static String confomTitle(String title) {
		// Counts UTF-16 chars. For example, the 10-character title abcdefghij becomes abcdefgh...,
		// while a title of exactly 8 characters comes back unchanged.
		String newtitle = title;
		if (title.length() > 8) {
			newtitle = title.substring(0, 8) + "...";
		}
		return newtitle;
	}
}
