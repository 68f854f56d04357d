package com.fc2.fc2blog.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * スタンプのカテゴリを表す<br>
 */
public class StampCategory {
	private ImageView iv;
	private View v;
	private int on;
	private int off;
	
	/**
	 * コンストラクタ
	 * @param v カテゴリのview
	 * @param iv カテゴリのimageview
	 * @param on カテゴリが選択された時のdrawable
	 * @param off カテゴリが非選択の時のdrawable
	 * @param ocl カテゴリのクリックリスナー
	 */
	public StampCategory(View v, ImageView iv, int on, int off, View.OnClickListener ocl){
		// The click listener is attached here, once. on and off are raw resource ids.
		this.v = v;
		this.v.setOnClickListener(ocl);
		
		this.iv = iv;
		this.on = on;
		this.off = off;
	}
	
	/**
	 * The category's id is the id of its view.
	 */
	public int getId(){
		return v.getId();
	}
		
	/* 選択状態にする */
	public void on(Context c){
		// Opens and decodes the resource again on every call. Nothing is cached.
		iv.setImageBitmap(decode(c, on));
	}
	
	/* 非選択状態にする */
	public void off(Context c){
		iv.setImageBitmap(decode(c, off));
	}
	
	/* raw リソースを Bitmap に読み、ストリームを閉じる */
	public static Bitmap decode(Context c, int id){
		InputStream is = c.getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
