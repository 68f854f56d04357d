/*
 * Pen color picker over twelve swatch views. The saved choice is read from "pen_color" in the
 * shared preferences, draw_color_11 if none is saved, and setColor anchors the check mark on its
 * swatch. A swatch click sets the color and writes it back to preferences, so the choice survives
 * restarts. ImageDrawMenu reads getColor when it rebuilds its Pen.
 */
package com.fc2.fc2blog.etc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.fc2.fc2blog.R;

/**
 * 線の色を選択するメニュー
 * */
public class ImageDrawMenuSelectColor extends ImageDrawMenuSelect {
	/**
	 * Holds a color resource id, not a resolved color value.
	 */
	private int color;

	public ImageDrawMenuSelectColor(Activity act) {
		super(act);
		parent = act.findViewById(R.id.mode_pen_color);
		parent.setOnClickListener(this);
		check = act.findViewById(R.id.pen_color_check);
		params = (RelativeLayout.LayoutParams) check.getLayoutParams();
		// Sized for exactly the twelve swatches assigned below, in row order 11–16 then 21–26.
		child = new View[12];
		// Runs before the swatches are looked up. This is safe because setColor only uses check
		// and params, which are already set.
		setColor(pref.getInt("pen_color", R.color.draw_color_11));
		int i = 0;
		child[i] = act.findViewById(R.id.id_draw_color_11);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_12);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_13);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_14);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_15);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_16);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_21);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_22);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_23);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_24);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_25);
		child[i++].setOnClickListener(this);
		child[i] = act.findViewById(R.id.id_draw_color_26);
		child[i++].setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		// A click on the container itself is ignored, so tapping between swatches changes nothing.
		if (id == R.id.mode_pen_color)
			return;
		super.onClick(v);
		switch (id) {
		case R.id.id_draw_color_11:
			color = R.color.draw_color_11;
			break;
		case R.id.id_draw_color_21:
			color = R.color.draw_color_21;
			break;
		case R.id.id_draw_color_12:
			color = R.color.draw_color_12;
			break;
		case R.id.id_draw_color_22:
			color = R.color.draw_color_22;
			break;
		case R.id.id_draw_color_13:
			color = R.color.draw_color_13;
			break;
		case R.id.id_draw_color_23:
			color = R.color.draw_color_23;
			break;
		case R.id.id_draw_color_14:
			color = R.color.draw_color_14;
			break;
		case R.id.id_draw_color_24:
			color = R.color.draw_color_24;
			break;
		case R.id.id_draw_color_15:
			color = R.color.draw_color_15;
			break;
		case R.id.id_draw_color_25:
			color = R.color.draw_color_25;
			break;
		case R.id.id_draw_color_16:
			color = R.color.draw_color_16;
			break;
		case R.id.id_draw_color_26:
			color = R.color.draw_color_26;
			break;
		// Any other id falls back to draw_color_11, and that value is saved too.
		default:
			// 基本的に発生しないはずだけど
			color = R.color.draw_color_11;
			break;
		}
		SharedPreferences.Editor edits = pref.edit();
		edits.putInt("pen_color", color);
		// commit writes synchronously, so the choice is stored before the handler returns.
		edits.commit();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int _color) {
		color = _color;
		// For draw_color_11 the check mark's rules are left untouched, so its position comes from
		// the layout or an earlier call.
		if (_color != R.color.draw_color_11) {
			int id = R.id.id_draw_color_11;
			switch (_color) {
			case R.color.draw_color_11:
				id = R.id.id_draw_color_11;
				break;
			case R.color.draw_color_21:
				id = R.id.id_draw_color_21;
				break;
			case R.color.draw_color_12:
				id = R.id.id_draw_color_12;
				break;
			case R.color.draw_color_22:
				id = R.id.id_draw_color_22;
				break;
			case R.color.draw_color_13:
				id = R.id.id_draw_color_13;
				break;
			case R.color.draw_color_23:
				id = R.id.id_draw_color_23;
				break;
			case R.color.draw_color_14:
				id = R.id.id_draw_color_14;
				break;
			case R.color.draw_color_24:
				id = R.id.id_draw_color_24;
				break;
			case R.color.draw_color_15:
				id = R.id.id_draw_color_15;
				break;
			case R.color.draw_color_25:
				id = R.id.id_draw_color_25;
				break;
			case R.color.draw_color_16:
				id = R.id.id_draw_color_16;
				break;
			case R.color.draw_color_26:
				id = R.id.id_draw_color_26;
				break;
			// An unknown color keeps the id initialised above, so the check goes on the
			// draw_color_11 swatch while color still holds the unknown value.
			default:
				break;
			}
			// Aligning left and top edges places the check over the chosen swatch.
			params.addRule(RelativeLayout.ALIGN_LEFT, id);
			params.addRule(RelativeLayout.ALIGN_TOP, id);
			check.requestLayout();
		}
	}
}
