package com.fc2.net;

public interface OnCompleteListener {

	/**
	 * 通信完了時に呼ばれます.
	 * @param result サーバからの返答文字列
	 */
	void onComplete(String result);

	/**
	 * 例外発生時に呼ばれます.
	 * @param e 発生した例外
	 */
	void onException(Exception e);

}
