/*
 * Tilt-shift variant whose focus band is a straight line through a centre point at a given angle.
 * computeSrcDst turns the screen-space centre and angle into two endpoints far beyond the display,
 * which are drawn as a thick translucent line whose width is scale times the zoom. The endpoints
 * are then converted to image pixels in putPoint and endPoint for OpenCVUtil. After init, move or
 * changeAngle, putPoint holds the line start rather than the centre, and filter or stroke must run
 * only after one of these has set both endpoints.
 */
package com.fc2.fc2blog.data.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.fc2.fc2blog.common.ImageDisplayManager;

/**
 * グラデーションに直線を使用します
 */
public class TiltShiftRectanble extends TiltShift
{
	/** ぼかし半径Gaussian*/
	private int gaussian	= 0;

	/**
	 * src and dst are the line endpoints in screen coordinates, shared between drawing and the
	 * conversions into putPoint and endPoint.
	 */
	private PointF src		= new PointF();
	private PointF dst		= new PointF();
	private Point endPoint	= new Point();
	
	/**
	 * The initial values match angle 0 and its opposite direction; computeSrcDst overwrites all
	 * four on each call and is their only reader.
	 */
	private float scos	= (float)Math.cos(0d * Math.PI);
	private float ssin	= (float)Math.sin(0d * Math.PI);
	private float ecos	= (float)Math.cos(1d * Math.PI);
	private float esin	= (float)Math.sin(1d * Math.PI);
	
	public TiltShiftRectanble(int gaussian)
	{
		this.gaussian	= gaussian;
	}

	@Override
	public int[] init(int[] orgData, int width, int height, int x, int y, int scale, int angle, int visual_strength, ImageDisplayManager imageview) {
		putPoint.x = x;
		putPoint.y = y;
		// The centre is converted to screen space first because computeSrcDst works in screen
		// coordinates.
		this.put2vertual(vertualPoint, putPoint, imageview);
	
		this.computeSrcDst(imageview, vertualPoint, angle, src, dst);
		// These conversions must come before filter, which reads putPoint and endPoint instead of
		// its x and y arguments.
		this.vertual2put(src, putPoint, imageview);
		this.vertual2put(dst, endPoint, imageview);
		this.scale = scale;
		this.angle = angle;
		int[] retData	= this.filter(orgData, width, height, x, y, scale, angle, visual_strength);
		return retData;
	}
	
	@Override
	public Bitmap move(ImageDisplayManager imageview, int[]location, float x, float y) {
		Bitmap bm			= this.getNewCursolBitmap(imageview, location);
		Canvas canvas		= new Canvas(bm);
		float vx			= vertualPoint.x;
		float vy			= vertualPoint.y;
		// Same drag delta as the circle variant but without truncation; the old centre is kept in
		// vx and vy for rollback.
		float mx			= vx + x - downPoint.x;
		float my			= vy + y - downPoint.y;
		vertualPoint.set(mx, my);
		this.computeSrcDst(imageview, vertualPoint, angle, src, dst);
		// 線が画面を横切る場合のみ移動を確定し、それ以外は元の位置に戻します
		if ((src.x <= 0 || src.y <= 0) && (dst.x >= imageview.getDspWidth() || dst.y >= imageview.getDspHeight())){
			// downPoint advances only when the move is accepted, so after a rejected move the next
			// delta is still measured from the earlier touch.
			downPoint.set(x, y);
		}else if ((dst.x <= 0 || dst.y <= 0) && (src.x >= imageview.getDspWidth() || src.y >= imageview.getDspHeight())){
			downPoint.set(x, y);
		}else{
			vertualPoint.set(vx, vy);
			this.computeSrcDst(imageview, vertualPoint, angle, src, dst);
		}
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		// The stroke width is the band thickness in display pixels; for example, scale 80 at 150
		// percent gives 120.
		paint.setStrokeWidth(scale * prefixScale);
                
		this.computeSrcDst(imageview, vertualPoint, angle, src, dst);
		this.vertual2put(src, putPoint, imageview);
		this.vertual2put(dst, endPoint, imageview);
    	canvas.drawLine(src.x, src.y, dst.x, dst.y, paint);
		return bm;
	}

	@Override
	public Bitmap changeScale(ImageDisplayManager imageview, int[]location, int scale) {
		Bitmap bm	= this.getNewCursolBitmap(imageview, location);
		Canvas canvas	= new Canvas(bm);
		this.scale	= scale;
		
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		paint.setStrokeWidth(this.scale * prefixScale);
		
		// Draws from the endpoints left by the last init, move or changeAngle, since only the
		// width changed.
		canvas.drawLine(src.x, src.y, dst.x, dst.y, paint);
		return bm;
	}
	
	@Override
	public Bitmap changeAngle(ImageDisplayManager imageview, int[]location, int angle) {

		Bitmap bm	= this.getNewCursolBitmap(imageview, location);
		Canvas canvas	= new Canvas(bm);
		this.angle = angle;
		
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		paint.setStrokeWidth(this.scale * prefixScale);
		
		// Rotates the line about the unchanged centre and re-derives both image-space endpoints.
		this.computeSrcDst(imageview, vertualPoint, this.angle, src, dst);
		this.vertual2put(src, putPoint, imageview);
		this.vertual2put(dst, endPoint, imageview);
    	canvas.drawLine(src.x, src.y, dst.x, dst.y, paint);
		return bm;
	}

	/**
	 * The endpoints lie at base plus and minus (cos·2W, sin·2H) for a display of W×H, so the line
	 * always reaches past every edge. On a 480×800 display with base (240,400), angle 0 gives src
	 * (1200,400) and dst (-720,400), and angle 90 gives (240,2000) and (240,-1200), up to float
	 * rounding.
	 */
	private void computeSrcDst(ImageDisplayManager imageview, PointF base, int angle, PointF src, PointF dst){
		int w		= (imageview.getDspWidth() * 2);
		int h		= (imageview.getDspHeight() * 2);
		double rad 	= (double)angle * Math.PI / 180d;
		scos		= (float)Math.cos(rad);
		ssin		= (float)Math.sin(rad);
		ecos		= (float)Math.cos(rad + Math.PI);
		esin		= (float)Math.sin(rad + Math.PI);
    	src.set(scos * w + base.x, ssin * h + base.y);
    	dst.set(ecos * w + base.x, esin * h + base.y);
	}
	
	@Override
	protected int[] filter(int[] orgData, int width, int height, int x, int y, int scale, int angle, int visual_strength) {
		// The band comes from the stored endpoints and the passed scale; the x, y and angle
		// arguments are not read here.
		return OpenCVUtil.tiltShiftRectanble(orgData, width, height, gaussian, putPoint.x, putPoint.y, endPoint.x, endPoint.y, scale, visual_strength);
	}

	@Override
	protected int[] stroke(int[] orgData, int width, int height, int strength) {
		// The fourth argument is forwarded as strength, together with the stored endpoints and
		// scale.
		return OpenCVUtil.tiltShiftRectanble(orgData, width, height, gaussian, putPoint.x, putPoint.y, endPoint.x, endPoint.y, scale, strength);
	}

	@Override
	protected Bitmap stroke(ImageDisplayManager	imageview, int[]location) {
		Bitmap bm	= this.getNewCursolBitmap(imageview, location);
		Canvas canvas	= new Canvas(bm);
		// Redraws the stored line at the current width; the line endpoints are not recomputed
		// here.
		this.vertual2put(vertualPoint, putPoint, imageview);
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		paint.setStrokeWidth(scale * prefixScale);
		canvas.drawLine(src.x, src.y, dst.x, dst.y, paint);
		return bm;
	}
}
