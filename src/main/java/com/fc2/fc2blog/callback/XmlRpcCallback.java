/*
 * Callback contract for an XML-RPC exchange: success passes the result string, cancel comes from
 * the waiting dialog, errors pass a request code, and a nested checked exception is declared.
 */
package com.fc2.fc2blog.callback;

/**
 * 通信完了時用コールバック。 通信はこのコールバックの実装クラスが制御する。
 */
public interface XmlRpcCallback {

	/** 通信が完了した際に呼び出される。 */
	void afterSendXmlrpc(String result);
	
	/** 通信中の待機ダイアログがキャンセル押下した際に呼び出されます */
	void cancelProc();
	/** 通信中にエラーが発生した際に呼び出されます */
	void errorProc(int requestCode);
	
	public class nowCommunicatingException extends Exception {
		private static final long serialVersionUID = -5121436464341642411L;
		public nowCommunicatingException(String errorMsg) {
			super(errorMsg);
		}
	}
	
}
