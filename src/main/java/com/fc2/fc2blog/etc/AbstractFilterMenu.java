/*
 * Abstract base for filter-selection menus that holds the filter type, visibility flags and
 * top-bar view handles, and leaves shade, show, isShow and onPushMenu from ImageMenu to
 * subclasses.
 */
package com.fc2.fc2blog.etc;

import android.view.View;

abstract class AbstractFilterMenu implements View.OnClickListener, ImageMenu {
	/*
	 * フィルタ選択用のメニュー
	 * */

	// フィルタ種別
	protected ImageFilterMenuType type;

	// state
	protected boolean showFlg;
	protected boolean menuShowFlg = true;
	protected boolean isTop;

	// top--
	protected View cp;
	protected View up;

	// top--
	protected View down;
	protected View ok;

	@Override
	public abstract void shade();

	@Override
	public abstract void show();

	@Override
	public abstract boolean isShow();

	@Override
	public abstract void onPushMenu(boolean flg);
}
