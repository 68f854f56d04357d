package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.CommentAndTbList;
import com.fc2.fc2blog.data.TrackBackListDataLite;

import java.util.List;

public class TrackBackListAdapter extends ArrayAdapter<TrackBackListDataLite> {

	/**
	 * Tag keys for the row views
	 * <li>R.string.blog : save track back id
	 * <li>R.string.writeentry : save track back position
	 */
	private final int TRAGET_ID = R.string.blog;
	/**
	 * setTag(int, Object) needs an application resource id as its key, so two string ids are used
	 * as tag keys. onClick reads the values back under the same keys.
	 */
	private final int POSITION = R.string.writeentry;

	/**
	 * This object listen touch to the view
	 */
	private CommentAndTbListClickListener clickListener = new CommentAndTbListClickListener();
	
	/**
	 * This list saved TrackBackListDataLite object list.
	 * @see com.fc2.fc2blog.data.TrackBackListDataLite
	 */
	private List<TrackBackListDataLite> list;
	
    /**
     * This object access to activity ({@code CommentAndTbList}) method. 
     */
	private CommentAndTbList parentObj = null;
	
	private TextView mTitle, mposterName, mpostedData, mexcerpart;
	private ImageView mAcceptImageButton, mDeleteImageButton;
	private LinearLayout mClickableLinearLayout;

	private LayoutInflater elInflater;

	/**
	 * Check End of data(For additional fetching (Paging))
	 */
	private boolean isDataAddPossible = true;

	/**
	 * The context must be a CommentAndTbList because it is cast here and used for labels and click
	 * handling; any other context throws ClassCastException. The list is kept by reference, so
	 * getList returns the backing list.
	 */
	public TrackBackListAdapter(Context context, List<TrackBackListDataLite> objects) {
		super(context,0, objects);
		
		parentObj = (CommentAndTbList)context;
		elInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = objects;
	}

	/**
	 * Get Json Result List
	 * @return list data
	 */
	public List<TrackBackListDataLite> getList() {
		return list;
	}

	/**
	 * Check End of data(For additional fetching (Paging))
	 * @return true : Possible for Additional Data
	 */
	public boolean getisDataAddPossible() {
		Logger.d("", "getisDataAddPossible()");
		return isDataAddPossible;
	}

	/**
	 * Set more data
	 * @param isDataAddPossible isDataAddPossible
	 */
	public void setDataAddPossible(boolean isDataAddPossible) {
		this.isDataAddPossible = isDataAddPossible;
	}
	
	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 * This method is important for setting resource to view and set object to parent/subclass
	 * view. This method used to initialize all resource called from parent class.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View commentListView = convertView;

		// Only a null convertView is inflated. Recycled rows keep old tags and text, so every
		// field below is rebound on each call.
		if(commentListView == null) {
			commentListView = elInflater.inflate(R.layout.commonlist_data_comm_traba, null);
		}
		
		//Get a data object by position in List
		TrackBackListDataLite lite = getItem(position);
		if(lite != null) {
			//Get a member reference 
			mTitle = (TextView) commentListView.findViewById(R.id.commonlist_data_comm_traba_title);
			mposterName = (TextView) commentListView.findViewById(R.id.commonlist_data_comm_traba_poster);
			mpostedData = (TextView) commentListView.findViewById(R.id.commonlist_data_comm_traba_posted);
			mexcerpart = (TextView) commentListView.findViewById(R.id.commonlist_data_comm_traba_body);
			mAcceptImageButton = (ImageView) commentListView.findViewById(R.id.commonlist_data_comm_traba_imgaccept);
			mDeleteImageButton = (ImageView) commentListView.findViewById(R.id.commonlist_data_comm_traba_imgdelete);
			mClickableLinearLayout = (LinearLayout) commentListView.findViewById(R.id.commonlist_data_comm_traba_entrylist_ll);
			
			//Set Title
			String title = lite.getTitle();
			mTitle.setText(title);
			
			//Set Author
			String tempNameStr = lite.getBlogName();
			// A null blog name shows as the text "null" after the label, because of string
			// concatenation.
			String posterNameStr = parentObj.getString(R.string.trackbacklist_sender) +
							" : " + tempNameStr;
			mposterName.setText(posterNameStr);
			
			//Set Date
			String tempDate = lite.getDateCreated();
			// getDateCreated must hold at least eight characters. The first eight are split 4/2/2
			// and joined with slashes, so yyyyMMdd... becomes yyyy/MM/dd. A shorter string throws
			// StringIndexOutOfBoundsException.
			String postedDataStr = parentObj.getString(R.string.trackbackdetail_posteddate_label) +
							" : " + 
							tempDate.substring(0, 4) + "/" +
							tempDate.substring(4, 6) + "/" +
							tempDate.substring(6, 8);
			mpostedData.setText(postedDataStr);
			
			//Set Excerpart
			String tempExcerpart = lite.getDescription();
			mexcerpart.setText(tempExcerpart);
			
			//Set target for view
			String targetid = lite.getTrackabckId();
			// The trackback id and row position go on each clickable view so the one shared
			// listener can tell which row was touched.
			mAcceptImageButton.setTag(TRAGET_ID, targetid);
			mDeleteImageButton.setTag(TRAGET_ID, targetid);

			mAcceptImageButton.setTag(POSITION, Integer.valueOf(position));
			mDeleteImageButton.setTag(POSITION, Integer.valueOf(position));

			//Set on click listener to views
			mAcceptImageButton.setOnClickListener(clickListener);
			mDeleteImageButton.setOnClickListener(clickListener);
			
			mClickableLinearLayout.setTag(TRAGET_ID, targetid);
			mClickableLinearLayout.setOnClickListener(clickListener);
			mClickableLinearLayout.setTag(POSITION, Integer.valueOf(position));
			
			// Status 0 hides the accept icon with INVISIBLE, which keeps its layout space. Both
			// branches set visibility because the row may be recycled.
			if(lite.getStatus() == 0) {
				mAcceptImageButton.setVisibility(View.INVISIBLE);
			} else {
				mAcceptImageButton.setVisibility(View.VISIBLE);
			}
			
		}
		
		return commentListView;
	}
	
	/**
	 * This class handles all user action(mostly touch) occurred from track back 
	 * list, and treated action. 
	 */
	private class CommentAndTbListClickListener implements View.OnClickListener {
		/* (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 * distinguishes view by id.And returned object for handling this listener.
		 * along view id performs operation of other class.
		 */
		@Override
		public void onClick(View v) {

			//Get target view id.
			final int viewId = v.getId();
			Logger.d("", "onClick(0x" + Integer.toHexString(viewId) + ") called");
			Logger.i("", "targetId = " + v.getTag(TRAGET_ID) +", list Position = " + v.getTag(POSITION));

			//Current view is any of below of View.
			switch(viewId) {

			// The casts match the String id and Integer position stored in getView.
			case R.id.commonlist_data_comm_traba_imgaccept : {
					parentObj.acceptTrackBack((String)v.getTag(TRAGET_ID), (Integer)v.getTag(POSITION));
				break;
			}

			// A row tap and the delete icon both call deleteTrackBack. Only the accept icon calls
			// acceptTrackBack.
			case R.id.commonlist_data_comm_traba_entrylist_ll : {
					parentObj.deleteTrackBack((String)v.getTag(TRAGET_ID), (Integer)v.getTag(POSITION));
				break;
			}

			case R.id.commonlist_data_comm_traba_imgdelete : {
					parentObj.deleteTrackBack((String)v.getTag(TRAGET_ID), (Integer)v.getTag(POSITION));
				break;
			}
			}
		}
	}
}
