/*
 * Robolectric tests for the saved searches screen reached after login. They cover the list in name
 * order and the tap that opens a search's results. They also cover refetching by swipe and after
 * recreation, and logging out by menu or back. session() reads Network's private session id by
 * reflection, and stubStatus calls the stub server directly with that id. Together they show
 * whether logout really ended the server session, and the test also checks that both caches were
 * emptied.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Activities.SearchResultActivity;
import com.jalvidor.collection.Activities.SearchesActivity;
import com.jalvidor.collection.Adapters.SearchesListAdapter;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Model.Search;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchesTest {

    private static ListView loadedList(SearchesActivity searches) throws Exception {
        final ListView list = searches.findViewById(R.id.activity_search_listview);
        final SwipeRefreshLayout swipe = searches.findViewById(R.id.activity_search_swipe_refresh);
        // A list can show items before its refresh finishes, so the wait also requires the spinner
        // to have stopped.
        AppHost.idleUntil(() -> list.getCount() > 0 && !swipe.isRefreshing());
        return list;
    }

    @Test
    public void theSearchesAreListedByNameAndATapOpensItsResults() throws Exception {
        SearchesActivity searches = AppHost.login("anna", "anna-pw");
        ListView list = loadedList(searches);
        assertEquals(3, list.getCount());
        assertEquals("All styles", ((Search) list.getItemAtPosition(0)).getSearchName());
        assertEquals("Autumn-winter 26", ((Search) list.getItemAtPosition(1)).getSearchName());
        assertEquals("Summer 2026", ((Search) list.getItemAtPosition(2)).getSearchName());

        // Position 2 is "Summer 2026", whose id is S2; the item id argument plays no part.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(searches).peekNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
        // The results screen receives the search under "selectedSearchId".
        assertEquals("S2", open.getStringExtra("selectedSearchId"));
    }

    @Test
    public void aSwipeFetchesTheSearchesAgain() throws Exception {
        SearchesActivity searches = AppHost.login("anna", "anna-pw");
        ListView list = loadedList(searches);
        ((SearchesListAdapter) list.getAdapter()).clear();
        ((SearchesListAdapter) list.getAdapter()).notifyDataSetChanged();
        assertEquals(0, list.getCount());

        AppHost.swipeToRefresh(searches.findViewById(R.id.activity_search_swipe_refresh));
        assertEquals(3, loadedList(searches).getCount());
    }

    @Test
    public void aRecreatedScreenListsTheSearchesAgain() throws Exception {
        SearchesActivity searches = AppHost.login("anna", "anna-pw");
        // A separate activity is built from the login's intent, so recreating it leaves the first
        // one untouched.
        ActivityController<SearchesActivity> controller = Robolectric.buildActivity(SearchesActivity.class, searches.getIntent()).setup();
        loadedList(controller.get());
        controller.recreate();
        assertEquals(3, loadedList(controller.get()).getCount());
    }

    private static String session() throws Exception {
        // The session id is a private field of the Network singleton, so reflection reads it; it
        // is null once logged out.
        Field session = Network.class.getDeclaredField("networkSessionId");
        session.setAccessible(true);
        return (String) session.get(Network.getInstance());
    }

    /** What the stub answers a data call made with this session. */
    private static int stubStatus(String session) throws Exception {
        // A direct request to the searches URL with the session header. The stub answers 200 while
        // the session is live and 401 once it has ended.
        HttpURLConnection connection = (HttpURLConnection) new URL(Network.getSearchesUrl()).openConnection();
        connection.setRequestProperty("X-SessionId", session);
        return connection.getResponseCode();
    }

    @Test
    public void disconnectAndBackLogOutAndClearTheCaches() throws Exception {
        // Runs the same checks once for the menu's disconnect item and once for the back button.
        for (boolean fromMenu : new boolean[] {true, false}) {
            SearchesActivity searches = AppHost.login("anna", "anna-pw");
            loadedList(searches);
            // Captured before logout, because the field becomes null afterwards.
            final String session = session();
            assertEquals(200, stubStatus(session));
            // Seeds both caches, so the test can see that logout empties them.
            CacheGlobal.getInstance().getImageCache().addBitmapToCache("picture",
                    new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
            Product product = new Product();
            product.setProductId("P0");
            CacheProduct.getInstance().addProduct(product, false);

            if (fromMenu) {
                shadowOf(searches).clickMenuItem(R.id.menu_search_disconnect);
            } else {
                searches.onBackPressed();
            }
            // Logout is asynchronous, so the test waits until the session id is cleared.
            AppHost.idleUntil(() -> session() == null);
            assertTrue(searches.isFinishing());
            // The old session must now be refused by the server, not only forgotten by the app.
            assertEquals(401, stubStatus(session));
            assertEquals(0, CacheProduct.getInstance().getNumberOfProducts());
            assertNull(CacheGlobal.getInstance().getImageCache().getBitmapFromMemCache("picture"));
        }
    }
}
