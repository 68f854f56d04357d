/*
 * Lists the drafts saved on the device for one blog, newest first, and lets the user open a draft
 * in the entry editor or delete drafts one at a time or all at once. onCreate reads the blog id,
 * password and URL from the launching Intent, builds the ArrayAdapter over the draft list read
 * from the database, and opens the editor straight away when temporary entry data exists. A
 * delete-mode flag decides how getItemView binds each row: arrow icons and normal item clicks, or
 * delete icons whose clicks record a target id and position and show a confirmation dialog. The
 * dialog's answer returns through positiveProcess, negativeProcess or neutralProcess, keyed by
 * message id, which update the database and the list. The database handle is opened lazily, closed
 * in onPause and onDestroy, and reopened in onResume.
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
import com.fc2.fc2blog.data.CommonDBAccessDraftData;
import com.fc2.fc2blog.data.TemporaryData;
import com.fc2.fc2blog.manager.ActivityStartManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the yes/no/cancel callbacks, so each confirmation dialog shown with this activity
 * reports back by passing its message id to one of the three process methods.
 */
public class DraftInMobileList extends CommonListActivity implements DialogYesNoCancelInterface {

    private Activity mActivity = this;

    /**
     * Null while the activity is paused. onResume or setNewAdapter reopen it, and onPause and
     * onDestroy close it.
     */
    private CommonDBAccess dbDraft = null;
    private DraftInMobileListAdapter mAdapter = null;
    private DeleteClickListener deleteClickListener;

    private LayoutInflater mInflater;
    private Bitmap bmpArrow_r;
    private Bitmap bmpDelete;

    private UiControlListener uiControlListener = null;
    private Button allDeleteButton;
    private Button delOrCancelButton;

    private boolean isDelMode = false;
    /**
     * The same list object is handed to the adapter, so the adapter's remove and clear also change
     * this list, and row positions index it directly.
     */
    private ArrayList<CommonDBAccessDraftData> draftItems;

    private String targetDelId;
    /**
     * A negative value that differs from -1, which reloadDraftInMobileList treats as "clear all",
     * and from every valid row position. It marks that no single deletion is pending.
     */
    private final int INVALID_POS = -100;
    private int targetDelPos = INVALID_POS;

    private String userPass;
    private String blogId;
    private String blogUrl;

    /**
     * Sets up the title bar and footer, reads the blog data, and loads the list. The list must
     * load here, before onResume, so setNewAdapter opens the database itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("", "onCreate() Start");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);

        uiControlListener = new UiControlListener();

        // タイトルレイアウトの表示 中央タイトルのセット
        View titleLayout = findViewById(R.id.commonlist_title_leftnone_layout);
        titleLayout.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.commonlist_title_leftnone_center_txt);
        title.setText(getString(R.string.draft_inmobile_header));
        allDeleteButton = (Button) findViewById(R.id.commonlist_title_leftnone_right_img);
        allDeleteButton.setText(getString(R.string.draft_inmobile_RemoveAll));
        allDeleteButton.setVisibility(View.INVISIBLE);
        allDeleteButton.setOnClickListener(uiControlListener);

        // フッターレイアウトの表示 中央ボタンのセット
        View bottom_layout = findViewById(R.id.commonlist_bottom_layout_bg);
        bottom_layout.setVisibility(View.VISIBLE);
        delOrCancelButton = (Button) findViewById(R.id.commonlist_bottom_btn_center);
        delOrCancelButton.setVisibility(View.VISIBLE);
        delOrCancelButton.setText(R.string.draft_inmobile_deletebutton_str); // 削除する
        delOrCancelButton.setOnClickListener(uiControlListener);

        // データ取得
        Bundle extras = getIntent().getExtras();
        // extras is dereferenced here, so the launching Intent has to carry extras; the later null
        // check does not guard these reads.
        blogId = extras.getString("blogid");
        userPass = extras.getString("userPass");
        blogUrl = extras.getString("blog_url");

        // アダプタ初期化
        setNewAdapter();

        Logger.i("", "extras=" + extras);
        if ( extras != null && extras.getBoolean("resultValue", false) ) {
            CommonUtils.getToast(this, R.drawable.appicon,
                    getString(R.string.notice),
                    R.string.write_entry_savedb_success).show();
        }
        Logger.d("", "onCreate() blogId=" + blogId);

        // 一時データがあればWriteEntry画面を表示
        TemporaryData tempData = new TemporaryData(this);
        // Unfinished work held in temporary data reopens the editor at once, on top of this list.
        if(tempData.hasData()) {
            ActivityStartManager.startWriteEntry(this, tempData, blogId, userPass, blogUrl);
        }

        View v = findViewById(R.id.newEntry);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStartManager.startWriteEntry(DraftInMobileList.this, blogId,
                        userPass, blogUrl, CommonAppDef.IntentPutEditMode.NEW_FROM_DRAFT_LIST);
            }
        });

        // タイトルが長い場合は小さく表示する
        if (title.length() > 9)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

        TextView allDelBtn = (TextView) findViewById(R.id.commonlist_title_leftnone_right_img);
        // This is the same view as allDeleteButton. Its label shrinks to 10sp when longer than
        // five characters.
        if (allDelBtn.length() > 5)
            allDelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);

        Logger.d("", "onCreate() End");
    }

    /**
     * ブログのDBアクセスオブジェクトを生成する。
     */
    protected CommonDBAccess getCommonDBAccess() {
        return new CommonDBAccess(mActivity, blogId);
    }

    /**
     * @return すべて削除確認メッセージID
     */
    protected int getDeleteAllMsgId() {
        return R.string.draft_inmobile_deletion_confirmAll;
    }

    /**
     * @return 個別削除確認メッセージID
     */
    protected int getDeleteSingleMsgId() {
        return R.string.draft_inmobile_deletion_confirm;
    }

    @Override
    protected void onResume() {
        Logger.d("", "onResume() called");
        super.onResume();
        // Reopens the handle closed in onPause. onCreate's setNewAdapter may already have set it.
        if(dbDraft == null) dbDraft = getCommonDBAccess();
    }

    @Override
    protected void onPause() {
        Logger.d("", "onPause() called");
        super.onPause();
        // Nulling after closing makes the next onResume or setNewAdapter open a fresh handle
        // instead of reusing a closed one.
        if(dbDraft != null) {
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

        draftItems = null;
        mAdapter = null;
        if(dbDraft != null) {
            dbDraft.closeDB();
            dbDraft = null;
        }

        Logger.d("", "onDestroy() End");
    }

    /**
     * アダプタを調整する
     * @param delPos 削除ポジション（-1で全削除）
     */
    private void reloadDraftInMobileList(int delPos) {
        Logger.d("", "reloadDraftEntryList(" + delPos + ") Start");
        // -1 comes from the delete-all confirmation. Both clears hit the same list, and the screen
        // leaves delete mode because nothing remains to delete.
        if (delPos == -1) {
            //ClearAll
            draftItems.clear();
            mAdapter.clear();
            isDelMode = false;
            allDeleteButton.setVisibility(View.INVISIBLE);
            delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_str)); //[削除する]
            ((DraftInMobileListAdapter) getListAdapter()).notifyDataSetChanged();
        } else {
            // delPos is the position tagged on the row when it was bound. ArrayAdapter.remove
            // drops the item from draftItems too and, by default, notifies the list, so the
            // remaining rows rebind with shifted positions.
            CommonDBAccessDraftData delobj = draftItems.get(delPos);
            mAdapter.remove(delobj);
            Logger.d("", "Count = " + mAdapter.getCount());
            // Removing the last draft leaves delete mode, so the footer shows its normal label
            // again.
            if (mAdapter.getCount() == 0) {
                isDelMode = false;
                allDeleteButton.setVisibility(View.INVISIBLE);
                delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_str)); //[削除する]
            }
        }
        Logger.d("", "reloadDraftEntryList() End");
    }

    /**
     * アダプタをセットする
     */
    private void setNewAdapter() {
        Logger.d("", "setNewAdapter() Start");
        try {
            // Needed because onCreate calls this before onResume has opened the database.
            if(dbDraft == null) dbDraft = getCommonDBAccess();
            // No selection or arguments, so every saved draft is read, ordered by save time
            // descending.
            draftItems = dbDraft.readDB(null, null, "saveTime desc");

            mAdapter = new DraftInMobileListAdapter(getApplicationContext(), draftItems);
            setListAdapter(mAdapter);
        } catch(Exception e) {
            Logger.e("", "db read err", e);
            CommonUtils.showAlertDialog(null, getString(R.string.alert_fileread_failure), this);
        }
        Logger.d("", "setNewAdapter() End");
    }

    /**
     * 下書きリスト用のアダプタ
     * <P>リストの表示時に呼び出される。
     */
    private class DraftInMobileListAdapter extends ArrayAdapter<CommonDBAccessDraftData> {

        public DraftInMobileListAdapter(Context context, List<CommonDBAccessDraftData> objects) {
            // Resource id 0 is never inflated by the base class, because getView is overridden to
            // use getItemView.
            super(context, 0, objects);

            // These fields belong to the activity. Each new adapter, one per setNewAdapter call,
            // decodes both bitmaps again.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources r = context.getResources();
            bmpArrow_r = BitmapFactory.decodeResource(r, R.drawable.arrow_r);
            bmpDelete = BitmapFactory.decodeResource(r, R.drawable.delete);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, getItem(position));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Logger.d("", "onListItemClick( , , " + position + ", ) Start");

        // In delete mode the rows' own click listeners handle taps, so the item click does nothing
        // here.
        if (isDelMode) {
            Logger.w("", "for nowDelMode");
        } else {
            ActivityStartManager.startWriteEntry(this, blogId, userPass, blogUrl, draftItems.get(position));
        }

        Logger.d("", "onListItemClick() End");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode + ", ) Start");

        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the entry editor are handled. Any other result code is ignored.
        if(requestCode == CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal()) {
            switch(resultCode) {
            // The result code is handed on unchanged to whoever started this list, and this screen
            // closes with it.
            case 10001:
                setResult(resultCode);
                finish();
                break;
            // The draft list is rebuilt from the database so that it shows the changes the editor
            // saved.
            case 10002:
                // リスト更新＋ToastMsg出力
                setNewAdapter();
                CommonUtils.getToast(this, R.drawable.appicon,
                        getString(R.string.notice),
                        R.string.write_entry_savedb_success).show();
                break;
            }
        }

        Logger.d("", "onActivityResult() End");
    }

    public void neutralProcess(int _mesId) {
        Logger.d("", "neutralProcess()");
        // Only the single-deletion dialog has a recorded target to drop. The delete-all dialog
        // needs no cleanup on cancel.
        switch (_mesId){
        case R.string.draft_inmobile_deletion_confirm:
            // 削除対象をクリア
            targetDelId = null;
            targetDelPos = INVALID_POS;
            break;
        }
    }

    public void negativeProcess(int _mesId) {
        Logger.d("", "negativeProcess()");
        switch (_mesId){
        case R.string.draft_inmobile_deletion_confirm:
            // 削除対象をクリア
            targetDelId = null;
            targetDelPos = INVALID_POS;
            break;
        }
    }

    public void positiveProcess(int _mesId) {
        Logger.d("", "positiveProcess()");

        switch (_mesId){
        // Both delete-all message ids run the same path, so a subclass returning the other id from
        // getDeleteAllMsgId still reaches this case.
        case R.string.posted_inmobile_deletion_confirmAll:
        case R.string.draft_inmobile_deletion_confirmAll:
            // DB上のデータを全削除
            try {
                dbDraft.deleteDBAll();
                // The list is cleared only after the database call returns. A thrown exception
                // skips it and leaves the rows visible.
                reloadDraftInMobileList(-1);
                CommonUtils.showAlertDialog(getString(R.string.notice),
                        getString(R.string.common_deleteAll_success), mActivity);
            } catch (Exception e) {
                Logger.e("", "Delete All Err", e);
                CommonUtils.showAlertDialog(getString(R.string.error),
                        getString(R.string.common_delete_fault), mActivity);
            }
            break;
        case R.string.draft_inmobile_deletion_confirm:
            // DB上のデータを削除
            Logger.i("", "id:" + targetDelId + ", pos:" + targetDelPos);
            try {
                // targetDelId and targetDelPos were set together by DeleteClickListener just
                // before the dialog opened.
                dbDraft.deleteDB(targetDelId);
                reloadDraftInMobileList(targetDelPos);
                CommonUtils.showAlertDialog( getString(R.string.notice),
                        getString(R.string.common_delete_success), mActivity);
            } catch (Exception e) {
                Logger.e("", "delete failure", e);
                CommonUtils.showAlertDialog( getString(R.string.error),
                        getString(R.string.common_delete_fault), mActivity);
            }
            // The target is cleared whether or not the deletion succeeded, so a later confirmation
            // cannot reuse a stale id or position.
            targetDelId = null;
            targetDelPos = INVALID_POS;
            break;
        }
    }

    /**
     * 削除モード時のリスト項目クリックを処理するクラス
     * <p>削除対象を記録し、削除確認ダイアログを表示する</p>
     */
    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.d("", "id:" + v.getTag(R.string.list_id) +
                    ", pos:" + v.getTag(R.string.list_position));

            // Reads the tags that getItemView put on the delete icon and on the row layout, which
            // carry the same values.
            targetDelId = (String) v.getTag(R.string.list_id);
            targetDelPos = (Integer) v.getTag(R.string.list_position);

            // 確認ダイアログ表示
            CommonUtils.showYesNoDialog(
                    mActivity.getString(R.string.common_dialog_Title_Confirmation),
                    getDeleteSingleMsgId(), mActivity);
        }
    }

    /**
     * UIListenerを制御するクラス
     */
    private class UiControlListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            Logger.d("", "onClick(0x" + Integer.toHexString(viewId) + ") Start");

            switch (viewId) {
            case R.id.commonlist_bottom_btn_center:
                // リストに表示するものがない場合は何もしない
                if(getListView().getAdapter().getCount() <= 0) return;

                // 削除モードの場合とそうでないときに状態を変更する
                isDelMode = !isDelMode;
                Logger.i("", "DelMode ? " + isDelMode);
                TextView title = (TextView) findViewById(R.id.commonlist_title_leftnone_center_txt);

                if (isDelMode) {
                    // DeleteAllボタンをあらわす
                    allDeleteButton.setVisibility(View.VISIBLE);
                    allDeleteButton.setAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.from_right));
                    delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_cancel_str)); //キャンセルする

                    //文字数が多すぎる場合には-を追加して改行を行う
                    if (title.length() > 20) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(title.getText().toString());
                        sb.insert(title.length() / 2, "-" );
                        sb.insert(title.length() / 2 + 1, CommonAppDef.BR );
                        title.setText(sb.toString());
                    }
                } else {
                    // DeleteAllボタンを消す
                    allDeleteButton.setAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.to_right));
                    allDeleteButton.setVisibility(View.INVISIBLE);
                    delOrCancelButton.setText(getString(R.string.draft_inmobile_deletebutton_str)); //[削除する]

                    //余分な文字を正規表現で消す
                    String titlestr = title.getText().toString();
                    // Removes the hyphen and break that were added when entering delete mode,
                    // restoring the original title.
                    titlestr = titlestr.replaceAll("-" + CommonAppDef.BR, "");
                    title.setText(titlestr);
                }

                ((DraftInMobileListAdapter)getListAdapter()).notifyDataSetChanged();
                delOrCancelButton.setAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.from_bottom));
                break;

            // DeleteAll
            case R.id.commonlist_title_leftnone_right_img:
                Logger.i("", "delete all=" + getListView().getAdapter().getCount());
                // リストに表示するものがない場合は何もしない
                if(getListView().getAdapter().getCount() <= 0) return;

                CommonUtils.showYesNoDialog(
                        mActivity.getString(R.string.common_dialog_Title_Confirmation),
                        getDeleteAllMsgId(), mActivity);
                break;
            }

            Logger.d("", "onClick() End");
        }
    }

    /**
     * リスト項目のビューを保持するクラス
     */
    protected class ViewHolder {
        TextView title;
        TextView saveTime;
        LinearLayout clickableLinearLayout;
        TextView postedData;
        ImageView image;
    }

    /**
     * リストの表示を行う
     *
     * <p>リスト表示ではこのメソッドの呼び出しがメインになります
     * 削除モード時は削除確認を行うクリックイベントに切り替わる
     */
    protected View getItemView(int position, View convertView, ViewGroup parent
            , CommonDBAccessDraftData commonDBAccessDraftData) {
        Logger.i("", "getView(" + position + ", " + convertView + ", ) called");
        View view = convertView;
        ViewHolder holder;

        // ViewHolder pattern: a new row is inflated once and its child views cached in the tag. A
        // recycled convertView reuses its holder, so every field below must be rebound on each
        // call.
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

        String title = commonDBAccessDraftData.getTitle();
        Logger.i("", "db title = " + title);

        holder.title.setText(title);
        long time = commonDBAccessDraftData.getSaveTime();
        String timeInMobile = getString(R.string.draft_inmobile_savedTime);
        // The saved-time template holds a #time# placeholder, which is replaced with the formatted
        // save time.
        holder.saveTime.setText(timeInMobile.replaceAll("#time#", CommonUtils.ConvertMsToDate(time)));

        String posted = getString(R.string.entrylistadapter_state) + " : ";
        String state = CommonUtils.convertStateProperty(commonDBAccessDraftData.getServerState(), mActivity);
        // A null state means the draft was never posted. Otherwise the state is followed by the
        // posted date as year/month/day.
        if(state != null) {
            posted = posted.concat(state + " " +
               commonDBAccessDraftData.getPostedYear() + "/" +
               commonDBAccessDraftData.getPostedMonth() + "/" +
               commonDBAccessDraftData.getPostedDay());
        } else {
            posted = posted.concat(mActivity.getString(R.string.draft_inmobile_not_contribute));
        }

        holder.postedData.setText(posted);

        // Id and position go on both clickable views, so tapping the icon or the row gives
        // DeleteClickListener the same target.
        if(isDelMode) {
            holder.image.setImageBitmap(bmpDelete);
            holder.image.setTag(R.string.list_id, commonDBAccessDraftData.getId());
            holder.image.setTag(R.string.list_position, Integer.valueOf(position));

            holder.clickableLinearLayout.setTag(R.string.list_id, commonDBAccessDraftData.getId());
            holder.clickableLinearLayout.setTag(R.string.list_position, Integer.valueOf(position));

            // One listener instance serves every row, because it reads its target from the clicked
            // view's tags.
            if(deleteClickListener == null) deleteClickListener = new DeleteClickListener();

            holder.image.setOnClickListener(deleteClickListener);
            holder.clickableLinearLayout.setOnClickListener(deleteClickListener);
        } else {
            holder.image.setImageBitmap(bmpArrow_r);

            // setOnClickListener makes a view clickable, and clearing the listener does not undo
            // that. Without these setClickable(false) calls, a row recycled from delete mode would
            // swallow taps, and onListItemClick would never run.
            holder.image.setOnClickListener(null);
            holder.clickableLinearLayout.setOnClickListener(null);
            holder.image.setClickable(false);
            holder.clickableLinearLayout.setClickable(false);
        }

        // Runs on every bind in both modes, so the icon slides in from the right whenever a row is
        // redrawn.
        holder.image.setAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.from_right));

        Logger.i("", "getView(" + position + ", " + convertView + ", ) End");
        return view;
    }

    /**
     * Protected accessors expose the mode flag, shared list and blog credentials to subclasses
     * without granting write access.
     */
    protected boolean isDelMode() {
        return isDelMode;
    }

    protected ArrayList<CommonDBAccessDraftData> getDraftItems() {
        return draftItems;
    }

    protected String getBlogId() {
        return blogId;
    }

    protected String getUserPass() {
        return userPass;
    }

    public String getBlogUrl() {
        return blogUrl;
    }
}
