/*
 * Runs the edge-colour palette of the drawing menu: twelve colour cells whose taps pick a colour
 * resource id, save it to preferences and move a check mark onto the chosen cell. Setup finds the
 * container, the check view, the cells and the bubble, restores the saved colour, and registers
 * this object as the click listener for all of them. A colour tap also reads the linked width
 * selector and raises an edge width of 0 to 1. After a tap is handled it calls shade().
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;

public class ImageDrawMenuSelectEdgeColor extends ImageDrawMenuSelectEdge {

	/**
	 * Holds an R.color resource id, not a resolved ARGB value; this id is what gets saved under
	 * "edge_color" and compared in setColor.
	 */
	private int color;
	/**
	 * Width selector supplied by the caller; onClick reads it and may change it.
	 */
	private ImageDrawMenuSelectEdgeWidth edgeWidth;

	public ImageDrawMenuSelectEdgeColor(Activity act
			, ImageDrawMenuSelectEdgeWidth edgeWidth){

		super(act);

		this.edgeWidth = edgeWidth;

		parent = act.findViewById(R.id.clr_content);
		parent.setOnClickListener(this);

		check = act.findViewById(R.id.edge_color_check);
		// This is the check view's own LayoutParams object, so the addRule calls in setColor take
		// effect when check.requestLayout() runs.
		params = (RelativeLayout.LayoutParams)check.getLayoutParams();

		// Twelve cells in two rows of six, stored in row order: 11–16, then 21–26.
		child = new View[12];

		// This must come after params is assigned, because setColor edits it; the cells are not
		// needed yet because only their ids are used. With no saved value, draw_color_21 is used.
		setColor(pref.getInt("edge_color", R.color.draw_color_21));

		int idx = 0;
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_11);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_12);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_13);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_14);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_15);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_16);
		child[idx-1].setOnClickListener(this);

		child[idx++] = act.findViewById(R.id.id_edge_draw_color_21);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_22);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_23);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_24);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_25);
		child[idx-1].setOnClickListener(this);
		child[idx++] = act.findViewById(R.id.id_edge_draw_color_26);
		child[idx-1].setOnClickListener(this);


		bubble = act.findViewById(R.id.clr_bubble);
		horn = act.findViewById(R.id.clr_horn);
		hornTop = act.findViewById(R.id.clr_horn_top);
		// Taps on the bubble reach onClick, which ignores them, so they do not fall through to
		// views underneath.
		bubble.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Taps on the container or the bubble are swallowed: no super call, no save and no shade.
		if(id != R.id.clr_content && id != R.id.clr_bubble){

			super.onClick(v);

			switch(id){
				case R.id.id_edge_draw_color_11:
					color = R.color.draw_color_11;
					break;
				case R.id.id_edge_draw_color_21:
					color = R.color.draw_color_21;
					break;
				case R.id.id_edge_draw_color_12:
					color = R.color.draw_color_12;
					break;
				case R.id.id_edge_draw_color_22:
					color = R.color.draw_color_22;
					break;
				case R.id.id_edge_draw_color_13:
					color = R.color.draw_color_13;
					break;
				case R.id.id_edge_draw_color_23:
					color = R.color.draw_color_23;
					break;
				case R.id.id_edge_draw_color_14:
					color = R.color.draw_color_14;
					break;
				case R.id.id_edge_draw_color_24:
					color = R.color.draw_color_24;
					break;
				case R.id.id_edge_draw_color_15:
					color = R.color.draw_color_15;
					break;
				case R.id.id_edge_draw_color_25:
					color = R.color.draw_color_25;
					break;
				case R.id.id_edge_draw_color_16:
					color = R.color.draw_color_16;
					break;
				case R.id.id_edge_draw_color_26:
					color = R.color.draw_color_26;
					break;
				default:
					// Falls back to the same colour the constructor uses when nothing is saved.
					color = R.color.draw_color_21;
			}

			// 幅が0px(線無し)なら1pxにする
			if(edgeWidth.getWidth() == 0){
				edgeWidth.setWidth(1);
				SharedPreferences.Editor edits = pref.edit();
				edits.putInt("edge_width", edgeWidth.getWidth());
				edits.commit();
			}

			// commit() writes synchronously, so the colour is stored before shade() runs.
			SharedPreferences.Editor edits = pref.edit();
			edits.putInt("edge_color", color);
			edits.commit();

			shade();
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {

		this.color = color;

		// For draw_color_11 no rules are added, so the check keeps its current alignment. Any
		// value not listed leaves id on the 11 cell. Example: a saved draw_color_24 maps to
		// id_edge_draw_color_24, and the check is aligned left and top with that cell.
		if(color != R.color.draw_color_11){
			int id = R.id.id_edge_draw_color_11;

			switch(color){
				case R.color.draw_color_11:
					id = R.id.id_edge_draw_color_11;
					break;
				case R.color.draw_color_21:
					id = R.id.id_edge_draw_color_21;
					break;
				case R.color.draw_color_12:
					id = R.id.id_edge_draw_color_12;
					break;
				case R.color.draw_color_22:
					id = R.id.id_edge_draw_color_22;
					break;
				case R.color.draw_color_13:
					id = R.id.id_edge_draw_color_13;
					break;
				case R.color.draw_color_23:
					id = R.id.id_edge_draw_color_23;
					break;
				case R.color.draw_color_14:
					id = R.id.id_edge_draw_color_14;
					break;
				case R.color.draw_color_24:
					id = R.id.id_edge_draw_color_24;
					break;
				case R.color.draw_color_15:
					id = R.id.id_edge_draw_color_15;
					break;
				case R.color.draw_color_25:
					id = R.id.id_edge_draw_color_25;
					break;
				case R.color.draw_color_16:
					id = R.id.id_edge_draw_color_16;
					break;
				case R.color.draw_color_26:
					id = R.id.id_edge_draw_color_26;
					break;
			}

			params.addRule(RelativeLayout.ALIGN_LEFT, id);
			params.addRule(RelativeLayout.ALIGN_TOP, id);
			check.requestLayout();
		}
	}
}
