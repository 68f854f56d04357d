package com.fc2.fc2blog.callback;

/**
 * ダイアログ押下時にコールバックされるメソッドです。
 */
public interface DialogYesNoCancelInterface {

	/**
	 * ダイアログのPOSITIVEボタン(Button1)押下時にコールバックされます。
	 * 
	 * @param requestCode
	 *            : 識別したい場合のみに指定してください。
	 */
	void positiveProcess(int requestCode);

	/**
	 * ダイアログのNegativeボタン(Button2)押下時にコールバックされます。
	 * 
	 * @param requestCode
	 *            : 識別したい場合のみに指定してください。
	 */
	void negativeProcess(int requestCode);

	/**
	 * ダイアログのNeutralボタン(Button3)押下時にコールバックされます。
	 * 
	 * @param requestCode
	 *            : 識別したい場合のみに指定してください。
	 */
	void neutralProcess(int requestCode);

}
