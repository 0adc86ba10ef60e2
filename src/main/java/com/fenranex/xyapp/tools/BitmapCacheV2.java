/*
 * Gives Volley's ImageLoader a memory cache that evicts the least recently used bitmaps once a
 * byte limit is passed.
 */
package com.fenranex.xyapp.tools;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader: the most recently used bitmaps, up to 8 MB.
 */
public class BitmapCacheV2 implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCacheV2() {
        int maxSize = 8 * 1024 * 1024;
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size is counted in bytes to match the 8 MB limit. A 100×100 ARGB_8888 bitmap has
                // 400 row bytes × 100 rows = 40,000 bytes, so about 209 of them fit.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
