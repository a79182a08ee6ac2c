/*
 * Robolectric tests for the product photo flow. Each test opens a search grid, taps a product to
 * open its card pager, waits for the GO card, taps its photo button, answers the storage
 * permission request and lets SnapshotApp reply with a JPEG. It then checks where the scaled
 * bitmap ends up: the thumbnail memory cache, the grid cell, the opened card and the bitmap
 * Network returns for the thumbnail URL. photoButton sets the shared fields result, pager and
 * product, so it must run before takePhoto, shownInGrid or any assertion that reads them.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Activities.ProductPagerActivity;
import com.jalvidor.collection.Activities.SearchResultActivity;
import com.jalvidor.collection.Filters.FilterActivity;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Views.Cards.GO.CardGoOpened;
import com.jalvidor.stubs.SnapshotApp;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Set by photoButton and read by every helper after it; JUnit builds a new instance per test,
     * so they start null in each test.
     */
    private SearchResultActivity result;
    private ProductPagerActivity pager;
    private Product product;

    /** Opens SH-101's cards and returns the expanded GO card's photo button. */
    private View photoButton() throws Exception {
        // In the sorted "All styles" grid, position 3 holds SH-101, after BG-400, DS-600 and
        // SH-100.
        result = AppHost.openSearch("All styles");
        return photoButton(3);
    }

    /** Opens the cards of the product in this grid position and returns the GO card's photo button. */
    private View photoButton(int position) throws Exception {
        GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        product = (Product) grid.getItemAtPosition(position);
        // The click carries no view and uses the position as the item id, which is enough to make
        // the activity start the pager.
        grid.performItemClick(null, position, position);
        pager = AppHost.next(result);
        final ExpandableListView cards = CardsTest.currentCards(pager);
        // The photo button lives inside the expanded GO card, so findViewById below returns null
        // until at least one CardGoOpened is in the list.
        AppHost.idleUntil(() -> CardsTest.loaded(cards) && !AppHost.views(cards, CardGoOpened.class).isEmpty());
        return cards.findViewById(R.id.card_go_open_button_image);
    }

    /**
     * Taps the photo button and answers the permission dialog it opens, as Android's permission
     * controller does; returns whether the app then sent its share intent.
     */
    private boolean takePhoto(View button, boolean grant) throws Exception {
        button.performClick();
        ShadowActivity.IntentForResult dialog;
        // Skips any other activities started for a result until the permission request shows up.
        // If none comes, dialog becomes null and the test fails on dialog.intent instead of
        // looping forever.
        do {
            dialog = shadowOf(pager).getNextStartedActivityForResult();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.intent.getAction()));
        String[] asked = dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The tap must ask for exactly one permission, READ_EXTERNAL_STORAGE.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));
        if (grant) {
            // Granting in the shadow application makes later permission checks pass; on a denial
            // nothing is granted, so checks keep failing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Shaped like the permission controller's reply: the requested names plus a results array
        // with one entry per name.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // dispatchActivityResult is not public, so reflection reaches it. The
        // "@android:requestPermissions:" who-string makes Activity route the reply to its
        // permission-result callback rather than onActivityResult.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        dispatch.invoke(pager, "@android:requestPermissions:", dialog.requestCode, Activity.RESULT_OK, answer, "permission dialog");
        // Peek rather than get, so the share intent stays queued for the test to inspect and for
        // SnapshotApp.answer to consume. The method returns true only when that intent targets the
        // snapshot package.
        ShadowActivity.IntentForResult sent = shadowOf(pager).peekNextStartedActivityForResult();
        return sent != null && SnapshotApp.PACKAGE.equals(sent.intent.getPackage());
    }

    private Bitmap shownInGrid() {
        return shownInGrid(3);
    }

    private Bitmap shownInGrid(int position) {
        GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        // getChildAt(position) relies on every cell being laid out from the top, so that child
        // index equals adapter position.
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(position).findViewById(R.id.grid_cell_image_product)).getDrawable()).getBitmap();
    }

    private static String size(Bitmap bitmap) {
        // Gives "WxH", or null for a missing bitmap, so a failing size assertion prints a readable
        // comparison.
        return bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void aPhotoFromTheSnapshotAppBecomesTheProductsPicture() throws Exception {
        // The snapshot package must be installed before the pager opens; without it the button is
        // GONE, as the last test shows.
        SnapshotApp.install();
        View button = photoButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(takePhoto(button, true));
        Intent share = shadowOf(pager).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(SnapshotApp.PACKAGE, share.getPackage());

        // 2400x1800 is scaled so its longer side is 2048: the factor is 2048/2400 ≈ 0.853, and
        // 1800 × 0.853 = 1536, which gives 2048x1536.
        assertTrue(SnapshotApp.answer(pager, SnapshotApp.photo(2400, 1800)));
        Bitmap photo = ((BitmapDrawable) CacheGlobal.getInstance().getImageCache()
                .getBitmapFromMemCache(product.getProductUrlThumbnail())).getBitmap();
        assertEquals("2048x1536", size(photo));
        // The grid cell shows the very bitmap object held in the cache, not a copy.
        assertSame(photo, shownInGrid());
        ImageView card = CardsTest.currentCards(pager).findViewById(R.id.activity_go_open_imageview_product);
        // The card may display the photo at another size, so only its aspect ratio is compared,
        // with a 0.01 tolerance.
        assertEquals(2048f / 1536f, (float) ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth()
                / ((BitmapDrawable) card.getDrawable()).getBitmap().getHeight(), 0.01f);

        // The Network-side bitmap updates asynchronously, so the test waits for it instead of
        // asserting at once.
        AppHost.idleUntil(() -> "2048x1536".equals(size(Network.getInstance().getBitmapFromString(product.getProductUrlThumbnail()))));
    }

    @Test
    public void thePhotoIsScaledToFit2048KeepingItsRatio() throws Exception {
        SnapshotApp.install();
        View button = photoButton();
        // A portrait photo, 1800x2400, becomes 1536x2048. An 800x600 photo is already within 2048,
        // so it is kept as is and never enlarged.
        String[][] cases = {{"1800", "2400", "1536x2048"}, {"800", "600", "800x600"}};
        for (String[] photo : cases) {
            // The same button is reused; takePhoto expects a fresh permission request on every
            // tap, even after the first grant.
            assertTrue(takePhoto(button, true));
            SnapshotApp.answer(pager, SnapshotApp.photo(Integer.parseInt(photo[0]), Integer.parseInt(photo[1])));
            assertEquals(photo[2], size(shownInGrid()));
        }
    }

    @Test
    public void aCellBoundToAnotherProductKeepsItsPictureWhenTheFormerOneGetsAPhoto() throws Exception {
        SnapshotApp.install();
        result = AppHost.openSearch("All styles");
        GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        // Keeps the cell view that shows SH-100 before filtering, to prove later that this same
        // view is reused for another product.
        View formerCell = grid.getChildAt(2);
        FilterActivity filters = FilterTest.openFilters(result);
        FilterTest.open(filters, 3);
        FilterTest.tap(filters, 0);
        FilterTest.tap(filters, 2);
        FilterTest.press(filters, R.id.action_apply_from_values);

        // the cell that showed SH-100 now shows SH-101, and SH-100 moved one cell up
        assertSame(formerCell, grid.getChildAt(2));
        assertEquals("SH-101", ((Product) grid.getItemAtPosition(2)).getDisplayedValue());
        Bitmap other = shownInGrid(2);
        // After filtering, position 1 holds SH-100, the product this cell showed earlier, and the
        // photo is taken for it.
        assertTrue(takePhoto(photoButton(1), true));
        assertEquals("SH-100", product.getDisplayedValue());
        SnapshotApp.answer(pager, SnapshotApp.photo(800, 600));
        assertEquals("800x600", size(shownInGrid(1)));
        // The photo for SH-100 must not be drawn into the reused cell that once displayed it and
        // now shows SH-101.
        assertSame(other, shownInGrid(2));
    }

    @Test
    public void noPhotoIsSentWithoutTheSnapshotAppThePermissionOrTheAnnotation() throws Exception {
        // The snapshot package is not installed yet, so the button is hidden.
        assertEquals(View.GONE, photoButton().getVisibility());

        SnapshotApp.install();
        // photoButton opens the search and pager again, so result, pager and product now refer to
        // the new activities.
        View button = photoButton();
        Bitmap before = shownInGrid();
        // After a denied permission, no share intent is sent.
        assertFalse(takePhoto(button, false));

        assertTrue(takePhoto(button, true));
        Intent unnamed = SnapshotApp.photo(1000, 1000);
        // Without annotation_name the reply is ignored: the grid keeps the same bitmap object it
        // showed before.
        unnamed.removeExtra("annotation_name");
        SnapshotApp.answer(pager, unnamed);
        assertSame(before, shownInGrid());
    }
}
