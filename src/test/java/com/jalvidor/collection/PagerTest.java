/*
 * Opens the third product of "All styles" in the product pager and checks the title and the labels
 * of the two neighbour buttons as pages change by swipe or by button. The right button moves
 * forward, stops on the last page and hides its suffix there; the left button shows nothing on the
 * first page and does not move.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvidor.collection.Activities.ProductPagerActivity;
import com.jalvidor.collection.Activities.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    /** The title, the left button's text and the right button's title and suffix visibility. */
    private static String shown(ProductPagerActivity pager) {
        View right = pager.findViewById(R.id.activity_product_button_right);
        return pager.getSupportActionBar().getTitle() + " | "
                + ((Button) pager.findViewById(R.id.activity_product_button_left)).getText() + " | "
                + ((TextView) right.findViewById(R.id.component_button_suffix_text)).getText()
                + (right.findViewById(R.id.component_button_suffix_suffix).getVisibility() == View.VISIBLE ? " ❯" : "");
    }

    @Test
    public void swipesAndButtonsMoveThroughTheSearchsProducts() throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        ((GridView) result.findViewById(R.id.activity_search_result_gridview)).performItemClick(null, 2, 2);
        ProductPagerActivity pager = AppHost.next(result);
        ViewPager pages = pager.findViewById(R.id.products_pager);
        View left = pager.findViewById(R.id.activity_product_button_left);
        View right = pager.findViewById(R.id.activity_product_button_right);
        // The pager starts on the page of the grid position that was clicked.
        assertEquals(2, pages.getCurrentItem());
        assertEquals("SH-100 (V2) | \u276e DS-600 (V3) | SH-101 (V1) ❯", shown(pager));

        right.performClick();
        assertEquals("SH-101 (V1) | \u276e SH-100 (V2) | TR-300 (V4) ❯", shown(pager));
        // setCurrentItem moves the pages as a swipe would, and the title and both buttons follow.
        pages.setCurrentItem(5);
        assertEquals("*TS-200 (V1) | \u276e TR-300 (V4) | ", shown(pager));
        right.performClick();
        // On the last page the right button does not move the pager.
        assertEquals(5, pages.getCurrentItem());

        pages.setCurrentItem(0);
        assertEquals("BG-400 (V1) |  | DS-600 (V3) ❯", shown(pager));
        // On the first page the left button's text is empty and a click leaves the pager where it
        // is.
        left.performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals("BG-400 (V1) |  | DS-600 (V3) ❯", shown(pager));
    }
}
