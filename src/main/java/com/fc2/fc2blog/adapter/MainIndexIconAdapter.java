/*
 * Shows DashboardActivity.Menu values as icon-and-label cells, reusing a recycled view when one is
 * passed in. Each cell is tagged with its Menu value and gets the activity as its click listener,
 * so the click handler can read the tag to find the chosen item. The three-argument ArrayAdapter
 * constructor starts with no items; they have to be added through ArrayAdapter's add methods.
 */
package com.fc2.fc2blog.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.controller.DashboardActivity;

public class MainIndexIconAdapter extends ArrayAdapter<DashboardActivity.Menu> {
	private DashboardActivity mi;

	public MainIndexIconAdapter(DashboardActivity mi) {
		super(mi, R.layout.main_index_icon, R.string.empty);

		this.mi = mi;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		DashboardActivity.Menu id = getItem(position);

		// A new cell is inflated only when there is no recycled view.
		if (v == null) {
			v = mi.getLayoutInflater().inflate(R.layout.main_index_icon, null);
		}

		// These three calls run for every cell, including recycled ones, so a reused view never
		// keeps the tag of the item it showed before.
		v.setClickable(true);
		v.setTag(id);
		v.setOnClickListener(mi);

		ImageView iv = (ImageView) v.findViewById(R.id.icon);
		TextView tv = (TextView) v.findViewById(R.id.text);

		// A Menu value with no case here leaves whatever icon and text the view already had, such
		// as a recycled cell's earlier contents.
		switch (id) {
		case ENTRY_LIST:
			iv.setImageResource(R.drawable.menu_icon_old_entrys);
			tv.setText(R.string.manageentry);
			break;
		case COMMNET_IB_LIST:
			iv.setImageResource(R.drawable.menu_icon_comments);
			tv.setText(parent.getContext().getString(R.string.CommAndTBLabel));
			break;
		case RANKING:
			iv.setImageResource(R.drawable.menu_icon_ranking);
			tv.setText(parent.getContext().getString(R.string.ranking));
			break;
		case FEATURE:
			iv.setImageResource(R.drawable.menu_icon_featured_entries);
			tv.setText(parent.getContext().getString(R.string.featured_entries_title));
			break;
		case DRAFT_LIST:
			iv.setImageResource(R.drawable.menu_icon_local_entrys);
			tv.setText(parent.getContext().getString(R.string.manageentry_draft));
			break;
		case SUPPORT:
			iv.setImageResource(R.drawable.menu_icon_support);
			tv.setText(parent.getContext().getString(R.string.SupportInquiryButtonLabel));
			break;
		case BLOG_CONTROL:
			iv.setImageResource(R.drawable.menu_icon_blog_control);
			tv.setText(parent.getContext().getString(R.string.tab_blog));
		}

		return v;
	}
}
