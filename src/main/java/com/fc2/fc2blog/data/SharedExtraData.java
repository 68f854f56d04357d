/*
 * Collects an image reference, a subject and a text, plus a flag for choosing the user's account.
 */
package com.fc2.fc2blog.data;

/**
 * 共用情報クラス<br>
 */
public class SharedExtraData {

	private Object imageUri = null;//Uriクラスか、ファイル絶対パスか
	private CharSequence subject = null;// 記事タイトル
	private CharSequence text = null;// 記事の内容
	private boolean userAccount = false;//trueならユーザーのIDを選択させる

	public SharedExtraData(){
	}

	/**
	 * True only when imageUri, subject and text are all null. An empty string counts as present,
	 * and the account flag is ignored.
	 */
	public boolean isEmpty(){
		return !(imageUri != null || subject != null || text != null);
	}
	public Object getImageUri(){
		return imageUri;
	}
	/**
	 * Takes any Object, so telling a Uri from a path string is left to whoever reads it.
	 */
	public void setImageUri(Object obj){
		imageUri = obj;
	}
	public CharSequence getSubject(){
		return subject;
	}
	public void setSubject(CharSequence cs){
		subject = cs;
	}
	public CharSequence getText(){
		return text;
	}
	public void setText(CharSequence cs){
		text = cs;
	}
	
	public boolean isAccountSelected(){
		return userAccount;
	}
	public void setAccountSelected(boolean selected){
		userAccount = selected;
	}
}
