package com.fc2.fc2blog.callback;

import com.fc2.fc2blog.common.CommonAppDef;

/**
 * 通信完了時用コールバック。 通信はこのコールバックの実装クラスが制御する。
 */
public interface CreateIdCallback {
	
	/** 共通処理の通信が、完了した際に呼び出される。 */
	void succeedProcCommon(int requestCode);

	/** ブログサービスチェック登録の通信が、完了した際に呼び出される。 */
	void succeedProcRegist_service(int requestCode);

	/** 重複チェック用の通信が、完了した際に呼び出される。 */
	void succeedProcCheck_availability(int requestCode);

	/** ジャンル取得用の通信が、完了した際に呼び出される。 */
	void succeedProcGet_genre(int requestCode);
	
	/** サブジャンル取得用の通信が、完了した際に呼び出される。 */
	void succeedProcGet_subgenre(int requestCode);
	
	/** fc2blog登録用の通信が、完了した際に呼び出される。 */
	void succeedProcAdd_blog(int requestCode);
	
	/** 通信中の待機ダイアログがキャンセル押下した際に呼び出されます */
	void cancelProc();
	
	/** 通信中にエラーが発生した際に呼び出されます */
	void errorProcCreateId(CommonAppDef.HttpConnectionErrCode errType);
}
