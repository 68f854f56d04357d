package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.data.CategoryData;

import java.util.List;

/**
 * This class initialize category list items. This class extend ArrayAdapter to set resource
 * for activity.
 * @see android.widget.ArrayAdapter
 */
public class CategoryListAdapter extends ArrayAdapter<CategoryData> {

	/**
	 * Title view of the current category row.
	 */
	private TextView mTitle;

	private LayoutInflater clInflater;

	/**
	 * Resource id 0 is passed because getView below inflates the row layout itself, so the
	 * ArrayAdapter default view creation is never used.
	 */
	public CategoryListAdapter(Context context, List<CategoryData> objects) {
		super(context,0, objects);
		clInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 * category list set resource to research view id.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View clView = convertView;

		// Only a null convertView is inflated. A recycled row keeps its old title when the item at
		// this position is null.
		if(clView == null) {
			clView = clInflater.inflate(R.layout.commonlist_data_category, null);
		}

		CategoryData data = getItem(position);
		if(data != null) {
			mTitle = (TextView) clView.findViewById(R.id.categorylistdata_title);
			mTitle.setText(data.getName());
		}

		return clView;
	}

}
