/*
 * Controls the overlay menu of the image-filter screen: a control panel with up/down/ok buttons, a
 * filter-type strip, and, only when cv is 2, a tilt-shift button that opens a mode bubble
 * (cancel/circle/rectangle) plus a size bar and rotate control. Every tap first hides everything
 * via shade(), updates state, then redraws via show(). The visibility flags survive that cycle.
 * shade and show do nothing while menuShowFlg is false, and onPushMenu only sets that flag.
 * up/down swaps the panel between top and bottom and mirrors the tilt views to the opposite edge.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.controller.ImageFilter;

public class ImageFilterMenu extends AbstractFilterMenu {

	private ImageFilter activity;

	private View tiltShift;
	private View modeBubble;
	private View modeHorn;
	private View modeHornTop;
	private View cancel;
	private View cercle;
	private View rectangle;

	private View bar;
	private View size;
	private View rotate;

	/**
	 * Only the value 2 enables the tilt-shift controls in show().
	 */
	private int cv;

	/** モードの表示フラグ */
	private boolean containerVisible;

	/** バーの表示フラグ */
	private boolean barVisible;

	/** 変形の表示フラグ */
	private boolean rotateVisible;

	/** チルトシフトのマージン */
	private int mergin;

	public ImageFilterMenu(Activity act, int cv){

		this.cv = cv;

		// Other activity types are rejected because onClick calls tiltCancel, tiltCercle and
		// tiltRectanble on ImageFilter.
		if(act instanceof ImageFilter){
			activity = (ImageFilter)act;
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

		tiltShift = act.findViewById(R.id.tilt_shift);
		modeBubble = act.findViewById(R.id.tilt_menu);
		modeHorn = act.findViewById(R.id.tilt_horn);
		modeHornTop = act.findViewById(R.id.tilt_horn_top);
		cancel = act.findViewById(R.id.tilt_cancel);
		cercle = act.findViewById(R.id.tilt_cercle);
		rectangle = act.findViewById(R.id.tilt_rectanble);

		modeBubble.setOnClickListener(this);
		cancel.setOnClickListener(this);
		cercle.setOnClickListener(this);
		rectangle.setOnClickListener(this);
		tiltShift.setOnClickListener(this);

		bar = act.findViewById(R.id.bar);
		size = act.findViewById(R.id.size);
		rotate = act.findViewById(R.id.rotate);

		// Assigns the inherited type field; shade and show toggle it with the rest of the menu.
		type = new ImageFilterMenuType(act, cv);

		// Pixel offset that keeps the tilt-shift button away from whichever edge it is anchored
		// to.
		mergin = act.getResources().getDimensionPixelSize(R.dimen.tilt_shift_mergin);

		// Applies the initial visibility, but only if menuShowFlg is already true.
		show();
	}

	@Override
	public void shade() {

		// While menuShowFlg is false nothing changes, and showFlg keeps its previous value.
		if(menuShowFlg){
			cp.setVisibility(View.GONE);
			up.setVisibility(View.GONE);
			down.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);

			tiltShift.setVisibility(View.GONE);

			// モードの表示・非表示状態を保持
			containerVisible = (modeBubble.getVisibility() == View.VISIBLE);

			modeBubble.setVisibility(View.GONE);
			modeHorn.setVisibility(View.GONE);
			modeHornTop.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			cercle.setVisibility(View.GONE);
			rectangle.setVisibility(View.GONE);

			bar.setVisibility(View.GONE);
			size.setVisibility(View.GONE);
			rotate.setVisibility(View.GONE);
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

			Logger.d("", "cv="+cv);

			if(cv == 2){
				tiltShift.setVisibility(View.VISIBLE);

				if(containerVisible){
					modeBubble.setVisibility(View.VISIBLE);
					// isTop is true when the panel sits at the top; the tilt views are then at the
					// bottom and the bubble is placed above tilt_horn_top, so that horn is the one
					// shown.
					if(isTop){
						modeHornTop.setVisibility(View.VISIBLE);
					}else{
						modeHorn.setVisibility(View.VISIBLE);
					}
					cancel.setVisibility(View.VISIBLE);
					cercle.setVisibility(View.VISIBLE);
					rectangle.setVisibility(View.VISIBLE);
				}

				if(barVisible){
					bar.setVisibility(View.VISIBLE);
					size.setVisibility(View.VISIBLE);

					if(rotateVisible){
						rotate.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// When cv is not 2 the flags are cleared as well, so a later shade/show cycle
				// cannot bring the tilt views back.
				tiltShift.setVisibility(View.GONE);

				containerVisible = false;
				modeBubble.setVisibility(View.GONE);
				modeHornTop.setVisibility(View.GONE);
				modeHorn.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				cercle.setVisibility(View.GONE);
				rectangle.setVisibility(View.GONE);

				barVisible = false;
				bar.setVisibility(View.GONE);
				size.setVisibility(View.GONE);
				rotate.setVisibility(View.GONE);
			}
			type.setVisible(true);

			showFlg = true;
		}
	}

	@Override
	public void onClick(View v) {

		// Order matters: shade() re-reads containerVisible from the bubble, the switch then
		// changes the flags, and show() applies them.
		shade();

		int id = v.getId();

		switch(id){

			case R.id.up:
			case R.id.down:
				RelativeLayout.LayoutParams cplp =
					(RelativeLayout.LayoutParams)cp.getLayoutParams();

				RelativeLayout.LayoutParams tslp =
					(RelativeLayout.LayoutParams)tiltShift.getLayoutParams();

				RelativeLayout.LayoutParams mblp =
					(RelativeLayout.LayoutParams)modeBubble.getLayoutParams();

				RelativeLayout.LayoutParams brlp =
					(RelativeLayout.LayoutParams)bar.getLayoutParams();

				// Panel currently at the top: move it to the bottom and move the tilt button and
				// bar to the top. addRule with 0 clears the opposite anchor so only one vertical
				// rule is active.
				if(isTop){

					cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

					tslp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					tslp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					tslp.topMargin = mergin;
					tslp.bottomMargin = 0;

					brlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					brlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

					mblp.addRule(RelativeLayout.ABOVE, 0);
					mblp.addRule(RelativeLayout.BELOW, R.id.tilt_horn);

					isTop = false;
				}else{

					cplp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					cplp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

					tslp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					tslp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					tslp.topMargin = 0;
					tslp.bottomMargin = mergin;

					brlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					brlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

					mblp.addRule(RelativeLayout.ABOVE, R.id.tilt_horn_top);
					mblp.addRule(RelativeLayout.BELOW, 0);

					isTop = true;
				}

				cp.requestLayout();
				modeBubble.requestLayout();
				tiltShift.requestLayout();
				break;

			case R.id.tilt_shift:
				if(containerVisible){
					containerVisible = false;
				}else{
					containerVisible = true;
				}
				break;

			case R.id.tilt_cancel:
				// Flags change only when the activity reports success. The toggle closes the open
				// bubble, and cancel hides both the bar and rotate.
				if(activity.tiltCancel()){
					if(containerVisible){
						containerVisible = false;
					}else{
						containerVisible = true;
					}
					barVisible = false;
					rotateVisible = false;
				}
				break;

			case R.id.tilt_cercle:
				if(activity.tiltCercle()){
					if(containerVisible){
						containerVisible = false;
					}else{
						containerVisible = true;
					}
					// A circle shows the size bar but not rotate.
					barVisible = true;
					rotateVisible = false;
				}
				break;

			case R.id.tilt_rectanble:
				if(activity.tiltRectanble()){
					if(containerVisible){
						containerVisible = false;
					}else{
						containerVisible = true;
					}
					// A rectangle shows both the bar and rotate.
					barVisible = true;
					rotateVisible = true;
				}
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
		// Only records the flag; nothing changes on screen until the next shade() or show().
		menuShowFlg = show;
	}
}
