package com.fc2.blog.xmlrpc;

import android.os.AsyncTask;

/**
 * XML-RPC method.
 * 
 */

public class XmlRpcMethod extends AsyncTask<Void, Integer, XmlRpcException> {

    private static final String URL_XML_RPC_GLOBAL = "http://blog.fc2.com/xmlrpc.php?json";

    private static final String URL_XML_RPC_CHINA = "http://fc2blog.net/xmlrpc.php?json";

    /** Parameters. */
    public interface Params {
        /** Title of comment. */
        String COMMENT_TITLE = "title";

        /** Content of comment. */
        String COMMENT_BODY = "body";

        /** User name. */
        String USER_NAME = "name";

        /** URL */
        String URL = "url";

        /** Mail address. */
        String MAIL_ADDRESS = "email";

        /** Password. */
        String COMMENT_PASSWORD = "pass";

        /** Entry No. */
        String ENTRY_NUMBER = "eno";

        /** User name color. */
        String USER_NAME_COLOR = "color";

        /** Boldface */
        String IS_BOLD = "bold";
    }

    /** Blogger api. */
    public interface Blogger {
        /** Obtains recent entries */
        String GET_RECENT_POSTS = "";

        /** New entry */
        String NEW_POST = "";

        /** Edits entry */
        String EDIT_POST = "";

        /** Deletes entry */
        String DELETE_POST = "blogger.deletePost";

        /** Obtains blog list of writer. */
        String GET_USER_BLOGS = "blogger.getUsersBlogs";

        /** Obtains user information. */
        String GET_USER_INFO = "";
    }

    /** MetaWeblog api. */
    public interface MetaWeblog {
        /** Obtains recent entries */
        String GET_RECENT_POSTS = "metaWeblog.getRecentPosts";

        /** Obtains entry */
        String GET_POST = "";

        /** New entry */
        String NEW_POST = "metaWeblog.newPost";

        /** Edits entry */
        String EDIT_POST = "metaWeblog.editPost";

        /** Obtains category list of the blog. */
        String GET_CATEGORIES = "metaWeblog.getCategories";

        /** Media Object method */
        String NEW_MEDIA_OBJECT = "metaWeblog.newMediaObject";
    }

    /** Movable Type api. */
    public interface MovableType {
        /** Supported text filter */
        String SUPPORTED_TEXT_FILTERS = "";

        /** API Method */
        String SUPPORTED_METHODS = "";

        /** Trackback ping */
        String GET_TRACKBACK_PINGS = "";

        /** Entry Category */
        String GET_POST_CATEGORIES = "";

        /** Set Entry category */
        String SET_POST_CATEGORIES = "";

        /** Obtains the title of recently created entry. */
        String GET_RECENT_POST_TITLES = "";

        /** Obtains category list of the blog. */
        String GET_CATEGORY_LIST = "mt.getCategoryList";

        /** Publishes the entry */
        String PUBLISH_POST = "";

        /** Entry schedule. */
        String SET_NEXT_SCHEDULED_POST = "";
    }

    /** Specific XML-RPC method of FC2Blog. */
    public interface Fc2Blog {
        String REPLY_COMMENT = "fc2.resComment";

        /** Deletes comment. */
        String DELETE_COMMENT = "";

        /** Edits comment. */
        String EDIT_COMMENT = "";

        /** Get comment. */
        String GET_RECENT_COMMENTS = "fc2.getRecentComments";

        /** Obtains reply comment. */
        String GET_REPRY_COMMENT = "fc2.resComment";

        /** Get trackback. */
        String GET_RECENT_TRACKBACKS = "fc2.getRecentTrackbacks";

        /** Edits Trackback. */
        String EDIT_TRACKBACK = "";

        /** Deletes Trackback. */
        String DELETE_TRACKBACK = "";

        /** Modifies category. */
        String MODIFY_CATEGORY = "fc2.modifyCategory";

        /** Add category. */
        String ADD_CATEGORY = "fc2.addCategory";

        /** Delete category. */
        String DELETE_CATEGORY = "fc2.deleteCategory";

        /** Dynamic sort category. */
        String SORT_CATEGORY = "fc2.orderCategory";

        /** Obtains blog information. */
        String GET_BLOG_INFO = "fc2.getBlogInfo";

        /** Media Object method */
        String NEW_MEDIA_OBJECT = "fc2.newMediaObject";

        /** Delete media object. */
        String DELETE_MEDIA_OBJECT = "fc2.deleteMediaObject";

        /** Media Object list method */
        String GET_MEDIA_OBJECTS = "fc2.getMediaObjects";
    }

    /** Method name. */
    private String mMethod;

    /** XML-RPC client. */
    private XmlRpcClient mClient;

    /** Callback. */
    private XmlRpcCallback mCallback;

    /** Post parameters. */
    private Object[] mPostParams;

    /** Request code. */
    private int mRequestCode;

    /** XML-RPC response. */
    private String mResult;

    private int mSocketTimeout;

    private int mConnectionTimeout;

    /**
     * Constructor.
     */
    public XmlRpcMethod(final String method, final XmlRpcCallback callback, boolean isGfw) {
        mMethod = method;
        mCallback = callback;
        if (isGfw) {
            mClient = new XmlRpcClient(URL_XML_RPC_CHINA);
        } else {
            mClient = new XmlRpcClient(URL_XML_RPC_GLOBAL);
        }
    }

    /**
     * Sets the XML-RPC method callback.
     * 
     * @param callback
     *            Callback.
     */
    public void setXmlRpcMethodCallback(final XmlRpcCallback callback) {
        mCallback = callback;
    }

    /**
     * Calls XML-RPC method. This method can be used only in the main thread.
     * Start AsyncTask thread.
     * 
     * @param posParams
     *            Post parameters.
     * @param requestCode
     *            Request code.
     */
    public void call(final Object[] posParams, final int requestCode) {
        mPostParams = posParams;
        mRequestCode = requestCode;
        this.execute();
    }

    /**
     * Cancel asyncTask method. Only the callback is dropped. The
     * internal XML-RPC is not stopped. Thus, it is necessary to set a timeout
     * using {@link #setSocketTimeout(int)}.
     */
    public void cancel() {
        mCallback = null;
    }

    /**
     * Sets the socket timeout.
     * This method should be called before
     * {@link #call(Object[], int)} is called.
     */
    public void setSocketTimeout(final int millisecond) {
        mSocketTimeout = millisecond;
    }

    /**
     * Sets the connection timeout.
     * This method should be called before
     * {@link #call(Object[], int)} is called.
     */
    public void setConnectionTimeout(final int millisecond) {
        mConnectionTimeout = millisecond;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected XmlRpcException doInBackground(final Void... params) {
        XmlRpcException e = null;
        try {
            if (mPostParams == null) {
                throw new XmlRpcException("params not found");
            }
            mClient.setConnectionTimeout(mConnectionTimeout);
            mClient.setSocketTimeout(mSocketTimeout);
            mResult = mClient.call(mMethod, mPostParams);
        } catch (XmlRpcException e2) {
            e = e2;
            e.printStackTrace();
        }
        return e;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(final XmlRpcException result) {
        super.onPostExecute(result);

        if (result == null) {
            if (mCallback != null) {
                mCallback.onCallFinished(new XmlRpcResponse(mRequestCode, mResult));
            }
        } else {
            if (mCallback != null) {
                mCallback.onException(result);
            }
        }
    }
}
