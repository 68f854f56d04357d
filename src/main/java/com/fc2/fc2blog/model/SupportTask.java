/*
 * Runs a support post or transfer in the background, then acts on the Support screen on the UI
 * thread. The data's mode picks the manager call, and it is read again afterwards to choose the
 * screen action.
 */
package com.fc2.fc2blog.model;

import android.os.AsyncTask;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.controller.Support;
import com.fc2.fc2blog.data.SupportData;
import com.fc2.fc2blog.manager.SupportPostManager;

/**
 * サポートの転送、送信、確認処理
 */
public class SupportTask extends AsyncTask<SupportData, Integer, SupportData> {
	private Support support;
	
	public SupportTask(Support support) {
		this.support = support;
	}

	@Override
	protected SupportData doInBackground(SupportData... param) {
		// Only the first argument is used.
		SupportData data = param[0];
		
		switch (data.getMode()) {
			case SEND1:
				SupportPostManager.post(data);
				break;
			case SEND2:
				SupportPostManager.post(data);
				break;
			case TRANSFER:
				SupportPostManager.transfer(data);
				break;
			default:
		}
		return data;
	}

	@Override
	protected void onPostExecute(SupportData data) {
		// The loading dialog is closed before any branch, whatever the mode.
		CommonUtils.dismissLoadingDialog();

		switch (data.getMode()) {
			case SEND1:
				support.posted();
				break;
			// SEND2 falls through to default, so it sets the HTTP error text before showErrorMsg;
			// other unmatched modes show the message without setting it.
			case SEND2:
				data.setErrMsg(support.getString(R.string.commonutils_http_error));
			default:
				support.showErrorMsg();
				break;
			case TRANSFER:					//確認画面へ遷移
				support.transfer(data);
				break;
			case FINE:						//最終
				support.confirm();
				break;
		}
	}
}
