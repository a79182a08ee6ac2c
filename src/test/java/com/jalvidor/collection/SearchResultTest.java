/*
 * Robolectric tests for the search result grid. They cover sort order and the "name (count)"
 * title, the FAB tint, and thumbnails that match the image cache object for object. They also
 * check that tapping a cell starts ProductPagerActivity with the product and search ids. A swipe
 * refresh or a recreated activity must fetch the products again. Product's JSON constructor must
 * accept links that carry no URL.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Activities.ProductPagerActivity;
import com.jalvidor.collection.Activities.SearchResultActivity;
import com.jalvidor.collection.Adapters.SearchResultAdapter;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Views.Components.ProductCellView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    private static List<String> shownCodes(GridView grid) {
        // Reads every adapter item through getCount, not only the cells laid out on screen.
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            codes.add(((Product) grid.getItemAtPosition(i)).getDisplayedValue());
        }
        return codes;
    }

    @Test
    public void theGridShowsTheSearchsProductsSortedWithTheirThumbnails() throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        final GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        // The title is the search name followed by its product count in parentheses.
        assertEquals("All styles (6)", result.getSupportActionBar().getTitle());
        // sorted by search value: the leading "*" of *TS-200 is ignored, a blank tech code gives the design code
        assertEquals(Arrays.asList("BG-400", "DS-600", "SH-100", "SH-101", "TR-300", "*TS-200"), shownCodes(grid));
        FloatingActionButton fab = result.findViewById(R.id.fab_search);
        // The search FAB is tinted with the blackFAB color.
        assertEquals(ColorStateList.valueOf(ContextCompat.getColor(result, R.color.blackFAB)), fab.getBackgroundTintList());

        // Thumbnails load asynchronously, so the test waits until all six cells exist and every
        // ImageView in the grid has a drawable.
        AppHost.idleUntil(() -> grid.getChildCount() == 6
                && AppHost.views(grid, ImageView.class).stream().allMatch(image -> image.getDrawable() != null));
        ProductCellView cell = (ProductCellView) grid.getChildAt(2);
        assertEquals("SH-100", ((TextView) cell.findViewById(R.id.grid_cell_product_name)).getText().toString());
        assertEquals("(V2)", ((TextView) cell.findViewById(R.id.grid_cell_product_version)).getText().toString());
        Product product = (Product) grid.getItemAtPosition(2);
        // The cell shows exactly the object stored in the memory cache under the product's
        // thumbnail URL.
        assertSame(CacheGlobal.getInstance().getImageCache().getBitmapFromMemCache(product.getProductUrlThumbnail()),
                ((ImageView) cell.findViewById(R.id.grid_cell_image_product)).getDrawable());

        // Position 2 is SH-100, whose product id is P1 in the search S1.
        grid.performItemClick(cell, 2, 2);
        Intent open = shadowOf(result).peekNextStartedActivity();
        assertEquals(ProductPagerActivity.class.getName(), open.getComponent().getClassName());
        // The pager receives the product under "selectedProductId" and the search under
        // "searchId".
        assertEquals("P1", open.getStringExtra("selectedProductId"));
        assertEquals("S1", open.getStringExtra("searchId"));

        // A second search shows that the count in the title follows the search opened, here 4
        // products.
        assertEquals("Summer 2026 (4)", AppHost.openSearch("Summer 2026").getSupportActionBar().getTitle());
    }

    @Test
    public void aSwipeFetchesTheProductsAgain() throws Exception {
        SearchResultActivity result = AppHost.openSearch("Autumn-winter 26");
        final GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        assertEquals(Arrays.asList("SH-101", "TR-300"), shownCodes(grid));
        ((SearchResultAdapter) grid.getAdapter()).clear();
        ((SearchResultAdapter) grid.getAdapter()).notifyDataSetChanged();

        AppHost.swipeToRefresh(result.findViewById(R.id.activity_search_result_swipe_refresh));
        // The refetch is asynchronous, so the test waits for both products to return.
        AppHost.idleUntil(() -> grid.getCount() == 2);
        assertEquals(Arrays.asList("SH-101", "TR-300"), shownCodes(grid));
        assertEquals("Autumn-winter 26 (2)", result.getSupportActionBar().getTitle());
    }

    @Test
    public void aRecreatedScreenShowsTheProductsAgain() throws Exception {
        SearchResultActivity first = AppHost.openSearch("Autumn-winter 26");
        // A second activity is built from the same intent, so it opens the same search before
        // being recreated.
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, first.getIntent()).setup();
        controller.recreate();
        final SearchResultActivity result = controller.get();
        final GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        // The test waits for the products and for the FAB to be shown, so the recreated screen is
        // fully set up.
        AppHost.idleUntil(() -> grid.getCount() == 2 && result.findViewById(R.id.fab_search).isShown());
        assertEquals(Arrays.asList("SH-101", "TR-300"), shownCodes(grid));
        assertEquals("Autumn-winter 26 (2)", result.getSupportActionBar().getTitle());
    }

    @Test
    public void aProductAnswerWithFewerLinksIsReadWithoutThem() throws Exception {
        // The only link has a rel and nothing else, so every URL getter returns null and nothing
        // throws. The search value falls back to the techCode.
        Product product = new Product(new JSONObject("{\"id\": \"P9\", \"techCode\": \"SH-900\", \"links\": [{\"rel\": \"thumbnail\"}]}"));
        assertEquals("SH-900", product.getSearchValue());
        assertNull(product.getProductUrlThumbnail());
        assertNull(product.getProductUrlFullImage());
        assertNull(product.getProductUrlDockets());
        assertNull(product.getProductUrlGO());
    }
}
