package com.fc2.support;

/**
 * お問い合わせフォーム 確認コールバック
 */
public interface PreviewCallback
{
	/**
	 * 確認完了時
	 *
	 * @param response レスポンス
	 */
	void onPreviewFinished(AbstractResponse response);
}
