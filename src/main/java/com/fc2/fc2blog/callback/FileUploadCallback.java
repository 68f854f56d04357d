package com.fc2.fc2blog.callback;

/**
 * 画像のアップロード後にコールバックするコールバック。
 */
public interface FileUploadCallback {
	/** 添付した画像に対する処理を行います。 */
	void afterSendImage(String attachedImageInfo);
	
	/** 画像アップロードエラー時 */
	void errorImageUPloadProc(int requestCode);
}
