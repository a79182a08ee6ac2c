/*
 * Feeds a grid or list of products in which each row is a ProductCellView bound by position to one
 * product. addAll replaces the product list wholesale. setItemHeight resizes the cells by
 * rebuilding the layout parameters, passing the size to the shared ImageFetcher and asking the
 * list to redraw.
 */
package com.jalvidor.collection.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Util.ImageFetcher;
import com.jalvidor.collection.Views.Components.ProductCellView;

import java.util.ArrayList;

/**
 * Adapter for search result
 */
public class SearchResultAdapter extends BaseAdapter {

    /**
     * Private Global Fields
     */
    private static final String TAG = "SearchResultAdapter";
    // Context
    private Context mContext;
    private LayoutInflater li;

    /**
     * Global Fields
     */
    private ArrayList<Product> mProducts;

    private int mNumColumns;

    /**
     * Holds the calculated mItemHeight.
     */
    private int mItemHeight;

    /**
     * Layout Parameters
     */
    private AbsListView.LayoutParams mImageViewLayoutParams;

    /**
     * image fetcher
     */
    private ImageFetcher mImageFetcher;

    public SearchResultAdapter(Context context, ImageFetcher fetcher) {
        this.mProducts = new ArrayList<Product>();
        this.mNumColumns = 0;
        this.mItemHeight = 0;
        this.mContext = context;
        this.li = LayoutInflater.from(mContext);
        this.mImageFetcher = fetcher;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    public void setNumColumns(int numColumns) {
        this.mNumColumns = numColumns;
    }

    /**
     * Removes all items
     */
    public void clear() {
        mProducts.clear();
    }

    /**
     * Set all items to ArrayList
     */
    public void addAll(ArrayList<Product> products) {
        // Copies the caller's list, so later changes to it do not reach the adapter.
        ArrayList<Product> tempList = new ArrayList<Product>(products);
        mProducts.clear();

        mProducts = tempList;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Product getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = mProducts.get(position);

        // A recycled cell is reused, and a new ProductCellView is built only when none is offered.
        if (convertView == null) {
            convertView = new ProductCellView(mContext);
        }

        // Null entries are not bound.
        if (product != null) {
            ProductCellView productView = (ProductCellView) convertView;
            productView.setProduct(product);
        }

        return convertView;
    }

    public void setItemHeight(int height) {
        // An equal height returns early, so repeated layout passes with the same size do not
        // redraw. For example, calls with 240 and then 240 again rebuild only once.
        if (height == mItemHeight) {
            return;
        }

        mItemHeight = height;
        // Cells span the full column width at the new height.
        mImageViewLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
        // The fetcher receives the same height as the cells.
        mImageFetcher.setImageSize(height);
        notifyDataSetChanged();
    }

}
