/*
 * Holds the filter values given by the fragment and, on each load, hands that same list back to
 * the view. The list is not copied, so selection changes made through the adapter show on every
 * reload. A null list displays nothing.
 */
package com.jalvidor.collection.Filters;

import android.support.annotation.NonNull;

import com.jalvidor.collection.Model.FilterValue;

import java.util.ArrayList;

public class FilterValuePresenter implements FilterValueContract.UserActionsListener {
    private final FilterValueContract.View mFilterView;
    private ArrayList<FilterValue> mFilterValues;

    public FilterValuePresenter(@NonNull FilterValueContract.View filterView, String name, ArrayList<FilterValue> values) {
        mFilterView = filterView;
        mFilterValues =values;
    }

    @Override
    public void loadFilterValue() {
        if (mFilterValues != null) {
            mFilterView.updateFilterValueListView(mFilterValues);
        }

    }


}
