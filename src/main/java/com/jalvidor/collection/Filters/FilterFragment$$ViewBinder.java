/*
 * Wires FilterFragment's buttons in bind: the reset_filters view calls resetFilters with the
 * clicked view, and the action_apply view calls applyFilters. Both use DebouncingOnClickListener,
 * which drops taps that follow one another too quickly. findRequiredView throws if either id is
 * missing from the layout. unbind does nothing.
 */
package com.jalvidor.collection.Filters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvidor.collection.R;

public class FilterFragment$$ViewBinder<T extends FilterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_filters, "method 'resetFilters'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.resetFilters(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.action_apply, "method 'applyFilters'");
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
