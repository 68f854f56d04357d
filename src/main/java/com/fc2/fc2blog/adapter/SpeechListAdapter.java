/*
 * Shows a list of strings as TextViews built in code, without a layout resource. A new view gets
 * full-width layout params, 15dp side padding, vertical centering, the theme's large inverse text
 * appearance when the theme resolves it, and a minimum height. A recycled view only gets its text
 * replaced.
 */
package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fc2.fc2blog.common.Logger;

import java.util.List;

public class SpeechListAdapter extends ArrayAdapter<String> {
	/**
	 * Passed straight to setMinHeight, which takes pixels, so unlike the padding this value is not
	 * converted from dip.
	 */
	private final int LIST_PREFERED_HEIGHT = 65;
	private Context con;

	public SpeechListAdapter(Context context, List<String> objects) {
		super(context, 0, objects);
		con = context;
	}

	/**
	 * Converts dip to pixels with the display metrics; at a density of 2.0, 15 dip gives 30.0 px,
	 * which callers cast down to an int.
	 */
	private float toPixel(Resources res, int dip)
	{
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
		return px;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.d("", "getView(" + position + ", " + convertView + ", ) Start");

		Resources res = con.getResources();

		String item = getItem(position);
		Logger.w("", "### SpeechListAdapter " + position + " - " + item);

		ViewHolder holder;

		// The cast assumes convertView is a TextView made by this adapter; the code never inflates
		// any other kind of view.
		TextView temp = (TextView)convertView;

		if (temp == null) {
			temp = new TextView(con);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			temp.setLayoutParams(param);
			temp.setPadding((int)toPixel(res, 15), 0, (int)toPixel(res, 15), 0);

			temp.setGravity(Gravity.CENTER_VERTICAL);

			Resources.Theme th = con.getTheme();

			TypedValue tv = new TypedValue();
			// If the attribute does not resolve, the view keeps the default text appearance.
			if (th.resolveAttribute(android.R.attr.textAppearanceLargeInverse, tv, true)) {
				temp.setTextAppearance(con, tv.resourceId);
			}
			
			temp.setMinHeight(LIST_PREFERED_HEIGHT);

			temp.setCompoundDrawablePadding((int)toPixel(res, 14));

			holder = new ViewHolder();
			holder.text = temp;
			temp.setTag(holder);
		} else {
			holder = (ViewHolder)temp.getTag();
		}

		holder.text.setText(item);

		Logger.d("", "getView(" + position + ", " + convertView + ", ) End");
		return temp;
	}

	private class ViewHolder {
		TextView text;
	}
}
