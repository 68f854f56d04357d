package com.fc2.fc2blog.data.filter;

import android.graphics.Bitmap;

/**
 * フィルター処理（OpenCV）
 */
public final class OpenCVUtil {

	/**
	 * All processing is native. The float kernels below are 3×3 row-major arrays for matrix().
	 * Their sums are SHARPNESS 1, FLASH 3, GRAVURE 2, EMBOSS 1 and LAPLACE 0, so a flat 60 area
	 * becomes 60, 180, 120, 60 and 0. Their elements stay writable, and a change affects every
	 * caller.
	 */
	public final static int BLUR_GAUSSIAN = 11;

	public final static int BLUR_GAUSSIAN_HIGH = 21;

	public final static int THRESHOLD = 640000;

	// ネイティブライブラリの読み込み
	static {
		// Runs once, when the class is first initialized. If the library cannot load, this throws
		// UnsatisfiedLinkError and any later use of the class fails.
		System.loadLibrary("OpenCVUtil");
	}

	/** シャープ */
	public final static float[] SHARPNESS = new float[]{
		0.0f, -1.0f, 0.0f,
		-1.0f, 5.0f, -1.0f,
		0.0f, -1.0f, 0.0f
	};

	/** フラッシュ */
	public final static float[] FLASH = new float[]{
		0.0f, -1.0f, 0.0f,
		-1.0f, 7.0f, -1.0f,
		0.0f, -1.0f, 0.0f
	};

	/** グラビア */
	public final static float[] GRAVURE = new float[]{
		0.0f, 0.0f, 0.0f,
		0.0f, 2.0f, 0.0f,
		0.0f, 0.0f, 0.0f
	};

	/** エンボス */
	public final static float[] EMBOSS = new float[]{
		-2.0f, -1.0f, 0.0f,
		-1.0f, 1.0f, 1.0f,
		0.0f, 1.0f, 2.0f
	};

	/** エッジ検出 */
	public final static float[] LAPLACE = new float[]{
		0.0f, 1.0f, 0.0f,
		1.0f, -4.0f, 1.0f,
		0.0f, 1.0f, 0.0f
	};

	/** ネガポジ逆転 */
	public static native void nega(
			int[] pix, int width, int height);

	/** 画像を縮小 */
	public static native void resize(
			String pathNameSrc, String pathNameDest, int half_w, int half_h);

	/**
	 * 縦横サイズを指定して画像を縮小
	 * @param pix 入力画像 ARGBデータ
	 * @param width 入力画像の幅
	 * @param height 入力画像の高さ
	 * @param pathNameDest 出力先ファイル名
	 * @param resized_width 出力画像の幅
	 * @param resized_height 出力画像の高さ
	 */
	public static native void resizeData(
			int[] pix, int width, int height, String pathNameDest,
			int resized_width, int resized_height);

	/**
	 * Returns nothing, so any change to the image can reach Java only through the contents of pix.
	 */
	public static native void brightContrast(
			int[] pix, int width, int height,
			int brightness, int contrast, int left, int right);


	/** 3*3カーネルによるフィルタ処理 */
	public static native void matrix(
			int[] pix, int width, int height, float[] kernel);

	/** グラビア */
	public static native void gravure(
			int[] pix, int width, int height);

	public static native void sepia(
			int[] pix, int width, int height);

	public static native void mono(
			int[] pix, int width, int height);

	public static native void penlikeThreshold(
			int[] pix, int width, int height);

	public static native void vinetGrayscale(
			int[] pix, int width, int height);


	/** アニメ調加工 */
	public static native void anime(
			int[] pix, int width, int height);

	/** 美白 */
	public static native void bihaku(
			int[] pix, int width, int height);

	/** スケッチ調 */
	public static native void sketch(
			int[] pix, int width, int height);

	/** スケッチ調 */
	public static native void sketchColor(
			int[] pix, int width, int height);

	/** ビネット */
	public static native void vinet1(
			int[] pix, int width, int height, int t_r1, int t_r2, int t_k);


	/** ビネット */
	public static native void vinet(
			int[] pix, int width, int height, int t_r1, int t_r2, int t_k);

	/**
	 * ティルトシフト用データ作成 円版
	 * @param inX 画像X軸方向の幅
	 * @param inY 画像Y軸方向の幅
	 * @param centerX 中心点X座標
	 * @param centerY 中心点Y座標
	 * @param focusX 無変換領域X軸方向サイズ
	 * @param focusY 無変換領域Y軸方向サイズ
	 * @param blurSizeMax 最大ぼかし領域サイズ
	 * @return ティルトシフト用データ(int)
	 */
	public static native int[] tiltShiftCercle(
			int[] datas, int inX, int inY, int centerX, int centerY, int focusX, int focusY, int blurSizeMax);

	/**
	 * ティルトシフト用データ作成 矩形版
	 * @param inX 画像X軸方向の幅
	 * @param inY 画像Y軸方向の幅
	 * @param startX 矩形開始点X座標
	 * @param startY 矩形開始点Y座標
	 * @param endX 矩形終了点X座標
	 * @param endY 矩形終了点Y座標
	 * @param focusStart 無変換領域開始点
	 * @param focusEnd 無変換領域終了点
	 * @param blurSizeMax 最大ぼかし領域サイズ
	 * @return ティルトシフト用データ(int)
	 */
	public static native int[] tiltShiftRectanble(
			int[] datas, int inX, int inY, int startX, int startY, int endX, int endY, int focusStart, int focusEnd, int blurSizeMax);


	public static native void manga(
			int[] pix, int width, int height);

	/** ポップ */
	public static native void pop(
			int[] pix, int width, int height);

	/** Doramfocus */
	public static native void doramaFocus(
			int[] pix, int width, int height);

	/** Oldphoto */
	public static native void oldPhoto(
			int[] pix, int width, int height);

	/** FantasicFocus */
	public static native void fantasicFocus(
			int[] pix, int width, int height);

	/** Strongcolor */
	public static native void strongColor(
			int[] pix, int width, int height, int t_r, int t_g, int t_b, int num);

	/** ビネット0 */
	public static native void vinet0(
			Bitmap bitmap, int t_r1, int t_r2, int t_k);


	/** カラーバランス */
	public static native void colorBalance(
			int[] pix, int width, int height, int r_shift, int g_shift, int b_shift);

}
