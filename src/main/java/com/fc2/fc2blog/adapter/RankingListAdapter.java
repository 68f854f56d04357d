/*
 * Renders RankingItem rows. It inflates ranking_data only when no recycled view is given and
 * caches the four child views in a ViewHolder tag. Ranks 1 to 3 get their own background and rank
 * image and hide the text rank. Any other rank shows the number followed by a string resource,
 * over a default background. An arrow image from rankChange and the user's blog name finish the
 * row.
 */
package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.ranking.RankingItem;

import java.util.List;

@Deprecated
public class RankingListAdapter<E> extends ArrayAdapter<RankingItem> {
	private LayoutInflater inflater;
	private Context con;

	public RankingListAdapter(Context context, List<RankingItem> objects) {
		super(context, 0, objects);
		Logger.d("", "Constructor");

		con = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.d("", "getView(" + position + ", " + convertView + ", ) Start");

		RankingItem item = (RankingItem) getItem(position);
		int myRank = item.getrank();

		View view = convertView;
		ViewHolder holder;

		// Only new views are inflated and get a holder, so a recycled view must come from this
		// adapter for its tag to be a ViewHolder.
		if (view == null) {
			view = inflater.inflate(R.layout.ranking_data, null);
			ImageView img_rank = (ImageView) view.findViewById(R.id.rankingData_img_rank);
			TextView text_rank = (TextView) view.findViewById(R.id.rankingData_text_rank);
			ImageView img_yesterday = (ImageView) view.findViewById(R.id.rankingData_img_yesterday);
			TextView text_Main = (TextView) view.findViewById(R.id.rankingData_text_Main);
			
			holder = new ViewHolder();
			holder.imgRank = img_rank;
			holder.textRank = text_rank;
			holder.imgYesterday = img_yesterday;
			holder.textTitle = text_Main;
			
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder)view.getTag();
		}
			
		// Every branch sets the visibility of both imgRank and textRank, so a recycled row from a
		// top-3 item does not keep its image when it is reused for a lower rank, or the other way
		// round.
		switch (myRank) {
		case 1:
			view.setBackgroundResource(R.drawable.ranking_top);
			holder.imgRank.setImageResource(R.drawable.rank_1);
			holder.imgRank.setVisibility(View.VISIBLE);
			holder.textRank.setVisibility(View.GONE);
			break;
		case 2:            
			view.setBackgroundResource(R.drawable.ranking_second);
			holder.imgRank.setImageResource(R.drawable.rank_2);
			holder.imgRank.setVisibility(View.VISIBLE);
			holder.textRank.setVisibility(View.GONE);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.ranking_third);
			holder.imgRank.setImageResource(R.drawable.rank_3);
			holder.imgRank.setVisibility(View.VISIBLE);
			holder.textRank.setVisibility(View.GONE);
			break;
		default:
			view.setBackgroundResource(R.drawable.color_statechange);
			holder.imgRank.setVisibility(View.GONE);
			// For example, rank 12 gives "12" followed by the ranking_mygenreRankingNo string.
			holder.textRank.setText(myRank + con.getString(R.string.ranking_mygenreRankingNo));
			holder.textRank.setVisibility(View.VISIBLE);
		}
		
		// A positive change shows up and zero shows stay. A negative change shows down except at
		// rank 1, which keeps stay: rank 1 with -2 shows stay, while rank 4 with -2 shows down.
		int rankUp = item.rankChange();
		int resId = R.drawable.stay;
		if (rankUp > 0) {
			resId = R.drawable.up;
		} else if (rankUp < 0 && myRank != 1) {
			resId = R.drawable.down;
		}
		holder.imgYesterday.setImageResource(resId);
		holder.textTitle.setText(item.getuser().getblogname());

		Logger.d("", "getView() End");
		return view;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView imgRank;
		TextView textRank;
		ImageView imgYesterday;
		TextView textTitle;
	}
}
