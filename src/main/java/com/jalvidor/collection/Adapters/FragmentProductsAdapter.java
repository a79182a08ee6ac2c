/*
 * Pages through the products of one search, one FragmentProducts page per product, so the page
 * count equals the search's product count. setSearch must run before the pager asks for a count or
 * a page, because both read mSearch without a null check.
 */
package com.jalvidor.collection.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvidor.collection.Activities.FragmentProducts;
import com.jalvidor.collection.Model.Search;

public class FragmentProductsAdapter extends FragmentPagerAdapter {

    /**
     * Current search
     */
    private Search mSearch;

    public void setSearch(Search search) {
        // An equal search passed in leaves the current one in place.
        if (mSearch == null || !mSearch.equals(search)) {
            mSearch = search;
        }
    }

    /**
     * Constructor
     */
    public FragmentProductsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        FragmentProducts fp = new FragmentProducts();
        // Page N shows product N of the search's list.
        fp.setProduct(mSearch.getProducts().get(position));
        return fp;
    }

    @Override
    public int getCount() {
        return mSearch.getProducts().size();
    }
}
