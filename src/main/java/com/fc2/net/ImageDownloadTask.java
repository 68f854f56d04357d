/*
 * Loads one image for an ImageView on a background thread, either from ImageCache or with an HTTP
 * GET, then shows it on the main thread. The view's tag is read at construction and compared again
 * at completion, so a view that has been reused for other content ignores the stale result.
 * Failures show the thumbnail_failed drawable.
 */
package com.fc2.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
	
	/**
	 * Snapshot of the view's tag when the task was created, compared with the current tag in
	 * onPostExecute.
	 */
	private Object mTag = null;
	private ImageView mTargetView = null;
	private ProgressBar mProgressBar = null;
	
	/** ダウンロード元URL. */
	private String mDownloadUrl = null;
	
	public ImageDownloadTask(ImageView imageView, ProgressBar progressBar, String url) {
		// 対象ビューのタグを取得（差分に使う）
		mTag = imageView.getTag();
		mTargetView = imageView;
		// This progress bar must be non-null, because onPostExecute hides it without a null check
		// once the tags match.
		mProgressBar = progressBar;
		mDownloadUrl = url;
	}
	
    @Override
    protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		
		// A null URL yields a null result, which shows the failure drawable if the tag still
		// matches.
		if (mDownloadUrl == null) {
    		return bitmap;
    	}

    	bitmap = ImageCache.getCacheImage(mDownloadUrl);
    	if (bitmap == null) {
    		HttpClient client = new DefaultHttpClient();
    		HttpGet request = new HttpGet(mDownloadUrl);

    		try {
    			HttpResponse response = client.execute(request);
    			int status = response.getStatusLine().getStatusCode();
                // A non-200 reply returns null; the finally block still shuts the client down.
                if (status != HttpStatus.SC_OK) {
                	Logger.d("", "  status != sc ok  : " + status);
                	return null;
                }
                HttpEntity entity = response.getEntity();
                bitmap = BitmapFactory.decodeStream(entity.getContent());
                Logger.d("", "  image download completed");
                // The cache is shared with DownloadImageManager, so later requests for this URL
                // skip the network.
                ImageCache.setCacheImage(mDownloadUrl, bitmap);
                return bitmap;

    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			client.getConnectionManager().shutdown();
    		}
    		
    		// Reached only after a caught exception, since both success and a non-200 reply return
    		// inside the try.
    		Logger.d("", "  image download failed");
    		bitmap = null;
    	}
    	
    	return bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if (mTargetView == null) {
    		Logger.e("", "  target view is null");
    		return;
    	}

        // The comparison is null-safe; for example, a tag of "a" at creation and "b" now means the
        // view shows something else, so neither the view nor the progress bar is touched.
        if (mTag == null ? mTargetView.getTag() != null : !mTag.equals(mTargetView.getTag())) {
        	return;
        }

        // INVISIBLE指定しないとProgressBarは動実行
        mProgressBar.setVisibility(ProgressBar.INVISIBLE);

        // 表示したい場所と同じかどうかチェック
        Object lastTag = mTargetView.getTag();
        Logger.d("", "  tag : " + lastTag);
        Logger.d("", "  Tag : " + mTag);
        // Success needs a non-null bitmap; a null result from any failure path shows
        // thumbnail_failed instead.
        if (result != null && mTag.equals(lastTag)) {
        	Logger.d("", "  image download finished");
	    	mTargetView.setImageBitmap(result);
	    	
    	} else {
    		Logger.e("", "  image download error");
    		mTargetView.setImageResource(R.drawable.thumbnail_failed);
    	}
    }

}
