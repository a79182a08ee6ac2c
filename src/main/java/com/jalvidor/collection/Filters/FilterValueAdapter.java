/*
 * Builds the rows of the filter-value list: each FilterValue row shows its property name, a
 * selection glyph in the icon font and, for values that have children, an arrow image. getView
 * recycles row views through a ViewHolder kept in the view tag. changeLayoutForNormalFilter then
 * recomputes the item's state from its children, draws that state and attaches click listeners.
 * The selection box toggles the item and pushes the new state to its direct children. Tapping the
 * row toggles a leaf or, for a parent, asks the hosting activity to open a screen of its children.
 * Selection state lives in the FilterValue objects themselves, so changes stay in the list the
 * caller passed in.
 */
package com.jalvidor.collection.Filters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.Model.FilterValue;
import com.jalvidor.collection.Model.FilterValue.FilterSelected;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Util.ButtonTextIcoMoon;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FilterValueAdapter extends ArrayAdapter<FilterValue> {
    private static final String TAG = "FilterValueAdapter";
    /**
     * Cast to FilterContract.FilterActivityCallBack when a parent row is tapped, so it must be an
     * activity implementing that interface or the click throws ClassCastException.
     */
    private Context mContext;


    /**
     * View holder.
     */
    class ViewHolder {
        /**
         * Arrow image, visible only for values that have children.
         */
        public ImageView im;
        public RelativeLayout rl;
        public TextView tv;
        /**
         * Selection control whose text is a single icon-font glyph chosen by
         * displaySelectionStatus.
         */
        public ButtonTextIcoMoon cb;
    }


    public FilterValueAdapter(final Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    public FilterValueAdapter(final Context context, int resource, ArrayList<FilterValue> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On first use convertView is null, so the row is inflated and its four child views are
        // looked up once and cached in the tag; a recycled row reuses the cached holder without
        // calling findViewById again.
        View rowView = convertView;
        // reuse views
        ViewHolder holder;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.filter_value_cell, null);
            // configure view holder
            holder = new ViewHolder();
            holder.im = (ImageView) rowView.findViewById(R.id.cell_value_image);
            holder.rl = (RelativeLayout) rowView.findViewById(R.id.filter_value_picking);
            holder.tv = (TextView) rowView.findViewById(R.id.cell_filtervalue_name);
            holder.cb = (ButtonTextIcoMoon) rowView.findViewById(R.id.check_box_filter_value);
            rowView.setTag(holder);
        }
        else {
            // fill data
            holder = (ViewHolder) rowView.getTag();
        }

        final FilterValue item = getItem(position);
        if (item!=null) {
            changeLayoutForNormalFilter(holder, item);
        }

        return rowView;
    }

    /*****
     *
     * Configure la cellule : nom, case à cocher, flèche et actions de clic
     *
     */
    void changeLayoutForNormalFilter(final ViewHolder holder, final FilterValue filterValue) {
        Log.d(TAG, "changeLayoutForNormalFilter: "  + filterValue.getProperty().getPropertyName() );
          RelativeLayout rl=holder.rl;

        // Children keep insertion order, which is the order they are listed in when the child
        // screen opens; an empty map marks the row as a leaf.
        final LinkedHashMap<String,FilterValue> child = filterValue.getChilds();
        boolean isLeaf = child.isEmpty();

        TextView tv=holder.tv;

        if (tv!=null) {
           tv.setText(filterValue.getProperty().getPropertyName());// set text = property name
           tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        }

        // Used only for parent rows: copies the children into a new ArrayList in map order and
        // hands it to the activity with the property name as the next screen's title.
        View.OnClickListener li_goToNextScreen = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FilterValue> af = new ArrayList<FilterValue>();
                af.addAll(child.values());
                ((FilterContract.FilterActivityCallBack) mContext).onOpenFilterValue(filterValue.getProperty().getPropertyName(), af);
            }
        };
        // Full or Partial becomes None, and so do the direct children; None becomes Full along
        // with the direct children. For example, Partial with children [Full, None] ends as None
        // with [None, None]. Only this row is redrawn, without notifying the adapter.
        View.OnClickListener li_validate = new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // affiche ou non l'état de la sélection
                if (filterValue.getSelected() == FilterSelected.FilterSelectedFull) {// already selected -> unselect
                    filterValue.setSelected(FilterSelected.FilterSelectedNone);
                    unSelectChild(filterValue);
                    displaySelectionStatus(holder, filterValue);
                }else {
                    if (filterValue.getSelected() == FilterSelected.FilterSelectedPartial ){// partially selected -> unselect
                        filterValue.setSelected(FilterSelected.FilterSelectedNone);
                        unSelectChild(filterValue);
                        displaySelectionStatus(holder, filterValue);
                    }else {
                        filterValue.setSelected(FilterSelected.FilterSelectedFull);// not selected -> select it
                        SelectChild(filterValue);
                        displaySelectionStatus(holder, filterValue);
                    }
                }
            }
        };

        // if item = filter w childs -> display arrow +  -> onclick, go to selection screen

        //item = filter value wo childs  -> display v + onclick -> changé l'état de v
        ButtonTextIcoMoon checkBoxFilterValue = holder.cb;
        // A recycled row still carries the listener bound to its previous item, so it is removed
        // before the new state is drawn and replaced below.
        checkBoxFilterValue.setOnClickListener(null);// clean clic action

        // The parent's stored state is recomputed from its children before drawing, so selections
        // made on a child screen show when this list is redrawn.
        VerifyPartialOrFullSelectionFromChild(filterValue);

        View im = holder.im;

        if (im!=null) {
            if (isLeaf) {
                // INVISIBLE rather than GONE keeps the arrow's layout space for leaf rows.
                im.setVisibility(View.INVISIBLE);
                im.setEnabled(false);
            }else{
                im.setVisibility(View.VISIBLE);
            }
        }
        displaySelectionStatus(holder, filterValue);

        checkBoxFilterValue.setOnClickListener(li_validate);

            // On a leaf, a whole-row tap toggles selection just like the box; on a parent it opens
            // the child screen, so the parent as a whole is toggled only through the box.
            if (isLeaf) {
                rl.setOnClickListener(li_validate);
            } else {
                rl.setOnClickListener(li_goToNextScreen);
            }

        }

    /**
     * Selectionne les enfant s'il y en a
     * @param filterValue
     */
    private void SelectChild(FilterValue filterValue) {
        // Changes direct children only; deeper descendants keep their state.
        final LinkedHashMap<String,FilterValue> child = filterValue.getChilds();
        for (FilterValue f:child.values()) {
            f.setSelected(FilterValue.FilterSelected.FilterSelectedFull);
        }
    }

    /**
     * Mets à jour l'état du filtre selon ses enfants
     * @param filterValue
     */
    private void VerifyPartialOrFullSelectionFromChild(FilterValue filterValue) {
        final LinkedHashMap<String,FilterValue> child = filterValue.getChilds();
        int nbSelection=0;
        for (FilterValue f:child.values()) {
            if (f.getSelected()==FilterSelected.FilterSelectedFull)
                nbSelection++;
        }
        // Only children in the Full state are counted, not Partial ones. With 3 children: 3 Full
        // gives Full, 1 or 2 Full gives Partial, and 0 Full leaves the stored state unchanged. A
        // leaf has size 0, so its own state is never altered here.
        if (nbSelection==child.size() && nbSelection>0)
            filterValue.setSelected(FilterSelected.FilterSelectedFull);
        else if (nbSelection > 0)
            filterValue.setSelected(FilterSelected.FilterSelectedPartial);
    }

    /**
     * UnSelectionne les enfant s'il y en a
     * @param filterValue
     */
    private void unSelectChild(FilterValue filterValue) {
        // Clears direct children only; deeper descendants keep their state.
        final LinkedHashMap<String,FilterValue> child = filterValue.getChilds();
        for (FilterValue f:child.values()) {
            f.setSelected(FilterSelected.FilterSelectedNone);
        }
    }


    /**
     * Displays the selection status.
     */
    void displaySelectionStatus(ViewHolder holder, FilterValue filtervalue) {

        // Without a state nothing is redrawn, and the row keeps its previous glyph and typeface.
        if (filtervalue == null || filtervalue.getSelected()==null){
            Log.d(TAG, "displaySelectionStatus: NULL filtervalue " + filtervalue );
            return;
        }
        // Each state has its own glyph. Partial and Full share a colour and a bold name, differing
        // only in glyph. None resets the normal typeface, which a recycled row that was bold
        // needs.
        switch (filtervalue.getSelected()){
            case FilterSelectedNone:
                holder.cb.setText(String.valueOf('\uE904'));
                holder.tv.setTypeface(null, Typeface.NORMAL);
                holder.cb.setTextColor(mContext.getResources().getColor(R.color.background_FFFFFF));
                break;
            case FilterSelectedPartial:
                holder.cb.setText(String.valueOf('\uE905'));
                holder.tv.setTypeface(null, Typeface.BOLD);
                holder.cb.setTextColor(mContext.getResources().getColor(R.color.blueFAP));
                break;
            case FilterSelectedFull:
                holder.cb.setText(String.valueOf('\uE903'));
                holder.tv.setTypeface(null, Typeface.BOLD);
                holder.cb.setTextColor(mContext.getResources().getColor(R.color.blueFAP));
                break;
        }
    }
}
