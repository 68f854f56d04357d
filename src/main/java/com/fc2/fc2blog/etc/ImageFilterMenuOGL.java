/*
 * Handles the overlay menu of the OpenGL filter screen: a control panel with up/down/ok and a
 * filter-type strip. Each tap hides the menu, flips the panel between top and bottom when up or
 * down was pressed, and shows it again, all gated by menuShowFlg.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.controller.ImageFilterOGL;

public class ImageFilterMenuOGL extends AbstractFilterMenu {

	private ImageFilterOGL activity;

	/**
	 * This field hides the inherited type field; shade and show in this class use this instance.
	 */
	private ImageFilterMenuType type;

	public ImageFilterMenuOGL(Activity act){
		// Any activity other than ImageFilterOGL causes a RuntimeException.
		if(act instanceof ImageFilterOGL){
			activity = (ImageFilterOGL)act;
		}else if(act instanceof ImageFilterOGL){
			activity = (ImageFilterOGL)act;
		}else{
			throw new RuntimeException("Activity is not com.fc2.fc2blog.controller.ImageFilter. ["
					+ act + "]");
		}

		cp = act.findViewById(R.id.controll_panel);
		cp.setOnClickListener(this);
		up = act.findViewById(R.id.up);
		down = act.findViewById(R.id.down);
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		ok = act.findViewById(R.id.ok);

		type = new ImageFilterMenuType(act);

		// Shows the menu at startup only if menuShowFlg is already true.
		show();
	}

	@Override
	public void shade() {
		if(menuShowFlg){
			cp.setVisibility(View.GONE);
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			type.setVisible(false);

			showFlg = false;
		}
	}

	@Override
	public void show() {
		if(menuShowFlg){
			cp.setVisibility(View.VISIBLE);
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
			ok.setVisibility(View.VISIBLE);
			type.setVisible(true);

			showFlg = true;
		}
	}

	@Override
	public void onClick(View v) {
		shade();

		int id = v.getId();

		switch(id){

			case R.id.up:
			case R.id.down:
				RelativeLayout.LayoutParams cplp =
					(RelativeLayout.LayoutParams)cp.getLayoutParams();

				// isTop true means the panel is at the top, so it moves to the bottom; adding a
				// rule with 0 clears the other anchor.
				if(isTop){
					cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					isTop = false;
				}else{
					cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					isTop = true;
				}

				cp.requestLayout();
				break;
			default:
				break;
		}

		show();
	}

	@Override
	public boolean isShow() {
		return showFlg;
	}

	@Override
	public void onPushMenu(boolean show){
		// Takes effect on the next shade() or show() call; while false, both leave the views
		// unchanged.
		menuShowFlg = show;
	}
}
