/*
 * Shows the list of entries already posted from the device, reusing the local entry list of
 * LocalEntryListActivity and changing only its table, its messages, its title and how each row
 * looks. Tapping a row outside delete mode opens EntryEditorActivity in edit mode with that row's
 * stored fields. If the editor comes back with 10001 or 10002, that code is handed on to this
 * screen's caller and this screen closes. Row views come from the parent and are extended here
 * with a post-state label and backgrounds that alternate by list index.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDBAccess;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.DraftData;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * 投稿済記事一覧画面<br>
 * {@link com.fc2.fc2blog.controller.LocalEntryListActivity} を継承して処理を定義している。
 */
public class EntryListPosted extends LocalEntryListActivity {
    /** 画面上部のタイトル */
    private TextView title;

    /**
     * 画面生成処理<br>
     * {@link Activity#onCreate} のオーバーライド処理。
     * Activity生成時に呼び出される<br>
     * タイトルと下部レイアウト、全削除ボタンの表示を設定する。
     * 
     * @param savedInstanceState
     *            前回終了時の状態。Bundle型変数なので使用時は指定したキーを使用すること。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set in this method, so the views looked up below must already exist in the
        // layout installed by the parent's onCreate.
        Logger.d("", "onCreate() Start");
        super.onCreate(savedInstanceState);
        title = (TextView) findViewById(R.id.commonlist_title_leftnone_center_txt);
        title.setText(getString(R.string.write_entry_postedEntries));

        // 下部レイアウトは不要なので表示させない。
        findViewById(R.id.commonlist_bottom_layout_bg).setVisibility(View.GONE);

        // Makes the title bar's right-hand view visible on this screen; the same view is read
        // again below as the delete-all button.
        findViewById(R.id.commonlist_title_leftnone_right_img).setVisibility(View.VISIBLE);

        // Shrinks the title font for longer strings. More than 13 characters gives 12sp, 10 to 13
        // gives 14sp, and 9 or fewer keeps the layout's size; for example, an 11-character title
        // gets 14sp.
        if (title.length() > 13) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (title.length() > 9) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // The right-hand view is read as a TextView, and a label longer than 5 characters drops to
        // 10sp.
        TextView allDelBtn = (TextView) findViewById(R.id.commonlist_title_leftnone_right_img);
        if (allDelBtn.length() > 5) {
            allDelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    /**
     * Start and stop report this screen to analytics tracking after the parent's own handling.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Google Analytics
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected CommonDBAccess getCommonDBAccess() {
        /**
         * 投稿済みにはブログID_posted という名前のテーブル名を設定する。
         */
        return new CommonDBAccess(this, getBlogId() + "_posted");
    }

    /**
     * Confirmation text shown before deleting every posted entry.
     */
    @Override
    protected int getDeleteAllMsgId() {
        return R.string.posted_inmobile_deletion_confirmAll;
    }

    /**
     * The single-item confirmation uses the same message resource as the draft list.
     */
    @Override
    protected int getDeleteSingleMsgId() {
        return R.string.draft_inmobile_deletion_confirm;
    }

    /**
     * リストタップ時の処理<br>
     * {@link ListActivity} のオーバーライド処理。
     * タップされたリスト項目の位置(0オリジン)と、(おそらく)リス項目のidが渡される。
     * 
     * @param l
     *            位置を渡されたListView
     * @param v
     *            タップされたView。onTap時点でViewのTagも設定されているはずである
     * @param position
     *            ListView上でのタップされた項目の位置(0オリジン)
     * @param id
     *            ListViewのアダプタが割り振ったid値(0からの連番)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Logger.d("", "onListItemClick( , , " + position + ", ) Start");

        // In delete mode a tap only logs a warning and no editor opens.
        if (isDelMode()) {
            Logger.w("", "for nowDelMode");
        } else {
            // viewの中身を取り出す処理。
            Intent intent = new Intent(EntryListPosted.this, EntryEditorActivity.class);
            intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.EDIT);
            // The position indexes getDraftItems directly, so the rows shown must stay in the same
            // order as that list.
            DraftData data = getDraftItems().get(position);
            Logger.d("", "Intent:POSTED_ID<-" + data.getPostId());
            // A boolean extra keyed by this class's full name tells the editor that the entry came
            // from the posted list.
            intent.putExtra(EntryListPosted.class.getName(), true);
            intent.putExtra("postid", data.getPostId());
            intent.putExtra("title", data.getTitle());
            intent.putExtra("description", data.getBody());
            intent.putExtra("mt_text_more", data.getAddBody());
            intent.putExtra("category", data.getCategoryId());
            // dateCreated is built from the posted date parts, then "T", then hour, minute and
            // second joined by colons. The separate year to sec extras below carry the entry's
            // other date fields as stored.
            intent.putExtra("dateCreated", data.getPostedYear() + data.getPostedMonth()
                    + data.getPostedDay() + "T" + data.getPostedHour() + ":" + data.getPostedMin() + ":"
                    + data.getPostedSec());
            intent.putExtra("serverState", data.getServerState());
            intent.putExtra("categoryName", data.getCategoryName());
            intent.putExtra("autoSave", data.getAutoSave());
            intent.putExtra("year", data.getYear());
            intent.putExtra("month", data.getMonth());
            intent.putExtra("day", data.getDay());
            intent.putExtra("hour", data.getHour());
            intent.putExtra("min", data.getMin());
            intent.putExtra("sec", data.getSec());
            intent.putExtra("blogid", getBlogId());
            intent.putExtra("userPass", getUserPass());
            intent.putExtra("blog_url", getBlogUrl());
            // The request code is the WRITE_ENTRY ordinal, the only request code onActivityResult
            // acts on.
            startActivityForResult(intent, CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal());
        }
        Logger.d("", "onListItemClick() End");
    }

    /**
     * 画面遷移戻り時処理<br>
     * {@link Activity#onActivityResult} のオーバーライド処理。
     * Intent発行元で{@link Activity#startActivityForResult}が使用された画面に、
     * 遷移から戻ってきた際に呼ばれる。<br>
     * リクエストコード／リザルトコードにより制御し、下の階層からの戻り先によって処理を変更する。
     * 
     * @param requestCode
     *            リクエストコード
     * @param resultCode
     *            リザルトコード。この場合は画面独自の定数を使用する
     * @param data
     *            戻り元からのインテントデータ。こちらへのインテントは無し
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode + ", ) Start");
        if (requestCode == CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal()) {
            // 記事新規登録画面からの遷移（戻り）
            switch (resultCode) {
            // Both 10001 and 10002 are forwarded unchanged to this screen's caller and end it; any
            // other result leaves the list open.
            case 10001:
                /**
                 * 投稿成功: 上位クラスにそのままのレスポンスコードを返して、自クラスを終了する。
                 */
                setResult(resultCode);
                finish();
                break;
            case 10002:
                /**
                 * 投稿成功: 上位クラスにそのままのレスポンスコードを返して、自クラスを終了する。
                 */
                setResult(resultCode);
                finish();
                break;
            default:
                break;
            }
        }
        Logger.d("", "onActivityResult() End");
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, DraftData item) {
        // The parent builds or reuses the row and stores a ViewHolder as its tag, which is read
        // here.
        View v = super.getItemView(position, convertView, parent, item);
        ViewHolder holder = (ViewHolder) v.getTag();
        // Appends " - " and a label: the new-entry string when the item has no post id, otherwise
        // the menu-title string.
        holder.postedData.append(" - ");
        holder.postedData.append(null == item.getPostId() ? getString(R.string.write_entry_newEntries)
                : getString(R.string.write_entry_menu_title));
        // The background follows the item's index in getDraftItems rather than the position: index
        // 0 gets list_item_blue, index 1 white, index 2 blue. An item not found gives -1, and
        // since -1 % 2 is -1, it also gets blue.
        int index = this.getDraftItems().indexOf(item);
        Logger.d("", "position=" + position + ", index=" + index);
        Logger.d("", "index % 2=" + (index % 2));
        if (1 == index % 2) {
            v.setBackgroundResource(R.color.white);
        } else {
            v.setBackgroundResource(R.drawable.list_item_blue);
        }
        return v;
    }

    @Override
    protected void onResume() {
        // 親クラスリストビューのタイトルアニメーションを上書きする
        super.onResume();
        // Relies on title having been assigned in onCreate, which always runs before onResume.
        title.setAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));

    }

}
