/*
 * Shows one blog account's recent comments or trackbacks as a list that grows page by page, and
 * lets the user accept, delete or report an entry. Each fetch or edit method builds a
 * CommentAndTbListTask with a mode and a remote method name, then executes it with named
 * parameters. The public post* methods and errorProc take the outcome, release the locks, dismiss
 * the loading UI and update the list. taskLock guards fetches and taskLockEdit guards edits.
 * mTargetID and mPosition carry the chosen entry from a dialog or detail screen to the edit
 * callback. Which adapter is installed decides every comment-versus-trackback branch.
 */
package com.fc2.fc2blog.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.adapter.CommentListAdapter;
import com.fc2.fc2blog.adapter.TrackBackListAdapter;
import com.fc2.fc2blog.common.CommentDatabase;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonListActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.DBAccessTrackBack;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.fc2blog.data.Comment;
import com.fc2.fc2blog.data.TrackBackListData;
import com.fc2.fc2blog.data.TrackBackListDataLite;
import com.fc2.fc2blog.data.XmlrpcData;
import com.fc2.fc2blog.model.CommentAndTbListTask;
import com.fc2.fc2blog.model.CommentAndTbListTask.modeType;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コメント承認＆トラックバック・コメントリストコントローラ
 * 
 */
public class CommentAndTbList extends CommonListActivity {

	/**
	 * Kept so anonymous listeners and dialogs can pass the activity as a context, since inside
	 * them this refers to the listener.
	 */
	private Activity mActivity = this;

	// アカウントデータ
	private AccountData mAccount;

	// データベース
	private CommentDatabase dbComment;
	/**
	 * Holds trackback rows for the current blog; the list adapter keeps only lite rows, and
	 * onListItemClick reads the full record back from here by id. Closed in onDestroy.
	 */
	private DBAccessTrackBack dbTrackback;

	// UI上のタイトル
	private TextView titleText = null;
	// リロードボタン
	private Button reloadButton = null;
	// サブタイトル
	private TextView subTitleLeftText = null;
	// リストアダプタ空表示
	private TextView listEmptyView = null;
	// コメント/トラックバック変更ボタン
	private Button changeCommentTbButton = null;
	// UIコントロールリスナー
	private CommentAndTbUiControlListener uiControlListener = null;

	// 一回の取得数
	private final int COMMENT_AND_TB_ONCE = 10;
	// スクロール時のローディングView
	private View progress;

	// 直前の取得数
	private int beforeCountComment;
	/**
	 * Each of these counts is the adapter size recorded when a page request was sent. If a later
	 * paging call sees the same size, the previous page added nothing and no request is sent.
	 * Example: 10 rows, request sent, snapshot 10, no rows arrive, so the next scroll sees 10 ==
	 * 10 and stops. errorProc resets the count to 0 so paging can retry.
	 */
	private int beforeCountTrackBack;

	// リストアダプタ
	private CommentListAdapter commentListAdapter = null;
	/**
	 * Stays null until the user first switches to trackbacks; changeScreenModeTrackBack creates
	 * it, and getTrackBacks relies on it being non-null.
	 */
	private TrackBackListAdapter trackBackListAdapter = null;

	// 選択位置
	private int mPosition = -1;
	// 選択アイテムターゲットID
	private String mTargetID = null;

	// コメント/トラックバック処理中
	private boolean taskLock;
	// 編集処理中
	private boolean taskLockEdit;

	/**
	 * String resource id returned by the comment detail screen with result 6. postGetComment shows
	 * it after the next parsed comment row, then sets it back to 0; 0 means no message is pending.
	 */
	private int postErrMsgId;

	// 再編集時の渡しプロパティ
	private String body;

	/**
	 * ＜リスト選択ダイアログ＞
	 */
	private class dialogMode {
		// コメント管理
		public static final int COMMENT_MANAGE = 0;
		// コメント承認
		public static final int COMMENT_ACCEPT = 1;
		// トラックバック承認
		public static final int TRACKBACK_ACCEPT = 11;
		// トラックバック削除
		public static final int TRACKBACK_DELETE = 10;
	}
	
	/**
	 * Option rows of the manage dialog; their left drawable is switched between the radio on and
	 * off images to show the current choice.
	 */
	private TextView del, spam;
	/**
	 * Choice in the manage dialog: 0 deletes the comment and 1 reports it; the OK button reads it
	 * at click time.
	 */
	private int manageChoice = 0;

	/**
	 * コンストラクタ
	 */
	public CommentAndTbList() {
		commentListAdapter = null;
		trackBackListAdapter = null;

		mPosition = -1;
		mTargetID = null;
		
		manageChoice = 0;
	}

	/**
	 * Pojoキャッシュのクリア
	 */
	private void resetTmpData() {
		// -1 and null mean nothing is selected; clearing them keeps a stale id or position from
		// reaching a later request or list update.
		mPosition = -1;
		mTargetID = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The account must be read before the two databases are created, because both are keyed by
		// its blog id.
		super.onCreate(savedInstanceState);

		// アカウント情報
		mAccount = this.getAccountData();

		// データベースインスタンス生成
		dbComment = new CommentDatabase(this, mAccount.getBlogid());
		dbTrackback = new DBAccessTrackBack(this, mAccount.getBlogid());
		
		// レイアウトインフレイト
		setContentView(R.layout.commonlist);

		// uiコントロール
		uiControlListener = new CommentAndTbUiControlListener();

		// ヘッダ
		View titleLayout = findViewById(R.id.commonlist_title_leftnone_layout);
		titleLayout.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.commonlist_title_leftnone_center_txt);
		View subTitleLayout = findViewById(R.id.commonlist_subtitle_layout_bg);
		subTitleLayout.setVisibility(View.VISIBLE);
		subTitleLeftText = (TextView) findViewById(R.id.commonlist_subtitle_left_txt);

		// 再読み込みボタン
		reloadButton = (Button) findViewById(R.id.commonlist_title_leftnone_right_img);
		reloadButton.setText(this.getString(R.string.entrylist_reloadbutton_str));
		reloadButton.setOnClickListener(uiControlListener);

		// フッタ
		View bottom_layout = findViewById(R.id.commonlist_bottom_layout_bg);
		bottom_layout.setVisibility(View.VISIBLE);
		// 変更ボタン
		changeCommentTbButton = (Button) findViewById(R.id.commonlist_bottom_text_center);
		changeCommentTbButton.setVisibility(View.VISIBLE);
		changeCommentTbButton.setOnClickListener(uiControlListener);

		// 一覧リスト
		ListView listView = getListView();
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(uiControlListener);

		// 空リスト時
		listEmptyView = (TextView) findViewById(android.R.id.empty);
		// Starts blank so no empty-list message shows during the first load; errorProc and the get
		// callbacks fill it only while it is still blank.
		listEmptyView.setText("");

		titleText.setText(this.getString(R.string.commentlist_header));
		subTitleLeftText.setText(this.getString(R.string.CommAndTBHeaderCommentLabel));
		changeCommentTbButton.setText(this.getString(R.string.trackbacks));

		// コメントアダプタ
		commentListAdapter = new CommentListAdapter(this, new ArrayList<Comment>());
		// The adapter must be installed before getComments(0), which clears it and later appends
		// to it.
		setListAdapter(commentListAdapter);

		progress = findViewById(R.id.progress);

		// Offset 0 takes the full-reload branch: loading popup, list cleared, local comment store
		// emptied.
		getComments(0);

		// タイトルサイズ変更
		if (titleText.length() > 13) {
			// Long titles get smaller text: more than 13 characters gives 12sp, 10 to 13 gives
			// 14sp, and shorter keeps the layout size. For example, an 11-character title gets
			// 14sp.
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
		} else if (titleText.length() > 9) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		}

		// リロードボタンサイズ変更
		if (reloadButton.length() > 5) {
			// A reload label longer than 5 characters is shrunk to 10sp to fit the button.
			reloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * コメント取得
	 * 
	 * @param beforeCount
	 *            取得開始位置
	 * @return True:リクエスト送信 False:リクエスト未送信
	 */
	private boolean getComments(int beforeCount) {

		// False means no request was sent, either because a fetch is already running or because
		// paging found no growth since the last page.
		boolean result = false;

		if (taskLock) {
			return result;
		}

		// Set before any work. It is released by postEndGetComment, errorProc, the JSON error path
		// in postGetComment, or the no-growth exit below.
		taskLock = true;

		if (beforeCount == 0) {
			// ローディングPOPUP
			CommonUtils.showLoadingDialog(this.getString(R.string.loading), this);

			// サーバからロード時はリストクリア
			commentListAdapter.clear();

			// データベースデータクリア
			dbComment.deleteAllComments();
		} else {
			// リクエスト送信時前のデータ数と同じなら追加データは無いと判断
			if (beforeCountComment == commentListAdapter.getCount()) {
				// No request goes out on this path, so the lock must be dropped here or paging
				// would stay blocked.
				taskLock = false;
				return result;
			}

			// ローディングビュー表示
			progress.setVisibility(View.VISIBLE);
		}

		// 非同期通信開始
		CommentAndTbListTask commentAndTbListTask = new CommentAndTbListTask(this,
				modeType.GET_COMMENT);

		// The limit is sent as "start,count"; for example, after 20 rows the value is "20,10".
		String limitOne = Integer.toString(beforeCount);
		String limitTwo = Integer.toString(COMMENT_AND_TB_ONCE);

		// The count snapshot below is taken after the reload branch clears the list, so a full
		// reload records 0.
		String method = "fc2.getRecentComments";
		commentAndTbListTask.setMethod(method);

		// 一時記憶
		beforeCountComment = commentListAdapter.getCount();

		commentAndTbListTask.execute(new XmlrpcData("appkey", "hogehoge"), new XmlrpcData(
				"username", mAccount.getBlogid()), new XmlrpcData("password", mAccount
				.getUserPass()), new XmlrpcData("numberOfPostsLimit", limitOne + "," + limitTwo));
		
		result = true;
		return result;
	}

	/**
	 * コメント承認
	 * 
	 * @param targetID
	 *            承認対象のコメントID
	 * @return True:リクエスト送信 False:リクエスト未送信
	 */
	private boolean acceptComment(String targetID) {

		// Accept, delete and report share taskLockEdit, so only one edit can be in flight at a
		// time. A busy lock shows an alert and returns false; the matching post* callback or
		// errorProc releases it.
		boolean result = false;

		if (taskLockEdit) {
			CommonUtils.showAlertDialog(this.getString(R.string.common_CommunicationNotCompleted),
					mActivity);
		} else {

			taskLockEdit = true;

			// 非同期通信開始
			CommentAndTbListTask commentAndTbListTask = new CommentAndTbListTask(this,
					modeType.ACCEPT_COMMENT);

			String method = "fc2.editComment";
			commentAndTbListTask.setMethod(method);

			// Accepting and reporting call the same remote method and differ only in the cont
			// value: 0 here and 9 in reportComment.
			commentAndTbListTask.execute(new XmlrpcData("targetId", targetID), new XmlrpcData(
					"username", mAccount.getBlogid()), new XmlrpcData("password", mAccount
					.getUserPass()), new XmlrpcData("cont", 0));

			// ローディングPOPUP
			CommonUtils.showLoadingDialog(this.getString(R.string.loading), this);

			result = true;
		}

		return result;
	}

	/**
	 * コメント削除
	 * 
	 * @param targetID
	 *            削除対象のコメントID
	 * @return True:リクエスト送信 False:リクエスト未送信
	 */
	private boolean deleteComment(String targetID) {

		// Same lock and loading flow as acceptComment, but with no cont parameter.
		boolean result = false;

		if (taskLockEdit) {
			CommonUtils.showAlertDialog(this.getString(R.string.common_CommunicationNotCompleted),
					mActivity);
		} else {

			taskLockEdit = true;

			// 非同期通信開始
			CommentAndTbListTask commentAndTbListTask = new CommentAndTbListTask(this,
					modeType.DELETE_COMMENT);

			String method = "fc2.deleteComment";
			commentAndTbListTask.setMethod(method);

			commentAndTbListTask.execute(new XmlrpcData("targetId", targetID), new XmlrpcData(
					"username", mAccount.getBlogid()), new XmlrpcData("password", mAccount
					.getUserPass()));

			// ローディングPOPUP
			CommonUtils.showLoadingDialog(this.getString(R.string.loading), this);

			result = true;
		}

		return result;
	}

	/**
	 * コメント通報
	 * 
	 * @param targetID
	 *            通報対象のコメントID
	 * @return True:リクエスト送信 False:リクエスト未送信
	 */
	private boolean reportComment(String targetID) {

		// Same as acceptComment except for the cont value; postReportComment removes the row on
		// success.
		boolean result = false;

		if (taskLockEdit) {
			CommonUtils.showAlertDialog(this.getString(R.string.common_CommunicationNotCompleted),
					mActivity);
		} else {

			taskLockEdit = true;

			// 非同期通信開始
			CommentAndTbListTask commentAndTbListTask = new CommentAndTbListTask(this,
					modeType.REPORT_COMMENT);

			String method = "fc2.editComment";
			commentAndTbListTask.setMethod(method);

			commentAndTbListTask.execute(new XmlrpcData("targetId", targetID), new XmlrpcData(
					"username", mAccount.getBlogid()), new XmlrpcData("password", mAccount
					.getUserPass()), new XmlrpcData("cont", 9));

			// ローディングPOPUP
			CommonUtils.showLoadingDialog(this.getString(R.string.loading), this);

			result = true;
		}

		return result;
	}

	/**
	 * トラックバック取得
	 * 
	 * @param beforeCount
	 *            取得開始位置
	 * @return True:リクエスト送信 False:リクエスト未送信
	 */
	private boolean getTrackBacks(int beforeCount) {

		// Mirrors getComments for trackbacks, using its own count snapshot and the shared
		// taskLock. Callers reach it only while trackBackListAdapter exists.
		boolean result = false;

		if (taskLock) {
			return result;
		}

		taskLock = true;

		if (beforeCount == 0) {
			// ローディングPOPUP
			CommonUtils.showLoadingDialog(this.getString(R.string.loading), this);

			// サーバからロード時はリストクリア
			trackBackListAdapter.clear();

			// データベースデータクリア
			dbTrackback.deleteDBAll();
		} else {
			// リクエスト送信時前のデータ数と同じなら追加データは無いと判断
			if (beforeCountTrackBack == trackBackListAdapter.getCount()) {
				taskLock = false;
				return result;
			}

			// ローディングビュー表示
			progress.setVisibility(View.VISIBLE);
		}

		// 非同期通信開始
		CommentAndTbListTask commentAndTbListTask = new CommentAndTbListTask(this,
				modeType.GET_TB);

		// Same "start,count" limit format as the comment fetch.
		String limitOne = Integer.toString(beforeCount);
		String limitTwo = Integer.toString(COMMENT_AND_TB_ONCE);

		String method = "fc2.getRecentTrackbacks";
		commentAndTbListTask.setMethod(method);

		// 一時記憶
		beforeCountTrackBack = trackBackListAdapter.getCount();

		commentAndTbListTask.execute(new XmlrpcData("appkey", "hogehoge"), new XmlrpcData(
				"username", mAccount.getBlogid()), new XmlrpcData("password", mAccount
				.getUserPass()), new XmlrpcData("numberOfPostsLimit", limitOne + "," + limitTwo));
		
		result = true;
		return result;
	}

	/**
	 * トラックバック承認
	 * 
	 * @param targetID
	 *            承認対象のトラックバックID
	 * @return True:リクエスト送信 False:リクエスト未送信
	 */
	private boolean acceptTrackBack(String targetID) {

		// Same edit lock and loading flow as the comment methods; postAcceptTb marks the row
		// accepted.
		boolean result = false;

		if (taskLockEdit) {
			CommonUtils.showAlertDialog(this.getString(R.string.common_CommunicationNotCompleted),
					this);
		} else {

			taskLockEdit = true;

			// 非同期通信開始
			CommentAndTbListTask commentAndTbListTask = new CommentAndTbListTask(this,
					modeType.ACCEPT_TB);

			String method = "fc2.editTrackback";
			commentAndTbListTask.setMethod(method);

			commentAndTbListTask.execute(new XmlrpcData("targetId", targetID), new XmlrpcData(
					"username", mAccount.getBlogid()), new XmlrpcData("password", mAccount
					.getUserPass()), new XmlrpcData("cont", 0));

			// ローディングPOPUP
			CommonUtils.showLoadingDialog(this.getString(R.string.loading), this);

			result = true;
		}

		return result;
	}

	/**
	 * トラックバック削除
	 * 
	 * @param targetID
	 *            削除対象のトラックバックID
	 * @return True:リクエスト送信 False:リクエスト未送信
	 */
	private boolean deleteTrackBack(String targetID) {

		// Removal from the list happens only in postDeleteTb, using mPosition.
		boolean result = false;

		if (taskLockEdit) {
			CommonUtils.showAlertDialog(this.getString(R.string.common_CommunicationNotCompleted),
					this);
		} else {

			taskLockEdit = true;

			// 非同期通信開始
			CommentAndTbListTask commentAndTbListTask = new CommentAndTbListTask(this,
					modeType.DELETE_TB);

			String method = "fc2.deleteTrackback";
			commentAndTbListTask.setMethod(method);

			commentAndTbListTask.execute(new XmlrpcData("targetId", targetID), new XmlrpcData(
					"username", mAccount.getBlogid()), new XmlrpcData("password", mAccount
					.getUserPass()));

			// ローディングPOPUP
			CommonUtils.showLoadingDialog(this.getString(R.string.loading), this);

			result = true;
		}

		return result;
	}

	/**
	 * エラー時共通処理
	 * 
	 * @param err
	 *            エラーコード
	 * @param mode
	 *            リクエスト種別
	 */
	public void errorProc(int err, modeType mode) {
		// リクエスト種別に応じてロックを解除する
		switch (mode) {
		// Edit modes release only the edit lock. Fetch modes release taskLock, hide the footer
		// spinner and zero the count snapshot. Example: with 10 rows and a failed page, a snapshot
		// of 10 would equal the count and block retries; 0 lets the next scroll ask again.
		case ACCEPT_COMMENT:
		case DELETE_COMMENT:
		case REPORT_COMMENT:
		case ACCEPT_TB:
		case DELETE_TB:
		case REPORT_TB:
			taskLockEdit = false;
			break;
		case GET_COMMENT:
			taskLock = false;
			beforeCountComment = 0;
			progress.setVisibility(View.GONE);
			break;
		case GET_TB:
			taskLock = false;
			beforeCountTrackBack = 0;
			progress.setVisibility(View.GONE);
		default:
			break;
		}

		// 空リスト時
		if (listEmptyView.getText().toString().equals("")) {
			// Shows the empty-list message only if nothing has set it yet.
			listEmptyView.setText(this.getString(R.string.empty));
		}

		CommonUtils.dismissLoadingDialog();

		// The dialog content comes from the error code; the owner activity is set before showing.
		Dialog dialog = ErrorDialogCreator.createDialog(this, err);

		// ownerActivityを設定する
		dialog.setOwnerActivity(this);
		dialog.show();

		// Pojoのクリア
		if (mode != modeType.GET_COMMENT && mode != modeType.GET_TB) {
			// A failed fetch involves no selected row, so the selection is kept; after a failed
			// edit it is cleared so a stale position is not reused.
			this.resetTmpData();
		}
	}

	/**
	 * 各リストクリック時
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ListAdapter adapter = getListAdapter();
		Intent intent = null;
		String targetId;
		int resultCode = 0;
		// The installed adapter decides which detail screen opens; each detail screen returns the
		// id and position that onActivityResult uses.
		if (adapter == commentListAdapter) { /* コメント */

			Comment data = commentListAdapter.getItem(position);
			if (data == null) {
				CommonUtils.showAlertDialog(this.getString(R.string.common_CannotGetData), this);
				return;
			}

			// コメント詳細画面に遷移
			intent = new Intent(this, CommentDetail.class);
			targetId = data.getCommentId();
			intent.putExtra("commentId", targetId);
			intent.putExtra("entryId", data.getEntryId());
			intent.putExtra("title", data.getTitle());
			intent.putExtra("name", data.getName());
			intent.putExtra("description", data.getDescription());
			intent.putExtra("dateCreated", data.getDateCreated());
			intent.putExtra("position", position);
			intent.putExtra("status", data.getStatus());

			// URL記憶
			intent.putExtra("blog_url", mAccount.getUrl());
			intent.putExtra("blogid", mAccount.getBlogid());
			intent.putExtra("userPass", mAccount.getUserPass());
			// The enum ordinal doubles as the request code and is matched against the same ordinal
			// in onActivityResult.
			resultCode = CommonAppDef.intentReqCode.COMMENT_DETAIL.ordinal();

		} else if (adapter == trackBackListAdapter) { /* トラックバック */

			TrackBackListDataLite tlite = trackBackListAdapter.getItem(position);
			// Trackback rows hold only lite data; the full record is read from the local store by
			// id, and a missing record shows an alert instead of opening the screen.
			TrackBackListData data = dbTrackback.readDB(tlite.getTrackabckId());
			if (data == null) {
				CommonUtils.showAlertDialog(this.getString(R.string.common_CannotGetData), this);
				return;
			}

			// トラックバック詳細画面に遷移
			intent = new Intent(this, TrackBackDetail.class);
			targetId = data.getTrackabckId();
			intent.putExtra("trackabckId", targetId);
			intent.putExtra("dateCreated", data.getDateCreated());
			intent.putExtra("title", data.getTitle());
			intent.putExtra("blogName", data.getBlogName());
			intent.putExtra("description", data.getDescription());
			intent.putExtra("position", position);
			// Status comes from the list row rather than the stored record, because postAcceptTb
			// updates the row in place.
			intent.putExtra("status", tlite.getStatus());
			resultCode = CommonAppDef.intentReqCode.TRACKBACK_DETAIL.ordinal();
		}

		startActivityForResult(intent, resultCode);
	}

	/**
	 * アクティビティ結果イベント
	 * 
	 * @param requestCode
	 *            アクティビティリクエスト種別
	 * @param resultCode
	 *            アクティビティ結果
	 * @param data
	 *            アクティビティリザルトIntent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result or missing data leaves the selection fields untouched.
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			return;
		}

		// 詳細データの時
		mTargetID = data.getStringExtra("targetID");
		mPosition = data.getIntExtra("position", -1);

		if (requestCode == CommonAppDef.intentReqCode.COMMENT_DETAIL.ordinal()) {

			// コメントの時

			switch (resultCode) {
			// Comment result codes: 1 accept, 2 delete, 4 report, 5 edited, 6 error message. Codes
			// 1, 2 and 4 send the request straight away, without a confirmation dialog.
			case 1: // 「承認」

				acceptComment(mTargetID);

				break;
			case 2: // 「削除」

				deleteComment(mTargetID);
				break;
			case 4: // 「スパム」

				reportComment(mTargetID);
				break;
			case 5: // 「編集」
				// Stores the edited text, then starts a full reload by passing reloadButton to the
				// shared click listener, whose id selects the reload branch. postGetComment then
				// looks for the fetched comment matching this text and accepts it.
				body = data.getStringExtra("description");
				uiControlListener.onClick(reloadButton);
				break;
			case 6:
				// If the listener refuses the reload because a request is running, the id stays
				// pending until a later comment row is processed.
				postErrMsgId = data.getIntExtra("msg_id", 0);
				uiControlListener.onClick(reloadButton);
				break;
			default:
				break;
			}
		} else if (requestCode == CommonAppDef.intentReqCode.TRACKBACK_DETAIL.ordinal()) {

			// トラックバックの時

			switch (resultCode) {
			// Trackback result codes: 1 accept, 2 delete.
			case 1: // 「承認」

				acceptTrackBack(mTargetID);

				break;
			case 2: // 「削除」

				deleteTrackBack(mTargetID);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 承認リクエスト(アダプタから)
	 * 
	 * @param targetID
	 *            対象ID
	 * @param position
	 *            リスト位置
	 */
	public void acceptComment(String targetID, int position) {

		// showDialog builds each dialog id once through onCreateDialog and then reuses it, so the
		// dialog listeners read mTargetID at click time instead of capturing it.
		mTargetID = targetID;
		mPosition = position;

		this.showDialog(dialogMode.COMMENT_ACCEPT);
	}

	/**
	 * 管理リクエスト(アダプタから)
	 * 
	 * @param targetID
	 *            対象ID
	 * @param position
	 *            リスト位置
	 */
	public void manageComment(String targetID, int position) {

		// Opens the delete-or-report dialog for this comment.
		mTargetID = targetID;
		mPosition = position;

		this.showDialog(dialogMode.COMMENT_MANAGE);
	}

	/**
	 * 承認リクエスト(アダプタから)
	 * 
	 * @param targetID
	 *            対象ID
	 * @param position
	 *            リスト位置
	 */
	public void acceptTrackBack(String targetID, int position) {

		// Opens the trackback accept confirmation; the single-argument overload sends the request.
		mTargetID = targetID;
		mPosition = position;

		this.showDialog(dialogMode.TRACKBACK_ACCEPT);
	}

	/**
	 * 削除リクエスト(アダプタから)
	 * 
	 * @param targetID
	 *            対象ID
	 * @param position
	 *            リスト位置
	 */
	public void deleteTrackBack(String targetID, int position) {

		// Opens the trackback delete confirmation for the stored selection.
		mTargetID = targetID;
		mPosition = position;

		this.showDialog(dialogMode.TRACKBACK_DELETE);
	}

	/**
	 * ダイアログ処理
	 * 
	 * @param id
	 *            ダイアログ種別
	 * @return ダイアログインスタンス
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// The manage dialog's option fields and manageChoice are set only here, when the dialog is
		// first built. A later show of the cached dialog keeps the previous choice and radio
		// images.
		case dialogMode.COMMENT_MANAGE:
			dialog = new Dialog(this, R.style.Theme_OriginalDialog);
			dialog.setContentView(R.layout.dialog_comment_spam);

			del = (TextView) dialog.findViewById(R.id.del);
			spam = (TextView) dialog.findViewById(R.id.spm);
			manageChoice = 0; // reset
			
			del.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					manageChoice = 0;
					del.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
					spam.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
				}
				
			});
			
			spam.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					manageChoice = 1;
					del.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
					spam.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
					
					// Choosing report with a language code other than "jp" shows a warning at
					// once, but the choice stays 1 until OK.
					if(!"jp".equals(CommonUtils.getLangCode(mActivity))){
						CommonUtils.showAlertDialog(getString(R.string.warning), 
												getString(R.string.common_invalid_selection), mActivity);
					}
				}
				
			});

			final Dialog currentDialog = dialog;
			View ok = dialog.findViewById(R.id.ok);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Choice 0 deletes. Choice 1 reports only when the language code is "jp";
					// otherwise it warns, clears the selection and closes without a request.
					if (manageChoice == 0) {
						deleteComment(mTargetID);
					} else if (manageChoice == 1){
						if(!"jp".equals(CommonUtils.getLangCode(mActivity))){
							CommonUtils.showAlertDialog(getString(R.string.warning), 
													getString(R.string.common_invalid_selection), mActivity);
							
							resetTmpData();
							currentDialog.dismiss();
							return;
						}
					
						reportComment(mTargetID);
					}

					currentDialog.dismiss();
				}

			});
			
			View cancel = dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cancel and the back key both clear the selection, so no later callback acts
					// on it.
					resetTmpData();
					currentDialog.dismiss();
				}

			});
			
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					resetTmpData();
					dialog.dismiss();
				}

			});

			break;
		// The yes/neutral/no layout is shared by the three confirmation dialogs, with the neutral
		// button hidden.
		case dialogMode.COMMENT_ACCEPT:
			// コメントを承認しますか？
			dialog = new Dialog(this, R.style.Theme_OriginalDialog);
			dialog.setContentView(R.layout.dialog_ycn);
			TextView tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(this.getString(R.string.common_dialog_Title_Confirmation));
			TextView mv = (TextView) dialog.findViewById(R.id.message);
			mv.setText(this.getString(R.string.commentlist_acception_confirm));
			Button b = (Button) dialog.findViewById(R.id.positive);
			Button b3 = (Button) dialog.findViewById(R.id.negative);

			Button b2 = (Button) dialog.findViewById(R.id.neutral);

			b.setText(this.getString(R.string.trackbacklist_dialig_positive_str));
			// INVISIBLE keeps the button's space in the layout, so the other two buttons do not
			// move.
			b2.setVisibility(View.INVISIBLE);
			b3.setText(this.getString(R.string.trackbacklist_dialig_negative_str));

			final Dialog currentDialog3 = dialog;
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Overload resolution picks the single-argument acceptComment, which sends the
					// request; the two-argument version would only reopen this dialog.
					acceptComment(mTargetID);
					currentDialog3.dismiss();
				}

			});

			b3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resetTmpData();
					currentDialog3.dismiss();
				}

			});

			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					resetTmpData();
				}

			});

			break;
		// Same layout as the comment confirmation, with the trackback message and the trackback
		// accept request.
		case dialogMode.TRACKBACK_ACCEPT:
			// トラックバックを承認しますか？
			dialog = new Dialog(this, R.style.Theme_OriginalDialog);
			dialog.setContentView(R.layout.dialog_ycn);
			tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(this.getString(R.string.common_dialog_Title_Confirmation));
			mv = (TextView) dialog.findViewById(R.id.message);
			mv.setText(this.getString(R.string.trackbacklist_acception_confirm));
			b = (Button) dialog.findViewById(R.id.positive);
			b3 = (Button) dialog.findViewById(R.id.negative);

			b2 = (Button) dialog.findViewById(R.id.neutral);

			b.setText(this.getString(R.string.trackbacklist_dialig_positive_str));
			b2.setVisibility(View.INVISIBLE);
			b3.setText(this.getString(R.string.trackbacklist_dialig_negative_str));

			final Dialog currentDialog4 = dialog;
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The single-argument overload sends the request; mTargetID was set by the
					// adapter call that opened the dialog.
					acceptTrackBack(mTargetID);
					currentDialog4.dismiss();
				}

			});

			b3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resetTmpData();
					currentDialog4.dismiss();
				}

			});

			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					resetTmpData();
				}

			});

			break;
		// Delete confirmation built the same way; the positive button sends the delete with the
		// stored id.
		case dialogMode.TRACKBACK_DELETE:
			// このトラックバックを削除しますか？
			dialog = new Dialog(this, R.style.Theme_OriginalDialog);
			dialog.setContentView(R.layout.dialog_ycn);
			tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(this.getString(R.string.common_dialog_Title_Confirmation));
			mv = (TextView) dialog.findViewById(R.id.message);
			mv.setText(this.getString(R.string.trackbacklist_deletion_confirm));
			b = (Button) dialog.findViewById(R.id.positive);
			b3 = (Button) dialog.findViewById(R.id.negative);

			b2 = (Button) dialog.findViewById(R.id.neutral);

			b.setText(this.getString(R.string.trackbacklist_dialig_positive_str));
			b2.setVisibility(View.INVISIBLE);
			b3.setText(this.getString(R.string.trackbacklist_dialig_negative_str));

			final Dialog currentDialog5 = dialog;
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteTrackBack(mTargetID);
					currentDialog5.dismiss();
				}

			});

			b3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resetTmpData();
					currentDialog5.dismiss();
				}

			});

			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					resetTmpData();
				}

			});

			break;
		default:
			// Unknown ids return null, so showDialog creates nothing for them.
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * 表示リスト切り替え - コメント
	 * */
	private void changeScreenModeComment() {
		// Loads from the server only when the adapter is new or empty; otherwise rows from an
		// earlier visit are shown again as they are.
		boolean loadFlg = false;

		// リストなし時生成
		if (commentListAdapter == null) {
			commentListAdapter = new CommentListAdapter(mActivity, new ArrayList<Comment>());
			loadFlg = true;
		} else if (commentListAdapter.isEmpty()) {
			loadFlg = true;
		}

		// サーバより取得
		if (loadFlg) {
			getComments(0);
		}

		// リストではそのまま切り替え
		setListAdapter(commentListAdapter);

		titleText.setText(this.getString(R.string.commentlist_header));
		subTitleLeftText.setText(this.getString(R.string.CommAndTBHeaderCommentLabel));
		changeCommentTbButton.setText(this.getString(R.string.trackbacks));

		// 切替アニメーション
		anime();
	}

	/**
	 * 表示リスト切り替え - トラックバック
	 * */
	private void changeScreenModeTrackBack() {
		// The adapter must exist before getTrackBacks(0), which clears it and records its count.
		boolean loadFlg = false;

		// リストなし時生成
		if (trackBackListAdapter == null) {
			trackBackListAdapter = new TrackBackListAdapter(mActivity, new ArrayList<TrackBackListDataLite>());
			loadFlg = true;
		} else if (trackBackListAdapter.isEmpty()) {
			loadFlg = true;
		}

		// サーバより取得
		if (loadFlg) {
			getTrackBacks(0);
		}

		// リストではそのまま切り替え
		setListAdapter(trackBackListAdapter);

		titleText.setText(this.getString(R.string.trackbacklist_header));
		subTitleLeftText.setText(this.getString(R.string.CommAndTBHeaderTBLabel));
		changeCommentTbButton.setText(this.getString(R.string.comments));

		// 切替アニメーション
		anime();
	}

	/**
	 * 切替アニメーション
	 */
	private void anime() {
		// Each header and footer view gets its own animation instance loaded from resources.
		titleText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.from_top));
		subTitleLeftText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.from_left));
		changeCommentTbButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom));
	}

	/**
	 * UIイベント制御リスナ
	 */
	private class CommentAndTbUiControlListener implements View.OnClickListener,
			AbsListView.OnScrollListener {

		/**
		 * クリック時
		 */
		@Override
		public void onClick(View v) {

			// The view id picks the action, and the installed adapter picks comments or
			// trackbacks; onActivityResult reuses this path by passing reloadButton.
			int id = v.getId();
			ListAdapter adapter = getListAdapter();

			switch (id) {
			case R.id.commonlist_title_leftnone_right_img: // リロード
				// Refused while a fetch or an accept/delete/report runs: their callbacks use the shown list.
				if (taskLock || taskLockEdit) {
					CommonUtils.showAlertDialog(
							mActivity.getString(R.string.common_CommunicationNotCompleted), mActivity);
					return;
				}

				if (adapter == commentListAdapter) {
					commentListAdapter.clear();
					getComments(0);
				} else if (adapter == trackBackListAdapter) {
					trackBackListAdapter.clear();
					getTrackBacks(0);
				}
				break;
			case R.id.commonlist_bottom_text_center: // コメント/トラックバック変更
				// Switching lists is blocked by the same rule as reloading.
				if (taskLock || taskLockEdit) {
					CommonUtils.showAlertDialog(
							mActivity.getString(R.string.common_CommunicationNotCompleted), mActivity);
					return;
				}
				if (adapter == commentListAdapter) {
					changeScreenModeTrackBack();
				} else if (adapter == trackBackListAdapter) {
					changeScreenModeComment();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * スクロール状態変更時イベント制御
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * スクロールイベント制御
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

			// True when the last row is visible, for example with 10 rows, first visible 4 and 6
			// visible (4 + 6 = 10). It fires on every scroll callback at the bottom; repeats are
			// absorbed by taskLock and the count snapshot. An empty list passes 0, which the get
			// methods treat as a full reload.
			if (totalItemCount == (firstVisibleItem + visibleItemCount)) {

				ListAdapter adapter = getListAdapter();

				if (adapter != null) {

					if (adapter == commentListAdapter) {
						getComments(adapter.getCount());
					} else if (adapter == trackBackListAdapter) {
						getTrackBacks(adapter.getCount());
					}

				}
			}
		}
	}

	@Override
	protected void onStart() {
		// Analytics start and stop are paired with onStart and onStop.
		super.onStart();

		// Analytics
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Analytics
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {

		// Closes the trackback store before the base class tears down.
		if (dbTrackback != null)
			dbTrackback.closeDB();

		super.onDestroy();
	}

	/**
	 * [以下非同期リクエスト時のポストリクエスト処理]
	 * ---------------------------------------------------------------------------
	 */
	/**
	 * コメント取得後のコールバック
	 * 
	 * @param result
	 *            コメントJSON
	 */
	public void postGetComment(String result) {

		// Handles one comment per call: result is the JSON text of one comment or the literal
		// "null", and it must not be null.
		CommonUtils.dismissLoadingDialog();

		if (result.equals("null")) {
			// 空リスト時
			if (listEmptyView.getText().toString().equals("")) {
				listEmptyView.setText(this.getString(R.string.empty));
			}
			return;
		} else {
			try {

				JSONObject jsonNode = new JSONObject(result);
				// Stores the comment locally and returns it; a null return appends nothing, but
				// the list is still refreshed.
				Comment cmt = this.dbComment.insertComment(jsonNode);
				if (cmt != null) {
					commentListAdapter.add(cmt);
				}
				commentListAdapter.notifyDataSetChanged();

				// 再編集
				if (body != null && cmt != null && cmt.getStatus() != 0) {
					String description = jsonNode.getString("description").replaceAll("\r", "")
							.replaceAll("\n", CommonAppDef.BR).replace("&lt;", "<")
							.replace("&gt;", ">").replace("&amp;", "&");
					if (body.equals(description)) {
						mTargetID = cmt.getCommentId();
						// The matched comment was just appended, so its position is the last
						// index; for example, 5 rows gives 4.
						mPosition = commentListAdapter.getCount() - 1;
						acceptComment(mTargetID);
						body = null;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				CommonUtils.showAlertDialog(this.getString(R.string.commonutils_alert_error),
						this.mActivity);
				// This path releases the fetch lock itself but leaves the footer spinner as it is.
				taskLock = false;
				return;
			}
			
			// Shown once, after the first successfully parsed row, then cleared.
			if (postErrMsgId != 0) {
				CommonUtils.showAlertDialog(this.getString(postErrMsgId), this);
				postErrMsgId = 0;
			}
		}
	}

	/**
	 * コメント本文取得終了後のコールバック
	 */
	public void postEndGetComment() {
		// Ends a fetch: hides both loading indicators, releases taskLock and drops body, so a
		// later fetch cannot auto-accept a stale edit.
		progress.setVisibility(View.GONE);
		CommonUtils.dismissLoadingDialog();
		taskLock = false;

		// 再編集
		body = null;
	}

	/**
	 * コメント承認後のコールバック
	 * 
	 * @param result
	 *            true 承認/false 未承認
	 */
	public void postAcceptComment(String result) {

		// The lock is released before checking the result, so a failed accept does not block
		// further edits.
		taskLockEdit = false;
		CommonUtils.dismissLoadingDialog();

		if (result != null && result.equals("true")) {

			// mPosition must still index the current list; the matching row gets status 0 in
			// memory, and this callback leaves the selection set.
			ArrayList<Comment> nowList = (ArrayList<Comment>) commentListAdapter.getList();
			Comment data = nowList.get(mPosition);
			data.setStatus(0);

			commentListAdapter.notifyDataSetChanged();

			// 承認完了通知Toast
			CommonUtils.getToast(this, R.drawable.appicon, this.getString(R.string.notice),
					R.string.commentlist_accept_success).show();

		} else {
			// 承認失敗
			CommonUtils.showAlertDialog(this.getString(R.string.commentlist_accept_fail), mActivity);
		}
	}

	/**
	 * コメント承認終了後コールバック
	 */
	public void postEndAcceptComment() {
	}

	/**
	 * コメント通報後のコールバック
	 * 
	 * @param result
	 *            true 成功/false 失敗
	 */
	public void postReportComment(String result) {

		// Success is the literal string "true"; anything else, including null, shows the failure
		// alert.
		taskLockEdit = false;

		CommonUtils.dismissLoadingDialog();

		if (result != null && result.equals("true")) {

			List<Comment> nowList = commentListAdapter.getList();
			// Removes the row by position from the adapter's own list, then refreshes the view.
			nowList.remove(mPosition);

			commentListAdapter.notifyDataSetChanged();

			// 通報完了通知Toast
			CommonUtils.getToast(this, R.drawable.appicon, this.getString(R.string.notice),
					R.string.commentlist_report_success).show();

		} else {
			// 通報失敗
			CommonUtils.showAlertDialog(this.getString(R.string.commentlist_report_fail), mActivity);
		}

		// Pojoのクリア
		resetTmpData();
	}

	/**
	 * コメント通報完了後のコールバック
	 */
	public void postEndReportComment() {
	}

	/**
	 * コメント削除後のコールバック
	 * 
	 * @param result
	 *            true 成功/false 失敗
	 */
	public void postDeleteComment(String result) {

		taskLockEdit = false;
		CommonUtils.dismissLoadingDialog();

		if (result != null && result.equals("true")) {

			List<Comment> nowList = commentListAdapter.getList();
			// Same position-based removal as a report; the selection is cleared afterwards in both
			// outcomes.
			nowList.remove(mPosition);

			commentListAdapter.notifyDataSetChanged();

			// 削除完了通知Toast
			CommonUtils.getToast(this, R.drawable.appicon, this.getString(R.string.notice),
					R.string.commentlist_delete_success).show();

		} else {
			// 削除失敗
			CommonUtils.showAlertDialog(this.getString(R.string.commentlist_delete_fail), mActivity);
		}

		// Pojoのクリア
		resetTmpData();
	}

	/**
	 * コメント削除後終了後のコールバック
	 */
	public void postEndDeleteComment() {
	}

	/**
	 * トラックバック取得後のコールバック
	 * 
	 * @param result
	 *            トラックバックJSON
	 */
	public void postGetTb(String result) {

		CommonUtils.dismissLoadingDialog();

		// Same "null" handling as postGetComment; one trackback is handled per call.
		if (result.equals("null")) {
			// 空リスト時
			if (listEmptyView.getText().toString().equals("")) {
				listEmptyView.setText(this.getString(R.string.empty));
			}
			return;
		} else {
			try {

				JSONObject jsonNode = new JSONObject(result);

				List<TrackBackListDataLite> dataList = trackBackListAdapter.getList();
				
				// Stores the trackback and returns the lite row for the list; a null return closes
				// the activity.
				TrackBackListDataLite dataLite = dbTrackback.writeDB(jsonNode);
				if(dataLite == null) {
					finish();
					return;
				}
				
				dataList.add(dataLite);
				
				trackBackListAdapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUtils.showAlertDialog(this.getString(R.string.commonutils_alert_error),
						this.mActivity);
				taskLock = false;
				return;
			}
		}
	}

	/**
	 * トラックバックデータ取得終了後のコールバック
	 */
	public void postEndGetTb() {

		// Ends a trackback fetch the same way postEndGetComment does, without the edit-text reset.
		progress.setVisibility(View.GONE);
		CommonUtils.dismissLoadingDialog();
		taskLock = false;
	}

	/**
	 * トラックバック承認後のコールバック
	 * 
	 * @param result
	 *            true 成功/false 失敗
	 */
	public void postAcceptTb(String result) {
		// Marks the row at mPosition as status 0; onListItemClick later reads status from this
		// row.
		taskLockEdit = false;

		CommonUtils.dismissLoadingDialog();

		if (result != null && result.equals("true")) {

			List<TrackBackListDataLite> nowList = trackBackListAdapter.getList();
			TrackBackListDataLite data = nowList.get(mPosition);
			data.setStatus(0);

			trackBackListAdapter.notifyDataSetChanged();

			// 承認完了通知Toast
			CommonUtils.getToast(this, R.drawable.appicon, this.getString(R.string.notice),
					R.string.trackbacklist_accept_success).show();

		} else {
			// 承認失敗
			CommonUtils.showAlertDialog(this.getString(R.string.trackbacklist_accept_fail), mActivity);
		}

		// Pojoのクリア
		resetTmpData();
	}

	/**
	 * トラックバック承認終了後のコールバック
	 */
	public void postEndAcceptTb() {

	}

	/**
	 * トラックバック通報後のコールバック
	 */
	public void postReportTb() {
		// Only releases the edit lock.
		taskLockEdit = false;
	}

	/**
	 * トラックバック通報終了後のコールバック
	 */
	public void postEndReportTb() {

	}

	/**
	 * トラックバック削除後のコールバック
	 * 
	 * @param result
	 *            true 成功/false 失敗
	 */
	public void postDeleteTb(String result) {
		taskLockEdit = false;

		CommonUtils.dismissLoadingDialog();

		if (result != null && result.equals("true")) {

			List<TrackBackListDataLite> nowList = trackBackListAdapter.getList();
			// mPosition must still match the row shown when the delete was chosen, since removal
			// is by index.
			nowList.remove(mPosition);

			trackBackListAdapter.notifyDataSetChanged();

			// 削除完了通知Toast
			CommonUtils.getToast(this, R.drawable.appicon, this.getString(R.string.notice),
					R.string.trackbacklist_delete_success).show();

		} else {
			// 削除失敗
			CommonUtils.showAlertDialog(this.getString(R.string.trackbacklist_delete_fail), mActivity);
		}

		// Pojoのクリア
		resetTmpData();
	}

	/**
	 * トラックバック削除終了後のコールバック
	 */
	public void postEndDeleteTb() {

	}
}
