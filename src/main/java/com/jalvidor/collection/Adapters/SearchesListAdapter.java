/*
 * Lists saved searches by name, one search_cell_layout row per search. The list is sorted
 * case-insensitively each time addAll replaces it. Rows show only the search name, and positions
 * double as item ids.
 */
package com.jalvidor.collection.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvidor.collection.Model.Search;
import com.jalvidor.collection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter for list of searches
 */
public class SearchesListAdapter extends BaseAdapter {

    /**
     * Private Global Fields
     */
    private static final String TAG = "SearchesListAdapter";

    /**
     * Global fields
     */
    private ArrayList<Search> mSearches;
    private Context mContext;
    private LayoutInflater li;

    /**
     * Comparator to order list alphabetically ascending
     */
    private static Comparator<Search> ascSearch = new Comparator<Search>() {
        @Override
        public int compare(Search one, Search other) {
            return one.getSearchName().compareToIgnoreCase(other.getSearchName());
        }
    };

    /**
     * Constructor
     */
    public SearchesListAdapter(Context context) {
        this.mSearches = new ArrayList<Search>();
        this.mContext = context;
        this.li = LayoutInflater.from(mContext);
    }

    /**
     * Removes all items
     */
    public void clear() {
        mSearches.clear();
    }

    /**
     * Set all searches to arraylist
     */
    public void addAll(ArrayList<Search> searches) {
        // Sorting a copy leaves the caller's list in its own order.
        ArrayList<Search> tempList = new ArrayList<>(searches);
        mSearches.clear();
        Collections.sort(tempList, ascSearch);
        // The adapter then holds the sorted copy, not the caller's list.
        mSearches = tempList;
    }

    @Override
    public int getCount() {
        return mSearches.size();
    }

    @Override
    public Search getItem(int position) {
        return mSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Search search = getItem(position);

        if (convertView == null) {
            // Inflated against the parent for its layout parameters but not attached, because the
            // list adds the row itself.
            convertView = li.inflate(R.layout.search_cell_layout, parent, false);
        }

        if (search != null) {

            TextView txtName = (TextView) convertView.findViewById(R.id.search_cell_searchname);
            // A layout without the name view is left as it is.
            if (txtName != null) {
                txtName.setText("".concat(search.getSearchName()));
            }
        }
        return convertView;
    }
}
