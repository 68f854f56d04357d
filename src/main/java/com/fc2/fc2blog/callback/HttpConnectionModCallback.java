/*
 * Callback contract for one HTTP exchange: implementers receive the response string on success, a
 * notice when the waiting dialog is cancelled, or an error code on failure, and a nested checked
 * exception is declared alongside.
 */
package com.fc2.fc2blog.callback;

import com.fc2.fc2blog.common.CommonAppDef;

/**
 * 通信完了時用コールバック。
 */
public interface HttpConnectionModCallback {

	/** 通信が完了した際に呼び出される。 */
	void afterSendHttpConnection(String result);
	
	/** 通信中の待機ダイアログがキャンセル押下した際に呼び出されます */
	void cancelProcHttpConnection();
	/** 通信中にエラーが発生した際に呼び出されます */
	void errorProcHttpConnection(CommonAppDef.HttpConnectionErrCode errType);
	
	public void DesertParent();
	
	public class nowCommunicatingException extends Exception {
		private static final long serialVersionUID = 8221603605810179700L;
		public nowCommunicatingException(String errorMsg) {
			super(errorMsg);
		}
	}
	
}
