/*
 * Pairs the filter-value screen's view, which sets a title and shows a list, with the action that
 * loads the list.
 */
package com.jalvidor.collection.Filters;

import com.jalvidor.collection.Model.FilterValue;

import java.util.ArrayList;

public interface FilterValueContract {

  interface View {

     void setTitle(String title);
    void updateFilterValueListView(ArrayList<FilterValue> items );
  }

  interface UserActionsListener {

    public void loadFilterValue();

  }

}
