/*
 * Links the filter list to navigation and keeps no state beyond the view. loadFilters only asks
 * the view to refresh its rows. openFilter copies the filter's values into a list, in the map's
 * insertion order, and asks the view to open the value screen under the filter's name.
 */
package com.jalvidor.collection.Filters;

import android.support.annotation.NonNull;
import android.util.Log;

import com.jalvidor.collection.Model.Filter;
import com.jalvidor.collection.Model.FilterValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FilterPresenter implements FilterContract.UserActionsListener {

    private static final String TAG = "FilterPresenter";

    private final FilterContract.View mFilterView;

    public FilterPresenter(@NonNull FilterContract.View view) {

        mFilterView = view;

    }

    @Override
    public void loadFilters(ArrayList<Filter> filters) {

        // Update row and cell
        mFilterView.updateFiltersListView();

    }

    @Override
    public void openFilter(Filter filter) {

        // Go to FilterValue View
        Log.d(TAG, "openFilter: "+filter.getName());

        LinkedHashMap<String, FilterValue> filterValues = filter.getFilterValues();

        ArrayList<FilterValue> values = new ArrayList<>();

        // The list holds the same FilterValue objects as the map, not copies of them.
        values.addAll(filterValues.values());

        mFilterView.goToFilterValueView(filter.getName(), values);
    }
}
