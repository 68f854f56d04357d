/*
 * Links an XmlrpcTask to a CommentDetail screen that has a single GET_ENTRY mode. onProgressUpdate
 * sends fault text, detected by "faultCode" and "message", to errorProc and any other result to
 * postEntry. onPostExecute sends errorProc codes 1001 or 1003 on ERROR or TIMEOUT, or postEndEntry
 * otherwise, each only while the activity is not finishing.
 */
package com.fc2.fc2blog.model;

import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.CommentDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailTask extends XmlrpcTask
{

	public enum modeType
	{
		GET_ENTRY
	}
	/**
	 * アクティビティ
	 */
    private CommentDetail activity;

    /**
     * 読込モード
     */
    private modeType mode;

    /**
     * コンストラクタ
     */
    public CommentDetailTask(CommentDetail activity, modeType mode)
    {
    	this.activity = activity;
    	this.mode = mode;
    	this.setUrl(activity);
    }

    /**
     * 途中経過及び結果取得
     *
     * @param values 取得した結果
     */
    @Override
    protected void onProgressUpdate(String... values)
    {
    	Logger.d("", "onProgressUpdate(String...)");

    	// Only the first value is read; the fault check is a substring test on the raw text.
    	String result = values[0];
    	if (result.contains("faultCode") && result.contains("message"))
    	{
    		// 1000 is kept when the text is not valid JSON or lacks an integer faultCode.
    		int faultcode = 1000;
    		try {
				faultcode = new JSONObject(result).getInt("faultCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity.errorProc(faultcode, mode);
    	}
    	else
    	{
	    	switch (mode)
	    	{
	    		case GET_ENTRY:
	    			activity.postEntry(result);
	    			break;
	    	}
    	}
    }

    /**
     * この非同期タスクの実行の終了後に呼び出される
     */
    @Override
    protected void onPostExecute(XmlrpcTask.Status status)
    {
    	Logger.d("", "onPostExecute(" + status + ") Start");
    	switch (status)
    	{
    		case ERROR:
	    		// Every branch here checks isFinishing, so an activity that is closing gets
	    		// neither error nor completion callbacks; onProgressUpdate makes no such check.
	    		if (!activity.isFinishing())
	    		{
					activity.errorProc(1001, mode);
	    		}
	    		break;
    		case TIMEOUT:

	    		if (!activity.isFinishing())
	    		{
					activity.errorProc(1003, mode);
	    		}
	    		break;
    		default:
		    	switch (mode)
		    	{
		    		case GET_ENTRY:
		    			if (!activity.isFinishing())
 	    		        {
			    			activity.postEndEntry();
		    			}
	    		        break;
		    	}
		        Logger.d("", "onPostExecute() End");
		    	break;
    	}
    }

	public modeType getMode()
	{
		return mode;
	}

	public void setMode(modeType mode)
	{
		this.mode = mode;
	}

}
