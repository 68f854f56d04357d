package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.CommentAndTbList;
import com.fc2.fc2blog.data.Comment;

import java.util.List;

/**
 * This class initialize comment list items. This class extend ArrayAdapter to set resource
 * for activity.<br>
 * <br>
 * Clicks on the rows are handled by an inner {@code View.OnClickListener} implementing class.
 * @see android.widget.ArrayAdapter
 */
public class CommentListAdapter extends ArrayAdapter<Comment> {
	/**
	 * Tag keys for the row views
	 * <li>R.string.blog : save comment id
	 * <li>R.string.writeentry : save comment position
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
	 * This list saved Comment object list.
	 * @see com.fc2.fc2blog.data.Comment
	 */
	private List<Comment> jsonList;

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
	 * getList returns the adapter's backing list.
	 */
	public CommentListAdapter(Context context, List<Comment> objects) {
		super(context,0, objects);

		parentObj = (CommentAndTbList)context;
		elInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		jsonList = objects;
	}

	/**
	 * Get Json Result List
	 * @return list data
	 */
	public List<Comment> getList() {
		return jsonList;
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

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 * This method is important for setting resource to view and set object to parent/subclass
	 * view. This method used to initialize all resource called from parent class.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View commentListView = convertView;

		// Recycled rows arrive with old tags and text, so every field below is rebound on each
		// call.
		if(commentListView == null) {
			commentListView = elInflater.inflate(R.layout.commonlist_data_comm_traba, null);
		}

		//Get a data object by position in List
		Comment lite = getItem(position);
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
			String tempNameStr = lite.getName();
			// A null name shows as the text "null" after the label, because of string
			// concatenation.
			String posterNameStr = parentObj.getString(R.string.commentdetail_poster_label) +
							" : " + tempNameStr;
			mposterName.setText(posterNameStr);

			//Set Date
			String tempDate = lite.getDateCreated();
			// getDateCreated must hold at least eight characters. The first eight are split 4/2/2
			// and joined with slashes, so yyyyMMdd... becomes yyyy/MM/dd. A shorter string throws
			// StringIndexOutOfBoundsException.
			String postedDataStr = parentObj.getString(R.string.commentdetail_posteddate_label) +
							" : " +
							tempDate.substring(0, 4) + "/" +
							tempDate.substring(4, 6) + "/" +
							tempDate.substring(6, 8);
			mpostedData.setText(postedDataStr);

			//Set Excerpart
			String tempExcerpart = lite.getDescription();
			// The plain text body is hidden and the WebView below shows the body instead.
			mexcerpart.setVisibility(View.GONE);

			// 本文はwebviewを使う
			WebView w = (WebView) commentListView.findViewById(R.id.commonlist_data_comm_body);
			w.setVisibility(View.VISIBLE);

			// htmlEncode runs first so text from the comment cannot form tags. The bracket markup
			// it leaves untouched is then swapped for the tags added here. Carriage returns are
			// dropped before newlines become <br />, so a CRLF gives a single break. Only the
			// closing color tags are replaced here; the rest goes to the CommonUtils calls.
			String bodyReplace = TextUtils.htmlEncode(tempExcerpart)
					.replaceAll("\r", "")
					.replaceAll("\n", "<br />")
					.replace("[/色]", "</span>")
					.replace("[太字]", "<strong>")
					.replace("[/太字]", "</strong>")
					.replace("[斜体]", "<i>")
					.replace("[/斜体]", "</i>")
					.replace("[打消]", "<s>")
					.replace("[/打消]", "</s>")
					.replace("[下線]", "<u>")
					.replace("[/下線]", "</u>")
					.replace("[/color]", "</span>")
					.replace("[b]", "<strong>")
					.replace("[/b]", "</strong>")
					.replace("[i]", "<i>")
					.replace("[/i]", "</i>")
					.replace("[s]", "<s>")
					.replace("[/s]", "</s>")
					.replace("[u]", "<u>")
					.replace("[/u]", "</u>")
					;

			String html = CommonUtils.commentColorToUrl(""
					+ "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">"
		    		+ "<html>"
		    		+ "<head>"
		    		+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
		    		+ "</head>"
		    		+ "<body style=\"height:500px;background-color:#ffffff\">"
		    		+ "<div>"
		    		+ bodyReplace
		    		+ "</div>"
		    		+ "</body>"
		    		+ "</html>"
			);
			// The nested calls run innermost first: commentColorToUrlEng, then commentEmoziToUrl,
			// then commentEmoziToUrlEng.
			html = CommonUtils.commentEmoziToUrlEng(CommonUtils.commentEmoziToUrl(CommonUtils.commentColorToUrlEng(html)));
			html = CommonDestination.changeUrl_withContext(null, CommonDestination.urlConnectMode.CONNECT_PREVIEW, html);
			w.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", null);

			//Set target for view
			String targetid = lite.getCommentId();
			// The comment id and row position go on each clickable view so the one shared listener
			// can tell which row was touched.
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
	 * This class handles all user action(mostly touch) occurred from comment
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

			// The casts match the String id and Integer position stored in getView. A row tap and
			// the delete icon both call manageComment.
			case R.id.commonlist_data_comm_traba_imgaccept : {
					parentObj.acceptComment((String)v.getTag(TRAGET_ID), (Integer)v.getTag(POSITION));
				break;
			}

			case R.id.commonlist_data_comm_traba_entrylist_ll : {
					parentObj.manageComment((String)v.getTag(TRAGET_ID), (Integer)v.getTag(POSITION));
				break;
			}

			case R.id.commonlist_data_comm_traba_imgdelete : {
					parentObj.manageComment((String)v.getTag(TRAGET_ID), (Integer)v.getTag(POSITION));
				break;
			}
			}
		}
	}

}
