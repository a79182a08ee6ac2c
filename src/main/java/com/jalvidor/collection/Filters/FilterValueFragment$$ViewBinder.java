/*
 * Connects the fragment's apply button to applyFilters when ButterKnife binds the view.
 * findRequiredView fails if the layout lacks that id, and the debouncing listener drops rapid
 * repeat clicks. unbind is empty because no view fields are stored on the target.
 */
package com.jalvidor.collection.Filters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvidor.collection.R;

public class FilterValueFragment$$ViewBinder<T extends com.jalvidor.collection.Filters.FilterValueFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_apply_from_values, "method 'applyFilters'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.applyFilters();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
