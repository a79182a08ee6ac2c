/*
 * Shows one level of filter values and lets the user apply the filters. newInstance stores the
 * title and list in fields, and onCreate passes them to a FilterValuePresenter, so init must run
 * before onCreate. On each onResume the presenter pushes the list through
 * updateFilterValueListView. That method builds the adapter once per view and afterwards only
 * refreshes it. The host must be an AppCompatActivity with a support action bar that implements
 * FilterContract.FilterActivityCallBack.
 */
package com.jalvidor.collection.Filters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvidor.collection.Model.FilterValue;
import com.jalvidor.collection.R;

import java.util.ArrayList;

public class FilterValueFragment extends Fragment implements FilterValueContract.View {
    private static final String TAG = "FilterValueFragment";
    private String mName;    // Current filter name


    private FilterValueContract.UserActionsListener mPresenter;

    private ArrayList<FilterValue> mFilterValues = null;      // Filter values to display

    private FilterValueAdapter mFilterAdapter = null;

    private FilterContract.FilterActivityCallBack mActivityCallBack;



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param name title of the screen.
     * @return A new instance of fragment FilterValueFragment.
     */
    public static FilterValueFragment newInstance(String name, ArrayList<FilterValue> filterValue) {
        Bundle args = new Bundle();

        FilterValueFragment fragment = new FilterValueFragment();
        // The arguments Bundle stays empty, so the name and list exist only in fields and are not
        // restored if the system recreates the fragment from saved state.
        fragment.setArguments(args);
        fragment.init(name, filterValue);
        return fragment;
    }

    /**
     * Initialized data.
     *
     * @param name necessary data.
     */
    private void init(String name, ArrayList<FilterValue> filterValue) {
        mName = name;
        mFilterValues = filterValue;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            mActivityCallBack = (FilterContract.FilterActivityCallBack) getActivity();
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity that lacks the callback interface.
            throw new ClassCastException(getActivity().toString() + " must implement FilterActivityCallBack");
        }
    }
    @OnClick(R.id.action_apply_from_values)
    public void applyFilters() {
        mActivityCallBack.applyFilters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filter_value, container, false);

        ButterKnife.bind(this, view);

        setTitle(mName);
        // A new view brings a new ListView, so the old adapter is dropped and the next onResume
        // attaches a fresh one.
        mFilterAdapter=null;
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new FilterValuePresenter(this, mName, mFilterValues);

        setupActionBar();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps mName, mFilterValues and the presenter across configuration
        // changes, because none of them is saved in the Bundle.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.loadFilterValue();
    }


    @Override
    public void updateFilterValueListView(ArrayList<FilterValue> list) {

        // The ListView is found through the activity, so the fragment view must already be
        // attached, as it is by onResume. Later calls only refresh the rows, which re-read the
        // selection state held in the shared FilterValue objects.
        if (mFilterAdapter==null) {
            mFilterAdapter = new FilterValueAdapter(getContext(), R.id.list_filter_values, list);

            ListView listView = (ListView) getActivity().findViewById(R.id.list_filter_values);

            listView.setAdapter(mFilterAdapter);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// allows only one item to be selected

            listView.setSelector(android.R.color.black);// background color items of the listview when the user selects them

            notifyListAdapterChange();
        }else {
            notifyListAdapterChange();
        }
    }

    /**
     * Relies on the adapter already existing; it is only reached after updateFilterValueListView
     * has created it.
     */
    public void notifyListAdapterChange() {
        mFilterAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTitle(String title) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Enables the home/up button in the action bar.
     */
    void setupActionBar(){
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


}
