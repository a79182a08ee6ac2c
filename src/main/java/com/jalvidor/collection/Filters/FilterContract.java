/*
 * Declares the three interfaces that link the filter screen. The host activity implements
 * FilterActivityCallBack, the list fragment implements View, and FilterPresenter implements
 * UserActionsListener. The fragment forwards user actions to the presenter or the activity, and
 * the presenter drives the fragment through View.
 */
package com.jalvidor.collection.Filters;

import com.jalvidor.collection.Model.Filter;
import com.jalvidor.collection.Model.FilterValue;

import java.util.ArrayList;

public interface FilterContract {

    /**
     * Call from parent activity
     */
    interface FilterActivityCallBack {

        /**
         * The fragment passes itself so the activity can push the reset list back through
         * updateViewWhenInit.
         */
        void initFilters(View fragment);

        void applyFilters();

        void onOpenFilterValue(String name, ArrayList<FilterValue> filterValues);
    }


    /**
     * Call from View : Fragment - Activity
     */
    interface UserActionsListener  {

        /**
         * FilterPresenter ignores this argument, and the fragment passes null.
         */
        void loadFilters(ArrayList<Filter> filters);

        void openFilter(Filter filter);
    }

    /**
     * Call from Presenter
     */
    interface View  {

        void updateFiltersListView();

        void updateViewWhenInit(ArrayList<Filter> filters);

        void goToFilterValueView(String name, ArrayList<FilterValue> filterValues);

        void goToParent();

        void notifyListAdapterChange();

        void setTitle(String title);

    }
}
