/*
 * Links an XmlrpcTask to a CommentAndTbList screen and sends each result to the activity method
 * for one of eight modes that cover comments and trackbacks. onProgressUpdate takes each delivered
 * result: text holding both "faultCode" and "message" is read as JSON and passed to errorProc, and
 * any other text goes to the mode's post handler. onPostExecute then sends ERROR and TIMEOUT to
 * errorProc with codes 1001 and 1003, and any other status to the mode's postEnd handler. Both
 * callbacks read the current mode, so setMode changes where later results go.
 */
package com.fc2.fc2blog.model;

import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.CommentAndTbList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コメント用タスク
 */
public class CommentAndTbListTask extends XmlrpcTask
{
	public enum modeType
	{
		GET_COMMENT,
		ACCEPT_COMMENT,
		REPORT_COMMENT,
		DELETE_COMMENT,
		GET_TB,
		ACCEPT_TB,
		REPORT_TB,
		DELETE_TB
	}
	/**
	 * アクティビティ
	 */
    private CommentAndTbList activity;

    /**
     * 読込モード
     */
    private modeType mode;

    /**
     * コンストラクタ
     */
    public CommentAndTbListTask(CommentAndTbList activity, modeType mode)
    {
    	this.activity = activity;
    	this.mode = mode;
    	setUrl(activity);
    }

    /**
     * 途中経過及び結果取得
     * @param values 取得した結果
     */
    @Override
    protected void onProgressUpdate(String... values)
    {
    	// Only the first value is used; the fault test is a substring check on the raw text, so
    	// both words must appear somewhere in it.
    	String result = values[0];
    	if (result.contains("faultCode") && result.contains("message"))
    	{
    		// 1000 remains when the text is not valid JSON or holds no integer faultCode.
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
	    		case GET_COMMENT:
	    			activity.postGetComment(result);
	    			break;
	    		case ACCEPT_COMMENT:
	    			activity.postAcceptComment(result);
	    			break;
	    		case REPORT_COMMENT:
	    			activity.postReportComment(result);
	    			break;
	    		case DELETE_COMMENT:
	    			activity.postDeleteComment(result);
	    			break;
	    		case GET_TB:
	    			activity.postGetTb(result);
	    			break;
	    		case ACCEPT_TB:
	    			activity.postAcceptTb(result);
	    			break;
	    		case REPORT_TB:
	    			// The REPORT_TB handler takes no argument, so the result text is not passed on
	    			// in this mode.
	    			activity.postReportTb();
	    			break;
	    		case DELETE_TB:
	    			activity.postDeleteTb(result);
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

    	// ERROR and TIMEOUT skip the postEnd handler, so for those runs errorProc is the last call
    	// the activity gets from this task.
    	switch (status)
    	{
	    	case ERROR:
				activity.errorProc(1001, mode);
	    		break;
	    	case TIMEOUT:
				activity.errorProc(1003, mode);
	    		break;
	    	default:
		        switch (mode)
		    	{
		    		case GET_COMMENT:
		    			activity.postEndGetComment();
		    			break;
		    		case ACCEPT_COMMENT:
		    			activity.postEndAcceptComment();
		    			break;
		    		case REPORT_COMMENT:
		    			activity.postEndReportComment();
		    			break;
		    		case DELETE_COMMENT:
		    			activity.postEndDeleteComment();
		    			break;
		    		case GET_TB:
		    			activity.postEndGetTb();
		    			break;
		    		case ACCEPT_TB:
		    			activity.postEndAcceptTb();
		    			break;
		    		case REPORT_TB:
		    			activity.postEndReportTb();
		    			break;
		    		case DELETE_TB:
		    			activity.postEndDeleteTb();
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
