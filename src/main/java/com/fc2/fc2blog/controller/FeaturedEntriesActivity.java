/*
 * Fetches a list of featured entries over HTTP, parses the XML reply into one map per item and
 * shows them in a list whose rows open the entry URL in BlogBrowserActivity. requestStart builds
 * the query and starts a DoGetTask with this activity as its listener, and onComplete hands the
 * response to ParseTask. ParseTask parses in the background and then, on the UI thread, shows
 * either the list or the error view. The mRequesting flag is set in requestStart and cleared by
 * showLoadingView(false) or showErrorMessage(true), so a second request cannot start from onCreate
 * or the reload button while one is in flight.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.adapter.FeaturedEntryAdapter;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.Logger;
import com.fc2.net.DoGetTask;
import com.fc2.net.OnCompleteListener;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeaturedEntriesActivity extends CommonActivity implements OnCompleteListener {
	
	/**
	 * True from requestStart until the loading view is hidden or the error message is shown; while
	 * it is true, further requestStart calls return at once.
	 */
	private boolean mRequesting = false;
	private DoGetTask mRequestTask;
	/**
	 * Parsed entries, each map keyed by the Tag element names; replaced with a fresh list on every
	 * request and read by the row click handler by position.
	 */
	private List<Map<String, String>> mEntryList;
	private FeaturedEntryAdapter mAdapter;
	private Animation mRotateAnimation;
	private ImageView mReloadButton;
	
	private static final String BASE_URL = "http://blog.fc2.com/api/featured_entries.php";
	
	private static final String SCHEME = "http";
	private static final String AUTHORITY = "blog.fc2.com";
	private static final String PATH = "api/featured_entries.php";
    private static final String PARAM_ITEM_NUM = "num";
    private static final String PARAM_LANGUAGE = "lang";

    /**
     * Sent as the num query parameter; kept as a string because appendQueryParameter takes
     * strings.
     */
    private static final String NUM_ITEM = "50";
	
	/**
	 * XML element names matched by parseEntries and also used as the map keys; BLOG_ID and
	 * THUMBNAIL are not matched there, and the thumbnail value is stored under THUMBNAIL_URL's
	 * element name.
	 */
	public interface Tag {
		String ITEM = "item";
		String TITLE = "title";
		String BLOG_TITLE = "blog_title";
		String BLOG_ID = "blog_id";
		String URL = "url";
		String THUMBNAIL = "thumbnail";
		String THUMBNAIL_URL = "type_72";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.d("", "onCreate() Start");
		
		setContentView(R.layout.featured_entries);
		
		mEntryList = new ArrayList<Map<String,String>>();
		mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
		mReloadButton = (ImageView)findViewById(R.id.btn_reload);
		// Reload goes through requestStart, so taps while a request is running are ignored by the
		// mRequesting guard.
		mReloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestStart();
			}
		});

		requestStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Logger.d("", "onPause() Start");
		
		// Only a task still running is cancelled; cancel(false) marks it cancelled without
		// interrupting its thread.
		if(mRequestTask != null) {
			AsyncTask.Status status = mRequestTask.getStatus();
			
			if(status == AsyncTask.Status.RUNNING) {
				Logger.d("", "onPause() connection task canceled");
				mRequestTask.cancel(false);
			}
		}
		
		// The adapter is created only by showEntries after a successful parse, so it is null until
		// the first load succeeds.
		if(mAdapter != null) {
			mAdapter.clearCache();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void requestStart() {
		// Checked and set on the UI thread, from onCreate and from the reload click.
		if(!mRequesting) {
			mRequesting = true;
		} else {
			return;
		}
		
		if(mEntryList != null) {
			// A new list is assigned rather than clearing the old one, so an adapter built on the
			// previous list keeps its data until showEntries replaces it.
			mEntryList = new ArrayList<Map<String,String>>();
			showErrorMessage(false);
			showLoadingView(true);

            // Produces the scheme, authority and path with num=50 and lang set to the default
            // locale's language code, for example lang=en on an English device.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(SCHEME);
            builder.authority(AUTHORITY).path(PATH);
            builder.appendQueryParameter(PARAM_ITEM_NUM,NUM_ITEM);
            builder.appendQueryParameter(PARAM_LANGUAGE,Locale.getDefault().getLanguage());

            mRequestTask = new DoGetTask(builder.build().toString(), FeaturedEntriesActivity.this);
            mRequestTask.execute();
		} else {
			showErrorMessage(true);
		}
	}
	
	/**
	 * Walks the pull parser events. An item start tag opens a new map, title, blog_title, url and
	 * type_72 start tags store their text, and an item end tag appends the map to mEntryList;
	 * other elements are ignored. Runs on ParseTask's background thread.
	 */
	private void parseEntries(String rawText) throws XmlPullParserException, IOException {
		Logger.d("", "parseEntries() Start : raw text = " + rawText);
		
		InputStream in = new ByteArrayInputStream(rawText.getBytes());
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");

		Map<String, String> map = null;
		int event;
		String tag = "";

		while((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch(event) {
			
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				
				if(Tag.ITEM.equals(tag)) {
					map = new HashMap<String, String>();
				} else if(Tag.TITLE.equals(tag) 
						|| Tag.BLOG_TITLE.equals(tag) 
						|| Tag.URL.equals(tag) 
						|| Tag.THUMBNAIL_URL.equals(tag)) {
					// nextText reads up to and consumes the matching end tag, so the loop never
					// sees that END_TAG event.
					map.put(tag, parser.nextText());
				}
				break;
				
			case XmlPullParser.END_TAG:
				
				tag = parser.getName();
				
				// Only item end tags add to the list; an item without any of the four child
				// elements is still added as an empty map.
				if(Tag.ITEM.equals(tag)) {
					mEntryList.add(map);
				}
				break;
			}
		}
	}
	
	/**
	 * Hiding the loading view also ends the request state by clearing mRequesting.
	 */
	private void showLoadingView(boolean show) {
		if(show) {
			findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.list_entries).setVisibility(View.INVISIBLE);
			
			mReloadButton.startAnimation(mRotateAnimation);
			
		} else {
			findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
			findViewById(R.id.list_entries).setVisibility(View.VISIBLE);

			mReloadButton.clearAnimation();
			
			mRequesting = false;
		}
	}
	
	/**
	 * Showing the error hides the list and clears mRequesting so reload can retry; hiding it, as
	 * requestStart does, leaves the flag alone.
	 */
	private void showErrorMessage(boolean show) {
		if(show) {
			findViewById(R.id.list_entries).setVisibility(View.INVISIBLE);
			findViewById(R.id.error_message).setVisibility(View.VISIBLE);
			
			mRequesting = false;
			
		} else {
			findViewById(R.id.list_entries).setVisibility(View.VISIBLE);
			findViewById(R.id.error_message).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds a new adapter on each successful load; a tapped row's position is looked up in
	 * mEntryList and its url becomes the intent data for BlogBrowserActivity.
	 */
	private void showEntries() {
		mAdapter = new FeaturedEntryAdapter(getApplicationContext(), mEntryList);
		ListView lv = (ListView)findViewById(R.id.list_entries);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = mEntryList.get(position).get(Tag.URL);
				
				Intent intent = new Intent(getApplicationContext(), BlogBrowserActivity.class);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * doInBackground returns false on XML or IO errors and true otherwise, and onPostExecute turns
	 * that into the list or the error view.
	 */
	class ParseTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... entries) {
			try {
				parseEntries(entries[0]);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);

	    	// Leaves the views alone once the activity is finishing.
	    	if (!isFinishing()) {
	    		showLoadingView(false);
		    	if(result) {
		    		showEntries();
		    	} else {
		    		showErrorMessage(true);
		    	}	    		
	    	}
	    }

	}
	
	public void onComplete(String response) {
		// The request flag is released once parsing is done.
		new ParseTask().execute(response);
	}

	/**
	 * A failed request ends the loading state and shows the error, which clears mRequesting so
	 * reload can start a new request.
	 */
	public void onException(Exception e) {
		showLoadingView(false);
		showErrorMessage(true);
	}

}
