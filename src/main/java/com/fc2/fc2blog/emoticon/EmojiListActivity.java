/*
 * Screen that shows emoticon categories in swipeable pages and returns the code typed into its
 * text field when the done button is pressed. The result is set to canceled at creation, so
 * leaving any other way reports cancellation. The done button replaces that result with RESULT_OK
 * and the text under EXTRA_REPLACE_KEY.
 */
package com.fc2.fc2blog.emoticon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fc2.fc2blog.R;
import com.fc2.util.CategoryPagerAdapter;

public class EmojiListActivity extends Activity implements View.OnClickListener{
	
	/** 入力されたコードを返却するためのキー*/
	public static final String EXTRA_REPLACE_KEY = "replace_key";
	
	/** ViewPager*/
	private ViewPager mViewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// キーボードを表示させない
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setResult(RESULT_CANCELED);
		// Viewの設定
		setContentView(R.layout.list_main);
		Toast.makeText(this, R.string.info_swipe_to_move, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Adapter
		CategoryPagerAdapter adapter = new CategoryPagerAdapter(this);
		
		// ViewPagerの設定
		mViewPager = (ViewPager)findViewById(R.id.pager);
		// The adapter and click listener are set in onResume, so each return to this screen gives
		// the pager a new adapter.
		mViewPager.setAdapter(adapter);
		
		// Listener
		findViewById(R.id.btn_done).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The field is looked up on every click, and its current text is returned even when empty.
		EditText et = (EditText)findViewById(R.id.input_char_code);
		if (id == R.id.btn_done) {
			// 「完了」
			Intent intent = new Intent();
			intent.putExtra(EXTRA_REPLACE_KEY, et.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
