/*
 * Applies a cross-shaped kernel over a 7×7 window to an ARGB image, writing results back into the
 * input array, which it also returns. Pixels within three of an edge keep their original values.
 */
package com.fc2.fc2blog.data.filter;

import android.graphics.Color;

/**
 * フィルタエフェクト フラッシュ
 */
public class FilterFlash {

	/**
	 * 画像変換
	 * @param datas 変換元データ
	 * @param w 画像幅
	 * @param h 画像高さ
	 * @return 変換したデータ
	 */
	public static int[] change(int[] datas, int w, int h){


		// ラプラシアンフィルタ
		final int filterSize = 3;

		// Pixels above and to the left are already overwritten when a later pixel reads them as
		// neighbours.
		for(int j=filterSize; j<h-filterSize; j++){
			for(int i=filterSize; i<w-filterSize; i++){

				int index = j * w + i;
				int weight = 0;
				int sumr = 0;
				int sumg = 0;
				int sumb = 0;

				// The weight carries over where no branch matches; cells (0,2), (0,3), (1,-3) and
				// (1,-2) get -1 and the rest of the outer ring gets 0.
				for(int k=-filterSize; k<=filterSize; k++){
					for(int l=-filterSize; l<=filterSize; l++){

						// 中心3*3の十字形フィルタ（それ以外は直前の重みを使う）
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
								weight = 2;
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

						int indexfilter = (j + k) * w + i + l;

						int data = datas[indexfilter];

						int r = Color.red(data);
						int g = Color.green(data);
						int b = Color.blue(data);

						// Each term is clamped before summing, so negative weights add nothing;
						// the sum reduces to twice the centre, e.g. centre red 100 gives 200, and
						// 200 gives 255.
						sumr += CommonFilter.normalizeToChar(weight * r);
						sumg += CommonFilter.normalizeToChar(weight * g);
						sumb += CommonFilter.normalizeToChar(weight * b);

					}
				}

				sumr = CommonFilter.normalizeToChar(sumr);
				sumg = CommonFilter.normalizeToChar(sumg);
				sumb = CommonFilter.normalizeToChar(sumb);


				// アルファを維持
				datas[index] = Color.argb(Color.alpha(datas[index]), sumr, sumg, sumb);
			}
		}
		return datas;
	}

}
