/*
 * Shows a blog's recent comments as a list, reading pages of 20 from a local comment database and
 * fetching fresh ones over XML-RPC. On resume the list is filled from the database, and a server
 * request is made only if that gives nothing; the refresh menu item also requests page 0. A server
 * reply is parsed from JSON and stored in the database, and the list is then rebuilt by reading
 * the database, so the adapter is filled only from there. A static flag blocks a second request
 * while one is in flight, and the failure, exception and parse paths clear it. Tapping a row opens
 * the comment's details screen.
 */
package com.fc2.fc2blog.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fc2.blog.xmlrpc.XmlRpcCallback;
import com.fc2.blog.xmlrpc.XmlRpcMethod;
import com.fc2.blog.xmlrpc.XmlRpcResponse;
import com.fc2.fc2blog.Fc2Blog;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.adapter.CommentListAdapter2;
import com.fc2.fc2blog.common.CommentDatabase;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.CommentDetailsActivity;
import com.fc2.fc2blog.data.AccountData;
import com.fc2.fc2blog.data.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends SherlockFragment 
    implements XmlRpcCallback, AdapterView.OnItemClickListener{
	
	private static final int VIEW_MODE_NORMAL     = 0;
	private static final int VIEW_MODE_EMPTY      = 1;
	private static final int VIEW_MODE_REQUESTING = 2;
	
	private static final int REQUEST_ITEM_SIZE       = 20;
	private static final int REQUEST_RECENT_COMMENTS = 1;
	
	/**
	 * Static, so it is shared by every instance of this fragment in the process; while true,
	 * requestComments does nothing.
	 */
	private static boolean sIsRequesting = false;
	
    private AccountData mAccount;
    private CommentDatabase mCommentDatabase;
    private CommentListAdapter2 mCommentAdapter;
    
    @Override
    public void onAttach(Activity activity) {
        Logger.i("+ onAttach(Activity)");
        super.onAttach(activity);
        
        // ログイン情報を読み込む.
        mAccount = new AccountData();
        mAccount.loadFromLocal(getActivity());
        // The account must be loaded first because the database is opened for its blog id.
        mCommentDatabase = new CommentDatabase(getActivity(), mAccount.getBlogid());
        
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        Logger.i("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        View view = inflater.inflate(R.layout.common_list, null);
        return view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.comment_list, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
        case R.id.menu_refresh:
        	// 最新のコメントを取得する
        	requestComments(0);
        	break;
        default:
        	break;
        }
        
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        Logger.i("+ onResume()");
        super.onResume();
        
        // Each resume starts from a new, empty adapter, so the database page loaded below is not
        // added on top of rows from an earlier resume.
        mCommentAdapter = new CommentListAdapter2(getActivity());
        
        // リストビューの設定.
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setAdapter(mCommentAdapter);
        listView.setOnItemClickListener(this);
    	// Page 0 is loaded from the database first; if the adapter still has nothing, ask the
    	// server.
    	createAdapter(0);
    	if(mCommentAdapter.isEmpty()) {
    		requestComments(0);
    	}
    }
    
    @Override
	public void onCallFinished(XmlRpcResponse response) {
    	// リクエストが失敗したとき.
    	if(response == null) {
    		// Clearing the flag lets a later refresh start a new request.
    		sIsRequesting = false;
    		switchViews(VIEW_MODE_NORMAL);
    	}else {
        	// Only REQUEST_RECENT_COMMENTS replies are handled; the reply's string form is parsed
        	// as a JSON array.
        	int code = response.getRequestCode();
        	switch(code) {
        	case REQUEST_RECENT_COMMENTS:
        		try {
					parseCmmentsList(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					sIsRequesting = false;
					switchViews(VIEW_MODE_NORMAL);
				}
        		break;
        	}
    	}
	}

	@Override
	public void onException(Exception e) {
		// An exception from the call ends the request the same way as a null response.
		sIsRequesting = false;
		switchViews(VIEW_MODE_NORMAL);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position indexes the adapter directly, and only the comment id is handed to
		// the details screen.
		if(position != -1) {
			Comment comment = (Comment) mCommentAdapter.getItem(position);
			Intent intent = new Intent(getActivity(), CommentDetailsActivity.class);
			intent.putExtra("commentId", comment.getCommentId());
			startActivity(intent);
		}
	}
    
    private void switchViews(int newMode) {
    	// getView() is null once the fragment's view is gone, for example when a reply arrives
    	// after it was destroyed, so nothing is changed then.
    	View layout = getView();
    	if(layout != null) {
    		View progressBar = layout.findViewById(R.id.progress_bar);
    		View listView    = layout.findViewById(android.R.id.list);
    		View emptyText   = layout.findViewById(android.R.id.empty);
    		switch(newMode) {
    		case VIEW_MODE_EMPTY:
    			progressBar.setVisibility(View.INVISIBLE);
    			listView.setVisibility(View.GONE);
    			emptyText.setVisibility(View.VISIBLE);
    			break;
    		// While requesting, the list stays visible so rows already shown remain under the
    		// progress bar.
    		case VIEW_MODE_REQUESTING:
    			progressBar.setVisibility(View.VISIBLE);
    			listView.setVisibility(View.VISIBLE);
    			emptyText.setVisibility(View.INVISIBLE);
    			break;
    		default:
    			progressBar.setVisibility(View.INVISIBLE);
    			listView.setVisibility(View.VISIBLE);
    			emptyText.setVisibility(View.INVISIBLE);
    			break;
    		}
    	}
    }
    
    private void requestComments(int offset) {
    	if(!sIsRequesting) {
    		sIsRequesting = true;
    		switchViews(VIEW_MODE_REQUESTING);
    		
        	// The count parameter is the offset and page size joined by a comma: offset 0 gives
        	// "0,20".
        	String numberOfComments = offset + "," + REQUEST_ITEM_SIZE;
        	XmlRpcMethod method = new XmlRpcMethod("fc2.getRecentComments", this, Fc2Blog.isGreatFirewall());
        	Object[] params = { "hogehoge", mAccount.getBlogid(), mAccount.getUserPass(), numberOfComments };
        	// The reply comes back through onCallFinished or onException, tagged with this request
        	// code.
        	method.call(params, REQUEST_RECENT_COMMENTS);
    	}
    }
    
	private void parseCmmentsList(String result) throws JSONException {
		// The literal text "null" is treated the same as a null string: no comments.
		if(result != null && !result.equals("null")) {
			List<Comment> comments = new ArrayList<Comment>();
			JSONArray jsonArray = new JSONArray(result);
			
			int size = jsonArray.length();
	        for(int i = 0; i < size; i++) {
	        	JSONObject object = jsonArray.getJSONObject(i);
	        	comments.add(CommentDatabase.jsonObjectToComment(object));
	        }
	        
	        // Fetched comments go into the database first; the list below is rebuilt by reading
	        // page 0 back from it.
	        mCommentDatabase.insertComments(comments);
	        View layout = getView();
	        if(layout != null) {
	        	// Page 0 replaces what is shown, so start from an empty adapter.
	        	mCommentAdapter = new CommentListAdapter2(getActivity());
	        	((ListView) layout.findViewById(android.R.id.list)).setAdapter(mCommentAdapter);
	        }
	        // createAdapter sets the views to normal or empty, which hides the progress bar before
	        // the flag is cleared.
	        createAdapter(0);
	        sIsRequesting = false;
		}else {
			// 0件なので、そのことをユーザに伝える。
			switchViews(VIEW_MODE_EMPTY);
			sIsRequesting = false;
		}
	}
	
	private void createAdapter(int offset) {
		Logger.i("- createAdapter(int)");
		// Reads up to REQUEST_ITEM_SIZE rows starting at offset, with no selection filter.
		List<Comment> comments = mCommentDatabase.queryComments(null, null, offset, REQUEST_ITEM_SIZE);
		// The empty view is shown only when both this page and the adapter are empty, so an empty
		// later page leaves rows already shown in place.
		if(comments.isEmpty() && mCommentAdapter.isEmpty()) {
			// DBからの取得の結果、コメントが1件もなく、かつ、mCommentAdapterも空のとき.
			// 0件なので、そのことをユーザに伝える。
			switchViews(VIEW_MODE_EMPTY);
			return;
		}
		
		// アダプタにコメントを追加する.
		mCommentAdapter.addComments(comments);
		// Makes the ListView redraw with the added rows.
		mCommentAdapter.notifyDataSetChanged();
		
		// 表示を更新する.
		switchViews(VIEW_MODE_NORMAL);
	}
}
