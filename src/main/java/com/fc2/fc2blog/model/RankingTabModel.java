/*
 * Sends one ranking request at a time and hands the parsed result back to the owning Activity
 * through RankingCallback. Each send method builds a query URL, starts a new HttpConnectionMod
 * with this object as its callback target, and records the requested ranking kind in mRankingMode.
 * The connection then calls afterSendHttpConnection, errorProcHttpConnection or
 * cancelProcHttpConnection, each of which reports to the Activity and clears rankingGetObj and
 * mRankingMode. A non-null rankingGetObj is the busy flag that makes any further send throw
 * nowCommunicatingException. Parsed results stay in four fields, one per mode, which callers read
 * through the getters.
 */
package com.fc2.fc2blog.model;

import android.app.Activity;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.callback.HttpConnectionModCallback;
import com.fc2.fc2blog.callback.RankingCallback;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.HttpConnectionMod;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.XmlDataParser;
import com.fc2.fc2blog.data.ranking.RankingItemGenreRank;
import com.fc2.fc2blog.data.ranking.RankingManage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @brief		ブログランキング取得用タブのモデルクラス
 * @details		ランキング取得タブのモデルクラス
 * 				呼び出し先からの指示に従い、指定されたランキングを取得する。
 *　　　　　　@note　このモデルでは送信する度にコネクションの生成・破棄を行う
 */
public class RankingTabModel implements HttpConnectionModCallback
{
	/**
	 * The constructor casts the Activity to this interface, and the send methods and callbacks
	 * cast it back to Activity to read strings and check isFinishing. After DesertParent sets it
	 * to null, the callbacks stop notifying.
	 */
	private RankingCallback mAcitivity = null;	// 親Activityへの操作のためインスタンスを保持しておく
	
	// メンバ変数
	private String urlRanking = "http://blog.fc2.com/api/blogranking.php?";	// ランキング取得用URL
	/**
	 * Non-null from a successful send until one of the three connection callbacks runs, and
	 * checked first by every send method.
	 */
	private HttpConnectionMod rankingGetObj = null;				// リクエスト毎に生成されるHttpConnectionオブジェクト
	/**
	 * Picks both the parser conversion and the success callback in afterSendHttpConnection; the
	 * callbacks reset it to null rather than NONE.
	 */
	private GetRankingMode mRankingMode = GetRankingMode.NONE;	// リクエスト時に指定されたランキング種別のモード

	// ランキングモードの種別
	public enum GetRankingMode {
		NONE,			//未設定
		MYRANKING,		//自分自身の順位
		OTHRANKING_GENRE,	//他人(他ジャンル)の順位
		OTHRANKING_SUBGENRE,//他人(同ジャンル)の順位
		ALLRANKING,		//全ブログの順位
	}

	// 取得したランキング情報
	private RankingManage mRankingData = null;		// 自分のランキング結果格納インスタンス
	/**
	 * Each list is replaced only when its mode parses without an exception, so a failed parse
	 * leaves the previous list in place.
	 */
	private ArrayList<RankingItemGenreRank> genrerankList = null;		// 他ジャンルランキング一覧
	private ArrayList<RankingItemGenreRank> subgenrerankList = null;	// 同ジャンル別ランキング
	private ArrayList<RankingItemGenreRank> allRankingList = null;		// ALLランキング	

	
	
	/**
	 * @brief コンストラクタ
	 * @details 親を明示的に指定するために自作している
	 */
	public RankingTabModel(Activity mAct){
		Logger.d("", "Constructor Parent = " + mAct.getClass().getSimpleName());
		// An Activity that does not implement RankingCallback fails here with ClassCastException.
		mAcitivity = (RankingCallback)mAct;
	}

	/*********************************************************************************
	 *　取得用メソッド
	 *********************************************************************************/

	/** 
	 * @brief  自分自身ランキングデータの格納
	 * @param	_mRankingData	[in]	格納するランキングデータ
	 * @return	なし
	 */
	public void setRankingManageData(RankingManage _mRankingData){
		mRankingData = _mRankingData;
	}

	public RankingManage getRankingData(){
		return mRankingData;
	}

	public void setOthGenreRankData(ArrayList<RankingItemGenreRank> list){
		genrerankList = list;
	}

	public ArrayList<RankingItemGenreRank> getOthGenreRankData(){
		return genrerankList;
	}

	public void setOthSubGenreRankData(ArrayList<RankingItemGenreRank> list){
		subgenrerankList = list;
	}

	public ArrayList<RankingItemGenreRank> getOthSubGenreRankData(){
		return subgenrerankList;
	}

	public void setAllRankingListData(ArrayList<RankingItemGenreRank> list){
		allRankingList = list;
	}

	public ArrayList<RankingItemGenreRank> getAllRankingListData(){
		return allRankingList;
	}


	/*********************************************************************************
	 * 各種送信要求メソッド
	 *********************************************************************************/
	private HttpConnectionMod RankingSendByModel(String _url)
	{
		// Passing this as the target routes completion to the callback methods below, and the
		// returned object is stored by the caller as the busy marker.
		HttpConnectionMod sendObj = null;

		// 接続要求を出すオブジェクトを生成
		sendObj = new HttpConnectionMod(this);

		// 送信要求
		sendObj.setSendParams(_url);

		// 送信開始
		sendObj.execute();

		// 呼び出し側に、正常に送信要求が出せたことを伝えるため一応返却値に入れておく
		// すでに送信済みの場合はここまでこない
		return sendObj;
	}

	
	/** 
	 * @brief  ランキング取得用URLの生成
	 * @details	ベースURLと必要なパラメータを元に、送信用のURLを生成する
	 * 			空のパラメータは付加しない
	 * 			また、あくまでメンバ変数のurlRankingをベースに送信用のURLに生成し、元の値は変更しない
	 * @param	_urlOrg		[in]		ベースになるurl
	 *			_blogId		[in]		ブログのFC2id
	 *			_lang		[in]		言語 (jpn,engなど)
	 *			_genre		[in]		ジャンルの集計指定用プレフィクス(その他の場合 "other")
	 *			_subgenre	[in]		サブジャンルの集計指定用プレフィクス(その他の場合 "other")*
	 * @return	送信用のURLを生成して返却。入力異常の場合はnullが返る
	 */
	private String makeRankingUrl(String _urlOrg, String _blogId, String _lang, String _genre, String _subgenre)
	{
		// A copy of the base is extended, so urlRanking itself never changes. For example, _blogId
		// "abc", _lang "jpn", an empty _genre and _subgenre "x" give the base followed by
		// "id=abc&lang=jpn&subgenre=x".
		String sendUrl = new String(_urlOrg);

		// Null is returned only for a missing id; the callers turn it into an unknown_error
		// callback and a false return.
		if((_blogId == null) || (_blogId.equals(""))){
			Logger.e("", "makeRankingUrl() End id unknown");
			return null;
		}

		// URLの生成
		sendUrl += "id="+_blogId;
		if((_lang != null) && (!_lang.equals(""))) {
			sendUrl += "&lang="+ _lang;
		}
		if((_genre != null) && (!_genre.equals(""))) {	// 値が設定されている場合は追加、無ければ追加しない
			sendUrl += "&genre="+_genre;
		}
		if((_subgenre != null) && (!_subgenre.equals(""))) {	// 値が設定されている場合は追加、無ければ追加しない
			sendUrl += "&subgenre="+_subgenre;
		}
		Logger.i("", "sendUrl = " + sendUrl);

		return sendUrl;
	}

	/** 
	 * @brief  自分自身のランキング取得
	 * @details　FC2ブログにログインしている自分のブログのランキングを取得するメソッド
	 * 　　　　　なお、呼び出し後に処理が完了するまで上記メソッドの呼び出しを制限する
	 * @param	_blogId		[in]		ブログのFC2id
	 *			_lang		[in]		言語 (jpn,engなど)
	 *			_genre		[in]		ジャンルの集計指定用プレフィクス(その他の場合 "other")
	 *			_subgenre	[in]		サブジャンルの集計指定用プレフィクス(その他の場合 "other")*
	 * @return	true 送信要求が正常終了 / false URLが生成できず送信しなかった
	 */
	public boolean sendGetMyRanking(String _blogId, String _lang, String _genre, String _subgenre)
			throws nowCommunicatingException
	{
		Logger.d("", "send_getMyRanking() Start");
		String url = null;

		//もし、すでに送信済みだった場合
		if(rankingGetObj != null) {
			Logger.e("", "send_getMyRanking() End");
			// The busy check comes before any other work, so a call made while a request is
			// pending leaves that request and its mode untouched.
			throw new nowCommunicatingException(((Activity)mAcitivity).getString(R.string.common_CommunicationNotCompleted));
		}

		// 送信先URLの生成
		url = makeRankingUrl(urlRanking, _blogId, _lang, _genre ,_subgenre);
		Logger.d("", "send_getMyRanking() urlRanking=" + urlRanking);
		Logger.d("", "send_getMyRanking() url       =" + url);

		boolean mRet = false;
		// The error callback fires synchronously before false is returned, and rankingGetObj stays
		// null, so the caller can send again straight away.
		if(url == null) {	// 送信異常の場合
			mAcitivity.errorProcRanking(CommonAppDef.HttpConnectionErrCode.unknown_error);
			mRet = false;
		}else {
			// HTTPコネクションと送信系を生成しリクエスト送信を行う
			rankingGetObj = RankingSendByModel(url);

			// 実行中のランキングモードの設定
			mRankingMode = GetRankingMode.MYRANKING;
			mRet = true;
			Logger.d("", "send_getMyRanking() End");
		}

		return mRet;
	}

	/** 
	 * @brief  別ジャンルランキング取得
	 * @details　指定されたジャンル・サブジャンルのランキングを取得するメソッド
	 * 　　　　　なお、呼び出し後に処理が完了するまで上記メソッドの呼び出しを制限する
	 * @param	_blogId		[in]		ブログのFC2id
	 *			_lang		[in]		ジャンルの言語
	 *			_genre		[in]		ジャンルの集計指定用プレフィクス(その他の場合 "other")
	 *			_subgenre	[in]		サブジャンルの集計指定用プレフィクス(その他の場合 "other")*
	 * @return	true 送信要求が正常終了 / false URLが生成できず送信しなかった
	 */
	public boolean sendGetOtherGenre(String _blogId, String _lang, String _genre, String _subgenre)
			throws nowCommunicatingException
	{
		Logger.d("", "sendGetOtherGenre() Start");
		String url = null;

		//もし、すでに送信済みのものがあった場合
		if(rankingGetObj != null) {
			Logger.e("", "sendGetOtherGenre() End");
			throw new nowCommunicatingException(((Activity)mAcitivity).getString(R.string.common_CommunicationNotCompleted));
		}

		// 送信先URLの生成
		url = makeRankingUrl(urlRanking, _blogId, _lang, _genre ,_subgenre);

		boolean mRet = false;
		if(url == null){	// 送信異常の場合
			mAcitivity.errorProcRanking(CommonAppDef.HttpConnectionErrCode.unknown_error);
			mRet = false;
		}else{
			// HTTPコネクションと送信を生成しリクエスト送信を行う
			Logger.i("", "url = " + url);
			rankingGetObj = RankingSendByModel(url);

			// サブジャンルが空かどうかで呼び出しを変更
			if((_subgenre != null) && (!_subgenre.equals(""))){
				// This uses the same emptiness test as makeRankingUrl, so the mode matches whether
				// a subgenre parameter went into the URL. The mode then decides between the
				// "subgenrerank" and "genrerank" lists and between the two success callbacks.
				mRankingMode = GetRankingMode.OTHRANKING_SUBGENRE;
			}else{
				mRankingMode = GetRankingMode.OTHRANKING_GENRE;
			}
			mRet = true;
			Logger.d("", "sendGetOtherGenre() End");
		}

		return mRet;	// 送信要求は正常に出した
	}

	/** 
	 * @brief  FC2ブログのALLランキング取得
	 * @details　FC2ブログの全ブログのランキングを取得する
	 * 　　　　　なお、呼び出し後に処理が完了するまで上記メソッドの呼び出しを制限する
	 * @param	_lang		[in]		言語 (jpn,engなど)
	 * @return	true 送信要求が正常終了
	 */
	public boolean sendGetAllRanking(String _lang)
			throws nowCommunicatingException
	{
		Logger.d("", "sendGetAllRanking() Start");
		String url = null;

		//もし、すでに送信済みだった場合
		if(rankingGetObj != null) {
			Logger.e("", "sendGetAllRanking() End");
			throw new nowCommunicatingException(((Activity)mAcitivity).getString(R.string.common_CommunicationNotCompleted));
		}

		// 送信先URLの生成
		url = urlRanking + "allranking=1&lang=" + _lang;
		// Unlike makeRankingUrl, no blog id is sent and _lang is appended without an emptiness
		// check, so this method returns true whenever it is not busy.
		Logger.i("", "url = " + url);
		rankingGetObj = RankingSendByModel(url);
		// 実行中のランキングモードの設定
		mRankingMode = GetRankingMode.ALLRANKING;
		Logger.d("", "sendGetAllRanking() End");
		return true;
	}



	/*********************************************************************************
	 *　インターフェース　コールバック
	 *********************************************************************************/

	/** 
	 * @brief ランキング取得通信の終了後処理
	 * @detail 本クラスがHttpConnectionModから呼び出されるクラスにおけるコールバック用
	 * @param _res		[in] 取得したコンテンツのボディ
	 * @return	なし
	 */
	@Override
	public void afterSendHttpConnection(String _res)
	{
		Logger.d("", "afterSendHttpConnection() Start"
				+ "   mRankingMode = " + mRankingMode);

		// 送信要求時のモードが何らかの理由で取得できなかった場合
		// 本クラスの呼び出し元にエラーを返す
		// 送信要求時のモードはこれ以降のプログラムが正常動作するために必須
		if((mRankingMode == null) || (mRankingMode == GetRankingMode.NONE)) {
			// A null or NONE mode means no send method recorded this request. The handler reports
			// unknown_error and still clears both fields so that later sends are not blocked.
			Logger.e("", "mRankingMode = " + mRankingMode);
			if(mAcitivity != null) {
				mAcitivity.errorProcRanking(CommonAppDef.HttpConnectionErrCode.unknown_error);
			}
			mRankingMode = null;
			rankingGetObj = null;
			Logger.d("", "afterSendHttpConnection() End");
			// 継続動作は不可能のため終了
			return;
		}

		//送信を正常終了したとみなした処理
		//本メソッドでのエラーコールバックや画面再構築に備えてXMLのパースはキャッチして行う
		XmlDataParser parser = new XmlDataParser();
		// Starts at RET_NG and becomes RET_OK only after a conversion returns without throwing, so
		// any parse or conversion exception ends in a readXml_error callback.
		int resultCode = CommonAppDef.RET_CODE.RET_NG.ordinal();
		HashMap<String, Object> mParseData;
		try {
			//取得ランキングの種別でXML Parserを変える
			// パース完了後、各々のデータを格納

			// パース処理
			mParseData = parser.parseXmlString(_res, mRankingMode);

			switch (mRankingMode) {
				case MYRANKING:
					mRankingData = parser.convertRankingData(mParseData);
					resultCode = CommonAppDef.RET_CODE.RET_OK.ordinal();
					break;
				case OTHRANKING_GENRE:
					genrerankList = parser.convertGenreRankItemList(mParseData, "genrerank");
					resultCode = CommonAppDef.RET_CODE.RET_OK.ordinal();
					break;
				case OTHRANKING_SUBGENRE:
					subgenrerankList = parser.convertGenreRankItemList(mParseData, "subgenrerank");
					resultCode = CommonAppDef.RET_CODE.RET_OK.ordinal();
					break;
				case ALLRANKING:
					allRankingList = parser.convertGenreRankItemList(mParseData, "allranking");
					resultCode = CommonAppDef.RET_CODE.RET_OK.ordinal();
					break;
				case NONE:
				default:
					break;
			}
		} catch (Exception e) {
			Logger.e("", "XML READ ERROR!", e);
		}
		Logger.i("", "resultCode = " + resultCode);

		// When the Activity is released or finishing, no callback is made, but the parsed data is
		// still stored above and the request state is still cleared below.
		if(mAcitivity == null
				|| (mAcitivity instanceof Activity && ((Activity)mAcitivity).isFinishing()) ){
			Logger.e("", "afterSendHttpConnection() End　becase mAcitivity == null");
		}else{
			if(resultCode != CommonAppDef.RET_CODE.RET_OK.ordinal()){
				mAcitivity.errorProcRanking(CommonAppDef.HttpConnectionErrCode.readXml_error);
			} else {
				switch (mRankingMode) {
					case MYRANKING:
						mAcitivity.succeedProcMyRanking(resultCode);
						break;
					case OTHRANKING_GENRE:
						mAcitivity.succeedProcOthRankingGenre(resultCode);
						break;
					case OTHRANKING_SUBGENRE:
						mAcitivity.succeedProcOthRankingSubGenre(resultCode);
						break;
					case ALLRANKING:
						mAcitivity.succeedProcALLRanking(resultCode);
						break;
					case NONE:
					default:
						mAcitivity.errorProcRanking(CommonAppDef.HttpConnectionErrCode.unknown_error);
						break;
				}
			}
		}

		// HttpConnectionのインスタンスをnullにする
		// 実態はまだ残っているが、実質的には通信完了しているので・・・
		// インスタンスの再生成は再送信時にnullを上書きしておく
		mRankingMode = null;
		// Clearing both fields after every outcome is what lets the send methods run again; the
		// finished connection object is simply dropped.
		rankingGetObj = null;

		Logger.d("", "afterSendHttpConnection() End");
	}

	/** 
	 * @brief ランキング取得通信のエラー後処理
	 * @detail 本クラスがHttpConnectionModから呼び出されるクラスにおけるコールバック用
	 * @param errorCode		[in]エラーコード
	 * @return	なし
	 */
	@Override
	public void errorProcHttpConnection(CommonAppDef.HttpConnectionErrCode errorCode)
	{
		// Passes the connection's own error code through unchanged, whereas
		// afterSendHttpConnection reports codes of its own.
		Logger.d("", "errorProcHttpConnection(" + errorCode + ") Start");

		//エラー呼び出し側がアクティブになったか、すでにDestroyされていないかチェック
		//インスタンスがあるかつFinishされていない場合
		if(mAcitivity == null
				|| (mAcitivity instanceof Activity && ((Activity)mAcitivity).isFinishing()) ){
			Logger.e("", "mAcitivity == null");
		}else{
			// 呼び出し元にコールバック
			mAcitivity.errorProcRanking(errorCode);
		}

		// HttpConnectionのインスタンスをnullにする
		// 実態はまだ残っているが、実質的には通信完了しているので・・・
		// インスタンスの再生成は再送信時にnullを上書きしておく
		mRankingMode = null;
		rankingGetObj = null;

		Logger.d("", "errorProcHttpConnection() End");
	}

	/**
	 * @brief ランキング取得通信のキャンセル後処理
	 * @detail 本クラスがHttpConnectionModから呼び出されるクラスにおけるコールバック用
	 * @return	なし
	 */
	@Override
	public void cancelProcHttpConnection()
	{
		Logger.d("", "cancelProcHttpConnection() called");
		
		// Only null is checked here, not isFinishing as in the other two callbacks.
		if(mAcitivity == null) {
			Logger.e("", "mAcitivity == null");
		}else {
			// 呼び出し元にコールバックを出す
			mAcitivity.cancelProcRanking();
		}
		
		// HttpConnectionのインスタンスをnullにする
		// 実態はまだ残っているが、実質的には通信完了しているので・・・
		// インスタンスの再生成は再送信時にnullを上書きしておく
		mRankingMode = null;
		// Resets the request state the same way as the other two callbacks, which re-enables
		// sending.
		rankingGetObj = null;
	}

	/** 
	 * @brief 親の消滅を通知する
	 * @details モデル解放時に親Activityの変数をnullにして弱参照に近い状態にする
	 * 				 自作するモデルクラスからこのクラスに通達し、Parentを解放させる
	 * @return void
	 */
	@Override
	public void DesertParent() {
		// The callbacks keep clearing the request state after this but skip every notification.
		this.mAcitivity = null;
	}	

}
