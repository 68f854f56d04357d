/*
 * Runs one XML-RPC request off the UI thread. setSendParams stores the URL, method and ordered
 * parameters, and doInBackground passes them to XmlrpcManager.sendXmlRpc. onPostExecute then
 * reports the outcome on the UI thread to the callback given to the constructor.
 */
package com.fc2.fc2blog.common;

import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.fc2.fc2blog.callback.XmlRpcCallback;
import com.fc2.fc2blog.manager.XmlrpcManager;

import java.util.LinkedHashMap;

public class Xmlrpc extends AsyncTask<Void, Void, String> {

	private XmlRpcCallback mActivity;
	private String postUrl;
	private String postMethod;
	private LinkedHashMap<String, Object> postParams;

	public Xmlrpc(XmlRpcCallback act) {
		Logger.d("", "Xmlrpc("+act.getClass().getSimpleName()+") Constructor");
		mActivity = act;
	}
	
	/**
	 * A null result reports error 1001, and the exact string "TIMEOUT!" reports 1003. Any other
	 * result goes to afterSendXmlrpc.
	 */
	@Override
	protected void onPostExecute(String aResult) {
		Logger.d("", "onPostExecute("+aResult+") Start");
		if( aResult == null ) {
			mActivity.errorProc( 1001 );
		}else if( aResult.equals("TIMEOUT!") ) {
			mActivity.errorProc( 1003 );
		}else {
			mActivity.afterSendXmlrpc( aResult );
		}
		
		Logger.d("", "onPostExecute() End");
	}

	
	/**
	 * Must be called before execute. The params map is stored as the same reference.
	 */
	public void setSendParams( String url, String method,
			LinkedHashMap<String, Object> params ) {
		postUrl = url;
		postMethod = method;
		postParams = params;
	}
	
	public void setSendParams( ContextWrapper cw, CommonDestination.urlConnectMode mode, 
			String url, String method, LinkedHashMap<String, Object> params ) {
		postUrl = CommonDestination.changeUrl_withContext(cw, mode, url);
		postMethod = method;
		postParams = params;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		Logger.d("", "doInBackground()");
		return XmlrpcManager.sendXmlRpc(postUrl, postMethod, postParams);
	}

}
