/*
 * Shows comments from a list the adapter owns. The list starts empty and grows only through
 * addComment and addComments. getView binds each entry into a recycled row whose child views are
 * cached in a ViewHolder. Neither add method notifies observers, so the caller must call
 * notifyDataSetChanged after adding for a shown list to refresh.
 */
package com.fc2.fc2blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.data.Comment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CommentListAdapter2 extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Comment> mCommentList;
	
	/**
	 * Parses the creation timestamp as a compact date, a literal T, then hours, minutes and
	 * seconds. It is read as GMT, so the output formats below render it in the device's default
	 * zone.
	 */
	private SimpleDateFormat mInputDateFormat;
	private DateFormat mOutputDateFormat;
	private DateFormat mOutputTimeFormat;
	
	public CommentListAdapter2(Context context) {
		mContext = context;
		mCommentList = new ArrayList<Comment>();

		// create format object for input/output date-time
		mInputDateFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.getDefault());
		mInputDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Both output formats follow the device's locale, and the time format also follows its
		// 12/24-hour setting.
		mOutputDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
		mOutputTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Appends without refreshing. Null entries are accepted, and getView then leaves that row's
	 * recycled contents untouched.
	 */
	public void addComment(Comment comment) {
		mCommentList.add(comment);
	}
	
	public void addComments(List<Comment> comments) {
		mCommentList.addAll(comments);
	}
	
	@Override
	public boolean isEmpty() {
		return mCommentList == null ? true : mCommentList.isEmpty();
	}
	
	@Override
	public int getCount() {
		return mCommentList == null ? 0 : mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// The holder is stored as the row's tag when a row is first inflated. A recycled
		// convertView therefore always carries one, and the findViewById lookups run once per row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_row, null);

			holder = new ViewHolder();
			holder.acceptView = (ImageView) convertView.findViewById(R.id.btn_accept);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.btn_delete);
			holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
			holder.authorView = (TextView) convertView.findViewById(R.id.text_author);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.text_description);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag(); 
		}

		Comment comment = mCommentList.get(position);
		if (comment != null) {
			// Status 0 hides the accept button with GONE so the remaining views close up. Every
			// other status shows it again, which matters because a recycled row may have hidden
			// it.
			if (comment.getStatus() == 0) {
				holder.acceptView.setVisibility(View.GONE);
			} else {
				holder.acceptView.setVisibility(View.VISIBLE);
			}
			
			// get title
			String title = comment.getTitle();
			if (title == null || title.length() == 0) {
				holder.titleView.setText(R.string.no_title);
			} else {
				holder.titleView.setText(comment.getTitle());
			}
			
			// get created-date
			String gmt = comment.getDateCreated();
			// If parsing fails, the date text is left empty and the author view shows only the
			// name appended below.
			try {
				Date date = mInputDateFormat.parse(gmt);
				holder.authorView.setText(
					mOutputDateFormat.format(date) + " " +
					mOutputTimeFormat.format(date));
			} catch (ParseException e) {
				holder.authorView.setText("");
				e.printStackTrace();
			}
			
			// get comment-author name
			String name = comment.getName();
			// Trimming first means a name of only spaces counts as empty and falls back to
			// Anonymous.
			if (name != null) {
				name = name.trim();
			}
			if (name == null || name.length() == 0) {
				name = "Anonymous";
			}
			// Appended rather than set, so the date and time written above stay in front of the
			// name.
			holder.authorView.append(" " + name);
			
			// get description
			holder.descriptionView.setText(comment.getDescription());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView acceptView;
		ImageView deleteView;
		TextView titleView;
		TextView authorView;
		TextView descriptionView;
	}
}
