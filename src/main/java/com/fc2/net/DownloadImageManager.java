/*
 * Runs five worker threads that take DownloadImageItems from a shared blocking queue, load each
 * bitmap from ImageCache or over HTTP, and post the item to a Handler. The Handler applies the
 * bitmap to the item's view or requeues the item on failure. The Handler is created in the
 * constructor, so the manager must be built on a thread with a Looper for handleMessage to run
 * there. destroy clears the run flag, interrupts the workers and drops the queue and handler.
 */
package com.fc2.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImageManager {
	
	private static final int MAX_THREAD = 5;
	private static final int MAX_RETRY_COUNT = 3;
	/**
	 * Static, so every worker of every instance posts to the handler of the most recently
	 * constructed manager, and destroy nulls it for all of them.
	 */
	private static Handler sHandler = null;
	/**
	 * Volatile so that workers see changes from destroy and setRunning; a worker blocked in take
	 * notices the change only after an interrupt or its next item.
	 */
	private volatile boolean mThreadRunning = true;
	private Thread[] mThreads = new Thread[MAX_THREAD];
	
	private BlockingQueue<DownloadImageItem> sQueue = new LinkedBlockingQueue<DownloadImageItem>();

	public DownloadImageManager() {
		sHandler = new BitmapHandler();
		
		for (int i = 0; i < MAX_THREAD; i++) {
			WorkerThread thread = new WorkerThread();
			Thread t = new Thread(thread);
			mThreads[i] = t;
			t.start();
		}
	}

	/**
	 * Duplicates are checked only among waiting items; an item already taken by a worker is no
	 * longer in the queue, so the same URL can be queued again.
	 */
	public void offer(DownloadImageItem item) {
		// 同一アイテムはキューに追加しない
		for (DownloadImageItem dii : sQueue) {
			if (dii.getUrl().equals(item.getUrl())) {
				return;
			}
		}
		sQueue.add(item);
	}

	public void remove() {
		// Drops only the pending items; downloads already in progress still finish and post their
		// results.
		sQueue.clear();
	}

	public void destroy() {
		mThreadRunning = false;
		for (Thread t : mThreads) {
			t.interrupt();
		}
		sQueue = null;
		sHandler = null;
	}
	
	/**
	 * Setting false does not wake blocked workers, and setting true does not restart workers that
	 * have already exited their loop.
	 */
	public void setRunning(boolean running) {
		mThreadRunning = running;
	}
	
	class WorkerThread implements Runnable {
		
		@Override
		public void run() {

			while (mThreadRunning) {
				DownloadImageItem item = null;
				try {
					// Blocks until an item arrives; an interrupt skips to the next loop check so
					// destroy can end the thread.
					item = sQueue.take();

				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}

				Bitmap bitmap = doDownload(item);
				item.setBitmap(bitmap);
				
				// ダウンロード終了時に呼び出し
				Message message = new Message();
				message.obj = item;
				if (sHandler != null) {
					// Skipped after destroy, so a download that finishes late is dropped silently.
					sHandler.sendMessage(message);
				}
			}
		}
		
		private Bitmap doDownload(DownloadImageItem item) {
			Bitmap bitmap = null;

			if (item == null) {
				return bitmap;
			}
			
			String url = item.getUrl();
			// A cache hit skips the network entirely.
			bitmap = ImageCache.getCacheImage(url);
			
			if (bitmap == null) {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);

				try {
					HttpResponse response = client.execute(request);

					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						// A non-200 reply gives null, which the handler counts as a failed
						// attempt; the finally block still shuts the client down.
						return null;
					}

					HttpEntity entity = response.getEntity();
					bitmap = BitmapFactory.decodeStream(entity.getContent());
					// setCacheImage ignores null, so a failed decode is never cached.
					ImageCache.setCacheImage(url, bitmap);

				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				} finally {
					client.getConnectionManager().shutdown();
				}
			}

			return bitmap;
		}
	}

	@SuppressLint("HandlerLeak")
	class BitmapHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			DownloadImageItem item = (DownloadImageItem) msg.obj;
			Bitmap bitmap = item.getBitmap();
			
			if (bitmap == null) {
				// 規定回数までリトライ
				item.incrementRetryCount();
				if (item.getRetryCount() < MAX_RETRY_COUNT) {
					// Requeued directly, without the duplicate check in offer.
					sQueue.offer(item);
					
				}
				
			} else {
				// ビットマップセット
				ImageView image = item.getImageView();
				ProgressBar progress = item.getProgressBar();
				String tag = image.getTag().toString();
				String url = item.getUrl();
				
				// The view may have been reused for another URL; the bitmap is applied only if the
				// view's tag still equals this item's URL.
				if (tag.equals(url)) {
					image.setImageBitmap(bitmap);
					if (progress != null) {
						progress.setVisibility(ProgressBar.INVISIBLE);
					}
					
				} else if (ImageCache.getCacheImage(tag) == null) {
					// When the view's current URL has no cached image yet, the view is blanked and
					// the spinner is shown while that download is pending.
					image.setImageBitmap(null);
					if (progress != null) {
						progress.setVisibility(ProgressBar.VISIBLE);
					}
				}
			}
		}
	}
	
}
