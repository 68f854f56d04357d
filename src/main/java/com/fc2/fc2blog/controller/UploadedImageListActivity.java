/*
 * Shows a grid of thumbnails for images already uploaded to the current blog account and returns
 * an HTML snippet for the tapped image as the activity result. onCreate loads the stored account
 * and asks for page 1 over XML-RPC. A successful response goes to a background parse task, which
 * appends the supported images to mImageDataList; the adapter reads that same list. Scrolling to
 * the end of the grid requests the next page while mCurrentPage is below mTotalPage. mRequesting
 * lets only one request run at a time, and onError rolls the page counter back.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.net.DownloadImageManager;
import com.fc2.util.AnimationImageListener;
import com.fc2.util.BitmapCache;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadedImageListActivity extends SherlockFragmentActivity implements XmlRpcCallback,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	/**
	 * Intent extra key under which the chosen image's HTML is returned to the caller.
	 */
	public static final String EXTRA_TEXT = "text";
	
	private static final int IMAGE_PER_PAGE = 20;
	private static final int API_REQUEST_GET_MEDIA_OBJECTS = 1;
	
	private static final String TAG_IMAGE = "<img src=\"%1$s\" border=\"0\" />";
	/**
	 * %1$s is the full image used as the link target, %2$s holds extra anchor attributes, and %3$s
	 * is the image shown inline.
	 */
	private static final String TAG_IMAGE_WITH_THUMBNAIL = "<a href=\"%1$s\" %2$s><img src=\"%3$s\" border=\"0\" /></a>";
	
	private ThumbnailAdapter mAdapter;
	private Drawable mLoadingDrawable;
	
	private AccountData mCurrentAccount;
	private GridView mGridView;
	/**
	 * The adapter holds this same list object rather than a copy, so pages appended here appear
	 * after notifyDataSetChanged.
	 */
	private List<Map<String,String>> mImageDataList;
	
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	
	private DownloadImageManager mDownloadManager = new DownloadImageManager();
	
	/**
	 * Pages are 1-based. mTotalPage stays 0 until the first page is parsed, so onScroll cannot ask
	 * for more pages before then.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	
	/**
	 * Case-insensitive suffix patterns, anchored at the end by $, which isSupportImage tries in
	 * turn.
	 */
	private static final String EXTENSION_JPEG = ".[Jj][Pp][Ee][Gg]$";
	private static final String EXTENSION_JPG = ".[Jj][Pp][Gg]$";
	private static final String EXTENSION_PNG = ".[Pp][Nn][Gg]$";
	private static final String EXTENSION_GIF = ".[Gg][Ii][Ff]$";
	
	private boolean mRequesting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploaded_image);
		// Canceled is the default, so leaving without tapping an image returns no text.
		setResult(RESULT_CANCELED);
		mCurrentAccount = new AccountData();
		mCurrentAccount.loadFromLocal(this);
		mImageDataList = new ArrayList<Map<String,String>>();
		// The grid is assigned below before it can be used, because createAdapter runs from
		// onPostExecute on the main thread, after onCreate has returned.
		requestGetMediaObjects(mCurrentPage);
		mLoadingDrawable = getResources().getDrawable(R.drawable.thumbnail_loading);

		mGridView = (GridView)findViewById(R.id.grid_uploaded_images);
		mGridView.setOnItemClickListener(this);

		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue,new BitmapCache());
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDownloadManager!=null){
			mDownloadManager.setRunning(false);
			mDownloadManager.destroy();
		}
		// Stops Volley's dispatch threads so thumbnail requests end with the activity.
		mQueue.stop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index,
			long id) {
		// The grid position indexes mImageDataList directly, because the adapter shares that list.
		Map<String, String> selectedItem = mImageDataList.get(index);
		Intent result = new Intent();
		String url = selectedItem.get("url");
		String thumbnail = selectedItem.get("thumbnail_url");
		// Entries without a url do nothing, and the activity stays open.
		if(url!=null) {
			String text;
			if(thumbnail!=null){
				// Example: url "a.jpg" and thumbnail "b.jpg" give <a href="a.jpg"
				// target="_blank"><img src="b.jpg" border="0" /></a>.
				text = String.format(TAG_IMAGE_WITH_THUMBNAIL,url,"target=\"_blank\"",thumbnail);			
			}else{
				text = String.format(TAG_IMAGE, url);
			}
			result.putExtra(EXTRA_TEXT, text);
			setResult(RESULT_OK, result);
			finish();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last item is on screen. Example: 20 items, the first visible is 12 and 8
		// are visible, so 12 + 8 = 20 and page 2 is requested if totalpage is at least 2.
		if(totalItemCount==firstVisibleItem+visibleItemCount&&mCurrentPage<mTotalPage&&!mRequesting){
			// Incremented before the request; onError decrements it again if the request fails.
			mCurrentPage++;
			requestGetMediaObjects(mCurrentPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onCallFinished(XmlRpcResponse response) {
		if(response==null){
			// A missing response is reported with the same code as a thrown exception.
			onError(1000);
		}else if(response.hasError()){
			try {
				int errorCode = response.getErrorCode();
				onError(errorCode);

			} catch (JSONException e) {
				e.printStackTrace();
				onError(1002);
			}
		}else{
			// Parsing runs off the main thread; the flag is cleared when the task finishes.
			new GetMediaObjectsParseTask().execute(response);
		}
	}

	@Override
	public void onException(Exception e) {
		e.printStackTrace();
		// Recorded in analytics as a non-fatal exception.
		EasyTracker.getTracker().trackException("fc2.getMediaObjects",e,false);
		onError(1000);
	}
	
	private void onError(int errorCode){
		// The failed page is requested again on the next scroll to the end, not skipped.
		mRequesting = false;
		mCurrentPage--;
		Dialog dialog = ErrorDialogCreator.createDialog(this,errorCode);
		dialog.setOwnerActivity(this);
		dialog.show();
	}
	
	private void requestGetMediaObjects(int page){
		
		// Only one request may be in flight. The flag is cleared in onPostExecute after the page
		// is parsed, or in onError when the request fails.
		if(mRequesting==false) {
			mRequesting = true;
			Map<String,Object> struct = new HashMap<String, Object>();
			struct.put("page",page);
			struct.put("perpage",IMAGE_PER_PAGE);
			XmlRpcMethod method = new XmlRpcMethod("fc2.getMediaObjects",this,false);
			// Parameters are sent in this order: blog id twice, then the password, then the paging
			// struct.
			Object[] params = new Object[]{mCurrentAccount.getBlogid(),mCurrentAccount.getBlogid(),mCurrentAccount.getUserPass(),struct};
			method.call(params,API_REQUEST_GET_MEDIA_OBJECTS);
		}
	}

	/**
	 * Builds each page into its own mPageList on a worker thread, and merges it into
	 * mImageDataList in onPostExecute, so the list the adapter reads changes only on the main
	 * thread.
	 */
	private class GetMediaObjectsParseTask extends AsyncTask<XmlRpcResponse, Void, Boolean>{

		private List<Map<String,String>> mPageList = new ArrayList<Map<String,String>>();

		@Override
		protected Boolean doInBackground(XmlRpcResponse... params) {
			if(params!=null&&params.length>=1){
				try {
					JSONObject root = params[0].getRootObject();
					// The total page count arrives as a string and replaces the previous value
					// with each page.
					mTotalPage = Integer.parseInt(root.getString("totalpage"));
					JSONArray images = root.getJSONArray("fileList");
					int length = images.length();
					for(int i=0;i<length;i++){
						Map<String,String> data = new HashMap<String, String>();
						JSONObject image = images.getJSONObject(i);
						String url = image.getString("url");
						// Files that are not images are dropped, so a page can add fewer than
						// IMAGE_PER_PAGE items.
						if(isSupportImage(url)){
							data.put("name",image.getString("name"));
							data.put("description",image.getString("description"));
							data.put("date",image.getString("date"));
							data.put("url",url);
							JSONArray thumbnail = image.getJSONArray("thumbnail");
							if(thumbnail.length()>0){
								// getView loads the grid thumbnail from this key.
								data.put("thumbnail_72",thumbnail.getString(0));
							}
							if(image.has("children")){
								// When present, the child URL becomes the inline image in
								// onItemClick, and the full image becomes the link.
								data.put("thumbnail_url",image.getJSONObject("children").getString("url"));
							}
	
							mPageList.add(data);
						}

					}

					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				mImageDataList.addAll(mPageList);
				createAdapter();
			}
			// Cleared whether or not the parse succeeded, so a later scroll can issue the next
			// request.
			mRequesting = false;
		}
	}
	
	/**
	 * Example: "photo.PNG" matches the PNG pattern and returns true, while "doc.pdf" matches none
	 * and returns false.
	 */
	private boolean isSupportImage(String url){
		boolean result = false;
		String[] regexList = new String[]{EXTENSION_JPEG,EXTENSION_JPG,EXTENSION_PNG,EXTENSION_GIF};
		for(String regex : regexList){
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(url);
			if(matcher.find()){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * The scroll listener is attached only when the adapter is first created, so paging starts
	 * after the first page has loaded. Later calls just refresh the view.
	 */
	private void createAdapter(){
		if(mAdapter==null){
			mAdapter = new ThumbnailAdapter(this);
			mAdapter.setDataList(mImageDataList);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnScrollListener(this);
		}else{
			mAdapter.setDataList(mImageDataList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches the row's ImageView in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView thumbnail;
	}
	
	private class ThumbnailAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private List<Map<String,String>> mDataList;
		
		public ThumbnailAdapter(Context context){
			mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		
		public void setDataList(List<Map<String,String>> data){
			mDataList = data;
		}
		
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int index) {
			return mDataList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Every id is 0, so items are identified only by position.
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View result = convertView;
			ViewHolder holder;
			if(result==null){
				result = mInflater.inflate(R.layout.thumbnail_row,null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView)result.findViewById(R.id.image_thumbnail);
				result.setTag(holder);
			}else{
				holder = (ViewHolder)result.getTag();
			}
			String url = mDataList.get(index).get("thumbnail_72");
			// A recycled row may still show an earlier image, so the loading placeholder is set
			// first. The tag records which URL this view asked for.
			holder.thumbnail.setImageDrawable(mLoadingDrawable);
			holder.thumbnail.setTag(url);
			AnimationImageListener listener = new AnimationImageListener(UploadedImageListActivity.this,
																		holder.thumbnail,
																		R.drawable.thumbnail_noimage,
																		R.drawable.thumbnail_noimage,android.R.anim.fade_in);
			// Volley serves the bitmap from BitmapCache or the network, and the listener fills the
			// view.
			mImageLoader.get(url,listener);
			return result;
		}
	}
}
