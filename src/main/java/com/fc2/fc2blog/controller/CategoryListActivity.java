/*
 * Shows a blog's categories and returns the one the user taps. onCreate reads the stored account,
 * which the "blogid" and "userPass" extras can override, then makes one XML-RPC mt.getCategoryList
 * call. onCallFinished parses the JSON array reply into CategoryData rows, or shows an error
 * dialog. A tap returns categoryId and categoryName with RESULT_OK. switchViews toggles the list,
 * progress bar and empty view for each phase.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.fc2.fc2blog.Fc2Blog;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.adapter.CategoryListAdapter;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.fc2blog.data.CategoryData;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * カテゴリリスト.
 */
public class CategoryListActivity extends SherlockListActivity implements XmlRpcCallback {

    /**
     * Display modes taken by switchViews: list shown, request in progress, or no categories.
     */
    private static final int VIEW_MODE_NORMAL = 0;
    private static final int VIEW_MODE_REQUESTING = 1;
    private static final int VIEW_MODE_EMPTY = 2;
    /**
     * onListItemClick reads the tapped item from this list by position, so it must stay in step
     * with the adapter's rows.
     */
    private ArrayList<CategoryData> mCategoryList;
    private CategoryListAdapter mAdapter;
    private String mBlogId;
    private String mUserPass;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("# onCreate(Bundle)");
        super.onCreate(savedInstanceState);

        // Cancelled is the default result, so leaving without a tap returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.common_list);
        setTitle(R.string.categorylist_header);

        AccountData account = new AccountData();
        account.loadFromLocal(this);
        // The editor names the blog it writes to, which need not be the logged-in one.
        if (getIntent().getStringExtra("blogid") != null) {
            account.setBlogid(getIntent().getStringExtra("blogid"));
            account.setUserPass(getIntent().getStringExtra("userPass"));
        }
        mBlogId = account.getBlogid();
        mUserPass = account.getUserPass();

        mCategoryList = new ArrayList<CategoryData>();
        mAdapter = new CategoryListAdapter(this, mCategoryList);
        setListAdapter(mAdapter);

        // The request runs on every onCreate, including after recreation, starting from an empty
        // list.
        getCategoryList();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * ListViewの表示制御。<br>
     *
     * @param mode
     */
    private void switchViews(int mode) {
        View list = findViewById(android.R.id.list);
        View progress = findViewById(R.id.progress_bar);
        View empty = findViewById(android.R.id.empty);
        switch (mode) {
            case VIEW_MODE_NORMAL:
                list.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                empty.setVisibility(View.GONE);
                break;
            case VIEW_MODE_REQUESTING:
                // Requesting mode does not touch the empty view; it keeps whatever visibility it
                // had.
                list.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                break;
            case VIEW_MODE_EMPTY:
                list.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.INVISIBLE);
                empty.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /* (非 Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Logger.d("# onListItemClick(ListView, View, int, long)");
        super.onListItemClick(l, v, position, id);

        // position is used directly as an index into mCategoryList.
        CategoryData category = mCategoryList.get(position);
        Intent intent = new Intent();
        intent.putExtra("categoryId", category.getId());
        intent.putExtra("categoryName", category.getName());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * mt.getCategoryListを呼ぶ。<br>
     */
    private void getCategoryList() {
        switchViews(VIEW_MODE_REQUESTING);

        // The method name and this activity as callback go to XmlRpcMethod, along with the
        // Fc2Blog.isGreatFirewall() flag passed through unchanged.
        XmlRpcMethod method = new XmlRpcMethod("mt.getCategoryList", this, Fc2Blog.isGreatFirewall());
        // Parameters are positional: a fixed string literal, then the blog id, then the password.
        Object[] params = new Object[] { "hogehoge", mBlogId, mUserPass };
        method.call(params, 0);
    }

    /* (非 Javadoc)
     * @see com.fc2.blog.xmlrpc.XmlRpcCallback#onCallFinished(com.fc2.blog.xmlrpc.XmlRpcResponse)
     */
    public void onCallFinished(XmlRpcResponse response) {
        // Each failure becomes a code passed to ErrorDialogCreator: 1000 for a null response, the
        // server's own code for an error reply, and 1002 when JSON parsing fails. onException uses
        // 1001.
        if (response == null) {
            onError(1000);
        } else if (response.hasError()) {
            try {
                int errorCode = response.getErrorCode();
                onError(errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
                onError(1002);
            }
        } else {
            try {
                // The reply text must be a JSON array of objects. Each object is turned back into
                // a string for the CategoryData constructor.
                JSONArray root = new JSONArray(response.getJsonText());
                CategoryListAdapter adapter = (CategoryListAdapter) getListAdapter();
                int length = root.length();
                for (int i = 0; i < length; i++) {
                    CategoryData category = new CategoryData(root.getJSONObject(i)
                            .toString());
                    adapter.add(category);
                }
                adapter.notifyDataSetChanged();
                // A successful reply with zero categories switches to the empty view instead of
                // showing a blank list.
                if (adapter.getCount() == 0) {
                    switchViews(VIEW_MODE_EMPTY);
                } else {
                    switchViews(VIEW_MODE_NORMAL);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onError(1002);
            }
        }
    }

    /**
     * エラーダイアログを表示。<br>
     *
     * @param reason エラー原因
     */
    private void onError(int reason) {
        switchViews(VIEW_MODE_NORMAL);
        // No dialog is shown once the activity is finishing, so none is attached to a closing
        // window.
        if (!isFinishing()) {
            Dialog dialog = ErrorDialogCreator.createDialog(this, reason);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }

    /* (非 Javadoc)
     * @see com.fc2.blog.xmlrpc.XmlRpcCallback#onException(java.lang.Exception)
     */
    public void onException(Exception e) {
        switchViews(VIEW_MODE_NORMAL);
        // The exception is recorded in analytics as non-fatal before the generic error dialog is
        // shown.
        EasyTracker.getTracker().trackException("mt.getCategoryList", e, false);
        onError(1001);
    }
}
