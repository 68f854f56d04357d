/*
 * Shows the URL carried as the intent's data in a full-screen WebView with JavaScript enabled, and
 * closes at once when no URL is given. The back key steps through the page history before leaving.
 * Analytics start and stop with the activity's visible lifetime.
 */
package com.fc2.fc2blog.controller;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.Logger;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * アプリ内ブラウザ. インテントのデータURLを表示する。
 */
public class BlogBrowserActivity extends CommonActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        // The blog pages and the control panel need their scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in another browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Uri uri = getIntent().getData();
        Logger.d("", "  url : " + uri);
        // Without a data URL there is nothing to show, so the activity closes right away instead
        // of leaving a blank view.
        if (uri == null) {
            finish();
        } else {
            mWebView.loadUrl(uri.toString());
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // When the view has no earlier page, back falls through to the default handling, which
        // leaves the activity.
        return super.onKeyDown(keyCode, event);
    }
}
