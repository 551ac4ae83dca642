/*
 * Shares one LRU bitmap cache across the process through a lazily built singleton. Its budget is
 * fixed once, at construction.
 */
package com.lanletix.memo.net;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps keyed by file path, limited to an eighth of the
 * heap (sizes counted in KB).
 */
public class ImageCache {

    /**
     * Volatile so double-checked locking publishes a fully built cache.
     */
    private static volatile ImageCache sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCache() {
        // Example: a 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts in KB to match the budget; a bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static ImageCache getInstance() {
        if (sInstance == null) {
            synchronized (ImageCache.class) {
                if (sInstance == null) {
                    sInstance = new ImageCache();
                }
            }
        }
        return sInstance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public void remove(String key) {
        mMemoryCache.remove(key);
    }

    public void clearMemory() {
        mMemoryCache.evictAll();
    }
}
