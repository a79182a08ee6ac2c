package com.jalvidor.collection.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.jalvidor.collection.API.Network;

import java.util.WeakHashMap;

/**
 * Loads pictures into image views: from the memory cache when it holds them, otherwise downloaded
 * with the session off the main thread, reduced to about the image size, cached and shown.
 */
public class ImageFetcher {

    private final Resources mResources;
    private int mImageSize;
    private ImageCache mImageCache;

    /**
     * The URL each image view waits for; a view recycled for another URL ignores the older one.
     */
    private final WeakHashMap<ImageView, String> mRequests = new WeakHashMap<>();

    public ImageFetcher(Context context, int imageSize) {
        mResources = context.getResources();
        mImageSize = imageSize;
    }

    public void setImageSize(int size) {
        mImageSize = size;
    }

    /**
     * Uses the cache built from these params, or builds one. It lives as long as its params, so
     * no fragment is needed to keep it.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = cacheParams.getImageCache() != null ? cacheParams.getImageCache() : new ImageCache(cacheParams);
    }

    public void loadImage(final String url, final ImageView imageView) {
        if (url == null || imageView == null) {
            return;
        }
        mRequests.put(imageView, url);
        BitmapDrawable cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        imageView.setImageDrawable(null);
        final int size = mImageSize;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = Network.getInstance().getBitmapFromString(url);
                return bitmap == null ? null : reduce(bitmap, size);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
                if (mImageCache != null) {
                    mImageCache.addBitmapToCache(url, drawable);
                }
                if (url.equals(mRequests.get(imageView))) {
                    imageView.setImageDrawable(drawable);
                }
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Halves the picture while both sides stay at least the given size: a 2048x1536 picture for
     * a size of 200 gives 256x192.
     */
    private static Bitmap reduce(Bitmap bitmap, int size) {
        int factor = 1;
        while (bitmap.getWidth() / (factor * 2) >= size && bitmap.getHeight() / (factor * 2) >= size) {
            factor *= 2;
        }
        return factor == 1 ? bitmap
                : Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / factor, bitmap.getHeight() / factor, true);
    }
}
