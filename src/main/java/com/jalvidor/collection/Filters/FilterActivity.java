package com.jalvidor.collection.Filters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.jalvidor.collection.API.CacheSearch;
import com.jalvidor.collection.Model.Filter;
import com.jalvidor.collection.Model.FilterValue;
import com.jalvidor.collection.Model.Search;
import com.jalvidor.collection.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterActivity extends AppCompatActivity implements FilterContract.FilterActivityCallBack {

    private static final String TAG = "FilterActivity";
    private static final String FILTER_LIST_TAG = "filter_list";

    private HashMap<String, ArrayList<Filter>> mEntryFilters;
    private ArrayList<Filter> mFilters;

    private Search mSearch;

    private FilterFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);

        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with a "selectedSearchId" string extra.
        String searchId = getIntent().getExtras().getString("selectedSearchId");

        mSearch = CacheSearch.getInstance().getSearchById(searchId);

        // Edits made in the filter screens go into mEntryFilters; the search only receives them in
        // applyFilters() or initFilters(). A recreated screen takes over those of the one before,
        // which its retained fragments edit.
        mEntryFilters = getLastCustomNonConfigurationInstance() != null
                ? (HashMap<String, ArrayList<Filter>>) getLastCustomNonConfigurationInstance()
                : Search.getClassifAxesListCopy(mSearch.getFilters());

        mFilters = loadSearchFilters(mEntryFilters);

        // Example: a search named "Shoes" with 12 displayed products gives ": Shoes (12)". The
        // fragment puts the filter_title string in front of it.
        String filterTitle = ": "+mSearch.getSearchName().concat(" (").concat(String.valueOf(mSearch.getDisplayedProducts().size())).concat(")");

        // A recreated screen gets its fragments back from the fragment manager, so it adds no
        // second list; their onCreate does not run again to set the Up arrow.
        if (savedInstanceState == null) {
            filterFragment = FilterFragment.newInstance(mFilters, filterTitle);

            initFilterFragment(filterFragment);
        } else {
            filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag(FILTER_LIST_TAG);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mEntryFilters;
    }

    /**
     * The order matters: clear every filter, install a copy of the edited entries, run the
     * filtering, then notify listeners. Only after that does the screen close.
     */
    @Override
    public void applyFilters() {
        // Init All Filters
        mSearch.initAllFilters();
        // Set the modified filters
        mSearch.setFilters(Search.getClassifAxesListCopy(mEntryFilters));
        // Apply Filter
        mSearch.applyFilters();
        // Update Search products status
        mSearch.applyListenerFilters();
        // Finish
        finish();
    }

    /**
     * This rebuilds the list with nothing selected but keeps the search's applied selection. It
     * saves that selection, resets to read the empty state, then restores it. mEntryFilters now
     * holds the cleared state, so a later applyFilters() applies no selection.
     */
    @Override
    public void initFilters(FilterContract.View fragment) {

        // Save applied filters
        HashMap<String, ArrayList<Filter>> appliedFilters = Search.getClassifAxesListCopy(mSearch.getFilters());
        // Reset Filters
        mSearch.initAllFilters();
        // Init filters but with no selection on filter value
        mEntryFilters = Search.getClassifAxesListCopy(mSearch.getFilters());
        // Init Filter View
        mFilters = loadSearchFilters(mEntryFilters);
        // Reset to applied selection
        mSearch.setFilters(appliedFilters);
        // Apply selection
        mSearch.applyFilters();
        // Update FilterFragment View : list of Filters (Product, Axes) and cell content
        fragment.updateViewWhenInit(mFilters);

    }

    @Override
    public void onOpenFilterValue(String name, ArrayList<FilterValue> filterValues) {

        FilterValueFragment filterValueFragment = FilterValueFragment.newInstance(name, filterValues);

        initFilterValueFragment(filterValueFragment);
    }

    /**
     * The list is added without a back stack entry, so Back from it leaves the activity.
     */
    private void initFilterFragment(Fragment filterFragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.contentFrame, filterFragment, FILTER_LIST_TAG);

        transaction.commit();
    }

    /**
     * Replace plus back stack means Back pops to the filter list instead of finishing.
     */
    private void initFilterValueFragment(Fragment filterValueFragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.contentFrame, filterValueFragment);

        transaction.addToBackStack( null );

        transaction.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * After the pop, the list redraws so its cells show values changed in the value screen.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        if (filterFragment != null) {
            filterFragment.handleAfterBack();
        }
    }


    /**
     * The map must hold both "PRODUCT_CLASSIF" and "PRODUCT_AXE"; ArrayList.addAll(null) throws.
     */
    private ArrayList<Filter> loadSearchFilters(HashMap<String, ArrayList<Filter>> filtersToApply) {

        // Add Classif to the list
        ArrayList<Filter> filterClassif = filtersToApply.get(Search.PRODUCT_CLASSIF);

        ArrayList<Filter> concat = new ArrayList<>();
        concat.addAll(filterClassif);

        // add an empty Filter to separate Classif and Axes
        Filter separator = new Filter("");
        // The separator is added only after a non-empty classif part. Example: 2 classif and 3
        // axes give 6 rows with the separator at index 2. With no classif there are 3 rows and no
        // separator.
        if (!concat.isEmpty()) {
            concat.add(separator);
        }

        // Add Axes to the list
        ArrayList<Filter> filterAxes = filtersToApply.get(Search.PRODUCT_AXE);
        concat.addAll(filterAxes);
        return concat;
    }

}
