/*
 * Adapts a flat list of Filter objects to list rows, each with a name label, an image and a
 * FlowLayout of chips for the selected values. A row whose filter has an empty name is drawn as a
 * separator. A filter whose only value is a criteria is drawn as locked: it gets the disabled
 * background, a hidden image, and isEnabled reports it as not clickable. Chips come from a
 * recursive walk over the value tree. addAll swaps in a copy of the given list, so callers must
 * still call notifyDataSetChanged to redraw.
 */
package com.jalvidor.collection.Filters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.Model.Filter;
import com.jalvidor.collection.Model.FilterValue;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Views.Components.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FilterAdapter extends BaseAdapter {

    private static final String TAG = "FilterAdapter";

    private Context mContext;

    /**
     * getCount, getItem and isEnabled read this list. It is a copy of the caller's list, so later
     * changes to that list's size or order are not seen here, but the Filter objects themselves
     * are shared.
     */
    private ArrayList<Filter> mFilters = new ArrayList<>();

    private LayoutInflater li;

    /**
     * Caches the views of one inflated filter_cell row and is stored as the row's tag. Any field
     * is null if the layout lacks that id, which is why the layout methods check each one before
     * use.
     */
    class ViewHolder {
        public TextView tv;
        public ImageView im;
        public RelativeLayout rl;
        public FlowLayout bv;
    }

    public FilterAdapter(Context context) {

        super();

        this.mContext = context;
    }

    @Override
    public int getCount() {

        return mFilters.size();
    }

    @Override
    public Filter getItem(int position) {

        return mFilters.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    public void clear() {

        mFilters.clear();
    }

    /**
     * The copy is taken before clear on purpose: if searches is this adapter's own list, clearing
     * first would leave an empty copy. A null argument throws in the ArrayList constructor before
     * anything changes.
     */
    public void addAll(ArrayList<Filter> searches) {

        ArrayList<Filter> tempList = new ArrayList<>(searches);

        mFilters.clear();

        mFilters = tempList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder holder;

        // Recycled rows reuse their holder. A recycled row may last have shown a separator or a
        // locked filter, so both layout branches below reset every view they touch.
        if (rowView == null) {

            rowView = LayoutInflater.from(mContext).inflate(R.layout.filter_cell, null);

            // Store modified cell view into a ViewHolder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.im = (ImageView) rowView.findViewById(R.id.cell_image);
            viewHolder.rl = (RelativeLayout) rowView.findViewById(R.id.cell_layout);
            viewHolder.tv = (TextView) rowView.findViewById(R.id.cell_filter_name);
            viewHolder.bv = (FlowLayout) rowView.findViewById(R.id.block_filter);

            rowView.setTag(viewHolder);

            holder = viewHolder;
        }
        else {

            // Use the holder of unchanged cell view
            holder = (ViewHolder) rowView.getTag();
        }

        Filter filter = getItem(position);

        if (filter != null) {

            // An empty or null name marks the separator row that the activity inserts between the
            // classification filters and the axes.
            if (TextUtils.isEmpty(filter.getName())) {

                changeLayoutForEmptyFilter( holder);
            }
            else {

                changeLayoutForNormalFilter( holder, filter);
            }
        }

        return rowView;
    }

    void changeLayoutForEmptyFilter(ViewHolder v) {

        RelativeLayout rl = v.rl;

        if (rl != null) {
            rl.setBackgroundResource(R.color.filter_back);

            for (int i = 0; i < rl.getChildCount(); i++) {
                rl.getChildAt(i).setEnabled(false);
            }
        }

        TextView nameView = v.tv;

        if (nameView != null) {

            // The single-argument setTextSize uses sp, so the blank label shrinks to 1 sp. The
            // normal branch sets 18 sp again when the row is reused.
            nameView.setTextSize(1);
            nameView.setText("");
        }

        View image = v.im;

        if (image != null) {
            image.setVisibility(View.INVISIBLE);
        }

        // Init Cell Filter Values list
        setFilterValuesCriterias( v, null);
    }

    void changeLayoutForNormalFilter(ViewHolder v, Filter filter) {

        boolean onlyOneElem = false;
        LinkedHashMap<String, FilterValue> filterValues = filter.getFilterValues();

        // A filter is locked only when it has exactly one value and that value is a criteria. One
        // value with isCriteria true gives onlyOneElem true, while two values never lock, whatever
        // their flags. isEnabled repeats this test, so both places must change together.
        if (filterValues.size() == 1) {

            Iterator<FilterValue> iterator = filterValues.values().iterator();
            FilterValue val = iterator.next();

             Log.d(TAG, "changeLayoutForNormalFilter: " + val.toString());

            // if the unique filter value is a criteria, this filter is locked then all the values are also locked
            if (val.isCriteria())
            {
                onlyOneElem = true;
            }
        }

        RelativeLayout rl = v.rl;

        if (rl != null) {

            if (onlyOneElem) {

                rl.setBackgroundResource(R.color.filter_disable_cell);
            }
            else {

                rl.setBackgroundResource(R.drawable.selector_filter_list);
            }

            // Every child's enabled state is set in both cases, because a pooled row may come back
            // disabled from an earlier locked or separator filter.
            for (int i = 0; i < rl.getChildCount(); i++) {

                View child = rl.getChildAt(i);

                child.setEnabled(!onlyOneElem);
            }
        }

        TextView nameView = v.tv;

        if (nameView != null) {

            nameView.setText(filter.getName());
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        View image = v.im;

        if (image != null) {

            if (onlyOneElem) {
                image.setVisibility(View.INVISIBLE);
            }
            else {
                image.setVisibility(View.VISIBLE);
            }
        }

        // Update Cell Filter Values list
        ArrayList<FilterValue> values = new ArrayList<>();

        fillFlowLayoutArray(values, filterValues);

        setFilterValuesCriterias(v, values);
    }

    /**
     * Walks the tree depth-first in map insertion order. A fully selected value becomes a chip and
     * its children are not visited. A partially selected value adds only its selected descendants,
     * and any other state is skipped. For example, A full plus B partial, with children B1 full
     * and B2 unselected, gives the chips A and B1.
     */
    private void fillFlowLayoutArray(ArrayList<FilterValue> values, LinkedHashMap<String, FilterValue> filterValues) {
        Iterator<FilterValue> iterator = filterValues.values().iterator();
        while (iterator.hasNext()) {

            FilterValue filterValue = iterator.next();

            if (filterValue.getSelected() == FilterValue.FilterSelected.FilterSelectedFull) {

                values.add(filterValue);
            }

            if (filterValue.getSelected() == FilterValue.FilterSelected.FilterSelectedPartial) {

                fillFlowLayoutArray(values, filterValue.getChilds());
            }
        }
    }

    /**
     * Rebuilds the chip block on every call, with one new TextView per value: black for criteria
     * values, blueFAP for the others. A null or empty list hands the FlowLayout an empty view
     * list, which also clears chips left over from a recycled row.
     */
    void setFilterValuesCriterias(ViewHolder v, ArrayList<FilterValue> values) {

        if (values != null && !values.isEmpty()) {

            FlowLayout blockFilters = v.bv;

            if (blockFilters != null) {

                // View.GONE is different from new ArrayList<View>();
                ArrayList<View> array = new ArrayList<>();

                for (FilterValue fv : values) {

                    TextView txt = new TextView(mContext);
                    txt.setText(fv.getProperty().getPropertyName());
                    txt.setPadding(10,10,10,10);
                    txt.setTextColor(Color.WHITE);

                    if (fv.isCriteria()) {
                        txt.setBackgroundColor(Color.BLACK);
                    }
                    else {
                        txt.setBackgroundResource(R.color.blueFAP);
                    }

                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                    txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    array.add(txt);
                }

                blockFilters.setViews(array);
            }
        }
        else {

            FlowLayout blockFilters = v.bv;

            if (blockFilters != null) {

                // View.GONE is different from new ArrayList<View>();
                ArrayList<View> array = new ArrayList<>();

                blockFilters.setViews(array);
            }
        }
    }

    /**
     * overridden so that separator rows (empty name) and locked filters
     * are not clickable
     */
    @Override
    public boolean isEnabled(int position) {

        boolean onlyOneElem = false;

        // Unlike getView, this does not check for a null filter or a null value map, so every
        // entry, separators included, must carry a non-null map.
        Filter filter = getItem(position);

        LinkedHashMap<String, FilterValue> filterValues = filter.getFilterValues();

        if (filterValues.size() == 1) {

            Iterator<FilterValue> iterator = filterValues.values().iterator();

            FilterValue val = iterator.next();

            if (val.isCriteria()) {
                onlyOneElem = true;
            }
        }

        // The ListView does not deliver clicks for disabled rows, so separators and locked filters
        // never reach the presenter's openFilter.
        return !TextUtils.isEmpty(filter.getName()) && !onlyOneElem;
    }
}
