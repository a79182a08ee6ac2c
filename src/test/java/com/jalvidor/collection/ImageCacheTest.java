/*
 * Checks the shared ImageCache from CacheGlobal and how the app's image fetcher uses it. A URL
 * held in the memory cache is served at once as the very same Drawable, while a dropped URL is
 * fetched again and stored afresh. When the "advanced_use_cache" preference is off, a product card
 * ignores a cached picture and shows a newly fetched one.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Activities.ProductPagerActivity;
import com.jalvidor.collection.Activities.SearchResultActivity;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Util.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    /**
     * The instance comes from the CacheGlobal singleton, so a marker added here is what the
     * product cards find, as the second test's first assert proves.
     */
    private final ImageCache cache = CacheGlobal.getInstance().getImageCache();
    /**
     * Set by openWithCachedPicture so the cache can be checked for the same URL after the second
     * open.
     */
    private String fullImageUrl;

    @Test
    public void aFetchedPictureIsServedFromTheCacheUntilItIsDropped() throws Exception {
        SearchResultActivity result = AppHost.openSearch("Autumn-winter 26");
        final GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        final String url = ((Product) grid.getItemAtPosition(0)).getProductUrlThumbnail();
        // Waits until the grid has loaded the first product's thumbnail into the memory cache.
        AppHost.idleUntil(() -> cache.getBitmapFromMemCache(url) != null);
        Drawable fetched = cache.getBitmapFromMemCache(url);

        final ImageView view = new ImageView(result);
        Collection.getInstance().getImageFetcher().loadImage(url, view);
        // A cache hit sets the cached Drawable itself on the view, with no fetch.
        assertSame(fetched, view.getDrawable());

        cache.removeBitmapFromMemCache(url);
        Collection.getInstance().getImageFetcher().loadImage(url, view);
        // After the entry is removed, loadImage leaves the view empty until its fetch completes,
        // and the new Drawable is then both shown and cached.
        assertNull(view.getDrawable());
        AppHost.idleUntil(() -> view.getDrawable() != null);
        assertNotSame(fetched, view.getDrawable());
        assertSame(cache.getBitmapFromMemCache(url), view.getDrawable());
    }

    /** Opens SH-100's cards with a marker picture cached as its full image; returns the GO image view. */
    private ImageView openWithCachedPicture(Drawable marker) throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        // Position 2 of "All styles" is SH-100; its full-image URL is cached with the marker
        // before the cards open, so the card can find the marker.
        fullImageUrl = ((Product) grid.getItemAtPosition(2)).getProductUrlFullImage();
        cache.addBitmapToCache(fullImageUrl, (BitmapDrawable) marker);
        grid.performItemClick(null, 2, 2);
        ProductPagerActivity pager = AppHost.next(result);
        final ExpandableListView cards = CardsTest.currentCards(pager);
        AppHost.idleUntil(() -> CardsTest.loaded(cards) && cards.findViewById(R.id.activity_go_open_imageview_product) != null
                && ((ImageView) cards.findViewById(R.id.activity_go_open_imageview_product)).getDrawable() != null);
        return cards.findViewById(R.id.activity_go_open_imageview_product);
    }

    @Test
    public void withTheCacheOffAProductsPicturesAreFetchedAgain() throws Exception {
        // An 8 by 8 bitmap serves only as a distinct object for the identity checks.
        Drawable marker = new BitmapDrawable(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertSame(marker, openWithCachedPicture(marker).getDrawable());

        // commit writes the preference synchronously, so the cards opened next already read it as
        // off.
        Collection.getInstance().getPreferences().edit().putBoolean("advanced_use_cache", false).commit();
        ImageView image = openWithCachedPicture(marker);
        assertNotSame(marker, image.getDrawable());
        // With the cache off, the fetched picture still ends up in the cache, replacing the
        // marker.
        assertSame(cache.getBitmapFromMemCache(fullImageUrl), image.getDrawable());
    }
}
