/*
 * Models a node in a tree of filter values, each wrapping a Property, with a three-state selection
 * kept consistent across the tree. setSelected on any node pushes Full or None down to all
 * descendants and recomputes every ancestor from its children, so a parent ends Partial when its
 * children disagree. Each child needs its parent set through setParentFilterValue for the upward
 * update to reach it. isUnique tells whether the subtree is a single chain ending at a
 * non-criteria leaf.
 */
package com.jalvidor.collection.Model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/***************************************************************
 * This class is the model class to manage filterValue object.
 ***************************************************************/
public class FilterValue implements Serializable {

    public enum FilterSelected {
        FilterSelectedNone, FilterSelectedPartial, FilterSelectedFull
    }

    private static final String TAG = "FilterValue";
    private Property property;
    private FilterSelected selected = FilterSelected.FilterSelectedNone;
    private boolean isCriteria;
    /**
     * Link that carries selection changes upward. It is null at a root, where propagation stops.
     */
    private FilterValue mParentFilterValue;
    // Specify keys in the order they were added
    private LinkedHashMap<String, FilterValue> childs = new LinkedHashMap<>();


    /**
     * Follows single-child links down the tree. For example, A with one child B, which has no
     * children and is not a criteria, gives true. Any node with two or more children, or a
     * criteria leaf, gives false.
     */
    public boolean isUnique() {
        boolean isUnique = false;
        switch (childs.size()) {
            case 1: //Recursive case
                String firstFilterValueKey = (String) childs.keySet().toArray()[0];
                FilterValue firstFilterValue = childs.get(firstFilterValueKey);
                isUnique = firstFilterValue.isUnique();
                break;
            case 0: //One branch finished (base case)
                if(!isCriteria) {
                    isUnique = true;
                }
                break;
            default: //Is not unique
                break;
        }
        return isUnique;
    }

    // Getters.
    public Property getProperty() {
        return property;
    }

    public FilterSelected getSelected() {
        return selected;
    }

    public boolean isCriteria() {
        return isCriteria;
    }

    public LinkedHashMap<String, FilterValue> getChilds() {
        return childs;
    }

    // Setters.
    public void setProperty(Property value) {
        this.property = value;
    }

    /**
     * Sets this node, then informs the parent before pushing the value to the children. A Partial
     * value reaches the parent but leaves the children unchanged, because handleParentChange
     * ignores it.
     */
    public void setSelected(FilterSelected value) {
        this.selected = value;

        // Update parent
        if (mParentFilterValue != null) {
            mParentFilterValue.handleChildChange(value);
        }

        // Update child
        if (childs != null && childs.size() > 0) {

            Set<String> keysSet = childs.keySet();
            Iterator<String> it = keysSet.iterator();
            while (it.hasNext()) {
                String key_child =  it.next();
                FilterValue filterValueChild = childs.get(key_child);
                filterValueChild.handleParentChange(value);
            }
        }
    }

    /**
     * Only Full and None cascade down, and Partial stops here, leaving this node and its subtree
     * as they were. It never informs the parent, so the upward update runs once, from the node
     * where setSelected was called.
     */
    private void handleParentChange(FilterSelected value) {

        if (value == FilterSelected.FilterSelectedFull || value == FilterSelected.FilterSelectedNone) {
            this.selected = value;
            // Inform child
            if (childs != null && childs.size() > 0) {

                Set<String> keysSet = childs.keySet();
                Iterator<String> it = keysSet.iterator();
                while (it.hasNext()) {
                    String key_child =  it.next();
                    FilterValue filterValueChild = childs.get(key_child);
                    filterValueChild.handleParentChange(value);
                }
            }
        }
    }

    /**
     * Recomputes this node from the children's current states, then passes its own new state up so
     * every ancestor is recomputed in turn.
     */
    private void handleChildChange(FilterSelected value) {

        // With a single child the parent simply copies the reported value.
        if (childs.size() == 1) { //subfilter
            this.selected = value;
        } else {
            boolean thereArePartial = false;
            boolean thereAreSelected = false;
            boolean thereAreDeselected = false;

            // Check if exist partial or none child
            Set<String> keysSet = childs.keySet();
            Iterator<String> it = keysSet.iterator();
            while (it.hasNext()) {
                String key_child =  it.next();
                FilterValue filterValueChild = childs.get(key_child);
                if (filterValueChild.getSelected() == FilterValue.FilterSelected.FilterSelectedPartial) {
                    thereArePartial = true;
                }
                if (filterValueChild.getSelected() == FilterValue.FilterSelected.FilterSelectedFull) {
                    thereAreSelected = true;
                }
                if (filterValueChild.getSelected() == FilterValue.FilterSelected.FilterSelectedNone) {
                    thereAreDeselected = true;
                }
            }

            // Update selected status
            if (thereArePartial || (thereAreSelected && thereAreDeselected)) {
                this.selected = FilterValue.FilterSelected.FilterSelectedPartial;
            } else if (thereAreSelected) {
                this.selected = FilterSelected.FilterSelectedFull;
            } else if (thereAreDeselected) {
                this.selected = FilterSelected.FilterSelectedNone;
            }
        }

        // Inform parent
        if (mParentFilterValue != null) {
            mParentFilterValue.handleChildChange(this.selected);
        }
    }

    public void setIsCriteria(boolean isCriteria) {
        this.isCriteria = isCriteria;
    }

    public void setChilds(LinkedHashMap<String, FilterValue> childs) {
        this.childs = childs;
    }

    public FilterValue getParentFilterValue() {
        return mParentFilterValue;
    }

    public void setParentFilterValue(FilterValue parentFilterValue) {
        this.mParentFilterValue = parentFilterValue;
    }

    /**
     * Needs a property to be set, since the name, type and id are read from it, and it walks the
     * subtree through isUnique.
     */
    @Override
    public String toString() {
        String res = " Name: "+this.getProperty().getPropertyName()
                +" Type: "+this.getProperty().getPropertyType()
                +" Id:"+this.getProperty().getPropertyId()
                +" Unique :"+isUnique()
                +" IsCriteria "+isCriteria();

        return res;
    }
}
