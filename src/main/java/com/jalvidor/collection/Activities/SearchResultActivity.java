/*
 * Shows the products of one cached search in a grid of thumbnails, opening ProductPagerActivity
 * when a product is tapped and FilterActivity from the floating button. The search is looked up in
 * CacheSearch by the id in the launching intent. Both onCreate and pull-to-refresh go through
 * refreshGridview, which runs at most one SearchTask at a time. The task fetches the search link
 * in the background, refills the search's full and displayed lists, then filters and sorts them;
 * onPostExecute copies the displayed list into the adapter and puts the count in the title. A
 * listener set on the search by goToFilters refreshes the grid when filters are applied, and
 * onDestroy removes it.
 */
package com.jalvidor.collection.Activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.API.CacheSearch;
import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Adapters.SearchResultAdapter;
import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Filters.FilterActivity;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Model.Search;
import com.jalvidor.collection.R;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {
    private static final String TAG = "SearchResultActivity";
    /**
     * Query parameters added to the end of the search link in SearchTask; because they begin with
     * "&", the link must already carry a query string.
     */
    private static final String CLASSIFICATIONS_AND_AXES_SUFFIX =
            "&withClassifs=true&withAttributes=true";

    private SearchResultAdapter mGridAdapter;

    private ActionBar actionBar;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private Search mSearch;
    /**
     * Non-null while a SearchTask is running; refreshGridview starts a task only when this is
     * null, and both onPostExecute and onCancelled set it back to null.
     */
    private SearchTask mSearchTask = null;

    private SwipeRefreshLayout swipeContainer;
    private FloatingActionButton mFiltersFab;


    /**
     * Sets the bare search name as the title; onPostExecute later adds the displayed-product count
     * in parentheses. Without a search, the title is left unchanged.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (mSearch != null) {
                actionBar.setTitle(mSearch.getSearchName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cached search outlives this screen, so it lets go of the filter listener set here
        if (mSearch != null) {
            mSearch.setOnApplyFilterListener(null);
        }
        // After cancel, onCancelled runs instead of onPostExecute, so a finished background fetch
        // never fills the adapter of this destroyed screen.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up just finishes, returning to whatever screen started this one.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // With no extras, mSearch stays null; SearchTask then reports failure and the grid stays
        // empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final String searchId = getIntent().getExtras().getString("selectedSearchId");
            mSearch = CacheSearch.getInstance().getSearchById(searchId);
        }

        setupActionBar();

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.activity_search_result_swipe_refresh);

        final GridView gridView = (GridView) findViewById(R.id.activity_search_result_gridview);
        mGridAdapter = new SearchResultAdapter(this, Collection.getInstance().getImageFetcher());
        gridView.setAdapter(mGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only a non-null item opens the pager, which gets both the product id and the
                // search id it came from.
                Product product = (Product) gridView.getAdapter().getItem(position);
                if (product != null) {
                    Intent intent = new Intent(SearchResultActivity.this, ProductPagerActivity.class);
                    intent.putExtra("selectedProductId", product.getProductId());
                    intent.putExtra("searchId", mSearch.getSearchId());
                    startActivity(intent);
                }
            }
        });
        // Computes the column count and item size once the grid has been laid out
        gridView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(16)
                    public void onGlobalLayout() {
                        // numColumns stays 0 until it is set here, so the check runs on each
                        // layout pass until the grid is wide enough for one column. Example: width
                        // 1080, thumb 300, spacing 20 gives 1080 / 320 = 3 columns by integer
                        // division, and a column width of 1080 / 3 - 20 = 340, which is used as
                        // the item height. Only then is the listener removed.
                        // removeOnGlobalLayoutListener needs API 16, hence @TargetApi.
                        if (mGridAdapter.getNumColumns() == 0) {
                            final int numColumns = (int) Math.floor(gridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            if (numColumns > 0) {
                                final int columnWidth = (gridView.getWidth() / numColumns) - mImageThumbSpacing;
                                mGridAdapter.setNumColumns(numColumns);
                                mGridAdapter.setItemHeight(columnWidth);
                                gridView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGridview();
            }
        });
        swipeContainer.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));

        mFiltersFab = (FloatingActionButton) findViewById(R.id.fab_search);
        mFiltersFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mSearch.initFilter();
                goToFilters();
            }
        });

        // The grid loads on every start, a recreation included, since its new adapter starts
        // empty. It is posted so the refresh indicator is set after onCreate returns, on the
        // laid-out view.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                refreshGridview();
            }
        });

        setFilterButtonColor();
    }

    /**
     * The button tint shows whether a filter is selected: fab_color when one is, blackFAB
     * otherwise. It runs at creation and again after each filter apply.
     */
    private void setFilterButtonColor() {
        if (mSearch != null && mFiltersFab != null) {
            if (mSearch.isFilterSelected()) {
                mFiltersFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.fab_color)));
            } else {
                mFiltersFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.blackFAB)));
            }
        }
    }

    /**
     * The listener is registered on the cached search before FilterActivity starts. When the
     * search calls applyFilters, it adds the search's displayed products to this adapter, retitles
     * the screen with their count and recolours the button.
     */
    private void goToFilters() {
        final Intent intent = new Intent(this, FilterActivity.class);

        if (mSearch != null) {
            intent.putExtra("selectedSearchId", mSearch.getSearchId());
            final Search.OnApplyFilterListener listener = new Search.OnApplyFilterListener() {
                @Override
                public void applyFilters() {
                    mGridAdapter.addAll(mSearch.getDisplayedProducts());
                    mGridAdapter.notifyDataSetChanged();
                    actionBar.setTitle(mSearch.getSearchName().concat(" (").concat(String.valueOf(mSearch.getDisplayedProducts().size())).concat(")"));
                    setFilterButtonColor();
                }
            };
            mSearch.setOnApplyFilterListener(listener);
        }
        startActivity(intent);
    }

    /**
     * Orders products by search value, ignoring case, so "apple" sorts before "Banana". It is used
     * on both lists after each fetch.
     */
    private static Comparator<Product> ascProduct = new Comparator<Product>() {
        @Override
        public int compare(final Product p1, final Product p2) {
            return p1.getSearchValue().compareToIgnoreCase(p2.getSearchValue());
        }
    };

    /**
     * A pull while a task is running starts nothing; the running task clears the indicator when it
     * ends.
     */
    private void refreshGridview() {
        if (mSearchTask == null) {
            mSearchTask = new SearchTask();
            mSearchTask.execute();
        }
    }

    /**
     * Reads the cached search's lists and rewrites them off the main thread, and onPostExecute
     * reads them back on the main thread. The result is true when the request returned an array,
     * even an empty one.
     */
    public class SearchTask extends AsyncTask<Void, Void, Boolean> {

        SearchTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final boolean result;

            if (mSearch == null) {
                result = false;
            } else {
                final JSONArray jsonArray = Network.getInstance()
                        .arrayFromRequest(mSearch.getSearchLink().concat(CLASSIFICATIONS_AND_AXES_SUFFIX));

                // Both lists are cleared only when the request gives an array. A failed request
                // leaves them as the grid shows them.
                if (jsonArray != null) {
                    mSearch.getProducts().clear();
                    mSearch.getDisplayedProducts().clear();

                    // Each element is parsed on its own, so a malformed one is logged and skipped
                    // while the rest are kept. Both lists receive whatever instance CacheProduct
                    // holds for the product's id after the add, not necessarily the object parsed
                    // here.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            final JSONObject jsonProduct = jsonArray.getJSONObject(i);
                            final Product product = new Product(jsonProduct);
                            CacheProduct.getInstance().addProduct(product, !Collection.getInstance().useCache());
                            final Product cachedProduct = CacheProduct.getInstance().getProduct(product.getProductId());
                            mSearch.getProducts().add(cachedProduct);
                            mSearch.getDisplayedProducts().add(cachedProduct);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // An empty response skips filtering and still returns true, so onPostExecute
                    // clears the grid.
                    if (mSearch.getProducts().size() != 0) {
                        mSearch.applyFilters();
                    }
                    // Sorting after filtering makes the displayed order independent of the order
                    // applyFilters leaves the lists in.
                    Collections.sort(mSearch.getProducts(), ascProduct);
                    Collections.sort(mSearch.getDisplayedProducts(), ascProduct);

                    result = true;

                } else {
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Reset first so the next pull can start a new task whatever the outcome.
            mSearchTask = null;

            // On failure the adapter and title keep their previous content and only the indicator
            // stops. On success the title becomes, for example, "Shoes (12)".
            if (success) {
                mGridAdapter.clear();
                if (mSearch != null) {
                    mGridAdapter.addAll(mSearch.getDisplayedProducts());
                    mGridAdapter.notifyDataSetChanged();
                }


                actionBar = getSupportActionBar();
                if (actionBar != null && mSearch != null) {
                    actionBar.setTitle(mSearch.getSearchName().concat(" (").concat(String.valueOf(mSearch.getDisplayedProducts().size())).concat(")"));
                    // The filter button is made visible here, only after a successful load with a
                    // search.
                    final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_search);
                    fab.setVisibility(View.VISIBLE);
                }
            }
            swipeContainer.setRefreshing(false);
        }

        @Override
        protected void onCancelled() {
            // Without this reset, no later refresh could start.
            mSearchTask = null;
            swipeContainer.setRefreshing(false);
        }
    }
}
