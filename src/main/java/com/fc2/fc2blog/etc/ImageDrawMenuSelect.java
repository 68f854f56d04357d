/*
 * Base for the image-edit bubble menus: adds the "ImageEditData" private preferences, opened in
 * the constructor so subclasses can persist their choices.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * 画像エディットのバブルメニューの抽象
 * */
public abstract class ImageDrawMenuSelect extends ImageMenuSelect {
	protected SharedPreferences pref;

	public ImageDrawMenuSelect(Activity act) {
		super(act);
		pref = act.getSharedPreferences("ImageEditData", android.content.Context.MODE_PRIVATE);
	}
}
