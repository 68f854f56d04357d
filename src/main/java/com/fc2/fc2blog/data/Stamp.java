/*
 * Holds one stamp's resource id, zoom, rotation and framed flag. decode renders the drawable
 * resource with these applied and caches the result in bm. The setters for id, scale, rotate and
 * prepared clear the cache, so the next decode rebuilds it. setMaxSize and setMaxscale only move
 * the zoom cap that later setScale calls use.
 */
package com.fc2.fc2blog.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.fc2.fc2blog.R;

/**
 * スタンプを管理するクラス<br>
 */
public class Stamp {
	private int id; // スタンプのid
	private float scale = DEFAULT_SCALE; // ズーム倍率
	private float rotate; // 回転倍率
	private Bitmap bm; // cacheの中身


	private boolean prepared; // 外枠があるか
	private float maxscale = 2; // 最大ズーム率

	public static final float DEFAULT_SCALE = 0.5f;

	public int getId(){
		return id;
	}

	public void setId(int id){
		bm = null;
		this.id = id;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		bm = null;

		// 最大倍率を超えていたら、自動調整する。
		if(scale > maxscale){
			scale = maxscale;
		}else if(scale < 0.1f){
			scale = 0.1f;
		}

		this.scale = scale;
	}

	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		bm = null;
		this.rotate = rotate;
	}

	/**
	 * 画像の幅が maxSize になる倍率を最大ズーム率にする
	 *
	 * @param c
	 * @param maxSize
	 */
	public void setMaxSize(Context c, int maxSize){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the image size, without allocating pixels. For example, maxSize 300 and a
		// resource 150 pixels wide give maxscale 2.0.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(c.getResources(), id, opts);
		maxscale = (float)maxSize / opts.outWidth;
	}

	/**
	 * 倍率・回転・外枠を反映したスタンプ画像を返す(結果はキャッシュする)
	 *
	 * @param c
	 * @return
	 * @throws Resources.NotFoundException
	 */
	public Bitmap decode(Context c) throws Resources.NotFoundException {

		Bitmap bm;
		// While a bitmap is cached it is returned as is, and the passed Context is not used.
		if(this.bm != null){
			bm = this.bm;
		}else{
			Bitmap stamp = BitmapFactory.decodeResource(c.getResources(), id);
			// At the default scale of 0.5 this branch is skipped, so a stamp with default settings
			// goes through the matrix path.
			if(scale == 1 && rotate == 0){
				bm = effect(c, stamp);
				this.bm = bm;
			}else{
				Matrix matrix = new Matrix(); // 回転・拡縮のための行列
				if(scale != 1){
					matrix.postScale(scale, scale);
				}
				if(rotate != 0){
					int w = stamp.getWidth();
					int h = stamp.getHeight();
					// Rotates by the given degrees around the centre of the unscaled image.
					matrix.postRotate(rotate, w / 2f, h / 2f);
				}
				// Filtering is on, which smooths scaled and rotated edges.
				Bitmap newStamp = Bitmap.createBitmap(stamp, 0, 0,
						stamp.getWidth(), stamp.getHeight(), matrix, true);
				bm = effect(c, newStamp);

				this.bm = bm;
			}
		}
		return bm;
	}


	/**
	 * 表示オプションの変更(背景色のbitmapに重ねる)<br>
	 *
	 * @param stamp
	 * @return
	 */
	private Bitmap effect(Context context, Bitmap stamp) {
		if(prepared){ // prepared==trueならbmを背景を重ねることによって作る
			// 背景色を作る
			stamp = stamp.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c = new Canvas(stamp);
			Paint p = new Paint();
			// DST_OVER keeps each stamp pixel over the colour, so drawing the stamp onto itself
			// fills its transparent areas with the background colour.
			p.setColorFilter(new PorterDuffColorFilter(
					context.getResources().getColor(R.color.stamp_size_stamp_back_center), PorterDuff.Mode.DST_OVER));
			c.drawBitmap(stamp, 0, 0, p);
		}

		return stamp;
	}


	public boolean isPrepared() {
		return prepared;
	}

	public void setPrepared(boolean prepared) {
		bm = null;
		this.prepared = prepared;
	}


	public float getMaxscale() {
		return maxscale;
	}


	public void setMaxscale(float maxscale) {
		// Neither clears the cache nor re-clamps the current scale.
		this.maxscale = maxscale;
	}

}
