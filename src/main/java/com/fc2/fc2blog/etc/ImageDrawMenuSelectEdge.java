/*
 * Shared bubble handling for the edge pickers: subclasses supply bubble, horn and hornTop.
 * setVisible and shade switch them together with the base visibility, and updown re-anchors the
 * bubble for the opposite side.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class ImageDrawMenuSelectEdge extends ImageDrawMenuSelect {
	protected View bubble;
	protected View horn;
	protected View hornTop;

	public ImageDrawMenuSelectEdge(Activity act) {
		super(act);
	}

	/**
	 * visible setter for image draw menu --bubble
	 */
	public void setVisible(boolean isTop, boolean visible) {
		super.setVisible(visible);
		int vis = visible ? View.VISIBLE : View.GONE;
		if (isTop)
			hornTop.setVisibility(vis);
		else
			horn.setVisibility(vis);
		bubble.setVisibility(vis);
	}

	protected void updown(boolean isTop, boolean visible) {
		shade();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
		if (isTop) {
			lp.addRule(RelativeLayout.ABOVE, horn.getId());
			lp.addRule(RelativeLayout.BELOW, 0);
		} else {
			lp.addRule(RelativeLayout.ABOVE, 0);
			lp.addRule(RelativeLayout.BELOW, hornTop.getId());
		}
		bubble.requestLayout();
		// isTop is the side before the move, so !isTop picks the horn for the new side. For
		// example, true before the move means the lower horn is shown.
		if (visible)
			setVisible(!isTop, visible);
		else
			shade();
	}

	protected void shade() {
		super.setVisible(false);
		hornTop.setVisibility(View.GONE);
		horn.setVisibility(View.GONE);
		bubble.setVisibility(View.GONE);
	}
}
