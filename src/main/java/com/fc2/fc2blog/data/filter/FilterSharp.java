/*
 * Sharpens an ARGB image with a 3×3 kernel of 5 at the centre and -1 on the four edge neighbours,
 * keeping alpha. Results go into a new array, and the loops skip three pixels at each edge, which
 * stay 0.
 */
package com.fc2.fc2blog.data.filter;

import android.graphics.Color;

/**
 * フィルタエフェクト シャープ
 */
public class FilterSharp {

	/**
	 * 変換
	 * @param datas 変換元データ
	 * @param w 画像幅
	 * @param h 画像高さ
	 * @return 変換後データ
	 */
	public static int[] change(int[] datas, int w, int h){

		int[] pixels = new int[datas.length];

		int len = datas.length;

		// 3 * 3のシャープフィルタ
		final int filterSize = 1;

		// Starting at filterSize + 2 leaves a three-pixel margin even though the kernel only
		// reaches one pixel out.
		for(int j=filterSize + 2; j<h-(filterSize + 2); j++){
			for(int i=filterSize + 2; i<w-(filterSize + 2); i++){

				int weight = 0;
				int sumr = 0;
				int sumg = 0;
				int sumb = 0;

				for(int k=-filterSize; k<=filterSize; k++){
					for(int l=-filterSize; l<=filterSize; l++){


						// 回転対称 3*3のフィルタ
						if( k == -1){

							if( l == -1){
								weight = 0;
							}
							else if( l == 0){
								weight = -1;
							}
							else if( l == 1){
								weight = 0;
							}

						}
						else if( k == 0){

							if( l == -1){
								weight = -1;
							}
							else if( l == 0){
								// The weights sum to 1, so a flat area stays the same: 5 × 100 − 4
								// × 100 = 100.
								weight = 5;
							}
							else if( l == 1){
								weight = -1;
							}

						}
						else if( k == 1){

							if( l == -1){
								weight = 0;
							}
							else if( l == 0){
								weight = -1;
							}
							else if( l == 1){
								weight = 0;
							}

						}

						int indexl = (j + k) * w + i + l;
						if( indexl < len){

							int data = datas[indexl];

							int r = Color.red(data);
							int g = Color.green(data);
							int b = Color.blue(data);

							// Sums are unclamped until the end, so a centre of 100 with four
							// neighbours of 50 gives 300, which is then clamped to 255.
							sumr += weight * r;
							sumg += weight * g;
							sumb += weight * b;

						}
					}
				}
				int indexg = j * w + i;
				if( indexg < len ){

					sumr = CommonFilter.normalizeToChar(sumr);
					sumg = CommonFilter.normalizeToChar(sumg);
					sumb = CommonFilter.normalizeToChar(sumb);

					// アルファを維持
					pixels[indexg] = Color.argb(Color.alpha(datas[indexg]), sumr, sumg, sumb);
				}
			}
		}
		return pixels;
	}

}
