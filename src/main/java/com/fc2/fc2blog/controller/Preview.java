/*
 * Activity that shows a preview page in a full-screen WebView. onCreate copies the mode, name,
 * title, body and addBody extras into a PreviewData, with mode 0 and null strings when they are
 * missing. It then shows a loading dialog and runs PreviewTask with this activity as its
 * Previewable. The show callback dismisses the dialog and loads the returned HTML. onStart and
 * onStop report the screen to the Google Analytics tracker.
 */
package com.fc2.fc2blog.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonActivity;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Previewable;
import com.fc2.fc2blog.data.PreviewData;
import com.fc2.fc2blog.model.PreviewTask;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * プレビュー画面のActivityです。
 */
public class Preview extends CommonActivity implements Previewable {

    private WebView preview;
    /**
     * Used for both width and height so the WebView fills the screen.
     */
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        int mode = 0;
        if (b != null) {
            mode = b.getInt("mode", 0);
        }
        String name = null;
        if (b != null) {
            name = b.getString("name");
        }
        String title = null;
        if (b != null) {
            title = b.getString("title");
        }
        String body = null;
        if (b != null) {
            body = b.getString("body");
        }
        String addBody = null;
        if (b != null) {
            addBody = b.getString("addBody");
        }

        preview = new WebView(this);
        setContentView(preview, new ViewGroup.LayoutParams(FP, FP));
        // Dismissed only in show, so the dialog stays up until the task delivers a result.
        CommonUtils.showLoadingDialog(getString(R.string.loading), this);

        PreviewData p = new PreviewData();
        p.setMode(mode);
        p.setName(name);
        p.setTitle(title);
        p.setBody(body);
        p.setAddBody(addBody);

        // The task gets this activity as its Previewable, and its HTML comes back through show.
        PreviewTask t = new PreviewTask(this);
        t.execute(p);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this); // Google Analytics
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this); // Google Analytics
    }

    @Override
    protected void onDestroy() {
        preview.destroy();
        super.onDestroy();
    }

    @Override
    public void show(String srcHtml) {
        // The dialog is closed even when srcHtml is null, leaving the WebView empty.
        CommonUtils.dismissLoadingDialog();
        if (srcHtml != null) {
            if (preview != null) {
                // With an about:blank base URL, relative links in the HTML have no site to resolve
                // against.
                preview.loadDataWithBaseURL("about:blank", srcHtml, "text/html", "UTF-8", null);
            }
        }
    }
}
