/*
 * Draws a translucent circular focus cursor over the displayed image and runs the circular
 * tilt-shift through OpenCVUtil. Touch input arrives in screen coordinates: downPoint holds the
 * last touch, vertualPoint holds the circle centre on screen, and putPoint holds the same centre
 * in image pixels, kept in step by vertual2put after each change. Each cursor method replaces the
 * inherited cursor bitmap, so the next call recycles any bitmap returned earlier.
 */
package com.fc2.fc2blog.data.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fc2.fc2blog.common.ImageDisplayManager;

/**
 * グラデーションに円形を使用します
 */
public class TiltShiftCircle extends TiltShift
{
	/** ぼかし半径Gaussian*/
	private int gaussian		= 0;
	
	/**
	 * gaussian is stored once and passed unchanged to every OpenCVUtil call.
	 */
	public TiltShiftCircle(int gaussian)
	{
		this.gaussian	= gaussian;
	}
	
	@Override
	public Bitmap move(ImageDisplayManager imageview, int[]location, float x, float y) {
		Bitmap bm			= this.getNewCursolBitmap(imageview, location);
		Canvas canvas		= new Canvas(bm);
		// The centre moves by the drag delta since the last touch, then is truncated to whole
		// pixels. For example, centre (100,100), last touch (50,50) and new touch (60,45) give
		// (110,95).
		float mx			= vertualPoint.x + x - downPoint.x;
		float my			= vertualPoint.y + y - downPoint.y;
		vertualPoint.set((int)(mx), (int)(my));
		// Recording the new touch makes the next call apply only the further movement, not the
		// whole drag again.
		downPoint.set(x, y);
		this.vertual2put(vertualPoint, putPoint, imageview);
		// The image-space radius is scaled to the display; for example, scale 200 at 50 percent
		// draws a 100-pixel circle.
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		canvas.drawCircle(vertualPoint.x, vertualPoint.y, scale * prefixScale, paint);
		return bm;
	}

	@Override
	public Bitmap changeScale(ImageDisplayManager imageview, int[]location, int scale) {
		Bitmap bm	= this.getNewCursolBitmap(imageview, location);
		Canvas canvas	= new Canvas(bm);
		// Only the stored radius changes; the centre stays where the last move or init put it.
		this.scale	= scale;
		this.vertual2put(vertualPoint, putPoint, imageview);
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		canvas.drawCircle(vertualPoint.x, vertualPoint.y, this.scale * prefixScale, paint);
		return bm;
	}
	
	@Override
	public Bitmap changeAngle(ImageDisplayManager imageview, int[]location, int angle) {
		Bitmap bm	= this.getNewCursolBitmap(imageview, location);
		Canvas canvas	= new Canvas(bm);
		// Redraws the circle at the stored centre and radius.
		this.vertual2put(vertualPoint, putPoint, imageview);
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		canvas.drawCircle(vertualPoint.x, vertualPoint.y, this.scale * prefixScale, paint);
		return bm;
	}

	@Override
	protected int[] filter(int[] orgData, int width, int height, int x, int y, int scale, int angle, int visual_strength) {
		// Uses the x, y and scale passed in, which init has just copied into the fields, so the
		// first render and later strokes agree.
		return OpenCVUtil.tiltShiftCercle(orgData, width, height, gaussian, x, y, scale, visual_strength);
	}

	@Override
	protected int[] stroke(int[] orgData, int width, int height, int strengh) {
		// Uses the stored image-space centre and radius; the fourth argument is forwarded as the
		// strength value.
		return OpenCVUtil.tiltShiftCercle(orgData, width, height, gaussian, putPoint.x, putPoint.y, scale, strengh);
	}

	@Override
	protected Bitmap stroke(ImageDisplayManager imageview, int[]location) {
		Bitmap bm	= this.getNewCursolBitmap(imageview, location);
		Canvas canvas	= new Canvas(bm);
		// Refreshes putPoint from the current screen centre before drawing, so a following stroke
		// call uses where the cursor is now.
		this.vertual2put(vertualPoint, putPoint, imageview);
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		canvas.drawCircle(vertualPoint.x, vertualPoint.y, scale * prefixScale, paint);
		return bm;
	}

}
