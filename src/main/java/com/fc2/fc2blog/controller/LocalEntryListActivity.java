/*
 * Lists the drafts saved on the device for one blog, newest save first, and lets the user open one
 * for editing, start a new entry, or delete drafts singly or all at once. The blog id, password
 * and URL come from the launching intent and are passed unchanged to the write-entry screen, which
 * is opened at once when TemporaryData reports leftover editing data. The bottom button toggles a
 * delete mode; in it each row carries its draft id and position as view tags, a tap stores them in
 * targetDelId and targetDelPos and raises a yes/no dialog, and the DialogYesNoCancelInterface
 * callbacks delete from the database and then update the adapter. The database handle lives in
 * dbDraft, opened on demand and closed in onPause and onDestroy.
 */
package com.fc2.fc2blog.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.callback.DialogYesNoCancelInterface;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDBAccess;
import com.fc2.fc2blog.common.CommonListActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.DraftData;
import com.fc2.fc2blog.data.TemporaryData;
import com.fc2.fc2blog.manager.ActivityStartManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

// 端末内下書き一覧画面
public class LocalEntryListActivity extends CommonListActivity implements DialogYesNoCancelInterface {
	/**
	 * Kept so the inner listener classes can pass this activity to the dialog helpers and resource
	 * lookups.
	 */
	private Activity mActivity = this;
	private LayoutInflater mInflater;
	/**
	 * Open database for this blog, or null after onPause or onDestroy; setNewAdapter and onResume
	 * create it again when null.
	 */
	private CommonDBAccess dbDraft = null;
	private String blogId;
	private String userPass;
	private String blogUrl;
    /**
     * Rows shown by the list; the adapter is built on this same list, so a list position indexes
     * it directly in onListItemClick and reloadDraftInMobileList.
     */
    private ArrayList<DraftData> draftItems;
    private DraftInMobileListAdapter mAdapter = null;
    private UiControlListener uiControlListener = null; // ユーザ操作の処理

    private Button allDeleteButton;
    private Button delOrCancelButton;
    private DeleteClickListener deleteClickListener;
    /**
     * While true, rows show the delete icon and route taps to DeleteClickListener instead of
     * opening the draft.
     */
    private boolean isDelMode = false; // 選択モードか
    private String targetDelId; // 削除しようとしている記事のID
    /**
     * Differs from -1, which reloadDraftInMobileList treats as clear-all, so a cleared position is
     * not read as a full clear.
     */
    private final int INVALID_POS = -100; // 無効位置コード
    private int targetDelPos = INVALID_POS; // 削除操作しようとしている記事の行位置

    /**
     * Row icons decoded in the adapter constructor and shared by all rows: the arrow in normal
     * mode, the delete mark in delete mode.
     */
    private Bitmap bmpArrow_r = null;
    private Bitmap bmpDelete = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("", "onCreate() Start");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commonlist);
        uiControlListener = new UiControlListener();

        View titleLayout = this.findViewById(R.id.commonlist_title_leftnone_layout);
        titleLayout.setVisibility(View.VISIBLE);
        TextView title = (TextView)this.findViewById(R.id.commonlist_title_leftnone_center_txt);
        title.setText(getString(R.string.draft_inmobile_header));

        allDeleteButton = (Button)this.findViewById(R.id.commonlist_title_leftnone_right_img);
        allDeleteButton.setText(getString(R.string.draft_inmobile_RemoveAll));
        // Hidden until delete mode is entered from the bottom button; INVISIBLE keeps its space in
        // the title bar.
        allDeleteButton.setVisibility(View.INVISIBLE);
        allDeleteButton.setOnClickListener(uiControlListener);

        // 下部のボタン設定
        View bottom_layout = this.findViewById(R.id.commonlist_bottom_layout_bg);
        bottom_layout.setVisibility(View.VISIBLE);
        delOrCancelButton = (Button)this.findViewById(R.id.commonlist_bottom_btn_center);
        delOrCancelButton.setVisibility(View.VISIBLE);
        delOrCancelButton.setText(R.string.draft_inmobile_deletebutton_str);
        delOrCancelButton.setOnClickListener(uiControlListener);

        Bundle extras = getIntent().getExtras();
        // Stored for passing on to the write-entry screen and to subclasses through the getters at
        // the end.
        blogId = extras.getString("blogid");
        userPass = extras.getString("userPass");
        blogUrl = extras.getString("blog_url");
		// Reads the drafts now, which also opens dbDraft, so the first onResume finds it open and
		// does not create another.
		setNewAdapter();
		Logger.i("","extras="+extras);
        if(extras != null){
			boolean result = extras.getBoolean("resultValue",false);
			if(result){
				// 保存成功トーストメッセージ表示
				CommonUtils.getToast(this, R.drawable.appicon, getString(R.string.notice), R.string.write_entry_savedb_success).show();
			}
    	}

        Logger.d("", "onCreate() blogId=" + blogId);
        // 落ちてきた編集中データがあったら個別記事編集画面に飛ぶ
        TemporaryData tempData = new TemporaryData(this);
        // The write-entry screen starts on top of this list, which has already been built, so the
        // list is there when the user returns.
        if (tempData.hasData()) {
            // 一時データが存在しているので、画面に遷移する
            ActivityStartManager.startWriteEntry(this, tempData, blogId, userPass, blogUrl);
        }

        // 新規ボタンの設定
        View v = findViewById(R.id.newEntry);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 新規記事作成画面へ
				ActivityStartManager.startWriteEntry(LocalEntryListActivity.this, blogId, userPass, blogUrl, CommonAppDef.IntentPutEditMode.NEW_FROM_DRAFT_LIST);
			}
        });

    	// The header shrinks to 14sp when its text exceeds 9 characters, and the clear-all button
    	// text to 10sp when it exceeds 5.
    	if(title.length() > 9){
    		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
    	}

    	TextView allDelBtn = (TextView)this.findViewById(R.id.commonlist_title_leftnone_right_img);
    	if(allDelBtn.length() > 5){
    		allDelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
    	}

        Logger.d("", "onCreate() End");
    }

        /**
         * Creates a new handle on every call; callers store it in dbDraft so it is later closed.
         * Subclasses may return a different store, together with their own confirmation message
         * ids from the two methods below.
         */
        protected CommonDBAccess getCommonDBAccess(){
        return new CommonDBAccess(mActivity, blogId);
    }
        protected int getDeleteAllMsgId(){
        return R.string.draft_inmobile_deletion_confirmAll;
    }
        protected int getDeleteSingleMsgId(){
        return R.string.draft_inmobile_deletion_confirm;
    }

        @Override
    protected void onResume() {
        Logger.d("", "onResume() called");
        super.onResume();
		// 画面に戻った場合、DBを参照する
        if (dbDraft == null) {
            // Recreates the handle that onPause closed; skipped when it is still open, as after
            // onCreate.
            dbDraft = getCommonDBAccess();
        }
    }

    @Override
    protected void onPause() {
        Logger.d("", "onPause() called");
        super.onPause();

        if (dbDraft != null) {
            // Closed and nulled on pause so onResume knows to open it again.
            dbDraft.closeDB();
            dbDraft = null;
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

    @Override
    public void finish() {
        Logger.d("", "###finish() call");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Logger.d("", "onDestroy() Start");
        super.onDestroy();

        // Drops the list and adapter, then closes the handle only if it is still open.
        draftItems = null;
        mAdapter = null;

        if (dbDraft != null) {
            dbDraft.closeDB();
            dbDraft = null;
        }

        Logger.d("", "onDestroy() End");
    }

    // 下書きリストの更新
    // 引数 : 0乃至Arrayの範囲内 -> 該当行を削除
    // 引数 : -1 -> 全件クリア
     private void reloadDraftInMobileList(int delPos) {
         // Works on the adapter only; callers delete from the database first. For a position, the
         // draft is found in draftItems and removed through the adapter, which refreshes the list;
         // if that removes the last row, delete mode ends and both buttons reset, e.g. deleting
         // position 0 of a single draft empties the list and hides the clear-all button.
         Logger.d("", "reloadDraftEntryList(" + delPos + ") Start");

         // Delete mode and both buttons reset unconditionally here because the list is now empty.
         if (delPos == -1) {
              // 全件クリアモード

              // 表示アイテム数をリセットするため
              draftItems.clear();
              mAdapter.clear();

              isDelMode = false;
              allDeleteButton.setVisibility(View.INVISIBLE);
              delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_str));

			  ((DraftInMobileListAdapter)getListAdapter()).notifyDataSetChanged();
         } else {
             DraftData delobj = draftItems.get(delPos);
             mAdapter.remove(delobj);
             Logger.d("", "Count = "+mAdapter.getCount());
             if (mAdapter.getCount() == 0) {
                 isDelMode = false;
                 allDeleteButton.setVisibility(View.INVISIBLE);
                 delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_str));
             }
         }
         Logger.d("", "reloadDraftEntryList() End");
     }

     /**
      * Builds a fresh adapter over every stored draft, with no selection and ordered by saveTime
      * descending, and installs it. On any read failure an alert is shown and the previous
      * adapter, if any, stays in place. Called from onCreate and after a saved edit in
      * onActivityResult.
      */
     private void setNewAdapter() {
         Logger.d("", "setNewAdapter() Start");

         try {
             if (dbDraft == null) {
                 dbDraft = getCommonDBAccess();
             }
             draftItems = dbDraft.readDB(null, null, "saveTime desc");

             mAdapter = new DraftInMobileListAdapter(getApplicationContext(), draftItems);
             setListAdapter(mAdapter);
         } catch (Exception e) {
             Logger.e("", "db read err", e);
             CommonUtils.showAlertDialog(null, getString(R.string.alert_fileread_failure), this);
         }

         Logger.d("", "setNewAdapter() End");
     }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Logger.d("", "onListItemClick( , , " + position + ", ) Start");
        // Rows are not opened in delete mode; the delete tap is handled by DeleteClickListener on
        // the row's views.
        if ( isDelMode ) {
            Logger.w("", "for nowDelMode");
        } else {
            // 選択された下書きを編集画面で開く
            ActivityStartManager.startWriteEntry(this, blogId, userPass, blogUrl, draftItems.get(position));
        }
        Logger.d("", "onListItemClick() End");
    }

    // 呼び出し先Activityからの結果取得
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode + ", ) Start");

         super.onActivityResult(requestCode, resultCode, data);

         // Only the write-entry request is handled; any other request code or result code leaves
         // the screen unchanged.
         if (requestCode == CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal()) {
             switch (resultCode) {
             case 10001:
                 // 編集画面の結果を呼び出し元にそのまま返し、こちらもfinishする
                 setResult(resultCode);
                 finish();
                 break;
             case 10002:
                 // リストを再度初期化する
                 setNewAdapter();
                 // toast表示
                 CommonUtils.getToast(this, R.drawable.appicon, getString(R.string.notice),R.string.write_entry_savedb_success).show();
                 break;
             default:
                 break;
             }
         }

         Logger.d("", "onActivityResult() End");
     }

         /**
          * Cancelling a single-delete confirmation, by either the neutral or the negative answer,
          * drops the pending target so a later confirmation cannot act on it; other message ids
          * are ignored.
          */
         public void neutralProcess(int _mesId) {
         Logger.d("", "neutralProcess()");

         switch(_mesId){
              case R.string.draft_inmobile_deletion_confirm:  // 下書き削除
                   // フラグをクリア
                   targetDelId = null;
                   targetDelPos = INVALID_POS;
                   break;
         }
     }

         public void negativeProcess(int _mesId) {
         Logger.d("", "negativeProcess()");

         switch(_mesId){
             case R.string.draft_inmobile_deletion_confirm: // 記事削除
                 // フラグをクリア
                 targetDelId = null;
                 targetDelPos = INVALID_POS;
             break;
         }
     }

         /**
          * Dispatches on the confirmation's message id. For a single delete the database row goes
          * first and the list row second, so if deleteDB throws the list is left as it was and an
          * error alert replaces the success one; the pending target is cleared either way.
          */
         public void positiveProcess(int _mesId) {
         Logger.d("", "positiveProcess()");

         switch(_mesId){
         case R.string.draft_inmobile_deletion_confirm: // 選択記事削除
              Logger.i("", "id:" + targetDelId + ", pos:" + targetDelPos);
              try {
                   // 選択記事を削除
                   dbDraft.deleteDB(targetDelId);
                   reloadDraftInMobileList(targetDelPos);
                   String msg = getString(R.string.common_delete_success);
                   CommonUtils.showAlertDialog(getString(R.string.notice), msg, mActivity);
              } catch (Exception e) {
                  // DBエラー
                  Logger.e("", "delete failure", e);
                  CommonUtils.showAlertDialog(getString(R.string.error), getString(R.string.common_delete_fault), mActivity);
              }
              // フラグをクリア
              targetDelId = null;
              targetDelPos = INVALID_POS;
              break;
         // Both all-delete message ids share this path, so a subclass whose getDeleteAllMsgId
         // returns the posted-entry id is handled here too; unlike the single case it uses no
         // pending target.
         case R.string.posted_inmobile_deletion_confirmAll:
         case R.string.draft_inmobile_deletion_confirmAll: // 全記事削除
              try {
                  // 全件削除＋触った状態を初期化
                  dbDraft.deleteDBAll();
                  reloadDraftInMobileList(-1);
                  CommonUtils.showAlertDialog(getString(R.string.notice), getString(R.string.common_deleteAll_success), mActivity);
              } catch (Exception e) {
                  // DBエラー
                  Logger.e("", "Delete All Err", e);
                  CommonUtils.showAlertDialog(getString(R.string.error), getString(R.string.common_delete_fault), mActivity);
              }
              break;
         }
     }

         /**
          * Row child views cached in the row's tag so a recycled row skips the findViewById
          * lookups.
          */
         protected class ViewHolder {
         TextView title;
         TextView saveTime;
         TextView postedData;
         ImageView image;
         LinearLayout clickableLinearLayout;
     }

     /**
      * Passes resource id 0 to ArrayAdapter because getView builds rows itself through
      * getItemView. The constructor also sets the activity's mInflater and decodes both icons, so
      * each new adapter from setNewAdapter decodes them again.
      */
     private class DraftInMobileListAdapter extends ArrayAdapter<DraftData> {

         public DraftInMobileListAdapter(Context context, List<DraftData> objects) {
             super(context, 0, objects);
             // リソース読み込み
             mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             Resources r = context.getResources();
             bmpArrow_r = BitmapFactory.decodeResource(r, R.drawable.arrow_r);
             bmpDelete = BitmapFactory.decodeResource(r, R.drawable.delete);
         }

         public View getView(int position, View convertView, ViewGroup parent) {
             return getItemView(position, convertView, parent, getItem(position));
         }

     }

     // 各記事のViewを取得
        protected View getItemView(int position, View convertView, ViewGroup parent, DraftData item) {
         // Binds one draft to a row, inflating a new row only when no recycled view is given. The
         // save-time text replaces #time# in a string resource with the converted save time, and
         // the state line appends either the server state with the posted year/month/day or the
         // not-contributed text when convertStateProperty returns null.
         Logger.i("", "getView(" + position + ", " + convertView + ", ) called");

         View view = convertView;
             final ViewHolder holder;
             if (view == null) {
                     view = mInflater.inflate(R.layout.commonlist_data_draft_entry, null);
                 TextView mTitle = (TextView) view.findViewById(R.id.draft_inMobile_title);
                 TextView mSaveTime = (TextView) view.findViewById(R.id.draft_inMobile_status);
                 TextView mpostedData = (TextView) view.findViewById(R.id.draft_inMobile_posted);
                 ImageView deleteImage = (ImageView) view.findViewById(R.id.draft_inMobile_imgdelete);
                 LinearLayout mClickableLinearLayout = (LinearLayout) view.findViewById(R.id.draft_inMobile_t_ll);
                     holder = new ViewHolder();
                     holder.title = mTitle;
                 holder.saveTime = mSaveTime;
                 holder.postedData = mpostedData;
                 holder.image = deleteImage;
                 holder.clickableLinearLayout = mClickableLinearLayout;

                     view.setTag(holder);
             } else {
                     holder = (ViewHolder) view.getTag();
             }

             String title = item.getTitle();
         Logger.i("","db title = "+title);
         holder.title.setText(title);

         long time = item.getSaveTime();
         String timeInMobile = getString(R.string.draft_inmobile_savedTime);
         holder.saveTime.setText(timeInMobile.replaceAll("#time#", CommonUtils.ConvertMsToDate(time)));

         String posted = getString(R.string.entrylistadapter_state)+" : ";
         String state = CommonUtils.convertStateProperty(item.getServerState(), mActivity);
         if(state != null){
             posted = posted.concat(state + " " + item.getPostedYear() + "/" +item.getPostedMonth()+"/"+item.getPostedDay());
         }else{
             posted = posted.concat(mActivity.getString(R.string.draft_inmobile_not_contribute));
         }
         holder.postedData.setText(posted);

         // Tags are rewritten on every bind because a recycled row may still hold another draft's
         // id and position; one listener instance serves all rows.
         if(isDelMode){
             holder.image.setImageBitmap(bmpDelete);

             holder.image.setTag(R.string.list_id, item.getId());
             holder.image.setTag(R.string.list_position, position);
             holder.clickableLinearLayout.setTag(R.string.list_id, item.getId());
             holder.clickableLinearLayout.setTag(R.string.list_position, position);
             if(deleteClickListener == null){
                     deleteClickListener = new DeleteClickListener();
             }
             holder.image.setOnClickListener(deleteClickListener);
             holder.clickableLinearLayout.setOnClickListener(deleteClickListener);
         }else{
             holder.image.setImageBitmap(bmpArrow_r);

             // In normal mode listeners are removed and clickability turned off, so the row views
             // no longer take taps meant for onListItemClick.
             holder.image.setOnClickListener(null);
             holder.clickableLinearLayout.setOnClickListener(null);
             holder.image.setClickable(false);
             holder.clickableLinearLayout.setClickable(false);
         }


         // The slide-in animation is attached on every bind, including the rebinds after a mode
         // toggle.
         holder.image.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.from_right));

         Logger.i("", "getView(" + position + ", " + convertView + ", ) End");
         return view;
     }

     private class DeleteClickListener implements View.OnClickListener{

         public void onClick(View v) {
         Logger.d("", "id:" + v.getTag(R.string.list_id) + ", pos:" + v.getTag(R.string.list_position));

         // Reads the id and position set in getItemView; the position is unboxed from Integer. The
         // answer arrives in positiveProcess, negativeProcess or neutralProcess with the
         // single-delete message id.
         targetDelId = (String)v.getTag(R.string.list_id);
         targetDelPos = (Integer)v.getTag(R.string.list_position);

         CommonUtils.showYesNoDialog(mActivity.getString(R.string.common_dialog_Title_Confirmation), getDeleteSingleMsgId(), mActivity);

         }
     }

     private class UiControlListener implements View.OnClickListener {

         // リスナーオブジェクトイベント処理
         public void onClick(View v) {
             // Handles both the title-bar clear-all button and the bottom delete/cancel button;
             // with an empty list either press returns at once.
             int id = v.getId();
             Logger.d("", "onClick(0x" + Integer.toHexString(id) + ") Start");
             switch (id) {
             case R.id.commonlist_title_leftnone_right_img:
                           // 全記事削除ボタン
                           Logger.i("", "delete all=" + getListView().getAdapter().getCount());
                           if(getListView().getAdapter().getCount() > 0){
                             CommonUtils.showYesNoDialog(mActivity.getString(R.string.common_dialog_Title_Confirmation),
                                  getDeleteAllMsgId(), mActivity);
                           } else {
                             return;
                           }
                           break;
             case R.id.commonlist_bottom_btn_center:
                   // 削除ボタンの処理
                   if(getListView().getAdapter().getCount() > 0){
                       isDelMode = !isDelMode;
                           Logger.i("", "DelMode ? "+isDelMode);

                           TextView title = (TextView)findViewById(R.id.commonlist_title_leftnone_center_txt);

                           // Entering delete mode shows the clear-all button and switches the
                           // bottom text to cancel; the adapter is then notified so every visible
                           // row rebinds with the matching icon and click handlers.
                           if(isDelMode){
                                   allDeleteButton.setVisibility(View.VISIBLE);
                                   allDeleteButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.from_right));
                                   // 下部の固定ボタンをキャンセルに変更
                                   delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_cancel_str));
                                   // 長いタイトルは途中で改行する
                                   if(title.length() > 20){

                                           // Titles over 20 characters get a hyphen and
                                           // CommonAppDef.BR at the midpoint: for 22 characters
                                           // the hyphen goes in at index 11, the length becomes
                                           // 23, and BR goes at 23/2+1 = 12, right after it.
                                           // Leaving delete mode removes that pair again.
                                           StringBuilder sb = new StringBuilder();
                                           sb.append(title.getText().toString());
                                           sb.insert(title.length()/2, "-");
                                           sb.insert((title.length()/2)+1, CommonAppDef.BR);
                                           title.setText(sb.toString());

                         }
                           }else{
                                   allDeleteButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.to_right));
                                 allDeleteButton.setVisibility(View.INVISIBLE);
                                 // 下部の固定ボタンを削除に戻す
                                 delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_str));

                                 // 選択モード解除に戻して設定
                                 String titlestr = title.getText().toString();
                                 title.setText(titlestr.replaceAll("-" + CommonAppDef.BR, ""));
                           }
                           // 行を更新
                           ((DraftInMobileListAdapter)getListAdapter()).notifyDataSetChanged();

                           delOrCancelButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.from_bottom));
                   } else {
                       return;
                   }
                   break;
             default:
                 break;
             }

             Logger.d("", "onClick() End");
         }
     }

     /**
      * Accessors giving subclasses read access to the mode, the shown drafts and the launch
      * extras.
      */
     protected boolean isDelMode(){
         return isDelMode;
     }
     protected ArrayList<DraftData> getDraftItems(){
         return draftItems;
     }
     protected String getBlogId(){
         return blogId;
     }
     protected String getUserPass(){
         return userPass;
     }
     public String getBlogUrl(){
    	 return blogUrl;
     }
}
