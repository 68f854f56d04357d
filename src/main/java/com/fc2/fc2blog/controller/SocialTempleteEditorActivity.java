/*
 * Lets the user edit the share message template and save it to preferences. onCreate wires up the
 * four insert buttons and puts the saved template into the field, or DEFAULT_TEMPLETE when none is
 * saved. Each button inserts its tag at the cursor or over the selection through insertFieldText.
 * The done menu item writes the field back to preferences before finishing.
 */
package com.fc2.fc2blog.controller;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fc2.fc2blog.R;
import com.fc2.util.PreferenceProvider;

/**
 * ソーシャルシェアのテンプレ編集画面
 */
public class SocialTempleteEditorActivity extends SherlockFragmentActivity implements View.OnClickListener{

	/** デフォルトテンプレ */ 
	public static final String DEFAULT_TEMPLETE = "「<%title>」<%url> #fc2 #fc2blog";

	// 置換文字列
	/** 記事のタイトル置換タグ */ 
	public static final String REPLACE_TAG_ENTRY_TITLE = "<%title>";
	/** 記事のURL置換タグ */ 
	public static final String REPLACE_TAG_ENTRY_URL = "<%url>";
	/** ブログのタイトル置換タグ */ 
	public static final String REPLACE_TAG_BLOG_TITLE = "<%blogname>";
	
	/** 置換アクションボタン */
	private static int[] sActionIds = {
		R.id.btn_insert_title,
		R.id.btn_insert_url,
		R.id.btn_insert_blog_title,
		R.id.btn_insert_fc2blog_tag,
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.templete_customizer);
		setTitle(R.string.pref_title_share_templete);
		// Every id in sActionIds must exist in templete_customizer, because a null from
		// findViewById would throw here.
		for (int id : sActionIds){
			findViewById(id).setOnClickListener(this);
		}
		
		String templete = loadTempleteData();
		// The template is inserted at the field's cursor rather than set, so any text already in
		// the field stays around it.
		insertFieldText(templete);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(getApplicationContext()).inflate(R.menu.simple_done_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final int menuId = item.getItemId();
		
		switch (menuId) {
		case R.id.menu_done:
			// edittextの内容をSharedPreferenceに書き込む
			String templete = getFieldText();
			// Only the done item saves the template and closes the screen.
			saveTempleteData(templete);
			finish();
			break;
			
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * ソーシャルシェアのテンプレをPreferenceから読み込む
	 */
	private String loadTempleteData(){
		
		String templete = new PreferenceProvider(this).readString( R.string.pref_key_templete_data ,  DEFAULT_TEMPLETE);
		
		return templete;
	}
	
	/**
	 * ソーシャルシェアのテンプレをPrefernceに保存する
	 */
	private void saveTempleteData(String templete){
		new PreferenceProvider(this).writeString( R.string.pref_key_templete_data, templete);
	}
	
	
	
	/**
	 * 編集画面にテキストを挿入する
	 * 文字が選択されている場合は置き換え
	 */
	private void insertFieldText(String text){
		EditText editText = (EditText)findViewById(R.id.field_templete);
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		Editable editable = editText.getText();
	
		// Selection bounds can be reversed, so the deletion and the insertion use the smaller bound.
		if(start != end){
			editable.delete(Math.min(start, end), Math.max(start, end));
			start = Math.min(start, end);
		}
		
		editable.insert(start, text);
		
		editText.setText(editable);
		// The cursor lands after the inserted text, at 2 + 6 = 8 in the example above.
		editText.setSelection(start + text.length() );
	}
	
	/**
	 * 編集画面の内容を取得する
	 */
	private String getFieldText(){
		EditText editText = (EditText)findViewById(R.id.field_templete);
		return editText.getText().toString();
	}




	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_insert_title:
			insertFieldText(REPLACE_TAG_ENTRY_TITLE);
			break;
		case R.id.btn_insert_url:
			insertFieldText(REPLACE_TAG_ENTRY_URL);
			break;
		case R.id.btn_insert_blog_title:
			insertFieldText(REPLACE_TAG_BLOG_TITLE);
			break;
		case R.id.btn_insert_fc2blog_tag:
			// Unlike the other three tags, the hashtag comes from a string resource rather than a
			// constant.
			insertFieldText(this.getString(R.string.hash_tag));
			break;
		default:
			break;
		}
	}
	
	
}
