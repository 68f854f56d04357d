/*
 * Shows ranking entries from a caller-supplied list that the adapter keeps by reference, so
 * getCount and getView read its current contents. Arrow and medal drawables and the rank suffix
 * text are loaded once in the constructor and shared by every row. getView chooses among them per
 * row from the item's rank and rank change, caching the row's views in a ViewHolder tag.
 */
package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.ranking.RankingItem;

import java.util.List;

public class RankingListAdapter2 extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<? extends RankingItem> mRankingItem;

	private Drawable mRankUp;
	private Drawable mRankStay;
	private Drawable mRankDown;
	
	/**
	 * Indexed by rank minus one, like mRankBgIds, so entries 0 to 2 belong to first through third
	 * place.
	 */
	private Drawable[] mRankImages = new Drawable[3];
	private int[] mRankBgIds = new int[] {
		R.drawable.ranking_top,
		R.drawable.ranking_second,
		R.drawable.ranking_third
	};

	private final String mRankSuffix;
	
	public RankingListAdapter2(Context context, List<? extends RankingItem> data) {	
		Logger.d("", "Constructor");
		mRankingItem = data;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources r = context.getResources();
		mRankUp = r.getDrawable(R.drawable.up);
		mRankStay = r.getDrawable(R.drawable.stay);
		mRankDown = r.getDrawable(R.drawable.down);
		
		mRankImages[0] = r.getDrawable(R.drawable.rank_1);
		mRankImages[1] = r.getDrawable(R.drawable.rank_2);
		mRankImages[2] = r.getDrawable(R.drawable.rank_3);
		
		// Appended to the numeric rank, so rank 7 displays as 7 followed by this resource text.
		mRankSuffix = r.getText(R.string.ranking_mygenreRankingNo).toString();
	}
	
	@Override
	public int getCount() {
		return mRankingItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mRankingItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.ranking_data2, null);

			// retreive all views
			TextView rankText = (TextView) v.findViewById(R.id.text_rank);
			ImageView rankImage = (ImageView) v.findViewById(R.id.image_rank);
			TextView textBlogName = (TextView) v.findViewById(R.id.text_blog_name);
			
			holder = new ViewHolder();
			holder.mRankView = rankText;
			holder.mRankImageView = rankImage;
			holder.mTitleView = textBlogName;
			
			v.setTag(holder);
		}
		else {
			holder = (ViewHolder)v.getTag();
		}
		
		RankingItem item = mRankingItem.get(position);

		int rank = item.getrank();

		// Each branch sets background, image visibility and text, because a recycled row may still
		// carry the other branch's state. Rank 2, for example, uses index 1 in both arrays and
		// hides the text behind the medal image.
		if (1 <= rank && rank <= 3) {
			v.setBackgroundResource(mRankBgIds[rank-1]);
			holder.mRankImageView.setImageDrawable(mRankImages[rank-1]);
			holder.mRankImageView.setVisibility(View.VISIBLE);
			holder.mRankView.setText(rank+mRankSuffix);
			holder.mRankView.setVisibility(View.INVISIBLE);
		}
		else {
			// It is 4th or later place.
			v.setBackgroundResource(R.drawable.color_statechange);
			holder.mRankImageView.setVisibility(View.INVISIBLE);
			holder.mRankView.setVisibility(View.VISIBLE);
			holder.mRankView.setText(rank+mRankSuffix);
		}
		
		Drawable image;
		int rankDiff = item.rankChange();

		// A positive change shows the up arrow and a negative one the down arrow, except at rank
		// 1. No change, or a drop while at rank 1, shows the stay arrow.
		if (rankDiff > 0) {
			// Rank has gone up. Arrow is up.
			image = mRankUp;
		} else if (rankDiff < 0 && rank != 1) {
			// Rank has gone down. Arrow is down.
			image = mRankDown;
			
		} else {
			// Rank hasn't changed, or the item is in first place. Arrow is stay.
			image = mRankStay;
		}
		// The arrow is drawn to the left of the blog name at its own intrinsic size.
		holder.mTitleView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		holder.mTitleView.setText(item.getuser().getblogname());
		
		return v;
	}
	
	static class ViewHolder {
		TextView mRankView;
		ImageView mRankImageView; 
		TextView  mTitleView;
	}
}
