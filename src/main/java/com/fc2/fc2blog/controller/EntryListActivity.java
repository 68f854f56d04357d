/*
 * Shows the signed-in account's blog entries as a paged list, fetched over XML-RPC through
 * EntryListTask and cached in an EntryDatabase keyed by blog id. onCreate loads the stored
 * credentials, then requests the category list and the first page; scrolling to the bottom
 * requests the next page, using the adapter's current count as the offset. The task reports back
 * through postCategory, postGet (one entry per call), postDelete, postEndGet, postEndDelete and
 * errorProc. The mIsRequesting flag is set before each GET or DELETE and cleared in the end and
 * error callbacks, so only one such request runs at a time. A delete-mode toggle swaps the row
 * icons and makes a tap open a confirm dialog instead of the editor.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.EntryDatabase;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.fc2blog.data.EntryData;
import com.fc2.fc2blog.data.EntryDataLite;
import com.fc2.fc2blog.data.TemporaryData;
import com.fc2.fc2blog.data.XmlrpcData;
import com.fc2.fc2blog.manager.ActivityStartManager;
import com.fc2.fc2blog.model.EntryListTask;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryListActivity extends SherlockListActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Opened for the account's blog id. It holds the same entries as the list, is emptied on every
	 * reload, supplies the full entry data for the editor, and is closed in onDestroy.
	 */
	private EntryDatabase mDatabase;

	/**
	 * Set when a GET or DELETE task starts. While it is true, getEntries returns at once and
	 * deleteEntryStart only shows an alert. Category requests never touch it.
	 */
	private boolean mIsRequesting = false;

	// 通信AsyncTask
	private EntryListTask mRequestTask; 
	/**
	 * Rebuilt empty by getCategoryList and filled by postCategory. It is passed to the editor as
	 * is and set to null in onDestroy, which postCategory checks for.
	 */
	private ArrayList<String> mCategoryList; // カテゴリーリスト
	private TextView mListEmptyView = null; // リストが0件の時に表示するView
	private View mProgressBar;

	private String mBlogId;
	private String mPassword;
	private String mBlogUrl;

	private SimpleDateFormat mInputDateFormat;
	private DateFormat mOutputDateFormat;

	/**
	 * Sent together with the offset as "offset,limit"; for example, offset 40 is sent as "40,20".
	 */
	private final int ENTRY_REQUEST_ONCE = 20; // 一度に読み込むエントリ数

	// 前回リクエスト時のエントリ数
	private int mCurrentEntryCount;
	private boolean mIsDeleteMode = false; // デリートボタンが押されたらtrue
	/**
	 * Row position waiting for delete confirmation; -1 means none. It is set on tap and reset
	 * after cancel, failure or the delete result.
	 */
	private int mTargetPosition = -1; // 削除時に使う
	private EntryDataLite mTargetEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i("# onCreate(Bundle)");
		super.onCreate(savedInstanceState);

		// アカウント情報を読み込む
		AccountData account = new AccountData();
		// The blog id, password and URL read here go into every request and every editor intent
		// below.
		account.loadFromLocal(this);
		mBlogId = account.getBlogid();
		mPassword = account.getUserPass();
		mBlogUrl = account.getUrl();

		// Must exist before getEntries(0), which clears it.
		mDatabase = new EntryDatabase(this, mBlogId);

		setContentView(R.layout.common_list);
		setTitle(R.string.entrylist_header);

		// 日付書式変換インスタンスを生成
		mInputDateFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss",
				Locale.getDefault());
		// Follows the device's date format setting; getView uses it to display the parsed creation
		// dates.
		mOutputDateFormat = android.text.format.DateFormat
				.getDateFormat(EntryListActivity.this);

		// The adapter starts empty. Its backing list is the one getItemsAll returns, so postGet
		// can append to it directly.
		EntryListAdapter adapter = new EntryListAdapter(this,
				new ArrayList<EntryDataLite>());
		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setFastScrollEnabled(true);
		lv.setOnScrollListener(this);

		// リストが0件の場合に表示するViewを取得
		mListEmptyView = (TextView) findViewById(android.R.id.empty);
		// Left blank during the first load so no empty message flashes; postGet or errorProc fill
		// it when nothing arrives.
		mListEmptyView.setText("");

		// データ取得時のプログレスバーを表示するためのViewを取得
		mProgressBar = findViewById(R.id.progress_bar);

		// The two requests run side by side; only the entry request is guarded by mIsRequesting.
		getCategoryList(); // カテゴリー取得
		getEntries(0); // エントリー取得

		/* 下書きがあるかどうかの判定と伝達 */
		TemporaryData tempData = new TemporaryData(this);
		// A stored draft opens the editor straight away, on top of the list.
		if (tempData.hasData()) {
			ActivityStartManager.startWriteEntry(this, tempData, mBlogId,
					mPassword, mBlogUrl);
		}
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

	/** optionMenu のイベントハンドラ */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.entry_list, menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		// リロードボタン
		case R.id.menu_refresh:
			// Offset 0 means a full reload: the list and cache are cleared first.
			getEntries(0);
			break;
		// 新規作成ボタン
		case R.id.menu_new_entry: {
			ActivityStartManager.startWriteEntry(this, mBlogId, mPassword,
					mBlogUrl,
					CommonAppDef.IntentPutEditMode.NEW_FROM_ENTRY_LIST);
		}
			break;
		case R.id.menu_delete:
			// notifyDataSetChanged redraws every visible row, so getView swaps the arrow and
			// delete icons.
			mIsDeleteMode = !mIsDeleteMode ? true : false;
			((EntryListAdapter) getListAdapter()).notifyDataSetChanged();
			break;
		case R.id.menu_history:
			Intent posted_list_intent = new Intent(this,
					EntryListPosted.class);
			posted_list_intent.putExtra("blogid", mBlogId);
			posted_list_intent.putExtra("userPass", mPassword);
			posted_list_intent.putExtra("blog_url", mBlogUrl);
			// The result code is handled in onActivityResult along with the editor's.
			startActivityForResult(posted_list_intent,
					CommonAppDef.intentReqCode.ENTRY_LIST_POSTED.ordinal());

			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	// ScrollイベントのListener
	// ListViewのスクロールで追加でデータを読む
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Logger.d("", "onScrollStateChanged( , " + scrollState + ") called");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.d("+ onScroll(AbsListView, int, int, int)");
		// True when the last row is visible: total 20, first 12 and visible 8 gives 20 == 12 + 8,
		// so offset 20 is requested. With an empty list (0 == 0 + 0) this asks for offset 0, which
		// the mIsRequesting guard drops while the first load is still running.
		if (totalItemCount == firstVisibleItem + visibleItemCount) {
			getEntries(getListAdapter().getCount());
		}
		Logger.i("", "add entry");
	}

	// バックキーが押されたら削除モードを終了
	@Override
	public void onBackPressed() {
		// Back first leaves delete mode and only closes the screen when not in it.
		if (mIsDeleteMode) {
			mIsDeleteMode = false;
			((EntryListAdapter) getListAdapter()).notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	// エントリ一覧取得
	private void getEntries(int offset) {
		Logger.d("", "getEntries(" + offset + ") Start");
		// Scroll events fire repeatedly, so any call made while a request is running is dropped
		// here.
		if (mIsRequesting) {
			Logger.e("", "前回の通信が未完");
			return;
		}

		mIsRequesting = true;

		// 再読み取りなら
		if (offset == 0) {
			// モーダルなダイアログボックスを表示
			CommonUtils.showLoadingDialog(getString(R.string.loading),
					EntryListActivity.this);

			// リストを真っ白にする
			((EntryListAdapter) getListAdapter()).clear();
			// Cleared together with the list so the cache holds only this load's entries.
			mDatabase.deleteAllEntry();
		}
		// 追加読み取りなら
		else {
			// mCurrentEntryCount is the list size when the previous page was requested. If it has
			// not grown, the last page added nothing: for example, 40 then still 40 stops here,
			// while 20 then 40 continues. errorProc resets it to 0 so a later scroll can retry.
			if (mCurrentEntryCount == getListAdapter().getCount()) {
				mIsRequesting = false;
				return;
			}
			mProgressBar.setVisibility(View.VISIBLE);
		}

		mRequestTask = new EntryListTask(this, EntryListTask.modeType.GET);
		String offsetStr = Integer.toString(offset);
		String limitStr = Integer.toString(ENTRY_REQUEST_ONCE);

		mRequestTask.setMethod("metaWeblog.getRecentPosts");

		// Recorded before the task starts so the next scroll can compare against it.
		mCurrentEntryCount = getListAdapter().getCount();
		// numberOfPostsLimit carries both paging values in one "offset,limit" string.
		mRequestTask.execute(new XmlrpcData("appkey", "hogehoge"),
				new XmlrpcData("username", mBlogId), new XmlrpcData("password",
						mPassword), new XmlrpcData("numberOfPostsLimit",
						offsetStr + "," + limitStr));
		Logger.d("", "reloadEntryList() End");
	}

	// カテゴリーリストの取得
	private void getCategoryList() {
		Logger.d("", "getCategoryList() Start");

		// Replaced rather than cleared, so categories from any earlier request are dropped.
		mCategoryList = new ArrayList<String>();

		EntryListTask categoryRequest = new EntryListTask(this,
				EntryListTask.modeType.CATEGORY);
		categoryRequest.setMethod("mt.getCategoryList");
		categoryRequest.execute(new XmlrpcData("appkey", "hogehoge"),
				new XmlrpcData("username", mBlogId), new XmlrpcData("password",
						mPassword));
		Logger.d("", "getCategoryList() End");
	}

	// ダイアログ削除ボタンが押された時の処理
	private void deleteEntryStart() {
		// mTargetPosition was set by onListItemClick just before the confirm dialog opened.
		String targetID = ((EntryDataLite) getListAdapter().getItem(
				mTargetPosition)).getPostId();
		Logger.i("", "delete targetID:" + targetID);
		// A row without a post id cannot be deleted: the target is reset and a failure alert is
		// shown.
		if (null == targetID) {
			deleteEntryCancel();
			if (false == isFinishing() && false == isFinishing()) {
				CommonUtils.showAlertDialog(
						getString(R.string.commonutils_delete_entry_fault),
						EntryListActivity.this);
			}
			return;
		}

		// The target position is kept here, but nothing is retried automatically.
		if (mIsRequesting) {
			if (false == isFinishing() && false == isFinishing()) {
				CommonUtils
						.showAlertDialog(
								getString(R.string.common_CommunicationNotCompleted),
								EntryListActivity.this);
			}
			return;
		}
		mIsRequesting = true;
		mRequestTask = new EntryListTask(this, EntryListTask.modeType.DELETE);
		mRequestTask.setMethod("blogger.deletePost");
		if (false == isFinishing() && false == isFinishing()) {
			CommonUtils.showLoadingDialog(getString(R.string.loading),
					EntryListActivity.this);
		}
		// The post id travels with the credentials; the success or failure arrives in postDelete.
		mRequestTask.execute(new XmlrpcData("appkey", "hogehoge"),
				new XmlrpcData("postid", targetID), new XmlrpcData("username",
						mBlogId), new XmlrpcData("password", mPassword),
				new XmlrpcData("publish", false));
	}

	// ダイアログのキャンセルボタンが押された時の処理
	private void deleteEntryCancel() {
		Logger.d("", "deleteEntryCancel() called");
		this.mTargetPosition = -1;
	}

	private void onError(int errorCode) {
		// The dialog is only shown while the activity is not finishing.
		if (!isFinishing()) {
			Dialog errDlg = ErrorDialogCreator.createDialog(this, errorCode);
			errDlg.setOwnerActivity(this);
			errDlg.show();
		}
	}

	// カテゴリーを加える
	public void postCategory(String s) {
		// Null once onDestroy has run, so results that arrive late are ignored.
		if (null != mCategoryList) {
			mCategoryList.add(s);
		}
	}

	// 受信したエントリー一覧をlistviewに表示
	public void postGet(String result) {

		CommonUtils.dismissLoadingDialog();

		// The literal text "null" signals that no entries were returned; the empty message is set
		// only if it is still blank.
		if (result.equals("null")) {
			if (mListEmptyView.getText().toString().equals("")) {
				mListEmptyView.setText(getString(R.string.empty));
			}
		} else {
			try {
				JSONObject json = new JSONObject(result);
				EntryListAdapter adapter = (EntryListAdapter) getListAdapter();
				List<EntryDataLite> entryList = adapter.getItemsAll();
				// Stores the entry in the cache and returns the short form for the row; a null
				// result closes the activity.
				EntryDataLite entry = mDatabase.insertEntry(json);
				if (null == entry) {
					finish();
				} else {
					// ArrayListに受信データを格納
					Logger.i("", "pre size=" + adapter.getCount());

					// (下にスクロールしたときも対応)
					entryList.add(entry);
					// mIsRequesting stays set here because postEndGet clears it once the whole
					// response has been handled.
					Logger.i("", "aft size=" + adapter.getCount());

					// データを反映
					adapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (!isFinishing() && !isFinishing()) {
					onError(1002);
				}

				// A parse failure releases the request guard directly.
				mIsRequesting = false;
			}
		}
	}

	// 消去完了通知
	public void postDelete(String result) {
		int dlgMsgID = R.string.commonutils_delete_entry_fault;
		CommonUtils.dismissLoadingDialog();

		// Only the text "true" counts as success; the row at mTargetPosition is then removed from
		// the adapter.
		if ("true".equals(result)) {
			EntryListAdapter adapter = (EntryListAdapter) getListAdapter();
			EntryDataLite item = adapter.getItem(mTargetPosition);
			adapter.remove(item);
			dlgMsgID = R.string.commonutils_delete_entry_success;
		} else {
			dlgMsgID = R.string.commonutils_delete_entry_fault;
		}

		// Reset in both outcomes so a stale position cannot be reused.
		mTargetPosition = -1;
		if (false == isFinishing() && false == isFinishing()) {
			CommonUtils.showAlertDialog(getString(dlgMsgID),
					EntryListActivity.this);
		}
	}

	// 通信終了
	public void postEndGet() {
		// 下残り込み中プログレスバーを表示させないようにする
		mProgressBar.setVisibility(View.GONE);

		// Covers both the modal dialog of a reload and the footer progress of a page load.
		CommonUtils.dismissLoadingDialog();
		mIsRequesting = false;
	}

	// 通信終了
	public void postEndDelete() {
		CommonUtils.dismissLoadingDialog();
		mIsRequesting = false;
	}

	public void errorProc(int error, EntryListTask.modeType type) {
		Logger.e("", "errorProc(" + error + ")");
		// Category failures leave the entry and delete request state alone.
		if (type != EntryListTask.modeType.CATEGORY) {
			mProgressBar.setVisibility(View.GONE);
			CommonUtils.dismissLoadingDialog();
			mIsRequesting = false;
			// Zero never equals a non-empty list size, so the next scroll retries paging.
			mCurrentEntryCount = 0;
		}

		// Fills the empty message only if it is still blank.
		if (mListEmptyView.getText().toString().equals("")) {
			mListEmptyView.setText(getString(R.string.empty));
		}

		onError(error);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode
				+ ", ) Start");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal()
				|| requestCode == CommonAppDef.intentReqCode.ENTRY_LIST_POSTED
				.ordinal()) {
			switch (resultCode) {
			// The editor and history screens return 10001 to trigger a full reload.
			case 10001:
				getEntries(0);
				break;

			// 10002 is passed up to this screen's caller, and this screen closes.
			case 10002:
				setResult(resultCode);
				finish();
				break;
			}
		}
		Logger.d("", "onActivityResult() End");
	}

	@Override
	public void finish() {
		Logger.d("", "###finish() call");
		super.finish();
	}

	private void showDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog title comes from the row object kept by onListItemClick.
		String entryTitle = mTargetEntry.getTitle();
		builder.setTitle(entryTitle);
		builder.setMessage(R.string.entrylist_deletion_confirm);

		builder.setPositiveButton(
				R.string.settings_delete_confirm_positive_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the request; the dialog is dismissed without waiting for the
						// result.
						EntryListActivity.this.deleteEntryStart();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				R.string.settings_delete_confirm_negative_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EntryListActivity.this.deleteEntryCancel();
						dialog.dismiss();
					}
				});
		AlertDialog diff = builder.create();
		diff.setOwnerActivity(EntryListActivity.this);
		diff.show();
	}

	/**
	 * ListViewのエントリをタッチした時のイベントハンドラ
	 * 削除モードなら削除確認ダイアログを表示し、
	 * それ以外は選択されたエントリの内容を編集画面に渡す
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		Logger.d("# onListItemClick(ListView, View, int, long)");
		super.onListItemClick(list, view, position, id);
		if (mIsDeleteMode) {
			// Both the position and the row object are stored: the first drives the delete, the
			// second the dialog title.
			mTargetPosition = position;
			mTargetEntry = (EntryDataLite) list.getAdapter().getItem(position);
			showDeleteConfirmDialog();
		} else {
			EntryDataLite entryList = ((EntryListAdapter) getListAdapter())
					.getItem(position);
			Intent intent = new Intent(this, EntryEditorActivity.class);
			intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.EDIT);

			// The editor needs the full entry, which is read from the cache by post id; a missing
			// record shows error 1000 instead.
			EntryData data = mDatabase.readEntry(entryList.getPostId());
			if (data == null) {
				onError(1000);
				return;
			}

			// postIdもデータに加える
			intent.putExtra("postid", data.getPostId());

			intent.putExtra("title", data.getTitle());
			intent.putExtra("description", data.getDescription());
			intent.putExtra("mt_text_more", data.getMt_text_more());
			intent.putExtra("category", data.getCategory());
			intent.putExtra("dateCreated", data.getDateCreated());
			// The category names collected so far are passed as they stand, even if the category
			// request has not finished.
			intent.putStringArrayListExtra("CategoryJSONStr", mCategoryList);

			intent.putExtra("serverState", data.getProperty());

			intent.putExtra("blogid", mBlogId);
			intent.putExtra("userPass", mPassword);
			intent.putExtra("blog_url", mBlogUrl);

			startActivityForResult(intent,
					CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal());
		}
		Logger.i("", "onListItemClick() End");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the list makes late postCategory calls do nothing.
		this.mCategoryList = null;
		if (null != this.mDatabase) {
			this.mDatabase.closeDB();
		}
	}

	/**
	 * リストの各項目のviewを定義
	 */
	private class EntryListAdapter extends ArrayAdapter<EntryDataLite> {
		private Context context;
		private LayoutInflater inflater;
		private List<EntryDataLite> entryList;
		private Drawable entryIndicator;

		// 削除マークと矢印マークの画像を保持する
		private Bitmap arrowImage = null;
		private Bitmap deleteImage = null;

		public EntryListAdapter(Context ctx, List<EntryDataLite> objects) {
			super(ctx, 0, objects);
			Logger.d("", "EntryListAdapter() constructor");
			this.context = ctx;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This is the same list given to ArrayAdapter, so getItemsAll exposes the adapter's
			// own storage. Items appended there bypass add(), which is why postGet calls
			// notifyDataSetChanged itself.
			this.entryList = objects;

			Resources resource = this.context.getResources();

			// Decoded once and shared by every row.
			arrowImage = BitmapFactory
					.decodeResource(resource, R.drawable.arrow_r);
			deleteImage = BitmapFactory.decodeResource(resource,
					R.drawable.delete);
			this.entryIndicator = context.getResources().getDrawable(
					R.drawable.entry_state_indicator);
		}

		public List<EntryDataLite> getItemsAll() {
			return this.entryList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// 指定された行にデータを表示するのが新しい場合のみViewを新しく作成する
			if (v == null) {
				// Recycled rows skip inflation; every field below is rewritten so no values from
				// an earlier row remain.
				v = this.inflater.inflate(R.layout.entry_list_row, null);
			}

			EntryDataLite entryData = getItem(position);

			if (entryData != null) {
				// 投稿のタイトルをセット
				String title = entryData.getTitle();
				TextView viewTitle = (TextView) v.findViewById(R.id.text_title);
				viewTitle.setText(title);

				// 投稿日とそのタイトルをセット
				String stringCreate = this.context
						.getString(R.string.entrylist_contribute);

				StringBuilder sbCreate = new StringBuilder();
				// The label and its separator are added only when the label string is non-empty.
				if (stringCreate != null && !stringCreate.equals("")) {
					sbCreate.append(stringCreate);
					sbCreate.append(" : ");
				}
				String postDate = entryData.getDateCreated();

				// If parsing fails, the row shows only the label.
				try {
					Date date = mInputDateFormat.parse(postDate);
					sbCreate.append(mOutputDateFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				TextView viewPostDate = (TextView) v
						.findViewById(R.id.text_post_date);
				viewPostDate.setText(sbCreate.toString());

				// エントリの状態を日本語に変換
				String status = CommonUtils.convertStateProperty(
						entryData.getProperty(), this.context);

				// Properties that convertStateProperty cannot name show the "unclear" text.
				if (null == status) {
					status = this.context
							.getString(R.string.entrylistadapter_unclear);
				}

				ImageView indicatorIV = (ImageView) v
						.findViewById(R.id.view_indicator);
				Resources res = getResources();
				int color;

				String entryState = entryData.getProperty();
				// Property "l" and any unlisted value both map to the unknown-state color.
				if (entryState.equals("y")) {
					color = res.getColor(R.color.entry_state_publish);
				} else if (entryState.equals("n")) {
					color = res.getColor(R.color.entry_state_server_draft);
				} else if (entryState.equals("l")) {
					color = res.getColor(R.color.entry_state_unknown);
				} else if (entryState.equals("f")) {
					color = res.getColor(R.color.entry_state_reserve);
				} else {
					color = res.getColor(R.color.entry_state_unknown);
				}

				// mutate() gives this row's drawable its own state, so the tint does not carry
				// over to other rows using the same drawable.
				indicatorIV.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);				
				
				TextView textStatus = (TextView) v
						.findViewById(R.id.text_status);
				textStatus.setText(status);
				
				// 矢印マーク　⇔　削除マーク切り替え
				ImageView arrowView = (ImageView) v
						.findViewById(R.id.image_delete_button);
				// 削除モードなら削除画像をセット
				if (mIsDeleteMode) {
					// In delete mode, every redraw replays the slide-in animation on the delete
					// icon.
					arrowView.setImageBitmap(deleteImage);
					arrowView.setVisibility(View.VISIBLE);
					Animation fromRight = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.from_right);
					arrowView.startAnimation(fromRight);
				} else {
					arrowView.setImageBitmap(arrowImage);
					// INVISIBLE rather than GONE keeps the row layout the same in both modes.
					arrowView.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}
	}
}
