/*
 * Immutable record of one search criterion built by Search: an id, a type of "classif" or "axe" as
 * parsed there, a name and a value.
 */
package com.jalvidor.collection.Model;

import java.io.Serializable;

public class SearchCriteria implements Serializable {

    private static final String TAG = "SearchCriteria";

    private Integer criteriaId;

    private String criteriaType;

    private String criteriaName;

    /**
     * Compared by Search with a classif filter value's property name or an axe filter value's
     * property id.
     */
    private String criteriaValue;

    public SearchCriteria(Integer id, String type, String name, String value) {
        criteriaId = id;
        criteriaType = type;
        criteriaName = name;
        criteriaValue = value;
    }

    public Integer getCriteriaId() {
        return criteriaId;
    }

    public String getCriteriaType() {
        return criteriaType;
    }

    public String getCriteriaName() {
        return criteriaName;
    }

    public String getCriteriaValue() {
        return criteriaValue;
    }
}
