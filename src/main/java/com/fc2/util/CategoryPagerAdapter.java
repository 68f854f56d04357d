/*
 * Pages emoticon grids for a picker. Each page is a GridView backed by an EmoticonsDatabase cursor
 * for one group named in R.array.group_name. Tapping an emoticon appends its text code to an
 * EditText found in the hosting Activity, then re-renders the whole text so that every bracketed
 * code matched by a regex shows as an image sized to the text height. The regex is built once in
 * the constructor from all text codes in the database.
 */
package com.fc2.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.emoticon.EmoticonsDatabase;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener
{
	private Context mContext;
	private EmoticonsDatabase mEmoticonDatabase;
	private LayoutInflater mInflater;
	private Pattern mEmoticonPattern;
	private EditText mPickupText;
	private StringBuilder mRawText;

	public CategoryPagerAdapter(Context context)
	{
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEmoticonDatabase = new EmoticonsDatabase(context);
		// The context must be an Activity whose layout holds input_char_code, because it is cast
		// and searched directly.
		mPickupText = (EditText)((Activity)context).findViewById(R.id.input_char_code);
		mRawText = new StringBuilder();
		createRegex();
	}

	/**
	 * ページ数を取得します
	 */
	@Override
	public int getCount()
	{
		// The page count is fixed at three, so R.array.group_name needs at least three entries,
		// since position indexes into it.
		return 3;
	}

	/**
	 * ページ破棄処理
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View v = (View)object;
		GridView gv = (GridView)v.findViewById(R.id.grid_emoji);
		CursorAdapter adapter = (CursorAdapter)gv.getAdapter();
		if (adapter != null)
		{
			// Detaching the cursor here frees the cursor that instantiateItem opened for this
			// page.
			adapter.changeCursor(null);
		}
		container.removeView(v);
	}

	/**
	 * ページ生成処理
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View v = mInflater.inflate(R.layout.emoticon_pager_frame, null, false);
		String[] group = mContext.getResources().getStringArray(R.array.group_name);
		GridView gv = (GridView)v.findViewById(R.id.grid_emoji);
		// The adapter takes over this cursor; destroyItem later releases it when the page is
		// removed.
		Cursor c = mEmoticonDatabase.getGroupCursor(group[position]);
		CursorAdapter adapter = new BitmapCursorAdapter(mContext, c, true, R.layout.emoticon_row);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		((ViewPager)container).addView(v, 0);
		return v;
	}

	/**
	 * ページタイトルを取得します.
	 */
	@Override
	public CharSequence getPageTitle(int position)
	{
		String[] group = mContext.getResources().getStringArray(R.array.group_name);
		return group[position].toUpperCase(Locale.getDefault());
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == (View)object;
	}

	/**
	 * 選択された絵文字のコードを入力欄に追加し、絵文字コードを画像で表示します
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The whole text is rebuilt on each tap and spans are recreated for every code in it, so
		// codes typed by hand also turn into images here.
		String keycode = mEmoticonDatabase.getTextCode(id);
		mRawText = new StringBuilder(mPickupText.getText());
		mRawText.append(keycode);

		SpannableStringBuilder builder = new SpannableStringBuilder(mRawText.toString());
		Matcher matcher = mEmoticonPattern.matcher(mRawText.toString());
		while (matcher.find())
		{
			int start = matcher.start();
			int end = matcher.end();
			String tag = matcher.group();
			float textHeight = mPickupText.getTextSize();
			BitmapDrawable d = null;
			Bitmap image = mEmoticonDatabase.getBitmap(tag, true);
			if (image != null)
			{
				float bw = image.getWidth();
				float bh = image.getHeight();
				// The bitmap is scaled to fit a square one text-height wide. For example, text
				// size 48 and a 96x64 bitmap give min(0.5, 0.75) = 0.5, so the bounds are 48x32.
				float ratio = Math.min(textHeight / bw, textHeight / bh);
				d = new BitmapDrawable(mContext.getResources(), image);
				d.setBounds(0, 0, (int)(bw * ratio), (int)(bh * ratio));
			}

			if (d != null)
			{
				builder.setSpan(new ImageSpan(d), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		mPickupText.setText(builder);
		// Moves the cursor to the end, since setText would otherwise reset the selection.
		mPickupText.setSelection(builder.length());
	}

	/**
	 * 正規表現を作成します
	 */
	private void createRegex()
	{
		// Reads every text_code, strips all square brackets, and builds an alternation with
		// escaped brackets. For example, "[smile]" and "[cry]" give "(\[smile\]|\[cry\])". Each
		// code is inserted as written, so codes should contain only characters with no special
		// regex meaning. With no rows the pattern is "()".
		List<String> emoticonTags = new ArrayList<String>();
		Cursor c = null;
		try
		{
			c = mEmoticonDatabase.readEmoticons();
			if (c != null && c.moveToFirst())
			{
				do
				{
					String code = c.getString(c.getColumnIndex("text_code"));
					code = code.replace("[", "");
					code = code.replace("]", "");
					emoticonTags.add(code);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		StringBuilder builder = new StringBuilder();
		int maxIndex, index;
		builder.append("(");
		for (maxIndex = emoticonTags.size(), index = 0; index < maxIndex; ++index)
		{
			builder.append("\\[");
			builder.append(emoticonTags.get(index));
			builder.append("\\]");
			if (index != maxIndex - 1)
			{
				builder.append("|");
			}
		}
		builder.append(")");
		mEmoticonPattern = Pattern.compile(builder.toString());
	}

	/**
	 * Inflates each grid cell from the given layout. bindView decodes the "image" blob on every
	 * bind, and only when the cell root is an ImageView; if decoding returns null, the view keeps
	 * whatever bitmap it already had.
	 */
	class BitmapCursorAdapter extends CursorAdapter
	{
		private LayoutInflater mInflater;
		private int mRowId;

		public BitmapCursorAdapter(Context context, Cursor c, boolean autoRequery, int resId)
		{
			super(context, c, autoRequery);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRowId = resId;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			if (view instanceof ImageView)
			{
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("image"));
				ByteArrayInputStream bais = new ByteArrayInputStream(blob);
				Bitmap bmp = BitmapFactory.decodeStream(bais);
				if (bmp != null)
				{
					((ImageView)view).setImageBitmap(bmp);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View v = mInflater.inflate(mRowId, null, false);
			return v;
		}
	}
}
