/*
 * Turns a numeric error code into an alert dialog with a matching localized message. Two parallel
 * arrays pair each code with a string resource, and a static block loads them into a lookup map
 * once. createDialog looks up the code, falls back to a generic message when the code is unknown,
 * and builds a dialog with one OK button.
 */
package com.fc2.fc2blog.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseIntArray;

import com.fc2.fc2blog.R;

public class ErrorDialogCreator {

	/**
	 * Entry i here pairs with entry i of sErrorMessageIds; both hold 37 items, so adding or
	 * removing one without the other shifts every later pairing.
	 */
	private static int[] sErrorCodes = {
		225,
		215,
		212,
		213,
		111,
		210,
		211,
		214,
		223,
		112,
		110,
		221,
		222,
		1000,
		1001,
		100,
		202,
		203,
		201,
		200,
		205,
		204,
		1002,
		2,
		220,
		1003,
		3,
		1,
		11,
		12,
		13,
		14,
		224,
		104,
		101,
		103,
		102};
	
	private static int[] sErrorMessageIds = {
		R.string.error_broken_file,
		R.string.error_body_is_null,
		R.string.error_body_is_too_long,
		R.string.error_email_is_too_long,
		R.string.error_entry_is_deny_comment,
		R.string.error_name_is_too_long,
		R.string.error_title_is_too_long,
		R.string.error_url_is_too_long,
		R.string.error_duplicate_file_name,
		R.string.error_entry_is_not_public,
		R.string.error_entry_not_found,
		R.string.error_file_name_is_empty,
		R.string.error_file_name_too_long,
		R.string.commonutils_req_error,
		R.string.commonutils_http_error,
		R.string.error_incorrect_password,
		R.string.error_invalid_comment_202,
		R.string.error_invalid_comment_203,
		R.string.error_invalid_comment_201,
		R.string.error_invalid_comment_200,
		R.string.error_invalid_comment_205,
		R.string.error_invalid_comment_204,
		R.string.commonutils_alert_error,
		R.string.error_method_not_found,
		R.string.error_illegal_file_type,
		R.string.commonutils_timeout_xmlrpcError,
		R.string.error_service_temporarily_unavailable,
		R.string.error_service_temporarily_unavailable,
		R.string.error_system_error_001,
		R.string.error_system_error_002,
		R.string.error_system_error_003,
		R.string.error_system_error_004,
		R.string.error_this_file_is_null,
		R.string.error_this_file_is_too_big,
		R.string.error_too_many_authentication,
		R.string.error_storage_is_full,
		R.string.error_post_limit};
	
	private static SparseIntArray sErrorMap;
	
	static {
		sErrorMap = new SparseIntArray();
		int size = sErrorCodes.length;
		for (int i = 0; i < size; i++) {
			// If the message array were shorter, this loop would throw during class loading; codes
			// 1 and 3 both point to the same service-unavailable text.
			sErrorMap.put(sErrorCodes[i], sErrorMessageIds[i]);
		}
	}
	
	/**
	 * エラーダイアログを生成する。
	 * 
	 * @return ErrorCodeに応じたエラーメッセージを持つダイアログオブジェクト
	 */
	public static Dialog createDialog(Context context, int errorCode) {
 
		Logger.d("+ createDialog(Context, int)"); 
		Logger.d("  errorCode : " + errorCode); 
		
		// エラーコードに対応したメッセージのリソースIDを取得する。
		int resId = 0;
		if (sErrorMap.indexOfKey(errorCode) != - 1) {
			resId = sErrorMap.get(errorCode);
		}
		
		// 対応したメッセージのリソースIDが見つからなかったらエラー用のメッセージを表示する。
		if (resId == 0) {
			// An unknown code such as 999 leaves resId at 0 and lands here, showing the same text
			// that code 1002 maps to.
			resId = R.string.commonutils_alert_error;
		}
		// エラーダイアログの生成
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.error);
		builder.setMessage(resId);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// The dialog is only created, not shown, so the caller must show it; OK just dismisses it.
		return builder.create();
	}
}
