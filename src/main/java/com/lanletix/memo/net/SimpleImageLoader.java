/*
 * Lazily created loader that shows the bitmap for a key in an ImageView. A hit in ImageCache's
 * memory cache is shown at once. On a miss, a BitmapWorkerTask is configured with the target size,
 * placeholder and optional listener, then executed with the key. clear empties that memory cache.
 */
package com.lanletix.memo.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanletix.memo.tools.BitmapWorkerTask;

public class SimpleImageLoader {

    private static volatile SimpleImageLoader sInstance;

    private SimpleImageLoader() {

    }

    public static SimpleImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (FileLoader.class) {
                if (sInstance == null) {
                    sInstance = new SimpleImageLoader();
                }
            }
        }
        return sInstance;
    }

    public void loadImage(ImageView imageView, int reqWidth, int reqHeight, String requestKey, int placeholderResId) {
        // Same as the full overload but with no listener, so no caller is told of success.
        loadImage(imageView, reqWidth, reqHeight, requestKey, placeholderResId, null);
    }

    public void loadImage(ImageView imageView, int reqWidth, int reqHeight, String requestKey, int placeholderResId, BitmapWorkerTask.OnLoadBitmapListener loadBitmapListener) {
        // A memory-cache hit sets the bitmap synchronously, reports it, and starts no task.
        Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(requestKey);
        if (bitmap != null) {
            imageView.setTag(requestKey);
            imageView.setImageBitmap(bitmap);
            if (loadBitmapListener != null) {
                loadBitmapListener.onLoadSuccess(bitmap);
            }
        } else {
            // The view's tag holds the key of its most recent request, so it changes on every
            // request.
            imageView.setTag(requestKey);
            // reqWidth and reqHeight go only to the task; the cache lookup uses the key alone, so
            // one key maps to one cached bitmap whatever size is requested.
            BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(imageView, reqWidth, reqHeight, loadBitmapListener);
            bitmapWorkerTask.setPlaceholder(placeholderResId);
            bitmapWorkerTask.execute(requestKey);
        }
    }

    public void clear() {
        ImageCache.getInstance().clearMemory();
    }

}
