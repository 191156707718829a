/*
 * Holds decoded bitmaps in one process-wide LRU cache whose budget and entry weights are both
 * counted in KiB, evicting the least recently used pictures once the budget is passed.
 */
package com.rallaro.app.generic.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded pictures by key, sized to an eighth of the heap.
 */
public class LruCacheHelper {
    private static LruCacheHelper _instance;

    private LruCache<String, Bitmap> _cache;

    private LruCacheHelper() {
        // The budget is maxMemory in KiB divided by 8; for example, a 256 MiB heap gives 262144 /
        // 8 = 32768 KiB.
        _cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weighs each bitmap in KiB to match that budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static LruCacheHelper getInstance() {
        if (_instance == null)
            _instance = new LruCacheHelper();
        return _instance;
    }

    public Bitmap get(String key) {
        return _cache.get(key);
    }

    public void add(String key, Bitmap bitmap) {
        _cache.put(key, bitmap);
    }
}
