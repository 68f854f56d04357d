/*
 * Shows a list of HTML decorations that the user can pick to wrap the text passed in under
 * EXTRA_TEXT, and returns the resulting markup to the caller under the same key. onCreate reads
 * the text, builds mTagList from four parallel static arrays, and binds the list to a ListView
 * through TagAdapter. A click does one of four things: it formats the text with the row's pattern,
 * returns a fixed rule, opens a color picker (answered in onActivityResult), or shows a dialog.
 * The paths that produce markup end in resultSend, which sets RESULT_OK and finishes. Any other
 * exit keeps the RESULT_CANCELED set at the start of onCreate.
 */
package com.fc2.fc2blog.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fc2.fc2blog.R;

import java.util.ArrayList;
import java.util.List;

public class TagListActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_TEXT = "text";

	/**
	 * Takes the color as %1$s and the text as %2$s, unlike the one-argument size and style
	 * patterns below; only buildColorTag fills it.
	 */
	private static final String TAG_COLOR = "<span style=\"color:%1$s\">%2$s</span>";
	private static final String TAG_LARGE = "<span style=\"font-size:x-large;\">%1$s</span>";
	private static final String TAG_MIDDLE = "<span style=\"font-size:large;\">%1$s</span>";
	private static final String TAG_SMALL = "<span style=\"font-size:x-small;\">%1$s</span>";
	private static final String TAG_BOLD = "<strong>%1$s</strong>";
	private static final String TAG_ITALIC = "<i>%1$s</i>";
	private static final String TAG_STRIKE = "<s>%1$s</s>";
	private static final String TAG_UNDERLINE = "<u>%1$s</u>";
	private static final String TAG_QUOTE = "<blockquote><p>%1$s</p></blockquote>";
	private static final String TAG_HORIZONTAL_RULE = "<hr size=\"1\" />";
	/**
	 * Takes four arguments and is never formatted by a row click here, because the hyperlink row
	 * opens LinkParamsDialog instead of reaching the default branch.
	 */
	public static final String TAG_ANCHOR = "<a href=\"%1$s\" title=\"%2$s\" %3$s>%4$s</a>";
	public static final String TAG_GOOGLE_SEARCH = "<a href=\"http://www.google.co.jp/search?num=50&q=%1$s\" %2$s>%3$s</a>";

	/**
	 * Text to decorate; it stays empty when the extra is absent, so the patterns then wrap an
	 * empty string.
	 */
	private String mPlaneText = "";
	private List<Tag> mTagList = new ArrayList<Tag>();
	private static final int REQUEST_PICK_COLOR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so that Back, or any click path that never reaches resultSend, reports
		// cancellation to the caller.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.common_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String selected = extras.getString(EXTRA_TEXT);
			if (null != selected) {
				mPlaneText = selected;
			}
		}

		// Must run before the adapter is attached, since TagAdapter reads mTagList directly for
		// its count and its rows.
		createTagList();

		TagAdapter adapter = new TagAdapter(getApplicationContext());
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		this.setTitle(R.string.write_entry_usertag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PICK_COLOR && resultCode == RESULT_OK) {
			// A missing extra gives 0, which buildColorTag turns into #000000.
			int color = data.getIntExtra("pick_color", 0);
			buildColorTag(color);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes mTagList, whose order follows the static arrays, so row 0 is the text
		// color entry.
		Tag tag = (Tag) mTagList.get(position);
		switch (tag.textId) {
			case R.string.html_tag_text_color: {
				Intent intent = new Intent(getApplicationContext(), ColorPickerActivity.class);
				startActivityForResult(intent, REQUEST_PICK_COLOR);
				break;
			}
			case R.string.html_tag_horizontal_rule:
				resultSend(TAG_HORIZONTAL_RULE);
				break;
			case R.string.html_tag_hyperlink: {
				LinkParamsDialog link = new LinkParamsDialog();
				link.setOnTextSettledListener(new LinkParamsDialog.OnTextSettledListener() {

					@Override
					public void onSettled(String result) {
						resultSend(result);
					}

					@Override
					public void onCanceled() {
					}
				});
				link.show(getSupportFragmentManager(), "link_params");
				break;
			}
			case R.string.html_tag_google_search: {
				GoogleSearchDialog search = new GoogleSearchDialog();
				search.show(getSupportFragmentManager(), "search");
				break;
			}
			// Reached by the size, style and quote rows, whose patterns take only %1$s; for
			// example, TAG_BOLD with the text abc gives <strong>abc</strong>.
			default:
				String decorated = String.format(tag.tagFormat, mPlaneText);
				resultSend(decorated);
				break;
		}
	}

	/** アイコンID */
	private static int sIconIds[] = {
			R.drawable.ic_tag_text_color,
			R.drawable.ic_tag_bigger_text,
			R.drawable.ic_tag_medium_text,
			R.drawable.ic_tag_smaller_text,
			R.drawable.ic_tag_bold,
			R.drawable.ic_tag_italic,
			R.drawable.ic_tag_strike_through,
			R.drawable.ic_tag_underline,
			R.drawable.ic_tag_blockuote,
			R.drawable.ic_tag_horizontal_rule,
			R.drawable.ic_tag_hyperlink,
			R.drawable.ic_tag_hyperlink,
	};

	/** タグの文字列 */
	private static int sTextIds[] = {
			R.string.html_tag_text_color,
			R.string.html_tag_bigger_text,
			R.string.html_tag_medium_text,
			R.string.html_tag_smaller_text,
			R.string.html_tag_bold,
			R.string.html_tag_italic,
			R.string.html_tag_strike_through,
			R.string.html_tag_underlined,
			R.string.html_tag_blockquote,
			R.string.html_tag_horizontal_rule,
			R.string.html_tag_hyperlink,
			R.string.html_tag_google_search,
	};

	/** サンプルテキストの文字列 */
	private static int sSampleIds[] = {
			R.string.html_tag_sample_text_color,
			R.string.html_tag_sample_bigger_text,
			R.string.html_tag_sample_medium_text,
			R.string.html_tag_sample_smaller_text,
			R.string.html_tag_sample_bold,
			R.string.html_tag_sample_italic,
			R.string.html_tag_sample_strike_through,
			R.string.html_tag_sample_underlined,
			R.string.html_tag_sample_blockquote,
			R.string.html_tag_sample_horizontal_rule,
			R.string.html_tag_sample_hyperlink,
			R.string.html_tag_sample_google_search,
	};

	/** タグのテキスト */
	private static String sTags[] = {
			TAG_COLOR,
			TAG_LARGE,
			TAG_MIDDLE,
			TAG_SMALL,
			TAG_BOLD,
			TAG_ITALIC,
			TAG_STRIKE,
			TAG_UNDERLINE,
			TAG_QUOTE,
			TAG_HORIZONTAL_RULE,
			TAG_ANCHOR,
			TAG_GOOGLE_SEARCH,
	};

	// アダプタクラス
	class TagAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private TagAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mTagList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTagList.get(position);
		}

		@Deprecated
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder when one is passed in, so findViewById runs
			// only when a row is first inflated.
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.html_tag_row, null);
				holder.titleView = (TextView) v.findViewById(R.id.title);
				holder.sampleView = (TextView) v.findViewById(R.id.summary);
				holder.iconView = (ImageView) v.findViewById(R.id.icon);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			Tag tag = mTagList.get(position);
			// These ints are resource ids, so setText and setImageResource look up the string and
			// drawable for each row.
			holder.titleView.setText(tag.textId);
			holder.sampleView.setText(tag.sampleId);
			holder.iconView.setImageResource(tag.iconId);
			return v;
		}
	}

	static class ViewHolder {
		TextView titleView;
		TextView sampleView;
		ImageView iconView;
	}

	/**
	 * タグラインアイテムクラス.
	 * アイコンIDと表示文字列とタグの形式文字列を保持
	 */
	class Tag {
		int iconId;
		int textId;
		int sampleId;
		String tagFormat;

		private Tag(int iconId, int textId, int sampleId, String tagFormat) {
			this.iconId = iconId;
			this.textId = textId;
			this.sampleId = sampleId;
			this.tagFormat = tagFormat;
		}
	}

	/**
	 * タグラインアイテムを作成する.
	 */
	private void createTagList() {

		// The four static arrays are parallel: entry i of each describes one row, so they must
		// keep the same length and order, because the loop bound comes from sIconIds alone.
		int size = sIconIds.length;
		for (int i = 0; i < size; i++) {
			Tag tag = new Tag(sIconIds[i], sTextIds[i], sSampleIds[i], sTags[i]);
			mTagList.add(tag);
		}

	}

	/**
	 * テキストの色設定をするためのタグを生成する.
	 * 
	 * @param color 色
	 */
	private void buildColorTag(int color) {
		// Formats the color as lowercase hex padded to at least six digits; for example, 0x00FF00
		// becomes #00ff00.
		String hexColor = "#" + (String.format("%1$06x", color));
		String result = String.format(TAG_COLOR, hexColor, mPlaneText);
		resultSend(result);
	}

	/**
	 * Ends the activity with the markup under EXTRA_TEXT and RESULT_OK, replacing the cancel
	 * result set in onCreate.
	 */
	private void resultSend(String result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_TEXT, result);
		setResult(RESULT_OK, data);
		finish();
	}
}
