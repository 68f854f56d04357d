package com.fc2.blog.xmlrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * XML-RPC response.
 * 
 */

public class XmlRpcResponse {
    /** Response text. */
    private String mResponseText;

    /** Request code. */
    private int mRequestCode;

    /**
     * Constructor.
     * 
     * @param requestCode
     *            Request code.
     * @param responseText
     *            Response text.
     */
    public XmlRpcResponse(final int requestCode, final String responseText) {
        mRequestCode = requestCode;
        mResponseText = responseText;
    }

    /**
     * Gets root object of JSON from XML_RPC Response.
     * 
     * @return JSONObject JSON Object.
     * @throws JSONException
     *             JSON Exception
     */
    public JSONObject getRootObject() throws JSONException {
        return new JSONObject(mResponseText);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return mResponseText == null ? "null" : mResponseText.toString();
    }

    /**
     * Obtains request code.
     * 
     * @return Request code.
     */
    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * If there is an error.
     * 
     * @return True: error. False: without error.
     */
    public boolean hasError() {
        boolean hasError = true;

        if (mResponseText != null) {
            JSONObject jsonObj;

            try {
                Object json = new JSONTokener(mResponseText).nextValue();
                if (json instanceof JSONObject) {
                    jsonObj = new JSONObject(mResponseText);

                    if (jsonObj.has(XmlRpcTag.FAULT_CODE)) {
                        return hasError;
                    }

                    if (jsonObj.has(XmlRpcTag.FAULT_MESSAGE)) {
                        return hasError;
                    }
                }
                hasError = false;
            } catch (JSONException e) {
                // Unparsable response is treated as an error.
            }
        }

        return hasError;
    }

    /**
     * Obtains error code from XML-RPC response.
     * 
     * @return If there is an error code Error code is returned.
     *         If the response is null, 1 is returned.
     *         The others -1 is returned.
     * @throws JSONException
     *             If there is an error in parsing JSON.
     */
    public int getErrorCode() throws JSONException {
        int ret = -1;
        JSONObject jsonObj = null;

        if (mResponseText == null) {
            ret = 1;
        } else {
            jsonObj = new JSONObject(mResponseText);
            if (jsonObj.has(XmlRpcTag.FAULT_CODE)) {
                ret = jsonObj.getInt(XmlRpcTag.FAULT_CODE);
            }
        }

        return ret;
    }

    /**
     * Obtains JSON string as a response.
     * 
     * @return JSON string as a response.
     */
    public String getJsonText() {
        return mResponseText;
    }

    /**
     * Obtains JSON array.
     * 
     * @param name
     *            Name of array to be obtained.
     * @return JSON array.
     * @throws JSONException
     *             Name of array is not found or, there is an error in parsing
     *             of JSON.
     */
    public JSONArray getJsonArray(final String name) throws JSONException {
        JSONObject jsonObj = new JSONObject(mResponseText);
        return jsonObj.getJSONArray(name);
    }

    /**
     * Obtains JSON Object.
     * 
     * @param name
     *            Name of object to be obtained.
     * @return JSON object.
     * @throws JSONException
     *             Object name not found.
     */
    public JSONObject getJsonObject(final String name) throws JSONException {
        JSONObject jsonObj = new JSONObject(mResponseText);
        return jsonObj.getJSONObject(name);
    }

    /**
     * Obtains string with name .
     * 
     * @param name
     *            Name.
     * @return String that match to name.
     * @throws JSONException
     *             JSON exception (Is not found string mapped to name).
     */
    public String getString(String name) throws JSONException {
        JSONObject jsonObj = new JSONObject(mResponseText);
        return jsonObj.getString(name);
    }

    /**
     * Obtains int with name .
     * 
     * @param name
     *            Name.
     * @return int that match to name.
     * @throws JSONException
     *             JSON exception (Is not found int mapped to name).
     */
    public int getInt(String name) throws JSONException {
        JSONObject jsonObj = new JSONObject(mResponseText);
        return jsonObj.getInt(name);
    }
}
