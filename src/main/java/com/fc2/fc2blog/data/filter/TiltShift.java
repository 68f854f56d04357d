package com.fc2.fc2blog.data.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.fc2.fc2blog.common.ImageDisplayManager;

/**
 * Base for the tilt-shift tools. It keeps the focus point in two spaces: screen space
 * (vertualPoint) and image space (putPoint). It also redraws a translucent cursor bitmap.
 * Subclasses supply the shape and the native filter call.
 */
public abstract class TiltShift
{
	public static final byte STROKE_OFF	= 0;
	public static final byte STROKE_ON	= 0;
	
	/** 画像に対する回転Angle*/
	protected int angle;
	
	/** フォーカス範囲のサイズ(円の半径、線の太さ)*/
	protected int scale;
	
	/** タッチ位置のPoint*/
	protected PointF downPoint;

	/** 描画に使用するPoint*/
	protected PointF vertualPoint;
	
	/** 実処理で使用するPoint(変換したPoint)*/
	protected Point putPoint;
	
	protected Bitmap cursor;
	protected Paint paint;

	/**
	 * コンストラクタ
	 */
	public TiltShift(){
		downPoint		= new PointF();
		vertualPoint	= new PointF();
		putPoint		= new Point();
		paint			= new Paint();
		// The cursor is red with alpha 102 of 255, which is about 40% opaque.
		paint.setColor(Color.argb(102, 255, 0, 0));
	}
	
	/**
	 * STROKE_OFFで実処理をします
	 * @param orgData		元データ(int[])
	 * @param width			元データ幅
	 * @param height		元データ高さ
	 * @return				実処理を通した後のデータ
	 */
	public int[] strokeOff(int[] orgData, int width, int height){
		return stroke(orgData, width, height, STROKE_OFF);
	}

	/**
	 * STROKE_ONで実処理をします
	 * @param orgData		元データ(int[])
	 * @param width			元データ幅
	 * @param height		元データ高さ
	 * @return				実処理を通した後のデータ
	 */
	public int[] strokeOn(int[] orgData, int width, int height){
		return stroke(orgData, width, height, STROKE_ON);
	}
	
	/**
	 * タッチ位置を設定してカーソルを描画します
	 * @param imageview			表示管理クラス
	 * @param campus			描画領域の位置
	 * @param x					タッチ位置X
	 * @param y					タッチ位置Y
	 * @return				カーソル描画後のBitmap
	 */
	public Bitmap strokeOn(ImageDisplayManager imageview, int[] campus, float x, float y)
	{
		// Records the touch so that a later move applies only the offset from this point.
		downPoint.set(x, y);
		return stroke(imageview, campus);
	}
	
	/**
	 * このクラスで使用するパラメータを初期化します
	 * @param orgData		元データ(int[])
	 * @param width			元データ幅
	 * @param height		元データ高さ
	 * @param x				中心点X座標
	 * @param y				中心点Y座標
	 * @param scale			フォーカス範囲のサイズ
	 * @param angle			グラデーション角度
	 * @param visual_strength		グラデーションぼかし強度
	 * @return				エフェクト処理後のデータ
	 */
	public int[] init(int[] orgData, int width, int height, int x, int y, int scale, int angle, int visual_strength, ImageDisplayManager imageview)
	{
		putPoint.x = x;
		putPoint.y = y;
		// The screen position is derived before filtering, so later cursor drawing lines up with
		// the processed point.
		this.put2vertual(vertualPoint, putPoint, imageview);
		this.scale = scale;
		this.angle = angle;
		int[] retData	= this.filter(orgData, width, height, x, y, scale, angle, visual_strength);
		return retData;
	}
	
	/**
	 * 描画座標を実処理座標に変換します
	 */
	protected void vertual2put(PointF vertual, Point put, ImageDisplayManager imageview){
		// Screen to image: subtract the view margins, then undo the zoom percent. Example: percent
		// 50, leftMargin 20, screen x 120 gives (120-20)*2 = 200. Results are truncated toward
		// zero.
		float prefix = 100.0f / (float)imageview.getPercent();
		put.x = (int)((vertual.x - imageview.getIvParams().leftMargin) * prefix);
		put.y = (int)((vertual.y - imageview.getIvParams().topMargin) * prefix);
	}
	
	/**
	 * 実処理座標を描画座標に変換します
	 */
	protected void put2vertual(PointF vertual, Point put, ImageDisplayManager imageview){
		// Image to screen, the inverse of vertual2put. Example: image x 200 at percent 50 with
		// leftMargin 20 gives 200*0.5+20 = 120.
		float prefixScale = (float)imageview.getPercent() / 100.0f;
		vertual.x = (float)((put.x * prefixScale) + imageview.getIvParams().leftMargin);
		vertual.y = (float)((put.y * prefixScale) + imageview.getIvParams().topMargin);
	}
	
	/**
	 * カーソル描画用のBitmapを作り直して返します
	 */
	protected Bitmap getNewCursolBitmap(ImageDisplayManager imageview, int[]location){
		// Only one cursor bitmap is alive at a time. The previous one is recycled, so callers must
		// not keep drawing a bitmap returned earlier.
		if (cursor != null)
		{
			cursor.recycle();
			cursor = null;
		}
		// The size is the display size minus the location offset. If the offset reaches the
		// display size, the width or height is not positive and createBitmap throws
		// IllegalArgumentException.
		cursor = Bitmap.createBitmap(imageview.getDspWidth()-location[0], imageview.getDspHeight()-location[1], Bitmap.Config.ARGB_4444);
		return cursor;
	}
	
	/** エフェクト処理をします*/
	abstract protected int[] filter(int[] orgData, int width, int height, int x, int y, int scale, int angle, int visual_strength);
	/** 座標を変更します*/
	abstract public Bitmap 	move(ImageDisplayManager	imageview, int[]location, float x, float y);
	/** 実処理をします*/
	abstract protected int[] stroke(int[] orgData, int width, int height, int off_on_type);
	/** カーソルを描画します*/
	abstract protected Bitmap stroke(ImageDisplayManager	imageview, int[]location);
	/** サイズを変更します*/
	abstract public Bitmap	changeScale(ImageDisplayManager imageview, int[]location, int scale);
	/** 角度を変更します*/
	abstract public Bitmap	changeAngle(ImageDisplayManager imageview, int[]location, int angle);
}
