/*
 * Runs the pen-width picker: eight cells whose taps set the width, save it to the "pen_width"
 * preference and let the superclass handle the tap. setWidth restores the saved width at startup
 * and aligns the check view with the matching cell. Unlike the edge selectors, it has no bubble
 * and does not call shade() after a selection.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;

public class ImageDrawMenuSelectWidth extends ImageDrawMenuSelect {

	/** 線の幅 */
	private int width;

	public ImageDrawMenuSelectWidth(Activity act){

		super(act);

		parent = act.findViewById(R.id.mode_pen_width);
		parent.setOnClickListener(this);

		check = act.findViewById(R.id.pen_width_check);
		params = (RelativeLayout.LayoutParams)check.getLayoutParams();

		// The widths are 2, 3, 4, 5, 6, 8, 10 and 12; the steps are not even, so a cell's index
		// cannot be used to work out its width.
		child = new View[8];

		// With no saved value, 2 px is used. This must run after params is assigned.
		setWidth(pref.getInt("pen_width", 2));

		int idx = 0;
		child[idx++] = act.findViewById(R.id.id_draw_width_2px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_width_3px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_width_4px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_width_5px);
		child[idx-1].setOnClickListener(this);

		child[idx++] = act.findViewById(R.id.id_draw_width_6px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_width_8px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_width_10px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_width_12px);
		child[idx-1].setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Only the container is excluded; every other tap is treated as a cell choice.
		if(id != R.id.mode_pen_width){

			super.onClick(v);

			switch(id){
				case R.id.id_draw_width_2px:
					width = 2;
					break;
				case R.id.id_draw_width_3px:
					width = 3;
					break;
				case R.id.id_draw_width_4px:
					width = 4;
					break;
				case R.id.id_draw_width_5px:
					width = 5;
					break;
				case R.id.id_draw_width_6px:
					width = 6;
					break;
				case R.id.id_draw_width_8px:
					width = 8;
					break;
				case R.id.id_draw_width_10px:
					width = 10;
					break;
				case R.id.id_draw_width_12px:
					width = 12;
					break;
				default:
					// Matches the constructor's default width.
					width = 2;
			}

			SharedPreferences.Editor edits = pref.edit();
			edits.putInt("pen_width", width);
			edits.commit();
		}
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {

		this.width = width;

		// A width of 2 adds no rules, so the check keeps its current alignment. Example: 7 is not
		// listed, so id stays on the 2px cell and the check moves there while the field keeps 7.
		if(width != 2){
			int id = R.id.id_draw_width_2px;

			switch(width){
				case 3:
					id = R.id.id_draw_width_3px;
					break;
				case 4:
					id = R.id.id_draw_width_4px;
					break;
				case 5:
					id = R.id.id_draw_width_5px;
					break;
				case 6:
					id = R.id.id_draw_width_6px;
					break;
				case 8:
					id = R.id.id_draw_width_8px;
					break;
				case 10:
					id = R.id.id_draw_width_10px;
					break;
				case 12:
					id = R.id.id_draw_width_12px;
					break;
			}

			params.addRule(RelativeLayout.ALIGN_LEFT, id);
			params.addRule(RelativeLayout.ALIGN_TOP, id);
			check.requestLayout();
		}
	}
}
