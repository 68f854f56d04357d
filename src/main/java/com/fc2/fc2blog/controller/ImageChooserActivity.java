/*
 * Lets the user pick a photo from a thumbnail grid of up to 200 images in the device media store,
 * newest first, limited to one folder when the launching intent names one. Each onStart re-runs
 * the query. onResume closes the screen as cancelled when CommonUtils.isSDCardFreeSpaceAvailable
 * returns false. Tapping a thumbnail opens ImagePreview with that file's path. onActivityResult
 * then forwards the chosen path, a save result with the current folder, or a full-storage result
 * to this screen's caller, or stays open after a cancel or failure. ImageAdapter draws each cell
 * from a micro thumbnail rotated by the photo's stored orientation.
 */
package com.fc2.fc2blog.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * デバイス上の写真を選択するサムネイル一覧画面を作るためのActivityクラス<br>
 * Intent経由でフォルダのフルパスを渡されるとそのフォルダ内の写真を、<br>
 * 渡されなかった場合は、デバイス上の写真を探索してサムネイル一覧を作成する。<br>
 * {@link com.fc2.fc2blog.controller.ImagePreview} で選択されると、そこで選んだ写真のフルパスを返り値とする。<br>
 * ImagePreviewでRESULT_CANCELが返った場合は、再度サムネイル画面に戻ってきて処理を再開する。
 * 
 * 
 */
public class ImageChooserActivity extends CommonActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * フォルダーパス指定用の定数。
     */
    public static final String EXTRA_DIRECTORY = "dirFullName";

    /** サムネイル作成をサポートするadapter */
    private ImageAdapter mAdapter;

    /** 対象全件を取得するためのcontentResolver */
    private ContentResolver mContentResolver;

    /** 処理対象データのフルパス */
    private String mCurrentDir = null;

    /**
     * Activity生成時に呼び出される<br>
     * {@link Activity#onCreate(Bundle)}和訳：<br>
     * onCreate(Bundle) をオーバーライド すること。この中で個々のActivityのセットアップを行う<br>
     * 画面オブジェクトの設定とコンテントリゾルバの保持を行う。
     * 
     * @param savedInstanceState
     *            最後に保存された状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // The folder extra is optional; without it, mCurrentDir stays null and every image is
        // listed.
        if (data != null && data.containsKey(EXTRA_DIRECTORY)) {
            mCurrentDir = data.getString(EXTRA_DIRECTORY);
        }
        setContentView(R.layout.image_choose);
        // The resolver serves both the image query in createAdapter and the thumbnail lookups in
        // ImageAdapter.
        mContentResolver = getContentResolver();
    }

    /**
     * Activityの開始処理<br>
     * {@link Activity#onStart()} のオーバーライド処理。
     * Activity開始時に呼び出される。<br>
     * adapterの生成処理、ボタンのリスナ登録、さらにはGoogle Analyticsを登録する。
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from ImagePreview, so the grid is rebuilt from
        // a fresh query each time.
        createAdapter();
        // add button listeners
        findViewById(R.id.imagechooser_cancelButton).setOnClickListener(this);

        // Google Analytics
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Activityの再開処理<br>
     * {@link Activity#onResume()} のオーバーライド処理。
     * Activity開始時、Activity停止状態からの復帰時に呼び出される。<br>
     * SDカードの空き容量を確認し、利用できなければ画面を終了する。
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; finishing here returns RESULT_CANCELED to the caller.
        if (!CommonUtils.isSDCardFreeSpaceAvailable()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Activityの中断処理<br>
     * Activityの中断処理。<br>
     * {@link Activity#onPause()} のオーバーライド処理。
     * 他のActivityに遷移した場合などにその遷移を開始する前に呼び出される。
     * このメソッド内でセーブ漏れのないようにすること<br>
     * →現状なにもなし
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 写真一覧リストのアイテムクリック時処理<br>
     * {@link android.widget.AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)} のオーバーライド処理。
     * アイテムがタップされた際に、次画面(ImagePreview)に遷移する。<br>
     * 引数のpositionから該当のアダプター要素を取得して、そのファイルパスを次画面に渡す。
     * 
     * @param parent
     *            タップされた一覧を保持するadapter
     * @param view
     *            タップされた一覧のViewインスタンス
     * @param position
     *            タップされたアイテムの、一覧の中での位置(0オリジン)
     * @param id
     *            タップされたアイテムのID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The cast holds because the adapter set in createAdapter returns an ImageItem from
        // getItem.
        ImageItem imageItem = (ImageItem) adapter.getItem(position);

        Intent intentImagePreview = new Intent(getApplicationContext(), ImagePreview.class);
        intentImagePreview.putExtra("imageFilePath", imageItem.mImagePath);
        // onActivityResult branches on the result code alone, not on this request code 0.
        startActivityForResult(intentImagePreview, 0);
    }

    /**
     * このActivityのボタン押下時処理<br>
     * {@link android.view.View.OnClickListener#onClick(View)} のオーバーライド処理。
     * ボタンタップ時にコールされる
     * 
     * @param v
     *            タップされたボタンのView
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imagechooser_cancelButton:
            setResult(RESULT_CANCELED);
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 画面間遷移時のデータ戻し受け取り<br>
     * {@link Activity#onActivityResult(int, int, Intent)} のオーバーライド処理。
     * startActivityForResultを伴う遷移が画面から戻ってきた際の処理を行う。<br>
     * setResultを用いて上位Activityにリザルト送信する(int,Intent)
     * 
     * @param requestCode
     *            呼び出し時に指定したリクエストコード
     * @param resultCode
     *            呼び先ActivityからのsetResult数値
     * @param data
     *            呼び先Activityからの戻りインテント。写真選択時は選択された写真のパスを含む。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("", "onActivityResult() Start");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CommonAppDef.categoryResCode.RES_DATA_IMAGE) {
            // 写真選択
            Intent intent = new Intent();
            // The path chosen in ImagePreview is copied into a new intent under the same key and
            // returned with the same result code.
            intent.putExtra("imageFilePath", data.getStringExtra("imageFilePath"));
            setResult(resultCode, intent);
            finish();

        } else if (resultCode == RESULT_CANCELED) {
            // 写真選択を画面から何もせずにbackキーで戻った場合は何もしない

        } else if (resultCode == CommonAppDef.categoryResCode.RES_SAVE_IMAGE) {
            // 現在のフォルダを付けて上位に戻す
            Intent intent = new Intent();
            // mCurrentDir is null when no folder was given, so the caller then receives a null
            // directory extra.
            intent.putExtra(EXTRA_DIRECTORY, mCurrentDir);
            setResult(resultCode, intent);
            finish();

        } else if (resultCode == CommonAppDef.categoryResCode.RES_SD_FULL) {
            // そのまま上位に戻す
            setResult(resultCode);
            // Passed on with no data intent.
            finish();

        } else if (resultCode == CommonAppDef.categoryResCode.RES_FAILURE_IMAGE) {
            // 画像の処理に失敗した旨を表示する
            CommonUtils.showAlertDialog(getString(R.string.alert_images_failed), this);
        }
        Logger.d("", "onActivityResult() End");
    }

    /**
     * 写真一覧Adapter生成処理<br>
     * 指定フォルダ(未指定なら全件)の写真を追加日時の新しい順に最大200件取得してadapterを構成する。
     * 
     */
    @SuppressWarnings("deprecation")
    private void createAdapter() {
        // Reads id, file path, date added and orientation for external images.
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.ORIENTATION };
        String selection = null;
        String[] selectionArgs = null;

        if (mCurrentDir != null) {
            // Only files directly inside the folder match. "/x/Pics" matches "/x/Pics/a.jpg" but not
            // "/x/Pics2/b.jpg" or subfolders. A '%' or '_' inside the folder name acts as a wildcard.
            String dir = mCurrentDir.endsWith("/") ? mCurrentDir : mCurrentDir + "/";
            // Adding the trailing slash first makes "/x/Pics" and "/x/Pics/" produce the same
            // patterns, "/x/Pics/%" and "/x/Pics/%/%".
            selection = MediaStore.Images.ImageColumns.DATA + " LIKE ? AND "
                    + MediaStore.Images.ImageColumns.DATA + " NOT LIKE ?";
            selectionArgs = new String[] { dir + "%", dir + "%/%" };
            Logger.d("", "  selection : " + selection);
        }

        // The LIMIT clause is appended to the sort-order string, so at most the 200 most recently
        // added rows come back.
        String order = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC LIMIT 200";
        Cursor cursor = mContentResolver.query(imageUri, projection, selection, selectionArgs, order);

        // A null or empty cursor sets no adapter, so the grid keeps whatever adapter an earlier
        // start gave it, or has none.
        if ((cursor != null) && (cursor.moveToFirst())) {
            List<ImageItem> imageList = new ArrayList<ImageItem>();
            do {
                ImageItem imageItem = new ImageItem();
                // Column indexes are looked up by name for each row. The values are copied into
                // ImageItem so that they outlive the cursor, which is closed below.
                imageItem.mId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                imageItem.mImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                imageItem.mOrientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                imageList.add(imageItem);
            } while (cursor.moveToNext());
            mAdapter = new ImageAdapter(getApplicationContext(), imageList);
            GridView gridView = (GridView) findViewById(R.id.imagechooser_gridview);
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(this);
            gridView.setFastScrollEnabled(true);
        }

        // The cursor is closed whether or not rows were found.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 写真データ<br>
     * ImageAdapter内でのみ取り扱うので、内部クラスとして定義する。
     * 
     */
    private class ImageItem {

        /** データID */
        long mId;

        /** ファイルフルパス */
        String mImagePath;

        /** スクリーンに対する撮影時のイメージ向き */
        int mOrientation;
    }

    /**
     * デバイス上の写真ファイルごとのサムネイルを表示するためのAdapter<br>
     * いわゆる一般的なサムネイル表示アダプタ。<br>
     * 
     */
    private class ImageAdapter extends BaseAdapter {

        /** 写真一覧を保持するlist */
        private List<ImageItem> mImageList = new ArrayList<ImageItem>();

        /** Activityのcontext */
        private Context mContext;

        /** ListItemに流し込むinflater */
        private LayoutInflater mInflater;

        /**
         * リストデータを指定してリストアダプタを作成。
         * 
         * @param c
         *            コンテキスト
         * @param images
         *            画像アイテムリスト
         */
        public ImageAdapter(Context c, List<ImageItem> images) {
            // Keeps the given list itself, so the grid shows exactly those items in query order.
            mContext = c;
            mImageList = images;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Adapter内リストの取得数
         * 
         * @return 写真の全件数
         */
        @Override
        public int getCount() {
            return mImageList.size();
        }

        /**
         * 指定位置のアイテムを取得するメソッド
         * 
         * @param position
         *            タップされたアイテムの、一覧の中での位置(0オリジン)
         * @return 対象写真アイテム
         */
        @Override
        public Object getItem(int position) {
            return mImageList.get(position);
        }

        /**
         * 指定位置のアイテムIDを取得するメソッド
         * 
         * @param position
         *            タップされたアイテムの、一覧の中での位置(0オリジン)
         * @return 写真のID
         */
        @Override
        public long getItemId(int position) {
            // The item id is the media store row id, the same id getThumbnail looks up.
            return mImageList.get(position).mId;
        }

        /**
         * サムネイル生成<br>
         * リスト項目一つ分のThumbnail生成メソッド
         * 
         * @param position
         *            タップされたアイテムの、一覧の中での位置(0オリジン)
         * @param convertView
         *            再利用されるView
         * @param parent
         *            サムネイル一覧の入った親View
         * @return 項目一つ分のView
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imgView;
            // Reuses a cell the grid passes back; otherwise it inflates grid_thumbnail_row, whose
            // root must be an ImageView for the cast.
            if (convertView == null) {
                imgView = (ImageView) mInflater.inflate(R.layout.grid_thumbnail_row, parent, false);
            } else {
                imgView = (ImageView) convertView;
            }

            ImageItem imageItem = mImageList.get(position);
            // The thumbnail is fetched synchronously each time a cell is bound, on the calling
            // thread.
            Bitmap bitmap = getThumbnail(imageItem.mId, imageItem.mOrientation);
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap);
                // A found thumbnail fades from transparent to opaque over 100 ms; a missing one
                // shows the nofile drawable without animation.
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(100);
                imgView.startAnimation(alphaAnim);
            } else if (bitmap == null) {
                imgView.setImageResource(R.drawable.nofile);
            }

            return imgView;
        }

        /**
         * 写真一覧リスト項目(1枚)分のサムネイル取得(生成)処理<br>
         * nullを返す場合もある。
         * 
         * @param id
         *            写真のID
         * @param orientation
         *            写真された当時の画面の方向
         * @return サムネイル画像
         */
        private Bitmap getThumbnail(long id, int orientation) {
            // Asks the media store for the MICRO_KIND thumbnail of this id, which may come back
            // null.
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            // Orientation is in degrees, and the thumbnail is rotated by that amount with
            // filtering on; for 90, width and height swap. A zero orientation or a null bitmap is
            // returned unchanged.
            if (orientation != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        }

    }
}
