/*
 * Lists a blog's categories and lets the user add, rename, delete and reorder them through XML-RPC
 * calls. onCreate loads the account's blog id and password, then getCategories fetches the list.
 * onCallFinished parses the reply into mCategoryData and builds a CategoryAdapter that draws it.
 * Each change sends its own request with the same id and password arguments, and each successful
 * change starts another fetch, so the screen always shows the server's list. While a request runs,
 * switchViews hides the list behind a progress bar. Dragging a row reorders mCategoryData in
 * place, and the drop sends the full order.
 */
package com.fc2.fc2blog.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.view.EditTextDialog;
import com.fc2.view.SortableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カテゴリ編集画面を表す{@link Activity}の実装
 *
 */
public class CategoryManagementActivity extends SherlockFragmentActivity implements XmlRpcCallback,
        AdapterView.OnItemClickListener {
    /**
     * Display states for switchViews: the list is shown, or the progress bar is shown while a
     * request runs.
     */
    private static final int VIEW_MODE_NORMAL = 0;

    private static final int VIEW_MODE_REQUESTING = 1;

    /**
     * Request codes passed to XmlRpcMethod.call and read back in onCallFinished to choose the next
     * step.
     */
    private static final int REQUEST_GET_CATEGORIES = 1;

    private static final int REQUEST_ADD_CATEGORY = 2;

    private static final int REQUEST_DELETE_CATEGORY = 3;

    private static final int REQUEST_MODIFY_CATEGORY = 4;

    private static final int REQUEST_ORDER_CATEGORY = 5;

    /**
     * Item indices of the two-entry list built in showListMenuDialog.
     */
    private static final int INDEX_EDIT_CATEGORY = 0;

    private static final int INDEX_DELETE_CATEGORY = 1;

    /** ドラッグしているアイテムのポジション */
    private int mDraggingPosition = -1;

    /** カテゴリー一覧 */
    private ListView mListView;

    /** ブログID */
    private String mBlogId;

    /** ブログパスワード */
    private String mBlogPassword;

    /** GFWフラグ */
    private boolean mIsGfw = false;

    /** カテゴリ情報を保持する{@link HashMap}のリスト */
    private ArrayList<HashMap<String, String>> mCategoryData;

    /** 削除モードを表すフラグ */
    private boolean mIsDeleteMode = false;

    /** カテゴリ画面のAdapter */
    private CategoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);
        setTitle(R.string.category_management);

        // The layout's list must be a SortableListView, because the two casts below rely on it for
        // drag sorting.
        mListView = (ListView) findViewById(R.id.list_categories);
        mListView.setOnItemClickListener(this);
        ((SortableListView) mListView).setDragListener(new SortableDragListener());
        ((SortableListView) mListView).setSortable(true);

        // Credentials are read once here and reused as the arguments of every request this screen
        // sends.
        AccountData account = new AccountData();
        account.loadFromLocal(this);
        mBlogId = account.getBlogid();
        mBlogPassword = account.getUserPass();
        // True only when the default locale's country matches China's; the value is passed to each
        // XmlRpcMethod created here.
        mIsGfw = Locale.getDefault().getCountry()
                .equals(Locale.CHINA.getCountry());

        // The first fetch starts during creation, so the progress bar shows until the list
        // arrives.
        getCategories();
    }

    @Override
    public void onCallFinished(XmlRpcResponse response) {
        // A null response is reported with the fixed code 1000, and the list view is restored.
        if (response == null) {
            onError(1000);
            switchViews(VIEW_MODE_NORMAL);
            return;
        }
        if (response.hasError()) {
            // If the error code itself cannot be read, the fixed code 1002 is shown instead.
            try {
                int errorCode = response.getErrorCode();
                onError(errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
                onError(1002);
            }
            switchViews(VIEW_MODE_NORMAL);
            return;
        }
        int requestId = response.getRequestCode();
        switch (requestId) {
        // A fresh list replaces mCategoryData, and createAdapter builds a new adapter and restores
        // the list view.
        case REQUEST_GET_CATEGORIES:
            String jsonData = response.getJsonText();
            parseCategories(jsonData);
            createAdapter();
            break;
        // Every change is followed by a full refetch, so the rows always come from the server and
        // not from local edits; the progress bar stays up until that fetch answers.
        case REQUEST_ADD_CATEGORY:
        case REQUEST_DELETE_CATEGORY:
        case REQUEST_MODIFY_CATEGORY:
        case REQUEST_ORDER_CATEGORY:
            getCategories();
            break;
        default:
            break;
        }
    }

    /**
     * Restores the list view after a failed call; no dialog is shown on this path.
     */
    @Override
    public void onException(Exception e) {
        e.printStackTrace();
        switchViews(VIEW_MODE_NORMAL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the add and delete actions, whose ids are handled in onMenuItemSelected.
        new MenuInflater(getApplicationContext()).inflate(
                R.menu.category_management, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId,
            MenuItem item) {

        switch (item.getItemId()) {
        case R.id.menu_add:
            showAddCategoryDialog();
            break;
        case R.id.menu_delete:
            // Flips delete mode; the rows redraw to show or hide the delete icon. Before a list
            // has arrived there is nothing to delete.
            if (mAdapter == null) break;
            mIsDeleteMode = mIsDeleteMode ? false : true;
            mAdapter.notifyDataSetInvalidated();
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Logger.d("", "+ onItemClick(AdapterView, View, int, long)");
        Logger.d("", "position : " + position + ", id : " + id);
        // Ignores clicks before any list has arrived and clicks at positions beyond the loaded
        // categories.
        if (mCategoryData == null || position >= mCategoryData.size()) {
            return;
        }

        Map<String, String> categoryData = mCategoryData.get(position);

        // The same tap renames a category in normal mode and asks to delete it in delete mode.
        if (mIsDeleteMode) {
            showDeleteConfirmDialog(categoryData);
        } else {
            showRenameCategoryDialog(categoryData);
        }
    }

    /**
     * 進捗画面の表示・非表示を切り替えます。
     *
     * @param mode 表示モード
     */
    private void switchViews(int mode) {
        // INVISIBLE is used and not GONE, so each view keeps its place in the layout while hidden.
        View categories = findViewById(R.id.list_categories);
        View progress = findViewById(R.id.progress_bar);

        switch (mode) {
        case VIEW_MODE_NORMAL:
            categories.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
            break;
        case VIEW_MODE_REQUESTING:
            categories.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * エラーメッセージを表示します。
     *
     * @param errorCode エラーコード
     */
    private void onError(int errorCode) {
        // ErrorDialogCreator turns the code into a dialog, which is shown at once over this
        // activity.
        Dialog error = ErrorDialogCreator.createDialog(this, errorCode);
        error.setOwnerActivity(this);
        error.show();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode and redraws the rows without delete icons; only a second
        // press finishes the activity. Delete mode can only be on once an adapter exists.
        if (mIsDeleteMode) {
            mIsDeleteMode = false;
            mAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * カテゴリー一覧を取得します
     *
     */
    private void getCategories() {
        XmlRpcMethod method = new XmlRpcMethod("mt.getCategoryList", this, mIsGfw);
        // The arguments are the blog id twice, then the password. The add, rename, delete and
        // order calls send the same three values ahead of their struct.
        Object[] params = new Object[] { mBlogId, mBlogId, mBlogPassword };
        method.call(params, REQUEST_GET_CATEGORIES);

        // The progress bar goes up after the call starts and stays until onCallFinished or
        // onException restores the list.
        switchViews(VIEW_MODE_REQUESTING);
    }

    /**
     * カテゴリーをリネームします。
     *
     * @param categoryData
     */
    private void renameCategory(Map<String, String> categoryData) {
        XmlRpcMethod method = new XmlRpcMethod("fc2.modifyCategory", this, mIsGfw);

        Map<String, String> params = new HashMap<String, String>();
        // Sends the name that the rename dialog has already written into categoryData, keyed to
        // that category's id.
        params.put("name", categoryData.get("categoryName"));
        params.put("fc2_category", categoryData.get("categoryId"));

        Object[] args = new Object[] { mBlogId, mBlogId, mBlogPassword, params };
        method.call(args, REQUEST_MODIFY_CATEGORY);
        switchViews(VIEW_MODE_REQUESTING);
    }

    /**
     * カテゴリーを追加します。
     *
     * @param categoryName
     */
    private void addCategory(String categoryName) {
        XmlRpcMethod method = new XmlRpcMethod("fc2.addCategory", this, mIsGfw);

        Map<String, String> params = new HashMap<String, String>();
        params.put("name", categoryName);

        Object[] args = new Object[] { mBlogId, mBlogId, mBlogPassword, params };
        method.call(args, REQUEST_ADD_CATEGORY);
        switchViews(VIEW_MODE_REQUESTING);
    }

    /**
     * カテゴリーを削除します。
     *
     * @param categoryData
     */
    private void deleteCategory(Map<String, String> categoryData) {
        /* カテゴリー削除 */
        XmlRpcMethod method = new XmlRpcMethod("fc2.deleteCategory", this, mIsGfw);

        Map<String, String> params = new HashMap<String, String>();
        // Only the id is sent to delete; the name is not used.
        params.put("fc2_category", categoryData.get("categoryId"));

        Object[] args = new Object[] { mBlogId, mBlogId, mBlogPassword, params };

        method.call(args, REQUEST_DELETE_CATEGORY);
        switchViews(VIEW_MODE_REQUESTING);
    }

    /**
     * カテゴリーの並び順を送ります。
     */
    private void orderCategories() {
        XmlRpcMethod method = new XmlRpcMethod(XmlRpcMethod.Fc2Blog.SORT_CATEGORY, this, mIsGfw);

        // The struct holds the category ids in the order shown.
        ArrayList<String> ids = new ArrayList<String>();
        // Walks mCategoryData in its current order, which onDuringDrag has already rearranged. For
        // example, if ids [1,2,3] are dragged so the third comes first, they are sent as [3,1,2].
        for (Map<String, String> categoryData : mCategoryData) {
            ids.add(categoryData.get("categoryId"));
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fc2_category", ids);

        Object[] args = new Object[] { mBlogId, mBlogId, mBlogPassword, params };
        method.call(args, REQUEST_ORDER_CATEGORY);
        switchViews(VIEW_MODE_REQUESTING);
    }

    /**
     * カテゴリー一覧の情報を保持します。
     *
     * @param jsonString カテゴリー一覧
     */
    private void parseCategories(String jsonString) {
        // リストの中身を用意
        mCategoryData = new ArrayList<HashMap<String,String>>();

        try {
            // A JSONException ends parsing and keeps the rows read before it, so a reply that is
            // not a JSON array leaves the list empty.
            JSONArray json = new JSONArray(jsonString);
            int categoryCount = json.length();
            for (int i = 0; i < categoryCount; i++) {
                JSONObject categoryJson = json.getJSONObject(i);
                String categoryId = categoryJson.getString("categoryId");
                String categoryName = categoryJson.getString("categoryName");

                // Each row keeps only the id and the name, under the keys that the adapter and the
                // request builders read.
                HashMap<String, String> hash = new HashMap<String, String>(2);
                hash.put("categoryId", categoryId);
                hash.put("categoryName", categoryName);
                mCategoryData.add(hash);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一覧画面用Adapterの作成
     *
     */
    private void createAdapter() {
        // A new adapter is made on every fetch instead of notifying the old one. It reads
        // mCategoryData directly, so that list must be set first.
        mAdapter = new CategoryAdapter(this);
        mListView.setAdapter(mAdapter);

        switchViews(VIEW_MODE_NORMAL);
    }

    /**
     * カテゴリーに対する操作メニューを表示します。
     *
     * @param categoryData 処理対象のカテゴリー
     */
    private void showListMenuDialog(final Map<String, String> categoryData) {
        // The entry order must match INDEX_EDIT_CATEGORY and INDEX_DELETE_CATEGORY, because
        // onClick switches on the tapped index.
        CharSequence[] items = { getText(R.string.edit_category),
                getText(R.string.delete_category) };
        AlertDialog.Builder menu = new AlertDialog.Builder(this);
        menu.setTitle(categoryData.get("categoryName"));
        menu.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {
                switch (which) {
                case INDEX_EDIT_CATEGORY:
                    showRenameCategoryDialog(categoryData);
                    break;
                case INDEX_DELETE_CATEGORY:
                    showDeleteConfirmDialog(categoryData);
                    break;
                default:
                    break;
                }
            }
        });
        AlertDialog dialog = menu.create();
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * カテゴリー追加要求を出す
     */
    private void showAddCategoryDialog() {
        // ダイアログ作成
        EditTextDialog dialog = new EditTextDialog(this, new EditTextDialog.OnTextSetListener() {

            @Override
            public void onTextSet(EditText mEditView, String text) {
                // Null or empty input is dropped without sending a request.
                if (text != null && text.length() > 0) {
                    /* カテゴリー追加 */
                    addCategory(text);
                }
            }
        });
        dialog.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        dialog.setDialogTitle(getString(R.string.add_category));
        dialog.show();
    }

    /**
     * カテゴリー名変更要求を出す
     *
     * @param categoryData 編集するカテゴリー
     */
    private void showRenameCategoryDialog(final Map<String, String> categoryData) {
        // ダイアログ作成
        EditTextDialog dialog = new EditTextDialog(this, new EditTextDialog.OnTextSetListener() {

            @Override
            public void onTextSet(EditText mEditView, String text) {
                if (text != null && text.length() > 0) {
                    // Writes the new name into the list's own map, which renameCategory then
                    // reads; the refetch after success replaces that map.
                    categoryData.put("categoryName", text);
                    renameCategory(categoryData);
                }
            }
        });
        dialog.setDialogTitle(getString(R.string.category_name));
        // Fills the field with the current name to start.
        dialog.setDefaultText(categoryData.get("categoryName"));
        dialog.show();
    }

    /**
     * カテゴリー削除要求を出す
     *
     * @param categoryData 編集するカテゴリー
     */
    private void showDeleteConfirmDialog(final Map<String, String> categoryData) {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(R.string.delete_category)
                .setMessage(R.string.info_category_delete);
        confirm.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface alertDialog, int which) {
                // Sends the delete, then closes the dialog; the negative button only closes it.
                deleteCategory(categoryData);
                alertDialog.dismiss();
            }
        });
        confirm.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface alertDialog, int which) {
                alertDialog.dismiss();
            }
        });

        AlertDialog dialog = confirm.create();
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Draws the rows of mCategoryData. It reads the activity's fields directly, so its count
     * follows whatever list is current when the list view asks.
     */
    class CategoryAdapter extends BaseAdapter {

        /** LayoutInflater */
        private LayoutInflater mInflater;

        private Drawable mArrowImage;

        private Drawable mDeleteImage;

        public CategoryAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources resources = context.getResources();
            // Both icons are loaded once, and getView swaps them into the same ImageView according
            // to delete mode.
            mArrowImage = resources.getDrawable(R.drawable.arrow);
            mDeleteImage = resources.getDrawable(R.drawable.delete);
        }

        @Override
        public int getCount() {
            return mCategoryData.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so the id onItemClick receives equals the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows take their ViewHolder back from the tag, so the child lookups run only
            // once for each inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_list_row,
                        null);

                holder = new ViewHolder();
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.image_arrow);
                holder.categoryView = (TextView) convertView
                        .findViewById(R.id.text_category_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // カテゴリー名セット
            Map<String, String> category = mCategoryData.get(position);
            holder.categoryView.setText(category.get("categoryName"));
            holder.categoryView.setTextColor(Color.BLACK);
            // Hides the text of the row at mDraggingPosition. With the value -1, no row matches.
            holder.categoryView.setVisibility(position == mDraggingPosition ? View.INVISIBLE
                    : View.VISIBLE);

            // カテゴリー削除画像
            if (mIsDeleteMode) {
                holder.arrowView.setImageDrawable(mDeleteImage);
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.from_right));
            } else {
                holder.arrowView.setImageDrawable(mArrowImage);
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    static class ViewHolder {
        /** カテゴリー名ビュー */
        TextView categoryView;

        /** アイコンビュー */
        ImageView arrowView;
    }

    /**
     * Keeps mCategoryData in step with a drag and sends the new order when the row is dropped.
     */
    class SortableDragListener extends SortableListView.SimpleDragListener {

        /**
         * On drop, clears the drag marker, redraws the rows and sends the whole current order; the
         * reply then starts a refetch.
         */
        @Override
        public boolean onStopDrag(int positionFrom, int positionTo) {
            mDraggingPosition = -1;
            mListView.invalidateViews();
            orderCategories();
            return super.onStopDrag(positionFrom, positionTo);
        }

        @Override
        public int onStartDrag(int position) {
            // Marks the picked row so that getView hides its text, and returns the same position
            // unchanged.
            mDraggingPosition = position;
            mListView.invalidateViews();
            return position;
        }

        @Override
        public int onDuringDrag(int positionFrom, int positionTo) {
            // Negative positions and non-moves change nothing and return positionFrom as it is.
            if (positionFrom >= 0 && positionTo >= 0
                    && positionFrom != positionTo) {
                // Moving down rotates the slice left. With [A,B,C,D] and a move from 1 to 3, B is
                // saved, C and D shift up, and B lands at 3, giving [A,C,D,B].
                if (positionFrom < positionTo) {
                    int start = positionFrom;
                    int end = positionTo;
                    HashMap<String, String> item = mCategoryData.get(start);
                    for (int i = start; i < end; ++i) {
                        mCategoryData.set(i, mCategoryData.get(i + 1));
                    }
                    mCategoryData.set(end, item);
                } else if (positionTo < positionFrom) {
                    int start = positionTo;
                    int end = positionFrom;
                    HashMap<String, String> item = mCategoryData.get(end);
                    for (int i = end; start < i; --i) {
                        mCategoryData.set(i, mCategoryData.get(i - 1));
                    }
                    mCategoryData.set(start, item);
                }
                // The dragged row now sits at positionTo, so the hidden text follows it there.
                mDraggingPosition = positionTo;
                mListView.invalidateViews();

                // Returns positionTo after a move, so the next call starts from the row's new
                // place.
                positionFrom = positionTo;
            }
            return positionFrom;
        }
    }
}
