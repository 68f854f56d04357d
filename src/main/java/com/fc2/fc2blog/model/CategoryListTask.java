package com.fc2.fc2blog.model;

import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.controller.CategoryListActivity;

/**
 * Plain substring match on the reply text, so any reply carrying a faultCode is
 * reported as REQUEST_FAULT and skips the mode handler.
 */
public class CategoryListTask extends XmlrpcTask {
	/**
	 * 紐付くアクティビティ
	 */
	private CategoryListActivity activity;
	
	/**
	 * モード
	 */
	private modeType mode;
	
	/**
	 * モード種別
	 */
	public enum modeType {
		GET			// カテゴリ一覧取得
	}
	
	public CategoryListTask(CategoryListActivity categoryList, modeType category) {
		// 紐付くアクティビティ設定
		activity = categoryList;
		// モード設定
		mode = category;
		
		setUrl(activity);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// 返却値
		String respValue = values[0];
		
		if (respValue.contains("\"faultCode\":")) {		//エラー
			activity.errorProc(CommonAppDef.XmlErrorCode.REQUEST_FAULT);
		} else {
			switch (mode) {
			case GET:		//カテゴリ情報の取得、反映
				activity.postGet(respValue);
				break;
			default:
				break;	
			}
		}
	}

	@Override
	protected void onPostExecute(XmlrpcTask.Status status) {
		// Only transport failures are reported here; a successful reply was already passed on from
		// onProgressUpdate.
		switch (status) {
		case ERROR:
			activity.errorProc(CommonAppDef.XmlErrorCode.HTTP_ERROR);
			break;
		case TIMEOUT:
			activity.errorProc(CommonAppDef.XmlErrorCode.REQUEST_TIMEOUT);
			break;
		default:
			switch(mode) {
			case GET:
				break;
			default:
				break;
			}
		}
	}

	public modeType getMode() {
		return mode;
	}

	public void setMode(modeType mode) {
		this.mode = mode;
	}
}
