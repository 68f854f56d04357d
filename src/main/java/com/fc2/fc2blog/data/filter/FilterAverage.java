/*
 * Blurs an ARGB image by replacing each pixel's colour with the weighted sum of its 3×3
 * neighbourhood, keeping its alpha. Results go into a new array, so the one-pixel border is never
 * written and stays 0.
 */
package com.fc2.fc2blog.data.filter;

import android.graphics.Color;

/**
 * フィルタエフェクト 平均化
 */
public class FilterAverage {

	/**
	 * 画像変換
	 * @param datas 変換元データ
	 * @param w 画像幅
	 * @param h 画像高さ
	 * @return 変換したデータ
	 */
	public static int[] change(int[] datas, int w, int h){

		int[] pixels = new int[datas.length];

		final int filterSize = 1;

		// 3*3領域の平均用の重み
		final float weight = 0.11f;

		for(int j=filterSize; j<h-filterSize; j++){
			for(int i=filterSize; i<w-filterSize; i++){

				int index = j * w + i;
				int sumr = 0;
				int sumg = 0;
				int sumb = 0;

				for(int k=-filterSize; k<=filterSize; k++){
					for(int l=-filterSize; l<=filterSize; l++){

						int indexfilter = (j + k) * w + i + l;

						int data = datas[indexfilter];

						int r = Color.red(data);
						int g = Color.green(data);
						int b = Color.blue(data);

						// The compound assignment truncates the running sum to int at each step;
						// nine white pixels give 28 per step, so the total is 252, not 255.
						sumr += (r * weight);
						sumg += (g * weight);
						sumb += (b * weight);

					}
				}

				sumr = CommonFilter.normalizeToChar(sumr);
				sumg = CommonFilter.normalizeToChar(sumg);
				sumb = CommonFilter.normalizeToChar(sumb);

				// アルファを維持
				pixels[index] = Color.argb(Color.alpha(datas[index]), sumr, sumg, sumb);
			}
		}
		return pixels;
	}

}
