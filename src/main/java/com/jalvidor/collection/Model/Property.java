package com.jalvidor.collection.Model;

import java.io.Serializable;

/***************************************************************
 * Base of the product properties a filter is built on (classifs, axes): an id, a name and a type.
 ***************************************************************/
public abstract class Property implements Serializable {

    protected String propertyId;
    protected String propertyName;
    protected String propertyType;

    public String getPropertyId() {
        return propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyType() {
        return propertyType;
    }
}
