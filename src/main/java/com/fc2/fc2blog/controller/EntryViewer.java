/*
 * Shows one published blog entry by loading its public page into a WebView, and lets the user open
 * the entry in EntryEditorActivity. onCreate takes the blog credentials, entry number and entry
 * fields from the launching intent, loads the entry page, and wires the edit button with those
 * fields. When the editor returns 10001, onActivityResult reloads the page, disables the edit
 * button and starts an EntryViewerTask running metaWeblog.getPost. The result arrives through
 * postEntry, which rewires the button with the fetched fields, or through errorProc. finish always
 * hands the stored result code to the caller.
 */
package com.fc2.fc2blog.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ErrorDialogCreator;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.data.EntryData;
import com.fc2.fc2blog.data.XmlrpcData;
import com.fc2.fc2blog.model.EntryViewerTask;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryViewer extends CommonActivity {

    Context mCon = this;

    /**
     * Blog id and password are passed on to the editor and are sent as the XML-RPC username and
     * password in getEntry.
     */
    private String blogId;
    private String password;
    /**
     * Entry number, used both in the page URL and as the getPost entry number.
     */
    private String entryNo;
    private String blogUrl;
    private TextView mDispTitle = null;

    /**
     * Nothing in this class assigns it after its initial 0, which is the value of RESULT_CANCELED.
     * onActivityResult's parameter of the same name shadows it.
     */
    private int resultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("", "onCreate() Start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_view);
        mDispTitle = (TextView) findViewById(R.id.title_center_txt);

        // All values come from the launching intent's extras; a missing string extra reads as
        // null.
        Bundle extras = getIntent().getExtras();
        this.blogId = extras.getString("blogid");
        this.password = extras.getString("userPass");
        this.entryNo = extras.getString("postid");
        final String title = extras.getString("title");
        final String description = extras.getString("description");
        final String mt_text_more = extras.getString("mt_text_more");
        final String category = extras.getString("category");
        final String dateCreated = extras.getString("dateCreated");
        final String property = extras.getString("serverState");
        // 編集関連情報取得
        this.blogUrl = extras.getString("blog_url");

        mDispTitle.setText(CommentDetail.confomTitle(title));

        View edit = findViewById(R.id.edit);
        // This first listener passes the fields received from the launching intent; postEntry
        // later replaces it with one that uses freshly fetched fields.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntryViewer.this, EntryEditorActivity.class);
                intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.EDIT);
                intent.putExtra("postid", entryNo);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                intent.putExtra("mt_text_more", mt_text_more);
                intent.putExtra("category", category);
                intent.putExtra("dateCreated", dateCreated);
                intent.putExtra("serverState", property);
                intent.putExtra("blogid", blogId);
                intent.putExtra("userPass", password);
                intent.putExtra("blog_url", blogUrl);
                startActivityForResult(intent, CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal());
            }
        });

        WebView wv = (WebView) findViewById(R.id.entry_view);

        wv.setWillNotCacheDrawing(true);

        // The client keeps the WebView on this one page: navigations are swallowed, HTTP auth
        // requests and SSL errors are cancelled, and the loading dialog is tied to page start and
        // finish.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning true means the WebView does not handle key events itself, which leaves
                // them to the activity.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page attempts, so tapping a link
                // inside the entry does nothing.
                return true;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog opened in onPageStarted.
                CommonUtils.dismissLoadingDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CommonUtils.showLoadingDialog(getString(R.string.loading), EntryViewer.this);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The page cannot prompt for HTTP credentials; the request is cancelled instead.
                handler.cancel();
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error stops the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch every resource normally.
                return null;
            }
        });
        // For blogUrl "B" and entry number "12", this loads "B/blog-entry-12.html".
        wv.loadUrl(blogUrl + "/blog-entry-" + entryNo + ".html");

        Logger.d("", "onCreate() End");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Google Analytics
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void finish() {
        // The result carries the stored code and no data intent, and it is set just before
        // finishing so that the caller receives it.
        Intent intent = null;
        Logger.i("", "resultCode=" + resultCode);
        setResult(resultCode, intent);
        Logger.d("", "### finish() call ");
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("", "onActivityResult(" + requestCode + ", " + resultCode + ", ) Start");
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 10001 triggers a refresh; any other result leaves the page as it is.
        switch (resultCode) {
        case 10001:
            // 編集後は記事を再読み込みし、取得完了まで編集ボタンを無効にする
            WebView wv = (WebView) findViewById(R.id.entry_view);
            wv.loadUrl(blogUrl + "/blog-entry-" + entryNo + ".html");
            // The button stays disabled until postEntry re-enables it, when the result is not the
            // string "null", or errorProc does.
            findViewById(R.id.edit).setEnabled(false);
            // The page reload and the XML-RPC fetch run independently; the fetch refreshes the
            // header title and the data behind the edit button.
            getEntry(entryNo);
            break;
        }

    }

    /**
     * 記事取得
     *
     * @param eno
     *            取得したい記事No
     * @return 取得処理セット時はtrue。セットされなかったらfalse
     */
    private boolean getEntry(String eno) {
        // Starts metaWeblog.getPost asynchronously with the entry number, the blog id as user
        // name, the password, and 0 as cont. The method returns true once the task is started, and
        // its caller ignores the value.
        Logger.d("", "getEntry(" + eno + ") called");
        boolean rtn = false;
        EntryViewerTask task = new EntryViewerTask(this, EntryViewerTask.modeType.GET_ENTRY);
        task.setMethod("metaWeblog.getPost");
        task.execute(new XmlrpcData("entryNo", eno), new XmlrpcData("username",
                blogId), new XmlrpcData("password", password), new XmlrpcData("cont",
                Integer.valueOf(0)));
        rtn = true;
        return rtn;
    }

    public void postEndEntry() {

    }

    // 記事取得後の表示用
    public void postEntry(String result) {
        // The literal string "null" counts as no result: nothing is parsed and the edit button
        // stays disabled.
        if (!result.equals("null")) {
            try {
                // Every listed key must be present. A missing key throws JSONException, which is
                // printed, and the earlier title and listener stay in place.
                JSONObject json = new JSONObject(result);

                final EntryData data = new EntryData();
                data.setPostId(json.getString("postid"));
                data.setTitle(json.getString("title"));
                data.setDateCreated(json.getString("dateCreated"));
                data.setProperty(json.getString("property"));
                data.setCategory(json.getString("category"));
                data.setDiscription(json.getString("description"));
                data.setMt_text_more(json.getString("mt_text_more"));

                // Uses this class's confomTitle, so "Summer holiday" becomes "Summer h...".
                mDispTitle.setText(confomTitle(data.getTitle()));

                View btn = findViewById(R.id.edit);
                btn.setVisibility(View.VISIBLE);
                // Replaces the listener so the editor gets the just-fetched post id, text,
                // category and date rather than the launch extras.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EntryViewer.this, EntryEditorActivity.class);
                        intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.EDIT);
                        intent.putExtra("postid", data.getPostId());
                        intent.putExtra("title", data.getTitle());
                        intent.putExtra("description", data.getDescription());
                        intent.putExtra("mt_text_more", data.getMt_text_more());
                        intent.putExtra("category", data.getCategory());
                        intent.putExtra("dateCreated", data.getDateCreated());
                        intent.putExtra("serverState", data.getProperty());
                        intent.putExtra("blogid", blogId);
                        intent.putExtra("userPass", password);
                        intent.putExtra("blog_url", blogUrl);
                        startActivityForResult(intent, CommonAppDef.intentReqCode.WRITE_ENTRY.ordinal());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {

                // Runs on success and on JSONException alike.
                View btn = findViewById(R.id.edit);
                btn.setEnabled(true);
            }
        }
    }

    /**
     * タイトル部のテキスト表示をフォーマットするメソッド<br>
     * 文字数が8以下の場合はそのまま返す。
     * 8を超える場合は、先頭8文字を取り出し末尾に「...」を追加した文字列にして返す。
     * 
     * @param title
     *            フォーマットをかけたい文字列
     * @return フォーマットをかけた文字列
     */
    protected static String confomTitle(String title) {
        // Length is counted in UTF-16 chars. "abcdefghij" becomes "abcdefgh...", while an
        // 8-character title comes back as an equal copy.
        String newtitle = new String(title.toString());
        if (title.length() > 8) {
            newtitle = title.substring(0, 8) + "...";
        }
        return newtitle;
    }

    public void errorProc(int errorCode, EntryViewerTask.modeType mode) {
        Logger.e("", "errorProc(" + errorCode + ")");

        // Closes any loading dialog and re-enables the edit button that was disabled before the
        // fetch. It then shows the dialog that ErrorDialogCreator builds for the error code, owned
        // by this activity.
        CommonUtils.dismissLoadingDialog();
        findViewById(R.id.edit).setEnabled(true);

        Dialog dialog = ErrorDialogCreator.createDialog(this, errorCode);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

}
