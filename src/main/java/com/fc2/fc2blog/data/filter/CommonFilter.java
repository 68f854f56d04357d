package com.fc2.fc2blog.data.filter;

/**
 * フィルタエフェクト共通クラス
 */
public class CommonFilter {

    protected final static double R_PARAM = 0.298912;
    protected final static double G_PARAM = 0.586611;
    protected final static double B_PARAM = 0.114478;


	/**
	 * 整数値の補正<br>
	 * 0以下:0 255以上:255
	 * @param src 変換元の値
	 * @return 0-255の値で戻る
	 */
	public static int normalizeToChar(int src){

		if( src < 0 ){
			return 0;
		}
		else if( src > 255 ){
			return 255;
		}

		return src;

	}

	/**
	 * 浮動小数値の補正<br>
	 * 0以下:0 255以上:255
	 * @param src 変換元の値
	 * @return 0-255の値で戻る
	 */
	public static int normalizeToChar(double src){

		// Values in range are truncated toward zero, so 254.9 gives 254. NaN fails both
		// comparisons and casts to 0.
		if( src < 0 ){
			return 0;
		}
		else if( src > 255 ){
			return 255;
		}

		return (int)src;

	}


}
