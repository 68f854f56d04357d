/*
 * Posterises an ARGB image by picking, for each pixel, the most common colour bin among its 5×5
 * neighbours. Results go into a new array, so the two-pixel border stays 0.
 */
package com.fc2.fc2blog.data.filter;

import android.graphics.Color;

/**
 * フィルタエフェクト 色階調変換
 */
public class FilterDraw {

	// 核の大きさ
	private final static int REGION = 5;

	private final static int STEPS = 5;

	private final static int BRIGHTNESS = 10;

	/**
	 * 画像変換
	 * @param datas 変換元データ
	 * @param w 画像幅
	 * @param h 画像高さ
	 * @return 変換したデータ
	 */
	public static int[] change(int[] datas, int w, int h){

		int[] pixels = new int[datas.length];

		// カラーヒストグラムを作り、出現頻度の大きい色で置き換える。

		// 各色軸の区間幅
		final int base = (int)Math.ceil(51.2);

		// base is ceil(51.2) = 52, so channel values 0–255 fall into bins 0–4; for example 255 /
		// 52 = 4.
		final int filterSize = 2;

		for(int j=filterSize; j<h-filterSize; j++){
			for(int i=filterSize; i<w-filterSize; i++){

				// The histogram is rebuilt for each pixel, so it only counts that pixel's 25
				// neighbours.
				int[][][] counter = new int[5][5][5];

				// ヒストグラムの作成
				for(int k=-filterSize; k<=filterSize; k++){
					for(int l=-filterSize; l<=filterSize; l++){
						int indexfilter = (j + k) * w + i + l;

						int data = datas[indexfilter];

						// Each channel is raised by BRIGHTNESS and clamped, so 250 becomes 255 and
						// still lands in bin 4.
						int r = CommonFilter.normalizeToChar(Color.red(data) + BRIGHTNESS);
						int g = CommonFilter.normalizeToChar(Color.green(data) + BRIGHTNESS);
						int b = CommonFilter.normalizeToChar(Color.blue(data) + BRIGHTNESS);

						// 0-255の値を区間に分けて3次元ヒストグラムの各軸の配列インデックスとする。
						counter[r/base][g/base][b/base]++;

					}
				}

				// 出現頻度最大値取得
				int counter_max = 0;
				int k_max = 0;
				int l_max = 0;
				int m_max = 0;

				for(int k=0;k<5;k++){
					for(int l=0;l<5;l++){
						for(int m=0;m<5;m++){
							// Because the test is strict, a tie keeps the bin found first in k, l,
							// m order.
							if( counter[k][l][m] > counter_max ){
								counter_max = counter[k][l][m];
								k_max = k;
								l_max = l;
								m_max = m;
							}
						}
					}
				}

				// Each channel takes the middle of its bin, bin × 52 + 26; bin 4 gives 234.
				int red = (int)(k_max * base) + base / 2;
				int green = (int)(l_max * base) + base / 2;
				int blue = (int)(m_max * base) + base / 2;

				int index = j * w + i;

				pixels[index] = Color.argb(Color.alpha(datas[index]), red, green, blue);

			}
		}


		return pixels;

	}

}
