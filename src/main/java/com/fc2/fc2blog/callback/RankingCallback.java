package com.fc2.fc2blog.callback;

import com.fc2.fc2blog.common.CommonAppDef;

/**
 * 通信完了時用コールバック。 通信はこのコールバックの実装クラスが制御する。
 */
public interface RankingCallback {
	
	/** アカウントランキング取得の通信が、完了した際に呼び出される。 */
	void succeedProcMyRanking(int requestCode);
	
	/** 通信中にエラーが発生した際に呼び出されます */
	void errorProcRanking(CommonAppDef.HttpConnectionErrCode errType);
	
	/** 共通ランキング取得時の通信が完了した際に呼び出される。 */
	void succeedProcRankingCommon(int requestCode);
	
	/** 自分以外のアカウントジャンルランキング取得時の通信が完了した際に呼び出される。 */
	void succeedProcOthRankingGenre(int requestCode);
	
	/** 自分以外のアカウントサブジャンルランキング取得時の通信が完了した際に呼び出される。 */
	void succeedProcOthRankingSubGenre(int requestCode);
	
	/** 総合ランキング取得時の通信が完了した際に呼び出される。 */
	void succeedProcALLRanking(int requestCode);
	
	/** 通信中の待機ダイアログがキャンセル押下した際に呼び出されます */
	void cancelProcRanking();
}
