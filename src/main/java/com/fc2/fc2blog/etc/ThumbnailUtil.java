package com.fc2.fc2blog.etc;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Has the media store make image thumbnails, up to a fixed number per process.
 */
public class ThumbnailUtil {

    /** Thumbnails made before the store counts as full. */
    private static final int MAX_THUMBNAILS = 100;

    private static int sCount = 0;

    public static boolean isFull() {
        return sCount >= MAX_THUMBNAILS;
    }

    /**
     * @param kind MediaStore.Images.Thumbnails kind (3: MICRO_KIND)
     * @return the thumbnail, or null
     */
    public static Bitmap createImageThumbnail(ContentResolver cr, String filePath, Uri uri,
            long origId, int kind, boolean saveMini) {
        Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, null);
        sCount++;
        return b;
    }
}
