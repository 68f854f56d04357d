/*
 * Passes the output of an XmlrpcTask to EntryViewer. A progress string containing "faultCode" and
 * "message" is parsed as JSON and reported through errorProc. Any other string goes to postEntry.
 * On completion, ERROR and TIMEOUT are reported as 1001 and 1003, and any other status calls
 * postEndEntry.
 */
package com.fc2.fc2blog.model;

import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.EntryViewer;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryViewerTask extends XmlrpcTask {

    public EntryViewerTask(EntryViewer activity, modeType mode) {
        this.activity = activity;
        this.mode = mode;
        // Mode and activity are set before the base class setUrl runs.
        setUrl(activity);
    }

    public enum modeType {
        GET_ENTRY
    }

    private modeType mode;
    private EntryViewer activity;

    @Override
    protected void onProgressUpdate(String... values) {
        String result = values[0];
        if (result.contains("faultCode") && result.contains("message")) {
            // 1000 is kept when the JSON cannot be parsed or has no integer faultCode.
            int faultCode = 1000;
            try {
                JSONObject json = new JSONObject(result);
                faultCode = json.getInt("faultCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            activity.errorProc(faultCode, mode);
        } else {
            switch (mode) {
                case GET_ENTRY:
                    activity.postEntry(result);
                    break;
            }
        }
    }

    @Override
    protected void onPostExecute(XmlrpcTask.Status result) {
        Logger.d("", "onPostExecute(" + result + ") Start");
        switch (result) {
            case ERROR:
                activity.errorProc(1001, mode);
                break;
            case TIMEOUT:
                activity.errorProc(1003, mode);
                break;
            // Every status other than ERROR and TIMEOUT counts as completion.
            default:
                switch (mode) {
                    case GET_ENTRY:
                        activity.postEndEntry();
                        break;
                }
                Logger.d("", "onPostExecute() End");
        }

    }

    public modeType getMode() {
        return mode;
    }

    /**
     * The enum has only GET_ENTRY, so this setter cannot change the routing.
     */
    public void setMode(modeType mode) {
        this.mode = mode;
    }

}
