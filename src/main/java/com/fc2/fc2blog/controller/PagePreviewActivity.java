/*
 * Builds an HTML preview of a blog entry from intent extras and shows it in the layout's WebView.
 * Each onResume starts a worker thread running mTempleteCreateTask. That task escapes the title,
 * turns line breaks in the body and extended text into br tags, and fills the placeholders of an
 * asset template. It then rewrites emoji codes into image tags, stores the page in mHtmlText and
 * posts mWebViewTask to the main-thread Handler. mHtmlText is the only state the two tasks share;
 * the WebView is touched only from the posted task.
 */
package com.fc2.fc2blog.controller;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fc2.fc2blog.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JavaScriptを使用しないブログページのプレビューです。<br>
 */
public class PagePreviewActivity extends SherlockFragmentActivity {

    /**
     * インテント拡張データのブログ名のキー
     */
    public static final String EXTRA_BLOG_NAME = "blog_name";

    /**
     * インテント拡張データの記事タイトルキー
     */
    public static final String EXTRA_TITLE = "title";

    /**
     * インテント拡張データの記事本文のキー
     */
    public static final String EXTRA_BODY = "body";

    /**
     * インテント拡張データの追記本文のキー
     */
    public static final String EXTRA_MORE = "more";

    /**
     * Asset read by getTemplete; it must contain the three placeholder tags below for the entry
     * text to appear.
     */
    private static final String TEMPLETE_FILE_NAME = "templete.html";

    /**
     * String.replace swaps every occurrence of each placeholder, so a tag repeated in the template
     * is filled each time.
     */
    private static final String REPLACE_TAG_ENTRY_TITLE = "<%topentry_title_w_img>";
    private static final String REPLACE_TAG_ENTRY_BODY = "<%topentry_body>";
    private static final String REPLACE_TAG_ENTRY_MORE = "<%topentry_more>";

    /**
     * Relative paths in the template, such as stylesheets or images, resolve against the app's
     * assets folder.
     */
    private static final String BASE_URL_ASSETS = "file:///android_asset/";
    /**
     * Prefix for emoji images; the code's letter and number are appended as path segments.
     */
    private static final String STATIC_EMOTICON_URL_DEFAULT = "http://blog-imgs-1.fc2.com/image/";

    private WebView mWebView;
    private Handler mHandler = new Handler();
    /**
     * Written on the worker thread and read on the main thread after the Handler post; stays null
     * until the first build finishes.
     */
    private String mHtmlText;

    /**
     * Runs off the main thread. With no extras it returns without posting, so the WebView keeps
     * whatever it showed before.
     */
    private Runnable mTempleteCreateTask = new Runnable() {

        @Override
        public void run() {

            Bundle extra = getIntent().getExtras();

            if (extra == null) {
                return;
            }

            String title = extra.getString(EXTRA_TITLE);

            // A null replacement would make String.replace throw, so missing extras become empty
            // and the placeholder is simply removed.
            if (title == null) {
                title = "";
            }
            // "&" must be escaped first. Escaping it after "<" and ">" would turn "&lt;" into
            // "&amp;lt;".
            title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");

            String body = extra.getString(EXTRA_BODY);

            if (body == null) {
                body = "";
            }
            // The body is HTML as typed; only its line breaks become tags.
            body = encodeHtml(body);

            String more = extra.getString(EXTRA_MORE);

            if (more == null) {
                more = "";
            }
            more = encodeHtml(more);

            String templeteText = getTemplete(TEMPLETE_FILE_NAME);
            templeteText = templeteText.replace(REPLACE_TAG_ENTRY_TITLE, title);
            templeteText = templeteText.replace(REPLACE_TAG_ENTRY_BODY, body);
            templeteText = templeteText.replace(REPLACE_TAG_ENTRY_MORE, more);
            // Emoji codes are converted after substitution, so codes typed in the title, body or
            // extended text become images as well as any in the template.
            mHtmlText = convertEmoticonCodeToUrl(templeteText);
            // The WebView may only be used on the UI thread, so loading is handed to the Handler
            // created with the activity.
            mHandler.post(mWebViewTask);
        }

    };

    private Runnable mWebViewTask = new Runnable() {

        @Override
        public void run() {
            if (mHtmlText != null) {
                // The HTML is loaded as UTF-8 text; the asset base URL is what lets
                // template-relative resources load.
                mWebView.loadDataWithBaseURL(BASE_URL_ASSETS, mHtmlText, "text/html", "utf-8", null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_preview);

        final String blogName = getIntent().getStringExtra(EXTRA_BLOG_NAME);
        if (blogName != null && blogName.length() > 0) {
            setTitle(blogName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The WebView is looked up and the page rebuilt on every resume, so returning to this
        // screen reloads the preview from the same extras.
        mWebView = (WebView) findViewById(R.id.web_view);
        new Thread(mTempleteCreateTask).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is still null if the activity is destroyed before its first onResume.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * 改行コードをHTMLのbrタグに変換します。
     *
     * @param orignal {@link String}
     * @return {@link String}
     */
    private String encodeHtml(String orignal) {
        // Each single \n or \r becomes one tag, so a CRLF pair yields two: "a\r\nb" becomes "a<br
        // /><br />b".
        return orignal.replaceAll("[\n\r]|\n\r", "<br />");
    }

    /**
     * Androidアセット内の指定したファイルパスに存在するテンプレートを読み込みます。<br>
     *
     * @param filePath テンプレートのパス
     * @return テンプレート文字列
     */
    private String getTemplete(String filePath) {

        AssetManager assets = getAssets();
        InputStream is = null;
        String templete = null;

        // On a read error the stack trace is printed and null is returned.
        try {
            is = assets.open(filePath);
            templete = convertInputStreamToString(is);

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // The stream is closed in finally so it is released whether or not reading succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return templete;
    }

    /**
     * Convert an stream to a string.
     *
     * @param is stream to convert
     * @return a string form of stream
     * @throws IOException
     */
    private static String convertInputStreamToString(InputStream is) throws IOException {
        // Decodes with the platform default charset.
        final InputStreamReader reader = new InputStreamReader(is);
        final StringBuilder sb = new StringBuilder();
        final char[] cbuf = new char[1024];

        // Reads 1024-char chunks until read returns -1; only the count actually read is appended,
        // so a short last chunk adds no stale characters.
        for (;;) {
            final int read = reader.read(cbuf);
            if (read < 0) {
                break;
            }
            sb.append(cbuf, 0, read);
        }

        return sb.toString();
    }

    private static String convertEmoticonCodeToUrl(String oridinalText) {

        // Matches one word character, a hyphen and digits, e.g. "[emoji:B-12]" becomes an img tag
        // whose src is STATIC_EMOTICON_URL_DEFAULT + "B/12.gif".
        Pattern p = Pattern.compile("\\[emoji:([\\w])-([\\d]+)\\]");
        Matcher m = p.matcher(oridinalText);

        String modifiedText = oridinalText;
        while (m.find()) {
            // The groups are read before replaceFirst runs, and the matcher is rebuilt on the new
            // text each pass; the inserted tag holds no emoji code, so each pass removes one code
            // and the loop ends.
            modifiedText = m.replaceFirst("<img src=\"" + STATIC_EMOTICON_URL_DEFAULT + m.group(1) + "/" + m.group(2)
                    + ".gif\"  class=\"emoji\" style=\"border:none;\" />");
            m = p.matcher(modifiedText);
        }

        return modifiedText;
    }
}
