/*
 * Runs the edge-width picker of the drawing menu: six cells for 0 to 5 px, where 0 means no edge
 * line. A tap stores the width in the "edge_width" preference and calls shade(). setWidth moves
 * the check mark and is also called by the edge-colour selector when it raises a width of 0 to 1.
 * Taps on the container and the bubble are consumed without doing anything.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;

public class ImageDrawMenuSelectEdgeWidth extends ImageDrawMenuSelectEdge {

	/**
	 * Pixel width 0–5; the same key, "edge_width", is also written by the colour selector.
	 */
	private int width;

	public ImageDrawMenuSelectEdgeWidth(Activity act){

		super(act);

		parent = act.findViewById(R.id.edge_content);
		parent.setOnClickListener(this);

		check = act.findViewById(R.id.edge_width_check);
		params = (RelativeLayout.LayoutParams)check.getLayoutParams();

		child = new View[6];

		// Defaults to 0 (no edge) when nothing is saved. Must run after params is set.
		setWidth(pref.getInt("edge_width", 0));

		int idx = 0;
		child[idx++] = act.findViewById(R.id.id_draw_edge_width_0px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_edge_width_1px);
		child[idx-1].setOnClickListener(this);

		child[idx++] = act.findViewById(R.id.id_draw_edge_width_2px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_edge_width_3px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_edge_width_4px);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_draw_edge_width_5px);
		child[idx-1].setOnClickListener(this);

		bubble = act.findViewById(R.id.edge_bubble);
		horn = act.findViewById(R.id.edge_horn);
		hornTop = act.findViewById(R.id.edge_horn_top);
		bubble.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Container and bubble taps are ignored entirely.
		if(id != R.id.edge_content && id != R.id.edge_bubble){

			super.onClick(v);

			switch(id){
				case R.id.id_draw_edge_width_0px:
					width = 0;
					break;
				case R.id.id_draw_edge_width_1px:
					width = 1;
					break;
				case R.id.id_draw_edge_width_2px:
					width = 2;
					break;
				case R.id.id_draw_edge_width_3px:
					width = 3;
					break;
				case R.id.id_draw_edge_width_4px:
					width = 4;
					break;
				case R.id.id_draw_edge_width_5px:
					width = 5;
					break;
				default:
					width = 0;
			}

			// Saved with commit() before shade() runs.
			SharedPreferences.Editor edits = pref.edit();
			edits.putInt("edge_width", width);
			edits.commit();

			shade();
		}
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {

		this.width = width;

		// A width of 0 adds no rules, so the check keeps its current alignment. Nonzero values
		// outside 1–5 leave id on the 0px cell. Example: 3 maps to id_draw_edge_width_3px.
		if(width != 0){
			int id = R.id.id_draw_edge_width_0px;

			switch(width){
				case 1:
					id = R.id.id_draw_edge_width_1px;
					break;
				case 2:
					id = R.id.id_draw_edge_width_2px;
					break;
				case 3:
					id = R.id.id_draw_edge_width_3px;
					break;
				case 4:
					id = R.id.id_draw_edge_width_4px;
					break;
				case 5:
					id = R.id.id_draw_edge_width_5px;
					break;
			}

			params.addRule(RelativeLayout.ALIGN_LEFT, id);
			params.addRule(RelativeLayout.ALIGN_TOP, id);
			check.requestLayout();
		}
	}
}
