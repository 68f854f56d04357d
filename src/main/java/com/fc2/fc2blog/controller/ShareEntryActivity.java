package com.fc2.fc2blog.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fc2.fc2blog.R;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * 投稿した記事の共有. extra "title", "url" を送信先の選択画面に渡して閉じる。
 */
public class ShareEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        // Same form as the dashboard's URL sharing: "title : url".
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + " : " + url);
        startActivity(Intent.createChooser(intent, getString(R.string.share_entry)));
        finish();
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
}
