/*
 * Pairs an image file's absolute path with an int id and a read-success flag that starts true.
 */
package com.fc2.fc2blog.data;

public class ImageInfo {
	/**
	 * Package-visible with no setter; only the constructor assigns it.
	 */
	int id = -1;
	private String mAbsolutePath = null; // ファイルが保存されている絶対パス
	/**
	 * A boxed Boolean, so after setSuccessFlag(null) the getter returns null, and unboxing that in
	 * a condition throws NullPointerException.
	 */
	private Boolean readSuccess = true; // 読み込み成功フラグ
	      
	public ImageInfo(String fileName, int _id){
		mAbsolutePath = fileName;
		id = _id;
	}
	
	public void setSuccessFlag(Boolean flag){
		readSuccess = flag;
	}
	
	public String getAbsolutePath(){
		return mAbsolutePath;
	}
	
	public int getId(){
		return id;
	}
	
	public Boolean getSuccessFlag(){
		return readSuccess;
	}
}
