/*
 * Holds one image request for DownloadImageManager: the target view, an optional progress bar, the
 * URL, the bitmap a worker decoded, and a retry counter. The URL is the key for queue duplicates
 * and is compared with the view's tag before the bitmap is shown.
 */
package com.fc2.net;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class DownloadImageItem {

	private ImageView mImageView = null;
	private ProgressBar mProgressBar = null;
	private String mDownloadUrl = null;
	private Bitmap mDownloadBitmap = null;
	/**
	 * Incremented after each failed attempt. The manager requeues only while the count stays below
	 * 3, so an item gets at most three downloads.
	 */
	private int mRetryCount = 0;
	
	public DownloadImageItem(ImageView image, ProgressBar progress, String url) {
		mImageView = image;
		mDownloadUrl = url;
		mProgressBar = progress;
		mRetryCount = 0;
	}
	
	public String getUrl() {
		return mDownloadUrl;
	}
	
	public void setUrl(String url) {
		mDownloadUrl = url;
	}
	
	public ImageView getImageView() {
		return mImageView;
	}

	public void setImageView(ImageView image) {
		mImageView = image;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public void setProgressBar(ProgressBar progress) {
		mProgressBar = progress;
	}

	public Bitmap getBitmap() {
		return mDownloadBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mDownloadBitmap = bitmap;
	}
	
	public void incrementRetryCount() {
		mRetryCount++;
	}
	
	public int getRetryCount() {
		return mRetryCount;
	}
	
}
