package com.jalvidor.collection.Model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/***************************************************************
 * One filter of a search: a classif list name or an axe type, and its values keyed by name in the
 * order they were added.
 ***************************************************************/
public class Filter implements Serializable {

    private String name;
    private boolean enabled;
    private LinkedHashMap<String, FilterValue> filterValues = new LinkedHashMap<>();

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LinkedHashMap<String, FilterValue> getFilterValues() {
        return filterValues;
    }
}
