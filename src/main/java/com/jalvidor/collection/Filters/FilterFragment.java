/*
 * Shows the filter list of one search and passes user actions on. A tapped row goes to
 * FilterPresenter, which opens the value screen through the host activity; the reset and apply
 * buttons call the host activity directly. The filters and title arrive through newInstance. The
 * adapter is built lazily on the first updateFiltersListView, which onResume triggers through the
 * presenter. The instance is retained across configuration changes, so mFilters and mSearchTitle
 * survive while the view and adapter are rebuilt.
 */
package com.jalvidor.collection.Filters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvidor.collection.Model.Filter;
import com.jalvidor.collection.Model.FilterValue;
import com.jalvidor.collection.R;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements FilterContract.View {

    private static final String TAG = "FilterFragment";

    private FilterAdapter mFilterAdapter = null;

    private FilterContract.UserActionsListener mPresenter;

    private FilterContract.FilterActivityCallBack mActivityCallBack;

    // --------------------------------------------------------------
    // Fragment Lifecycle
    // --------------------------------------------------------------

    private ArrayList<Filter> mFilters;
    private String mSearchTitle;

    /**
     * The filters and title are kept in fields, not in the arguments bundle, which stays empty.
     * They outlive recreation only because the fragment is retained.
     */
    public static FilterFragment newInstance(ArrayList<Filter> filters, String searchTitle) {

        Bundle arguments = new Bundle();

        FilterFragment fragment = new FilterFragment();

        fragment.setArguments(arguments);

        fragment.init(filters, searchTitle);

        return fragment;
    }

    private void init(ArrayList<Filter> filters, String searchTitle) {

        this.mFilters = filters;
        this.mSearchTitle = searchTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        ButterKnife.bind(this, view);

        // Load filters only if updateViewWhenInit not called
        mFilterAdapter = null;

        // On a retained instance the stored title is set again on the new activity's action bar.
        if (mSearchTitle != null) {

            setTitle(mSearchTitle);
        }

        return view;
    }

    /**
     * Runs once per retained instance, so the presenter survives rotation. The Up arrow is set
     * only here, which is why the recreated activity sets it itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPresenter = new FilterPresenter(this);

        // Set Toolbar properties
        setupActionBar();
    }

    /**
     * Every attach, including the reattach after rotation, points the callback at the current
     * activity. A host that does not implement FilterActivityCallBack fails at once with a message
     * naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mActivityCallBack = (FilterContract.FilterActivityCallBack) getActivity();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement FilterActivityCallBack");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);

    }

    @Override
    public void onResume() {

        super.onResume();
        // Each resume rebuilds or redraws the rows, which picks up selections changed in the value
        // screen.
        mPresenter.loadFilters(null);
    }

    // --------------------------------------------------------------
    //                  METHODS DEFINED IN HOST ACTIVITY VIEW
    // --------------------------------------------------------------

    @Override
    public void updateFiltersListView() {

        // A null adapter means a new view or a reset: a new adapter is built over mFilters and
        // tied to list_classif. The ListView is found through the activity, so this must run once
        // the view is attached, as it is from onResume or a button click.
        if (mFilterAdapter == null) {

            // create and affect Adapter
            mFilterAdapter = new FilterAdapter(getContext());

            mFilterAdapter.addAll(mFilters);

            ListView listView = (ListView) getActivity().findViewById(R.id.list_classif);

            listView.setAdapter(mFilterAdapter);

            listView.setSelector(android.R.color.black);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // getItem reads the adapter's copy of the list, but it returns the same Filter
                    // object that mFilters holds.
                    mPresenter.openFilter(mFilterAdapter.getItem(position));
                }
            });

            notifyListAdapterChange();

        }
        else {

            notifyListAdapterChange();
        }

        // Update cell style
        notifyListAdapterChange();
    }

    @Override
    public void notifyListAdapterChange() {
        // Requires an adapter to exist; updateFiltersListView creates it on the first resume.
        mFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Dropping the adapter forces a new one over the reset list. addAll copies the list, so an
     * existing adapter would keep showing the old filters.
     */
    @Override
    public void updateViewWhenInit(ArrayList<Filter> filters) {

        // update mFilters and notifyHostView
        mFilterAdapter = null;

        // Update the new Filter tree
        mFilters = filters;

        // Full update of Filter Leases
        updateFiltersListView();

        // simple update of Filter Leases suffice
        notifyListAdapterChange();

    }

    @Override
    public void setTitle(String title) {

        // The activity builds the title as ": name (count)", so the filter word comes first.
        String filterWord = getString(R.string.filter_title);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(filterWord + title);
    }

    // --------------------------------------------------------------
    // Fragment #Methods
    // --------------------------------------------------------------

    void setupActionBar() {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // --------------------------------------------------------------
    // #Listener
    // --------------------------------------------------------------

    /**
     * Unselect all the filters
     */
    @OnClick(R.id.reset_filters)
    public void resetFilters(View view) {

        // The activity builds an unselected filter list and calls back into updateViewWhenInit on
        // this fragment.
        mActivityCallBack.initFilters(this);
    }

    /**
     * The activity calls this after Back, so the rows show any selections changed in the value
     * screen. Always returns true.
     */
    public boolean handleAfterBack() {

        notifyListAdapterChange();

        return true;
    }

    /**
     * Apply the selected filters to the search
     */
    @OnClick(R.id.action_apply)
    public void applyFilters() {

        mActivityCallBack.applyFilters();
    }

    @Override
    public void goToFilterValueView(String name, ArrayList<FilterValue> filterValues) {

        // The activity replaces this list with a value fragment on the back stack, so Back returns
        // here.
        mActivityCallBack.onOpenFilterValue(name, filterValues);
    }

    @Override
    public void goToParent() {

        getActivity().onBackPressed();
    }
}
