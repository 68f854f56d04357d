/*
 * Lets the user pick a stamp image from a grid filtered by three menus: a main tab, a category and
 * a color tab. On first use, reflection over the drawable resources fills a static map from each
 * "vstp_" name to its resource id. Each menu click updates the static ids, highlights the chosen
 * views and rebuilds the grid when the menu state changed. The grid's items are filtered by a name
 * prefix built from the three ids. Tapping a stamp returns its id to the caller, and the menu ids
 * are saved to preferences on finish so the next opening restores them.
 */
package com.fc2.fc2blog.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.StampCategory;
import com.fc2.fc2blog.data.StampMenuStatus;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImageStampSelect extends CommonActivity
implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These selection ids are static, so they outlive one activity instance, though onCreate
	 * overwrites them from preferences each time.
	 */
	private static int categoryId;
	private static int colorId;
	private static int mainId;
	private static int stampId;
	private int mResultCode = RESULT_CANCELED;
	private Intent intent = null;
	private static final String STAMP_PREFIX = "vstp_"; 

	private View[] tabMains = new View[1];
	private StampCategory[] categories = new StampCategory[6]; 
	private View[] colors = new View[4];
	private GridView stamps;

	private StampMenuStatus status;
	private BitmapFactory.Options opts;
	/**
	 * Maps each drawable field name starting with STAMP_PREFIX to its resource id. It is filled
	 * once per process and shared by every instance.
	 */
	private static final Map<String, Integer> stampResources = new HashMap<String, Integer>();
	/**
	 * Orders resource ids ascending by numeric value, not by resource name.
	 */
	private static final Comparator<Integer> stampComparator = new Comparator<Integer>() {
		@Override
		public int compare(Integer lhs, Integer rhs) {
			return lhs - rhs;
		}
	};
	private SharedPreferences mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// drawableからvstp_が始まるIDを保持
		if (stampResources.size() == 0) {
			Field[] fields = R.drawable.class.getFields();
			for (Field field: fields) {
				String name = field.getName();
				if (name.startsWith(STAMP_PREFIX)) {
					try {
						Object obj = field.get(null);
						if (obj instanceof Integer) {
							int id = (Integer)obj;
							stampResources.put(name, id);
						} else {
							// A matching field whose value is not an Integer stops the whole scan,
							// so any later prefixed fields are skipped.
							break;
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 通常のSharedPreferencesを取得
		mPreference = getSharedPreferences("ImageEditData",
				Context.MODE_PRIVATE);

		// 前回選択していたものを保持しておく
		stampId = mPreference.getInt("stamp_id", R.drawable.vstp_cat_cut_wrm_001);
		// The defaults apply when no key is stored. They resolve through getPrefix to
		// "vstp_cat_cut_wrm_", the same group as the default stampId.
		mainId = mPreference.getInt("stamp_main_id", R.id.tab_category);
		categoryId = mPreference.getInt("stamp_category_id", R.id.cat_cute);
		colorId = mPreference.getInt("stamp_color_id", R.id.tab_warm);

		// スタンプ選択時の有効メニュー取得用
		status = new StampMenuStatus();

		setContentView(R.layout.image_stamp_select);

		// メインカテゴリ
		tabMains[0] = (TextView)findViewById(R.id.tab_category);
		setOnClickListener(tabMains);
		categories[0] = new StampCategory(
				findViewById(R.id.cat_bubble),
				(ImageView)findViewById(R.id.cat_bubble_icon),
				R.drawable.edit_stamp_tab_bubble_on,
				R.drawable.edit_stamp_tab_bubble_off, this);
		categories[1] = new StampCategory(
				findViewById(R.id.cat_bubble),
				(ImageView)findViewById(R.id.cat_bubble_icon),
				R.drawable.edit_stamp_tab_bubble_on,
				R.drawable.edit_stamp_tab_bubble_off, this);
		categories[2] = new StampCategory(
				findViewById(R.id.cat_cool),
				(ImageView)findViewById(R.id.cat_cool_icon),
				R.drawable.edit_stamp_tab_cool_on,
				R.drawable.edit_stamp_tab_cool_off, this);
		categories[3] = new StampCategory(
				findViewById(R.id.cat_cute),
				(ImageView)findViewById(R.id.cat_cute_icon),
				R.drawable.edit_stamp_tab_cute_on,
				R.drawable.edit_stamp_tab_cute_off, this);
		categories[4] = new StampCategory(
				findViewById(R.id.cat_unique),
				(ImageView)findViewById(R.id.cat_unique_icon),
				R.drawable.edit_stamp_tab_unique_on,
				R.drawable.edit_stamp_tab_unique_off, this);
		categories[5] = new StampCategory(
				findViewById(R.id.cat_event),
				(ImageView)findViewById(R.id.cat_event_icon),
				R.drawable.edit_stamp_tab_event_on,
				R.drawable.edit_stamp_tab_event_off, this);

		colors[0] = findViewById(R.id.tab_warm);
		colors[1] = findViewById(R.id.tab_cold);
		colors[2] = findViewById(R.id.tab_mono);
		colors[3] = findViewById(R.id.tab_colorful);
		setOnClickListener(colors);

		stamps = (GridView)findViewById(R.id.stamps);
		stamps.setOnItemClickListener(this);

		// The views must be highlighted and the chart built only after setContentView and the
		// findViewById calls above have filled the view arrays.
		reSelect();
		makeStampChart(mainId, categoryId, colorId);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Googleアナリティクス
        EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Googleアナリティクス
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * タブ用のクリックリスナを設定
	 * @param views
	 */
	private void setOnClickListener(final View[] views) {
		for(View view: views) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		case R.id.tab_category:
			// Only one main tab exists, so this just records it; the chart is still rebuilt below.
			mainId = id;
			break;
		case R.id.cat_cute:
		case R.id.cat_unique:
		case R.id.cat_cool:
		case R.id.cat_bubble:
		case R.id.cat_event:
			reSelectCategory(id);
			categoryId = id;
			break;
		case R.id.tab_warm:
		case R.id.tab_cold:
		case R.id.tab_mono:
		case R.id.tab_colorful:
			reSelectCollor(id);
			colorId = id;
			break;
		default:
			break;
		}
		// Runs for every click, including the default branch; makeStampChart decides whether
		// anything is redrawn.
		makeStampChart(mainId, categoryId, colorId);
	}

	/**
	 * タブ、カテゴリにあったスタンプチャートをセットする
	 * 同じ状態では処理しない
	 * @param mid
	 * @param ctid
	 * @param clid
	 */
	private void makeStampChart(int mid, int ctid, int clid) {
		// The grid is rebuilt only when the status object reports that the three ids differ from
		// its last state.
		if (status.isChangedMenu(mid, ctid, clid)) {
			setStamps(mid, ctid, clid);
		}
	}

	/**
	 * メニュー項目（タブ、カテゴリ、色）からIDプレフィックスを生成し、それに該当する画像リソースのIDのリストを生成し
	 * GridViewにセットする
	 * @param mid
	 * @param ctid
	 * @param clid
	 */
	public void setStamps(int mid, int ctid, int clid) {
		// With a category tab, cat_cool and tab_mono the prefix is "vstp_cat_col_mon_". Every key
		// starting with it is added.
		String prefix = getPrefix(mid, ctid, clid);
		StampAdapter ids = new StampAdapter(this);
		Set<String> set = stampResources.keySet();
		for (String key: set) {
			if (key.startsWith(prefix)) {
				ids.add(stampResources.get(key));
			}
		}
		// Sorting is needed because HashMap key order is unspecified; without it the grid order
		// could change from one rebuild to the next.
		ids.sort(stampComparator);
		// A new adapter replaces the old one, so the previous list is dropped rather than cleared.
		stamps.setAdapter(ids);
	}

	/**
	 * メニューの状態からIDのプレフィックスを生成。
	 * 未知のパターンの場合、カテゴリ、キュート、暖色のデフォルトのプレフィックスを生成
	 * @param modeTab
	 * @param category
	 * @param colorTab
	 * @return IDのプレフィックス
	 */
	private String getPrefix(int modeTab, int category, int colorTab) {
		// The result always has four segments: "vstp_", tab, category and color. Unknown ids fall
		// back to "cat_", "cut_" and "wrm_".
		StringBuilder prefix = new StringBuilder(STAMP_PREFIX);

		// まずタブで部分的プレフィックスに分岐する
		switch(modeTab) {
		case R.id.tab_category:
			prefix.append("cat_");
			break;
		default:
			prefix.append("cat_");
		}

		// 次にカテゴリで部分的プレフィックスに分岐する
		switch(category) {
		case R.id.cat_cute:
			prefix.append("cut_");
			break;
		case R.id.cat_unique:
			prefix.append("unq_");
			break;
		case R.id.cat_cool:
			prefix.append("col_");
			break;
		case R.id.cat_bubble:
			prefix.append("bbl_");
			break;
		case R.id.cat_event:
			prefix.append("evt_");
			break;
		default:
			prefix.append("cut_");
		}

		// 最後に色で分岐させる
		switch(colorTab) {
		case R.id.tab_warm:
			prefix.append("wrm_");
			break;
		case R.id.tab_cold:
			// "col_" is also the cool category code, but it sits in a different segment, so the
			// two cannot be confused.
			prefix.append("col_");
			break;
		case R.id.tab_mono:
			prefix.append("mon_");
			break;
		case R.id.tab_colorful:
			prefix.append("clr_");
			break;
		default:
			prefix.append("wrm_");
		}
		return prefix.toString();
	}


	@Override
	public void finish() {
		// When no stamp was chosen, intent is still null and the result stays RESULT_CANCELED with
		// an empty Intent. onItemClick sets intent first, so its OK result is kept.
		if (intent == null) {
			intent = new Intent();
			setResult(mResultCode, intent);
		}
		Logger.d("", "###finish() call");
		super.finish();
		// 項目選択を保存
		SharedPreferences.Editor edit = mPreference.edit();
		// Only the menu ids are saved here. The "stamp_id" key read in onCreate is not written in
		// this method.
		edit.putInt("stamp_main_id", mainId);
		edit.putInt("stamp_category_id", categoryId);
		edit.putInt("stamp_color_id", colorId);
		edit.commit();
	}

	protected void reSelect() {
		reSelectCategory(categoryId);
		reSelectCollor(colorId);
	}

	protected void reSelectCategory(int ctid) {
		for (int i = 0; i < categories.length; i++) {
			// Each category is turned on if its id equals ctid and off otherwise, so at most the
			// matching entries stay lit.
			if (categories[i].getId() == ctid) {
				categories[i].on(this);
			} else {
				categories[i].off(this);
			}
		}
	}

	protected void reSelectCollor(int clid) {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i].getId() == clid) {
				// The chosen color tab gets the "on" background and all others the "off" one.
				colors[i].setBackgroundResource(R.drawable.edit_stamp_tab_tab_on);
			} else {
				colors[i].setBackgroundResource(R.drawable.edit_stamp_tab_tab_off);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tag is the resource id that StampAdapter.getView stores on each ImageView. A view
		// without an Integer tag is ignored.
		Object o = v.getTag();
		if (o != null && o instanceof Integer) {
			// Updating the static stampId also changes which cell getView highlights.
			stampId = (Integer)v.getTag();
			intent = new Intent();
			intent.putExtra("stampId", stampId);
			mResultCode = RESULT_OK;
			setResult(mResultCode, intent);
			finish();
		}
	}

	/**
	 * Holds the drawable resource ids for the grid and builds an ImageView showing each one.
	 */
	public class StampAdapter extends ArrayAdapter<Integer> {

		private Context mContext;
		public StampAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int id = getItem(position);
			ImageView imageView = (ImageView) convertView;
			// A recycled view is reused only if its tag already equals this id; otherwise a new
			// ImageView is created and tagged with id.
			if (imageView == null || (Integer)imageView.getTag() != id) {
				imageView = new ImageView(mContext);
				imageView.setTag(id);
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(5, 5, 5, 5);
			}

			// The decode options live in the outer activity, are created lazily once and are
			// shared by every getView call.
			if (opts == null) {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 1;
				opts.inPurgeable = true;
			}
			// The bitmap is decoded again on every call, even when the view is reused.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), id, opts);
			imageView.setImageBitmap(bmp);
			// タッチしたときの表示をあてたい。
			if (stampId == id) {
				imageView.setBackgroundResource(R.drawable.object_focused_skin);
			} else {
				imageView.setBackgroundResource(R.drawable.color_statechange_dlglist);
			}

			Logger.d("", "getView("+position+", "+convertView+", ) End");
			return imageView;
		}
	}
}
