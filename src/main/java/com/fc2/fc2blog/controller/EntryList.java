/*
 * Shows the blog's recent posts as a list loaded in pages over XML-RPC, and lets the user open a
 * post in the editor or, in delete mode, remove one after a confirmation dialog. onCreate reads
 * the login extras, builds the UI, and starts a category fetch and the first page fetch.
 * EntryListTask then calls back into postCategory, postGet, postEndGet, postDelete, postEndDelete
 * or errorProc. The taskLock flag, shared by getEntries, deleteEntryStart and those callbacks,
 * keeps a second get or delete request from starting while one is running. Each fetched post is
 * stored through DBAccessEntry, and tapping a row reads the full post back from that store to fill
 * the editor intent.
 */
package com.fc2.fc2blog.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef.IntentPutEditMode;
import com.fc2.fc2blog.common.CommonAppDef.XmlErrorCode;
import com.fc2.fc2blog.common.CommonAppDef.intentReqCode;
import com.fc2.fc2blog.common.CommonListActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.DBAccessEntry;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.EntryData;
import com.fc2.fc2blog.data.EntryDataLite;
import com.fc2.fc2blog.data.TemporaryData;
import com.fc2.fc2blog.data.XmlrpcData;
import com.fc2.fc2blog.manager.ActivityStartManager;
import com.fc2.fc2blog.model.EntryListTask;
import com.fc2.fc2blog.model.EntryListTask.modeType;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 記事一覧を扱うクラス
 *
 */
public class EntryList extends CommonListActivity {
	
	// メンバ変数
	private Activity mActivity = this;
	/**
	 * Set when a get or delete request starts. It is cleared in postEndGet, postEndDelete,
	 * errorProc and the JSON-error path of postGet. While it is set, getEntries returns quietly
	 * and deleteEntryStart shows a "not completed" alert instead.
	 */
	private boolean taskLock = false;
	
	/**
	 * Store scoped to blogId: reloads wipe it, postGet writes each post into it, and
	 * onListItemClick reads full post data back from it.
	 */
	DBAccessEntry db;
	private EntryListTask task;
	private Button historyButton = null;
	private Button reloadButton = null;
	
	private TextView listEmptyView = null;
	
	private Button deleteButton = null;
	private EntryListUiControlListener uiControlListener = null;
	private View progress;
	/**
	 * Page size: every list request asks for this many posts starting at the current offset.
	 */
	private final int ENTRY_ONCE = 10;
	
	/** 前回の取得開始時点のリスト件数 */
	private int beforeCount;
	
	//ログインデータ (ログイン後処理で使用)
    private String blogId, userPass, blogUrl;
    
    /** 記事一覧画面での削除モードかどうかを示す */
    private boolean isDelMode = false;
    /**
     * Row index chosen for deletion, or -1 when none is chosen. The delete click listener sets it,
     * and deleteEntryStart and postDelete read it. deleteEntryCancel and postDelete reset it.
     */
    private int targetPosition = -1;

	/** カテゴリ一覧を保存しておく入れ物 */
    private ArrayList<String> CategoryItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("", "onCreate(" + savedInstanceState + ") Start");
		
	    super.onCreate(savedInstanceState);
	    
	    //ログインデータの取得
	    Bundle extras = getIntent().getExtras();
	    // The launching intent must carry these extras. They are sent with every XML-RPC request
	    // and forwarded to the editor and posted-list screens.
	    blogId = extras.getString("blogid");
	    userPass = extras.getString("userPass");
	    blogUrl = extras.getString("blog_url");
	    Logger.d("", "onCreate() blogId=" + blogId);
	    //DBアクセス用
	    db = new DBAccessEntry(this, blogId);
	    
	    // The layout must be set before any findViewById below, or those lookups return null.
	    setContentView(R.layout.commonlist);
	    uiControlListener = new EntryListUiControlListener();

	    //下部の左ボタン
	    historyButton = (Button)findViewById(R.id.commonlist_bottom_btn_left);
	    historyButton.setVisibility(View.VISIBLE);
	    historyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_left));
	    historyButton.setText(getString(R.string.write_entry_postedEntries));
	    historyButton.setOnClickListener(uiControlListener);
	    //タイトルバー
	    findViewById(R.id.commonlist_title_leftnone_layout).setVisibility(View.VISIBLE);
	    reloadButton = (Button)findViewById(R.id.commonlist_title_leftnone_right_img);
	    reloadButton.setText(getString(R.string.entrylist_reloadbutton_str));
	    reloadButton.setOnClickListener(uiControlListener);
	    //下部の編集ボタン
	    findViewById(R.id.commonlist_bottom_layout_bg).setVisibility(View.VISIBLE);
	    deleteButton = (Button)findViewById(R.id.commonlist_bottom_btn_center);
	    deleteButton.setVisibility(View.VISIBLE);  
	    deleteButton.setText(getString(R.string.entrylist_deletebutton_str));	    	
	    deleteButton.setOnClickListener(uiControlListener);
	    
	    // The adapter starts empty around a list that getItemsAll later hands back, so postGet can
	    // append to it directly.
	    EntryListAdapter adapter = new EntryListAdapter(this, new ArrayList<EntryDataLite>());
	    setListAdapter(adapter);
	    
	    ListView listView = getListView();
	    listView.setFastScrollEnabled(true);
	    
	    //onScrollイベントが走るようにする
	    listView.setOnScrollListener(uiControlListener);
	    
	    // The empty-view text stays blank until a fetch returns nothing or fails; postGet and
	    // errorProc fill it only while it is still blank.
	    listEmptyView = (TextView) findViewById(android.R.id.empty);
	    listEmptyView.setText("");
	    
	    // Footer indicator, shown only while a follow-on page (offset above 0) is loading.
	    progress = findViewById(R.id.progress);
	    
	    //カテゴリデータリスト入手
	    getCategoryList();
	    
	    //記事一覧取得
	    getEntries(0);
	    
	    //一時保存データ確認し、あれば記事作成画面へ遷移
	    TemporaryData tempData = new TemporaryData(this);
	    // A saved draft opens the editor straight away on top of this screen; the fetches started
	    // above keep running underneath.
	    if(tempData.hasData()){  	
	    	ActivityStartManager.startWriteEntry(this, tempData, blogId, userPass, blogUrl);
	    }
	    
	    //新規投稿ボタン
	    View v = findViewById(R.id.newEntry);
	    v.setVisibility(View.VISIBLE);
	    v.setOnClickListener(new View.OnClickListener () {
	    	public void onClick(View v) {
	    		//新規投稿ボタンが押された場合
	    		ActivityStartManager.startWriteEntry(EntryList.this, blogId, userPass, blogUrl, IntentPutEditMode.NEW_FROM_ENTRY_LIST);
	    	}
	    });
	    
	    Logger.d("", "onCreate() End");
	    
	    // 文字列が長い場合は文字サイズ調整
	    TextView menutitle = (TextView) findViewById(R.id.commonlist_title_leftnone_center_txt);
	    // Labels longer than the limit get a smaller font. For example, a reload label of 6
	    // characters drops to 10sp, while one of 5 keeps its layout size.
	    if(menutitle.length()>14){
	    	menutitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
	    }
	    if(reloadButton.length()>5){
	    	reloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
	    }
	    if(historyButton.length()>5){
		    historyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
	    }
	    if(deleteButton.length()>5){
	    	deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    // Analytics session tracking is paired with activityStop in onStop.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * 現在の自分の記事一覧を取得する (XMLRPCのmetaWeblog.getRecentPostsを使用)
	 * overlap … 取得開始位置 (0:リロード それ以外:追加記事)
	 */
	private void getEntries(int overlap){
		
		// overlap is the start offset for this page. For example, with 20 rows shown, a scroll to
		// the end calls getEntries(20), which asks for "20,10".
		Logger.d("", "getEntries(" + overlap + ") Start");
		     
	    //非同期通信中かどうか判断
		if(taskLock) {
			Logger.e("","前回の通信が未完");
			return;	
		}
		else{
			taskLock = true;
		}
	     
	    // 記事一覧取得作業
		if (overlap == 0){
			// Reload path: shows the modal loading dialog, then empties both the adapter and the
			// stored posts so both start over from offset 0.
			CommonUtils.showLoadingDialog(getString(R.string.loading),this);
			((EntryListAdapter) getListAdapter()).clear();
			db.deleteDBAll();
		} else {
			// If the row count has not grown since the previous request began, that page added
			// nothing, so paging stops here. For example, beforeCount 20 and count still 20
			// releases the lock and returns without a request.
			if (beforeCount == getListAdapter().getCount()){
				taskLock = false;
				return;
			} else {
				progress.setVisibility(View.VISIBLE);
			}
	    }
		task = new EntryListTask(this, modeType.GET);
		String startOffset = Integer.toString(overlap);
		String incRequestCount = Integer.toString(ENTRY_ONCE);

		task.setMethod("metaWeblog.getRecentPosts");

		// Records the count at request start for the growth check above; errorProc resets it to 0
		// so a retry is not blocked.
		beforeCount = getListAdapter().getCount();
		
		// The limit argument packs offset and page size as "offset,count", for example "0,10" on
		// reload.
		task.execute(new XmlrpcData("appkey", "hogehoge"),
					 new XmlrpcData("username", blogId),
					 new XmlrpcData("password", userPass),
					 new XmlrpcData("numberOfPostsLimit", startOffset + "," + incRequestCount));
		
		Logger.d("", "reloadEntryList() End");
	}

	
	/**
	 * カテゴリーリストデータを取得する (XMLRPCのmt.getCategoryListを使用)
	 *  - onCreateから呼ばれる
	 */
	private void getCategoryList(){
		
		Logger.d("", "getCategoryList() Start");
	    
	    // The list is recreated before each request; postCategory appends to it, and
	    // onListItemClick passes it to the editor.
	    CategoryItems = new ArrayList<String>();
	    // The category request does not take taskLock, so it can run alongside the first page
	    // fetch.
	    EntryListTask task = new EntryListTask(this, modeType.CATEGORY);
	    task.setMethod("mt.getCategoryList");
	    
	    task.execute(new XmlrpcData("appkey", "hogehoge"),
	    			 new XmlrpcData("username", blogId),
	    			 new XmlrpcData("password", userPass));
	    
	    Logger.d("", "getCategoryList() End");
	}
	
	/**
	 * 選択中の記事の削除を開始する (XMLRPCのblogger.deletePostを使用)
	 */
	private void deleteEntryStart() {
		// targetPosition must hold a valid adapter index here; it is set by the row's delete
		// listener before the confirm dialog opens.
		String targetID = ((EntryDataLite) getListAdapter().getItem(targetPosition)).getPostId();
		Logger.i("", "delete targetID:"+targetID);
		// With no post ID, the selection is cleared and the user is alerted, and no request is
		// sent.
		if (targetID == null) {
			deleteEntryCancel();
			if(!isFinishing() && !mActivity.isFinishing()){
				CommonUtils.showAlertDialog(getString(R.string.commonutils_delete_entry_fault),mActivity);
			}
			return;
		}
		//非同期通信中かどうか判断
		if(taskLock) {
			Logger.e("","前回の通信が未完");
			if(!isFinishing() && !mActivity.isFinishing()){
				CommonUtils.showAlertDialog(getString(R.string.common_CommunicationNotCompleted),mActivity);
			}
			return;	
		}
		else{
			taskLock = true;
		}
		task = new EntryListTask(this, modeType.DELETE);
	    task.setMethod("blogger.deletePost");
	    // Dialogs cannot be shown once the activity is finishing, so each dialog here and below
	    // checks that first.
	    if(!isFinishing() && !mActivity.isFinishing()){
	    	CommonUtils.showLoadingDialog(getString(R.string.loading),this);
	    }//既に閉じられている場合はDialogが表示できない
	    
	    // The delete request sends the post ID plus the login values, with publish set to false.
	    task.execute(new XmlrpcData("appkey", "hogehoge"),
	    		 new XmlrpcData("postid", targetID),
				 new XmlrpcData("username", blogId),
				 new XmlrpcData("password", userPass),
				 new XmlrpcData("publish", false));
	}
	
	/**
	 * Clears only the selected row; taskLock is left untouched because no request was started.
	 */
	private void deleteEntryCancel() {
		Logger.d("", "deleteEntryCancel() called");
		targetPosition = -1;
	}

	/**
	 * postCategory (JSON)
	 * カテゴリーリスト取得時コールバックように取得したJSONデータをArrayListに格納する便利メソッド
	 */
	public void postCategory(String ss){
		// Null after onDestroy, so category results that arrive late are dropped.
		if (CategoryItems != null){
			CategoryItems.add(ss);
		}
	}
	
	/**
	 * postGet (JSON)
	 * 記事リスト取得時コールバック
	 * @param jsonStr 取得したJSONデータ
	 */
	public void postGet(String jsonStr){
	    
	    // The reload dialog closes on the first result, so the rows appear as they arrive.
	    CommonUtils.dismissLoadingDialog();
	    
		// The literal text "null" means no post data. Only the empty-view text is set, and the
		// lock is left for postEndGet or errorProc to release.
		if(jsonStr.equals("null")){
			if (listEmptyView.getText().toString().equals("")){
	    		listEmptyView.setText(getString(R.string.empty));
	    	}
		} else {
		    try {
		    	JSONObject jsonObj = new JSONObject(jsonStr);
		    	EntryListAdapter entryListAdapter = (EntryListAdapter)getListAdapter();
		    	List<EntryDataLite> dataList = entryListAdapter.getItemsAll();
		    	
		    	//DBにデータを追加
		    	EntryDataLite item = db.writeDB(jsonObj);
		    	// When the post cannot be written to the store, the screen closes instead of
		    	// showing a row it could not open later.
		    	if (item == null){
		    		finish();
		    	} else {
			    	Logger.i("", "pre size="+entryListAdapter.getCount());
			    	// Appends to the adapter's own backing list; notifyDataSetChanged then makes
			    	// the new row visible.
			    	dataList.add(item);
			    	Logger.i("", "aft size="+entryListAdapter.getCount());
			    	
			    	entryListAdapter.notifyDataSetChanged();
		    	}
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    	if(!isFinishing() && !mActivity.isFinishing()){
					CommonUtils.showAlertDialog(getString(R.string.commonutils_alert_error), mActivity);
				}
		    	// A parse failure releases the lock here so the user can reload.
		    	taskLock = false;
		    }
		}
	}
	
	/**
	 * postDelete (XMLRPC型)
	 * 記事削除時コールバック
	 * @param val 削除が成功したか
	 */
	public void postDelete(String val){
	    
		CommonUtils.dismissLoadingDialog();
		
		// The result starts as failure; only the exact string "true" removes the row and switches
		// to the success message.
		int resId = R.string.commonutils_delete_entry_fault;
		
		if("true".equals(val)) {
			EntryListAdapter entryListAdapter = (EntryListAdapter)getListAdapter();
			// Uses the row chosen before the dialog, so targetPosition must stay unchanged between
			// deleteEntryStart and this callback.
			EntryDataLite data = entryListAdapter.getItem(targetPosition);
			entryListAdapter.remove(data);
			resId = R.string.commonutils_delete_entry_success;
		}
		targetPosition = -1;
	    if(!isFinishing() && !mActivity.isFinishing()) {
	    	CommonUtils.showAlertDialog(getString(resId),mActivity);
	    }
	}
	
	/**
	 * postEndGet
	 * 記事一覧取得終了時コールバック
	 */
	public void postEndGet() {
		// Hides both the footer indicator and the modal dialog, since either one may be showing
		// depending on the offset.
		progress.setVisibility(View.GONE);
	    
		CommonUtils.dismissLoadingDialog();
		
		EntryListAdapter entryListAdapter = (EntryListAdapter)getListAdapter();
		// A finished fetch that left no rows gets an "empty" toast.
		if (entryListAdapter.isEmpty() && !isFinishing()){
			CommonUtils.getToast(this, R.drawable.appicon,getString(R.string.notice), R.string.empty).show();
		}
		taskLock = false;
	}
	
	/**
	 * postEndDelete
	 * 記事削除時コールバック
	 */
	public void postEndDelete() {
		
	    // Releases the lock taken in deleteEntryStart once the delete task has finished.
	    CommonUtils.dismissLoadingDialog();
		taskLock = false;
	}
	
	/**
	 * 通信失敗時のコールバック
	 */
	public void errorProc(XmlErrorCode errCode, modeType mode) {
		
	    Logger.e("", "errorProc(" + errCode + ")");
	    
		progress.setVisibility(View.GONE);
		
		CommonUtils.dismissLoadingDialog();
		
		taskLock = false;
		// Resetting beforeCount lets the next scroll-driven getEntries pass its growth check and
		// retry the failed page.
		beforeCount = 0;
		
		if (listEmptyView.getText().toString().equals("")){
    		listEmptyView.setText(getString(R.string.empty));
    	}
		
		// Each failure kind gets its own message. A timeout during delete gets an alert saying the
		// process may not have finished, while a list timeout gets only a toast.
		switch (errCode) {
			case JSON_PARSE_ERROR:
			    if(!isFinishing() && !mActivity.isFinishing()){
			    	CommonUtils.showAlertDialog(getString(R.string.commonutils_alert_error), mActivity);
			    }
			    break;
			case REQUEST_FAULT:
				if(!isFinishing() && !mActivity.isFinishing()){
					CommonUtils.showAlertDialog(getString(R.string.commonutils_req_error), mActivity);
				}
			    break;
			case REQUEST_TIMEOUT:
				if (mode == modeType.DELETE) {
					String errMas = getString(R.string.commonutils_timeout_xmlrpcError)+"\n"+
									getString(R.string.commonutils_processNotCompleted_error);
					if(!isFinishing() && !mActivity.isFinishing()){
						CommonUtils.showAlertDialog(errMas, mActivity);
					}
				} else {
					CommonUtils.getToast(this, R.drawable.appicon, getString(R.string.notice), R.string.commonutils_timeout_xmlrpcError).show();
				}
				break;
			default:
				if(!isFinishing() && !mActivity.isFinishing()){
					CommonUtils.showAlertDialog(getString(R.string.commonutils_http_error), mActivity);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data){
		Logger.d("", "onActivityResult("+requestCode +", "+ resultCode +", "+ ") Start");
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results from the editor and the posted-list screen are handled; other request codes
		// just log.
		if (requestCode == intentReqCode.WRITE_ENTRY.ordinal() 
        || requestCode == intentReqCode.ENTRY_LIST_POSTED.ordinal()){
		    // 10001:記事一覧を再読込 10002:結果を返して終了
		    switch (resultCode) {
		    case 10001:
		    	getEntries(0);
		    	break;
		    case 10002:
		    	// Passes the same result code to this screen's caller before closing, so the
		    	// request to finish carries up the chain.
		    	setResult(resultCode);
		    	finish();
		    	break;
			default:
		    }
		}
		Logger.d("", "onActivityResult() End");
	}
	
	@Override
	public void finish(){
		Logger.d("","###finish() call");
		super.finish();
	}
	
	
	/*
	 * ###################################
	 * 	 以下Listener、オプションメニュー等
	 * ###################################
	 */
	/**
	 * ボタンやListViewの各種イベントに設定する
	 *  - ClickListener
	 */
	private class EntryListUiControlListener implements View.OnClickListener, AbsListView.OnScrollListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Logger.d("","onClick(0x"+ Integer.toHexString(id) +") Start");
			Intent intent = null;
			switch (id) {
				case R.id.commonlist_title_leftnone_right_img: // タイトルバー右「読込」ボタン
				    getEntries(0); //記事読み込み
					break;
				case R.id.commonlist_bottom_btn_left: // 下部左「投稿済み」ボタン
					intent = new Intent(EntryList.this, EntryListPosted.class);
					intent.putExtra("blogid", blogId);
					intent.putExtra("userPass", userPass);
					intent.putExtra("blog_url", blogUrl);
					startActivityForResult(intent, intentReqCode.ENTRY_LIST_POSTED.ordinal());
					break;
				case R.id.commonlist_bottom_btn_center: // 下部中央「編集」ボタン
					// Toggles delete mode; notifyDataSetChanged makes getView redraw every visible
					// row with the delete icon or the arrow.
					isDelMode = !isDelMode;
					Logger.i("", "DelMode ? "+isDelMode);

					int btnId = R.string.entrylist_deletebutton_str;
					if (isDelMode){
						btnId = R.string.entrylist_deletebutton_cancel_str;
					}
					deleteButton.setText(getString(btnId));
					((EntryListAdapter)getListAdapter()).notifyDataSetChanged();
					deleteButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_bottom));
					// In delete mode the posted-list button slides out, so the delete toggle
					// stands alone at the bottom.
					if (isDelMode) { // 下部左ボタンを消す
						historyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_left));
						historyButton.setVisibility(View.GONE);
					} else {
						historyButton.setVisibility(View.VISIBLE);
						historyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_left));
					}
					break;
			}
			Logger.d("","onClick() End");
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d("", "onScrollStateChanged( , "+ scrollState +") called");
		}
		
		@Override
		public void onScroll(AbsListView view,
						int firstVisibleItem,
						int visibleItemCount,
						int totalItemCount) {
			Logger.d("", "onScroll( "
					+ "," + firstVisibleItem
					+ ", " + visibleItemCount
					+ ", " + totalItemCount + ") called.");
			// Fires when the last visible row is the last item, and then requests the next page at
			// offset equal to the current count. For example, 10 items, first 3, visible 7 gives
			// 10 == 10 and calls getEntries(10). An empty list also matches (0 == 0 + 0) and calls
			// the reload path, which taskLock turns away while a fetch is running.
			if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
				getEntries(getListAdapter().getCount());
			}
			Logger.i("", "add entry");
		}
	}

	/**
	 * 記事リスト表示用アダプターのクラス
	 */
	private class EntryListAdapter extends ArrayAdapter<EntryDataLite> {
		private Context con;
		private LayoutInflater elInflater;
		/**
		 * The same list object given to the ArrayAdapter superclass, so appends made through
		 * getItemsAll are the adapter's own data.
		 */
		private List<EntryDataLite> list;
		private Bitmap bmpArrow_r = null;
		private Bitmap bmpDelete = null;
	
		public EntryListAdapter(Context context, List<EntryDataLite> objects) {
			super(context, 0, objects);
			Logger.d("", "EntryListAdapter() constructor");
			
			con = context;
			elInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = objects;
			
			Resources res = con.getResources();
			// Both icons are decoded once here and shared by every row instead of being decoded
			// per bind.
			bmpArrow_r = BitmapFactory.decodeResource(res, R.drawable.arrow_r);
			bmpDelete = BitmapFactory.decodeResource(res, R.drawable.delete);
		}
		
		public List<EntryDataLite> getItemsAll() {
			return list;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View elView = convertView;
			// Recycled row views are reused; every field below is set again on each bind so no
			// stale data is left behind.
			if (elView == null) {
				elView = elInflater.inflate(R.layout.commonlist_data_entrylist, null);
			}
	
			EntryDataLite data = getItem(position);
			
			if (data != null) {
	
				//タイトル設定
				String title = data.getTitle();
				TextView mTitle = (TextView) elView.findViewById(R.id.commonlist_data_entrylist_title);
				mTitle.setText(title);
	
				//投稿日設定
				String tempDate = data.getDateCreated();
				
				String postDetail = con.getString(R.string.entrylist_contribute);
				StringBuilder postedDataSb = new StringBuilder();
				if(postDetail!=null && !postDetail.equals("")){
					postedDataSb.append(postDetail).append(" : ");
				}
				// dateCreated must hold at least 8 characters, with year at indexes 0–3, month at
				// 4–5 and day at 6–7; these are joined with slashes.
				postedDataSb.append(tempDate.substring(0, 4)).append("/");
				postedDataSb.append(tempDate.substring(4,6)).append("/"); //"YYYY/MM/DD" にフォーマッティング
				postedDataSb.append(tempDate.substring(6,8));

				TextView mpostedData = (TextView) elView.findViewById(R.id.commonlist_data_entrylist_posted);
				mpostedData.setText(postedDataSb.toString());
	
				//公開ステータス設定
				String pubState = CommonUtils.convertStateProperty(data.getProperty(), con);
				// A property that the converter cannot map is shown as the "unclear" label.
				if (pubState==null) {
					pubState = con.getString(R.string.entrylistadapter_unclear);
				}
	
				TextView mpublishState = (TextView) elView.findViewById(R.id.commonlist_data_entrylist_status);
				mpublishState.setText(pubState);
	
				//画像
				ImageView iView = (ImageView) elView.findViewById(R.id.commonlist_data_entrylist_imgdetail);
				if (isDelMode) { // 削除モードなら
					iView.setImageBitmap(bmpDelete);
					// The row's position is stored in the tag because the one shared listener has
					// to learn which row was tapped, and rows are re-tagged on every bind.
					iView.setTag(position);
					// A single listener is created the first time any row is bound in delete mode,
					// then shared by all rows.
					if (entryDelete == null){
						entryDelete = new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if  (v == findViewById(R.id.commonlist_data_entrylist_ll)){
									Log.d("XX","linear layout click!");
								}
								// Reads the position from the tag rather than the captured
								// position, which belongs only to the first row bound.
								targetPosition = (Integer) v.getTag();
								Logger.i("", "delete targetPosition:"+targetPosition + ", pos:" + position);
								// showDialog builds the confirm dialog once through onCreateDialog
								// and reuses it on later calls.
								showDialog(CREATEDLG_DEL_CONFIRM);
							}
						};
					}
					iView.setOnClickListener(entryDelete);
					LinearLayout clickableLayout = (LinearLayout) elView.findViewById(R.id.commonlist_data_entrylist_ll);
					clickableLayout.setTag(position);
					clickableLayout.setOnClickListener(entryDelete);
				} else {
					iView.setImageBitmap(bmpArrow_r);
					// setOnClickListener marks a view clickable even when given null, so
					// clickability is switched off afterwards to let taps reach onListItemClick.
					iView.setOnClickListener(null);
					LinearLayout clickableLayout = (LinearLayout) elView.findViewById(R.id.commonlist_data_entrylist_ll);
					clickableLayout.setOnClickListener(null);
					iView.setClickable(false);
					clickableLayout.setClickable(false);
				}
				iView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_right));
			}
			return elView;
		}
	}
	
    /**
     * 削除モード時の削除ボタン押下処理
     */
    private View.OnClickListener entryDelete;

    /**
     * ダイアログ作成
     */
    private final int CREATEDLG_DEL_CONFIRM = 0;
    
    /**
     * Called through showDialog. The confirm dialog is built once, and its buttons act on whatever
     * targetPosition holds when they are pressed.
     */
    @Override
    protected Dialog onCreateDialog(int id) { //Dialogを返すメソッド
        Dialog dialog = null;
        Logger.d("", "onCreateDialog("+id+") Start");
        switch (id) {
	        case CREATEDLG_DEL_CONFIRM:
	        	final Dialog confirmDialog = new Dialog(this, R.style.Theme_OriginalDialog);
	        	confirmDialog.setContentView(R.layout.dialog_ycn);
	        	
	        	TextView titleView = (TextView) confirmDialog.findViewById(R.id.title);
	        	titleView.setText(getString(R.string.common_dialog_Title_Confirmation));
	        	TextView messageView = (TextView) confirmDialog.findViewById(R.id.message);
	        	messageView.setText(getString(R.string.entrylist_deletion_confirm));
	        	Button positive = (Button) confirmDialog.findViewById(R.id.positive);
	        	Button negative = (Button) confirmDialog.findViewById(R.id.negative);
	        	Button neutral = (Button) confirmDialog.findViewById(R.id.neutral);
	        	positive.setText(getString(R.string.settings_delete_confirm_positive_button));
	        	// Only two choices are offered, so the third button is hidden but still takes up
	        	// its space.
	        	neutral.setVisibility(View.INVISIBLE);
	        	negative.setText(getString(R.string.settings_delete_confirm_negative_button));
	        	
	    		positive.setOnClickListener(new View.OnClickListener(){
	    			@Override
					public void onClick(View v) {
	    				// The request starts before the dialog closes; deleteEntryStart reads
	    				// targetPosition, which must still be set at this point.
	    				deleteEntryStart();
	    				confirmDialog.dismiss();
					}
	    		});
	    		
	    		negative.setOnClickListener(new View.OnClickListener(){
	    			@Override
					public void onClick(View v) {
	    				deleteEntryCancel();
	    				confirmDialog.dismiss();
					}
	    		});

	    		//キャンセル時の処理
	    		confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing with Back counts as a cancel and clears the selected row.
						deleteEntryCancel();
	    				dialog.dismiss();
					}
	    		});
	    		
	    		dialog = confirmDialog;
	    		break;
	     
	        default:
        		dialog = null;
	        	Logger.e("", "onCreateDialog() End");
	    }
        return dialog;
    }
    
	/**
	 * リストアイテムをクリック時に記事情報を渡して記事編集画面へ遷移
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Logger.d("", "onListItemClick( , , "+position+", ) Start");
		super.onListItemClick(l, v, position, id);
		
		// Taps on rows in delete mode are handled by the row's own listener, so the editor is not
		// opened.
		if (isDelMode) { // delete mode
			Logger.w("", "now delete mode");
		} else {
			
			EntryDataLite oldItem = ((EntryListAdapter) getListAdapter()).getItem(position);
			
			Intent intent = new Intent (this, EntryEditorActivity.class);
			intent.putExtra("editCase", IntentPutEditMode.EDIT); // 編集モード
			
			// The full post, including body and extra text, comes from the local store by ID; if
			// it is missing, an alert is shown and the editor is not opened.
			EntryData data = db.readDB(oldItem.getPostId());
			
			if (data == null) {
				CommonUtils.showAlertDialog(getString(R.string.commonutils_alert_error), mActivity);
				return;
			}
			
			intent.putExtra("postid", data.getPostId());
		    intent.putExtra("title", data.getTitle());
		    intent.putExtra("description", data.getDescription());
		    intent.putExtra("mt_text_more", data.getMt_text_more());
		    intent.putExtra("category", data.getCategory());
		    intent.putExtra("dateCreated", data.getDateCreated());
		    // Forwards the category results gathered by postCategory so the editor can offer them.
		    intent.putStringArrayListExtra("CategoryJSONStr", CategoryItems);
		    intent.putExtra("serverState", data.getProperty());
		    //ログインデータ
		    intent.putExtra("blogid", blogId);
		    intent.putExtra("userPass", userPass);
		    intent.putExtra("blog_url", blogUrl);
			startActivityForResult(intent, intentReqCode.WRITE_ENTRY.ordinal());
		}
		Logger.i("", "onListItemClick() End");
	}
	
	/**
	 * アクティビティーライフサイクル　onDestroy(破棄)
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// Nulling the category list makes postCategory ignore late callbacks; the store is closed
		// only if onCreate created it.
		CategoryItems = null;
		if (db != null){
			db.closeDB();
		}
	}
}
