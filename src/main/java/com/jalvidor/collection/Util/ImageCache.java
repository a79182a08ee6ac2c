package com.jalvidor.collection.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Memory cache of the app's pictures keyed by their URL, sized as a share of the memory the VM
 * may use. The least recently used pictures go first when it is full.
 */
public class ImageCache {

    private final LruCache<String, BitmapDrawable> mMemoryCache;

    /**
     * The cache is recorded on its params, so an ImageFetcher given the same params shares it.
     */
    public ImageCache(ImageCacheParams cacheParams) {
        int kilobytes = Math.round(cacheParams.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, BitmapDrawable>(kilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        cacheParams.imageCache = this;
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data != null && value != null) {
            mMemoryCache.put(data, value);
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        return data == null ? null : mMemoryCache.get(data);
    }

    public void removeBitmapFromMemCache(String data) {
        if (data != null) {
            mMemoryCache.remove(data);
        }
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    public static class ImageCacheParams {

        private float memCacheSizePercent = 0.1f;
        private ImageCache imageCache;

        /**
         * The pictures are kept in memory only, so neither the context nor the folder name is
         * needed.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        /**
         * Share of the VM's memory the cache may take, e.g. 0.25 for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }

        ImageCache getImageCache() {
            return imageCache;
        }
    }
}
