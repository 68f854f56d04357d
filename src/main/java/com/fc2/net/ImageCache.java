/*
 * Keeps up to 24 bitmaps keyed by URL in one process-wide LRU cache shared by the image download
 * classes. LruCache counts each entry as size 1 by default, so the limit is 24 images and the
 * least recently used image is evicted first.
 */
package com.fc2.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {
	
	private static final int MAX_CACHE_SIZE = 24;
	
	private static LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE);
	
	private ImageCache() {}

	public static Bitmap getCacheImage(String url) {
		Bitmap bitmap = null;
		
		// A null URL returns null without a lookup, since LruCache rejects null keys.
		if (url != null && mCache != null) {
			bitmap = mCache.get(url);
		}
		
		return bitmap;
	}
	
	public static void setCacheImage(String url, Bitmap bitmap) {
		// Null bitmaps are never stored, so failed decodes are retried instead of being
		// remembered.
		if (bitmap != null && mCache != null) {
			mCache.put(url, bitmap);
		}
	}
	
	public static void clearCache() {
		mCache.evictAll();
	}
	
}
