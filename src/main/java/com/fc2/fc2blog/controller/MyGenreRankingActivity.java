/*
 * Activity that logs its creation and then runs the base onCreate; it sets no layout or other
 * content of its own.
 */
package com.fc2.fc2blog.controller;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fc2.fc2blog.common.Logger;

public class MyGenreRankingActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i("# onCreate(Bundle)");
        super.onCreate(savedInstanceState);
    }
}
