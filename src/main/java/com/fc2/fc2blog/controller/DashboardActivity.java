/*
 * Runs the main dashboard screen: on creation it wires two buttons and a grid menu, counts
 * launches to offer a one-time store review prompt, and, when the installed version code is newer
 * than the stored one, shows release notes and clears saved image-edit settings. Each onResume
 * reloads the stored account. Without a blog ID and password it opens the account list for a
 * result; otherwise it forwards content shared from other apps, follows a request code saved in
 * TemporaryData, or toggles a banner. onActivityResult runs before the following onResume and
 * leaves the account picked there in mSharedAccount for that resume. Menu taps dispatch on the
 * icon resource stored in each grid item.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.fc2blog.data.TemporaryData;
import com.fc2.fc2blog.manager.ActivityStartManager;
import com.fc2.util.PreferenceProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * メインのダッシュボード画面
 */
public class DashboardActivity extends SherlockFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /*
     * 定数
     */

    /** 注目の記事(Viewerアプリ)のマーケット URL */
    private static final String BLOG_TOPICS_URL = "https://play.google.com/store/apps/details?id=com.fc2.fc2blog.viewer&" +
            "referrer=utm_source%3Dcom.fc2.android.fc2blog.dashboard%26utm_medium%3Dreferral";

    /** APPS URL */
    private static final String FC2_APPS_URL = "http://apps.example/for_android/";
    // ブログコントロールホスト
    private static final String BLOG_CONTROL_HOST_DEFAULT = "admin.blog.example";
    /**
     * Used instead of the default host when the device language equals the language of
     * Locale.CHINA; see the blog control case in onItemClick.
     */
    private static final String BLOG_CONTROL_HOST_ZH = "admin.blog.zh.example";
    // ブログコントロールパス
    private static final String BLOG_CONTROL_PATH = "control.php";
    // ブログコントロールパラメータ
    private static final String BLOG_CONTROL_PARAM_LANG = "lang";

    /**
     * Map keys for each grid item: createMenuAdapter binds them to the icon and text views, and
     * onItemClick reads the icon ID back to choose the action.
     */
    private static final String KEY_MENU_ICON_ID = "icon_id";
    private static final String KEY_MENU_LABEL = "label";

    /**
     * Preference holding the launch counter; a negative value marks the review prompt as already
     * shown, so onCreate stops counting.
     */
    private static final String PREF_KEY_LAUNCH_COUNT = "launch_count";

    /**
     * Opened by the OK button of the review dialog.
     */
    private static final String MARKET_URI = "https://play.google.com/store/apps/details?id=com.fc2.fc2blog";

    // マーケットレビュー案内表示カウント
    private static final int ABOUT_MARKET_REVIEW = 4;

    /** ダッシュボードに表示されているボタン */
    private static int[] sButtonIds = {
            R.id.btn_preview, R.id.btn_new_entry
    };

    /** DashBoardのMenuに表示されるアイコン */
    private static int[] sMenuIconIds = {
            R.drawable.menu_icon_old_entrys,
            R.drawable.menu_icon_comments,
            R.drawable.menu_icon_ranking,
            R.drawable.menu_icon_featured_entries,
            R.drawable.menu_icon_local_entrys,
            R.drawable.menu_icon_category_management,
            R.drawable.menu_icon_support,
            R.drawable.menu_icon_fc2_apps,

            R.drawable.menu_icon_app_settings,
            R.drawable.menu_icon_blog_control,
            R.drawable.menu_icon_share_url,
    };

    /** DashBoardのMenuに表示されるラベル */
    private static int[] sMenuLabelIds = {
            R.string.manageentry,
            R.string.CommAndTBLabel,
            R.string.ranking,
            R.string.featured_entries_title,
            R.string.manageentry_draft,

            R.string.category_management,
            R.string.SupportInquiryButtonLabel,
            R.string.fc2_apps,

            R.string.write_entry_color_detail,
            R.string.tab_blog,
            R.string.pref_title_send_blog_url,
    };

    /*
     * 変数
     */
    // メインメニュ用配列
    private List<Map<String, Object>> mMenuArray;
    
    // ブログアカウント情報
    private AccountData mAccountData = new AccountData();

    // 共有データの投稿先としてアカウント選択画面で選ばれたアカウント
    private AccountData mSharedAccount;

    /**
     * onCreate実装
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and in createMenuAdapter, or
        // they find no views.
        setContentView(R.layout.dashboard);
        
        // Buttonイベント設定
        for (int id : sButtonIds) {
            // Each ID in sButtonIds must exist in the dashboard layout, otherwise findViewById
            // returns null and this line throws.
            findViewById(id).setOnClickListener(this);
        }
        
        // actionbar設定
        ActionBar ab = this.getSupportActionBar();
        // The home icon is handled in onMenuItemSelected, where it opens the account list instead
        // of navigating up.
        ab.setDisplayHomeAsUpEnabled(true);
        
        // Menu設定
        createMenuAdapter();
        
        // プリファレンス読み込み
        PreferenceProvider pp = new PreferenceProvider(getApplicationContext());

        // ダイアログを表示する前にカウントアップする(負の場合はカウントアップしない)
        int launchCount = pp.readInt(PREF_KEY_LAUNCH_COUNT, 0);
        // Example: a stored 3 becomes 4, which reaches ABOUT_MARKET_REVIEW, so the dialog shows
        // and -1 is written. On later launches -1 is left as is and never reaches the threshold
        // again. The first launch reads the default 0 and stores 1.
        if (launchCount >= 0) {
            launchCount++;
        }

        // The dialog is shown before the new count is saved, but the count is set to -1 here, so
        // the prompt appears once whichever button is pressed.
        if (ABOUT_MARKET_REVIEW <= launchCount) {
            showReviewDialog();
            // ダイアログを表示したのでカウントは無効にする
            launchCount = -1;
        }

        // カウントを書き戻す
        pp.writeInt(PREF_KEY_LAUNCH_COUNT, launchCount);
        Logger.d("", "  launchCount : " + launchCount);
        
        // バージョンが更新されていたらインフォメーション画面を表示
        int versionCode = pp.readInt(R.string.pref_key_version_code, 0);

        PackageManager pm = getPackageManager();
        try {
            // バージョン情報の取得
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            // A missing stored code reads as 0, which is lower than any positive installed code,
            // so a fresh install also takes this branch.
            if (versionCode < pi.versionCode) {
                // 国コードを取得
                String lang = Locale.getDefault().getCountry();
                // Locale=日本,台湾,英語の場合、インフォメーション画面を表示
                String iso3country = Locale.getDefault().getLanguage();
                // lang holds the country code and iso3country the language code, so the release
                // notes show for country JP or TW, or for English in any country.
                if (lang.equals(Locale.JAPAN.getCountry()) ||
                    lang.equals(Locale.TAIWAN.getCountry()) ||
                    iso3country.equals(Locale.ENGLISH.getLanguage()) ) {
                    showInformationDialog();
                }

                // 画像編集の保存データをクリアする
                SharedPreferences sharedUserInfo = getSharedPreferences("ImageEditData", MODE_PRIVATE);
                // The image editor's saved stamp and pen choices are removed on every version
                // increase, whether or not the release-note dialog was shown.
                SharedPreferences.Editor editor = sharedUserInfo.edit();

                editor.remove("stamp_id");
                editor.remove("stamp_main_id");
                editor.remove("stamp_category_id");
                editor.remove("stamp_color_id");

                editor.remove("pen_width");
                editor.remove("pen_color");
                editor.remove("edge_width");
                editor.remove("edge_color");

                // commit writes synchronously and returns whether it succeeded; the result is not
                // checked here.
                editor.commit();
            }
            // Written even when unchanged, so the dialog and cleanup happen once per upgrade. If
            // the package lookup throws, nothing is written and the check repeats on the next
            // create.
            pp.writeInt(R.string.pref_key_version_code, pi.versionCode);

        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
    }
    
    /**
     * 開始時処理
     */
    @Override
    protected void onResume() {
        // Runs after onActivityResult when returning from the account list, so the account chosen
        // there is already loaded.
        super.onResume();
        
        // ブログアカウント情報読込
        loadAccountData();
        
        // getBlogId gives null when either the ID or the password is missing, so both are required
        // to stay on the dashboard.
        String blog_id = getBlogId();
        if (blog_id != null)
        {
            // Shows the blog ID as the title; the URL was already set as the subtitle by
            // loadAccountData.
            this.setTitle(blog_id);

            // 他アプリからの共有データがある場合
            if (EntryEditorActivity.getSharedExtraData() != null && !EntryEditorActivity.getSharedExtraData().isEmpty()) {
                
                // 他アプリからの共有の場合、新規エントリ画面表示
                if (EntryEditorActivity.getSharedExtraData().isAccountSelected()) {
                    // mSharedAccount is set by onActivityResult from the account list; when it is
                    // null the stored account is used.
                    AccountData account = mSharedAccount != null ? mSharedAccount : mAccountData;
                    ActivityStartManager.startWriteEntry(
                            DashboardActivity.this, 
                            account.getBlogid(),
                            account.getUserPass(),
                            account.getUrl(),
                            CommonAppDef.IntentPutEditMode.NEW);
                    
                } else {
                    // 他アプリからの共有の場合、アカウント選択画面を表示してアカウントを選択してもらう。
                    Intent intent = new Intent(getApplicationContext(), AccountListActivity.class);
                    // onActivityResult stores the account picked here in mSharedAccount before the
                    // next onResume runs.
                    startActivityForResult(intent, CommonAppDef.intentReqCode.ACCOUNT_LIST.ordinal());
                }
                
            } else {
                // 外部から直接ダッシュボード画面が起動された場合は、起動先画面に遷移する。
                // アカウントの情報を取得する。
                TemporaryData tData = new TemporaryData(this);
                // The request code comes from TemporaryData: 1000 opens the entry writer with that
                // data, 1003 the local draft list, 1002 the entry list, and any other value leaves
                // the dashboard in place.
                switch (tData.getReqCode()) {
                case 1000:
                    ActivityStartManager.startWriteEntry(this, tData, mAccountData.getBlogid(), mAccountData.getUserPass(), mAccountData.getUrl());
                    break;
                case 1003:
                    ActivityStartManager.startDraftInMobileList(this, mAccountData.getBlogid(), mAccountData.getUserPass(), mAccountData.getUrl(), false);
                    break;
                case 1002:
                    ActivityStartManager.startEntryList(this, mAccountData.getBlogid(), mAccountData.getUserPass(), mAccountData.getUrl(), false, false);
                    
                    break;
                }

                // 未課金ユーザーにのみバナーを表示
                if( !mAccountData.isPaidUser() 
                        && Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage()) ){
                    // The banner is shown only for accounts not marked as paid and a Japanese
                    // device language; otherwise it is hidden, so each resume updates it after an
                    // account or language change.
                    View vw = findViewById(R.id.image_banner);
                    vw.setVisibility(View.VISIBLE);
                    vw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent aIntent = new Intent(Intent.ACTION_VIEW, 
                                    Uri.parse("http://blog.example/contents/paid/?utm_source=appsAndroid&utm_medium=pblog10_320x50&utm_campaign=paid_free_house_ad1310"));
                            startActivity(aIntent);
                        }
                    });
                } else {
                    findViewById(R.id.image_banner).setVisibility(View.GONE);
                }
            }
        }
        else{
            // With no usable account the list is opened for a result, and onActivityResult
            // finishes the dashboard if the user comes back without any stored blog ID.
            Intent accountList = new Intent(this, AccountListActivity.class);
            startActivityForResult(accountList,CommonAppDef.intentReqCode.ACCOUNT_LIST.ordinal());
        }
    }
    
    /**
     * Activityが開始されたときにライフサイクルを追跡する。
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart(){
        super.onStart();
        // activityStart here pairs with activityStop in onStop, bracketing the time the screen is
        // visible for analytics.
        EasyTracker.getInstance().activityStart(this);
    }
    
    /**
     * Activityが停止されたときにライフサイクルを追跡する。
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    
    /*
     * ActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Reloaded because the account list may have changed the stored account.
        loadAccountData();
        // This is the raw stored ID, not filtered through getBlogId, so a stored ID without a
        // password still counts here.
        String blog_id = mAccountData.getBlogid();
        // The account list returns the picked account; for shared content it is not the stored one.
        mSharedAccount = data == null ? null : (AccountData) data.getSerializableExtra("account");

        // RESULT_OK shows the stored blog ID as the title; any other result, such as backing out,
        // closes the dashboard only when no blog ID is stored.
        switch(resultCode)
        {
        case RESULT_OK:
            this.setTitle(blog_id);
            break;
        default:
            if(blog_id == null || blog_id.length() == 0){
                finish();
            }
        }
    }

    /**
     * ActionBarの設定
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = new MenuInflater(getApplicationContext());
        // Adds the items from R.menu.dashboard; menu_about is handled in onMenuItemSelected.
        inflater.inflate(R.menu.dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * ActionBarのメニュー選択された場合
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int item_id = item.getItemId();
        switch(item_id)
        {
        // The home icon opens the account list for a result, handled in onActivityResult like the
        // one started from onResume.
        case android.R.id.home:
            Intent intent = new Intent(getApplicationContext(), AccountListActivity.class);
            startActivityForResult(intent, CommonAppDef.intentReqCode.ACCOUNT_LIST.ordinal());
            break;
        case R.id.menu_about:
            intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
            break;
        }
        // The superclass result is returned even for items handled above.
        return super.onMenuItemSelected(featureId, item);
    }
    
    /**
     * Buttonクリック時の動作
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        // Both buttons need an account with ID and password; otherwise a not-logged-in alert is
        // shown.
        if( getBlogId() != null ){
            switch (id) {
            case R.id.btn_preview:
    
                if (mAccountData == null)
                {
                    CommonUtils.showAlertDialog(getString(R.string.error), getString(R.string.commonutils_notlogin), this);
                    break;
                }
                String dispUrl = mAccountData.getUrl();
    
                // The stored blog URL is rewritten by CommonDestination for the CONNECT_BLOG mode
                // before it is opened.
                dispUrl = CommonDestination.changeUrl_withContext(
                        this,
                        CommonDestination.urlConnectMode.CONNECT_BLOG,
                        dispUrl);
    
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(dispUrl));
                // When no installed app can view the URL, startActivity throws
                // ActivityNotFoundException, which is shown as an invalid-page alert.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ane) {
                    CommonUtils.showAlertDialog(getString(R.string.error), getString(R.string.common_invalid_urlpage), this);
                }
                break;
                
            case R.id.btn_new_entry:
                // Always uses the stored account, unlike the shared-content path in onResume,
                // which prefers mSharedAccount.
                ActivityStartManager.startWriteEntry(this, mAccountData.getBlogid(), mAccountData.getUserPass(), mAccountData.getUrl(), CommonAppDef.IntentPutEditMode.NEW);
                break;
            }
        }
        else{
            CommonUtils.showAlertDialog(getString(R.string.commonutils_notlogin), this);
        }
    }

    /**
     * Menuのいずれかが押された場合の動作
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 動作選択はアイコンリソースIDにて判断
        int iconId = (Integer) mMenuArray.get(position).get(KEY_MENU_ICON_ID);
        Intent intent = null;

        // Dispatch goes by icon resource, not by position, so reordering sMenuIconIds together
        // with its labels needs no change here; an icon with no case does nothing.
        switch(iconId)
        {
        // 旧エントリー一覧
        case R.drawable.menu_icon_old_entrys:
            ActivityStartManager.startEntryList(this, mAccountData.getBlogid(), mAccountData.getUserPass(), mAccountData.getUrl(), false, false);
            break;
        // コメント/TB
        case R.drawable.menu_icon_comments:
            intent = new Intent(getApplicationContext(), CommentAndTbList.class);
            startActivity(intent);
            break;
        // ランキング
        case R.drawable.menu_icon_ranking:
            intent = new Intent(getApplicationContext(), RankingTab.class);
            // RankingTab receives only the blog ID, under the key blogid.
            intent.putExtra("blogid", mAccountData.getBlogid());
            startActivity(intent);
            break;
        // 注目の記事
        case R.drawable.menu_icon_featured_entries:
            try {
                // A custom action handled by a separate viewer app; when none is installed,
                // startActivity throws and the store page at BLOG_TOPICS_URL opens instead.
                final Intent intentPickup = new Intent("com.fc2.fc2blog.viewer.LAUNCH");
                startActivity(intentPickup);
            } catch (ActivityNotFoundException e) {
                // Viewer未インストール時はマーケットを開く
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(BLOG_TOPICS_URL)));
            }
            break;
        // ローカル管理
        case R.drawable.menu_icon_local_entrys:
            ActivityStartManager.startDraftInMobileList(this, mAccountData.getBlogid(), mAccountData.getUserPass(), mAccountData.getUrl(), false);
            break;
        // サポート/お問い合わせ
        case R.drawable.menu_icon_support:
            intent = new Intent(getApplicationContext(), MailFormActivity.class);
            // The support form receives the blog ID under the key p_name.
            intent.putExtra("p_name", mAccountData.getBlogid());
            startActivity(intent);
            break;
        // APPS
        case R.drawable.menu_icon_fc2_apps:
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FC2_APPS_URL));
            startActivity(intent);
            break;
        // アプリ設定
        case R.drawable.menu_icon_app_settings:
            intent = new Intent(getApplicationContext(), AppSettingsActivity.class);
            startActivity(intent);
            break;
        // カテゴリ設定
        case R.drawable.menu_icon_category_management:
            intent = new Intent(getApplicationContext(), CategoryManagementActivity.class);
            startActivity(intent);
            break;
            
        // ブログコントロール
        case R.drawable.menu_icon_blog_control:

            intent = new Intent(getApplicationContext(), BlogBrowserActivity.class);
            // Example: language en gives host BLOG_CONTROL_HOST_DEFAULT with lang=en, zh gives
            // BLOG_CONTROL_HOST_ZH with lang=zh, and ja gives the default host with no lang
            // parameter.
            String iso3country = Locale.getDefault().getLanguage();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http");
            builder.path(BLOG_CONTROL_PATH);
            // 日本語以外は言語パラメータを付加
            if( ! iso3country.equals(Locale.JAPANESE.getLanguage()) ){
                builder.appendQueryParameter(BLOG_CONTROL_PARAM_LANG, iso3country);
            }

            // ブログコントロールホスト
            if( iso3country.equals(Locale.CHINA.getLanguage()) ){
                Logger.d("", "  locale : china");
                builder.authority(BLOG_CONTROL_HOST_ZH);
            }
            else{
                Logger.d("", "  locale : default");
                builder.authority(BLOG_CONTROL_HOST_DEFAULT);
            }
            Uri uri = builder.build();
            Logger.d("", "  url : " + uri.toString());

            // The built URI travels as the intent data, not as an extra.
            intent.setData(uri);
            startActivity(intent);
            break;
            
        case R.drawable.menu_icon_share_url:
            // URL共有
            String shareTitle = getString(R.string.app_name);
            // Example: a blog named Diary at URL u is shared as the text "Diary : u", with the app
            // name as the subject.
            String AreaProperties = mAccountData.getBlogName() + " : " + mAccountData.getUrl();
            
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, AreaProperties);
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            startActivity(intent);
        }
    }

    /*
     * インフォメーションダイアログを表示
     */
    private void showInformationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shown from onCreate at most once per version increase; the only button just cancels.
        builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.info_release_note_title)
            .setMessage(R.string.info_release_note_message).setIcon(R.drawable.ic_release_note)
            .setNegativeButton(R.string.release_note_negative, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        AlertDialog dialog = builder.create();
        // setOwnerActivity ties the dialog to this activity.
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /*
     * マーケットレビューダイアログを表示
     */
    private void showReviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.dialog_title_about_market_review);
        builder.setMessage(R.string.info_about_market_review);
        // OK opens the app's store page through ACTION_VIEW and then dismisses the dialog; Cancel
        // only closes it.
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(MARKET_URI));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(this);
        dialog.show();
        return;
    }

    /**
     * Getter: ユーザID
     * 
     * @return ブログID(IDかパスワードが未設定の場合はnull)
     */
    private String getBlogId() {
        // Example: an ID set with an empty password gives null, just as a missing ID does.
        String blog_id = mAccountData.getBlogid();
        String userpass = mAccountData.getUserPass();
        if (blog_id == null || blog_id.equals("") || userpass == null
                || userpass.equals("")) {
            blog_id = null;
        }
        return blog_id;
    }

    /**
     * ブログアカウント情報読込
     */
    private void loadAccountData() {
        // A fresh AccountData each time, so no field from the previous account survives a reload.
        mAccountData = new AccountData();
        mAccountData.loadFromLocal(this);

        // アクションバーにサブタイトルセット
        String url = mAccountData.getUrl();
        // The subtitle is set only for a non-empty URL, so an earlier subtitle stays otherwise.
        if( url != null && url.length() > 0 ){
            getSupportActionBar().setSubtitle(url);
        }
    }

    /**
     * メインメニュ用Adapterの生成
     */
    private void createMenuAdapter() {
        mMenuArray = new ArrayList<Map<String, Object>>();
        // Icons and labels are paired by index and the loop runs over sMenuIconIds, so
        // sMenuLabelIds needs at least as many entries; both hold 11.
        int listSize = sMenuIconIds.length;
        for (int i = 0; i < listSize; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(KEY_MENU_ICON_ID, sMenuIconIds[i]);
            // SimpleAdapter shows the label through its string form and the Integer icon as an
            // image resource.
            map.put(KEY_MENU_LABEL, this.getText(sMenuLabelIds[i]));
            mMenuArray.add(map);
        }

        // from and the to array match by position: icon_id goes to R.id.icon and label to
        // R.id.text in each main_index_icon cell.
        String[] from = { KEY_MENU_ICON_ID, KEY_MENU_LABEL };
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                getApplicationContext(),
                mMenuArray,
                R.layout.main_index_icon,
                from,
                new int[] { R.id.icon, R.id.text });

        GridView gv = (GridView) findViewById(R.id.grid_main_menu);
        gv.setAdapter(simpleAdapter);
        // Taps reach onItemClick with the grid position, which indexes mMenuArray in the order
        // built above.
        gv.setOnItemClickListener(this);
    }
}
