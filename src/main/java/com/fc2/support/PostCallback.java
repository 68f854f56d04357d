package com.fc2.support;

/**
 * お問い合わせフォーム 送信コールバック
 */
public interface PostCallback
{
	/**
	 * 送信完了時
	 *
	 * @param response レスポンス
	 */
	void onPostFinished(AbstractResponse response);
}
