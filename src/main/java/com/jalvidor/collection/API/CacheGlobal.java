/*
 * Holds one shared image cache setup for the app: on first use it builds cache parameters for a
 * fixed cache directory, gives a quarter of memory to the memory cache and creates the ImageCache,
 * while image loading itself goes through the application's ImageFetcher.
 */
package com.jalvidor.collection.API;

import android.widget.ImageView;

import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Util.ImageCache;
import com.jalvidor.collection.Util.ImageFetcher;

public class CacheGlobal {

    private ImageCache mImageCache;

    private static final String IMAGE_CACHE_DIR = "collectionImagesCache";

/**
 * Built when the singleton is created, so it captures whatever Collection.getInstance() returns at
 * that moment.
 */
private ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(Collection.getInstance(), IMAGE_CACHE_DIR);

public ImageCache.ImageCacheParams getCacheParams() {
        return cacheParams;
        }

private static CacheGlobal ourInstance = new CacheGlobal();

public static CacheGlobal getInstance() {
        return ourInstance;
        }

private CacheGlobal() {
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageCache = new ImageCache(cacheParams);
        }

public ImageCache getImageCache(){
        return mImageCache;
        }

/**
 * Loads an image in an image view. Manages cache
 * @param imageURl
 * @param imageView
 */
public void loadImageInImageView(String imageURl, ImageView imageView){
        ImageFetcher imageFetcher = Collection.getInstance().getImageFetcher();
        if (imageFetcher != null){
        imageFetcher.loadImage(imageURl, imageView);
        }
        }
        }
