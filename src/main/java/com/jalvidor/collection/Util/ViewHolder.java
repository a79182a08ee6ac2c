package com.jalvidor.collection.Util;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the child views of a list row by id, so they are looked up once per row.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public void addView(View view) {
        mViews.put(view.getId(), view);
    }

    public View getView(int id) {
        return mViews.get(id);
    }
}
