/*
 * Binds a list of string maps to rows that show a thumbnail, an entry title and a blog title. Each
 * getView call inflates a new row, fills a ViewHolder and reads the "type_72", "title" and
 * "blog_title" keys of the entry at that position. When a thumbnail URL is present, it sets a
 * loading image, shows the progress bar and starts an ImageDownloadTask with both views and the
 * URL. Otherwise it shows a no-image drawable. clearCache clears the static ImageCache, which
 * every instance shares.
 */
package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.net.ImageCache;
import com.fc2.net.ImageDownloadTask;

import java.util.List;
import java.util.Map;

public class FeaturedEntryAdapter extends BaseAdapter {
	
	/**
	 * Stored as given, not copied, so later changes to the caller's list change getCount and the
	 * rows.
	 */
	private List<Map<String, String>> mEntriesList;
	
	static class ViewHolder {
		ImageView thumbnail;
		TextView enrtyTitle;
		TextView blogTitle;
		ProgressBar progressBar;
	}

	private LayoutInflater mInflater;

	public FeaturedEntryAdapter(Context context, List<Map<String, String>> entries) {
		mEntriesList = entries;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void clearCache() {
		ImageCache.clearCache();
	}

	@Override
	public int getCount() {
		return mEntriesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntriesList.get(position);
	}

	@Override
	public long getItemId(int parent) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 行ビューは毎回新しく生成する
		convertView = mInflater.inflate(R.layout.featured_entry_row, null);
		ViewHolder holder = new ViewHolder();
		holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		holder.enrtyTitle = (TextView) convertView.findViewById(R.id.text1);
		holder.blogTitle = (TextView) convertView.findViewById(R.id.text2);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
		// The holder is stored as the tag, but it is never read back, because a recycled
		// convertView is never reused here.
		convertView.setTag(holder);

		Map<String, String> entry = mEntriesList.get(position);
		// サムネイル画像
		String imageUrl = entry.get("type_72");
		// A missing "type_72" key gives null and takes the no-image branch; an empty string still
		// starts a download.
		if (imageUrl != null) {
			Logger.d("", "  thumbnail download start : " + imageUrl);
			holder.thumbnail.setTag(imageUrl);
			holder.thumbnail.setImageResource(R.drawable.thumbnail_loading);
			holder.progressBar.setVisibility(View.VISIBLE);
			ImageDownloadTask task = new ImageDownloadTask(holder.thumbnail, holder.progressBar, imageUrl);
			task.execute();
		}
		else {
			holder.thumbnail.setImageResource(R.drawable.thumbnail_noimage);
		}

		// エントリタイトル
		String entryTitle = entry.get("title");
		// A missing key gives null, which setText accepts and shows as empty text.
		holder.enrtyTitle.setText(entryTitle);

		// ブログタイトル
		String blogId = entry.get("blog_title");
		holder.blogTitle.setText(blogId);
		
		return convertView;
	}

}
