/*
 * Wraps one axe entry of a product's JSON as a Property. The constructor copies id, label and type
 * into the inherited fields, and the getters read them back through Property.
 */
package com.jalvidor.collection.Model;

import org.json.JSONObject;

/***************************************************************
 * This class is the model class to manage axe.
 ***************************************************************/
public class Axe extends Property {

    private static final String TAG = "Axe";

    /**
     * The label key, not name, fills the property name. The object must not be null.
     */
    public Axe(JSONObject jsonAxe) {
        propertyId = jsonAxe.optString("id");
        propertyName = jsonAxe.optString("label");
        propertyType = jsonAxe.optString("type");
    }

    public String getAxeId() {
        return super.getPropertyId();
    }

    public String getAxeName() {
        return super.getPropertyName();
    }

    public String getAxeType() {
        return super.getPropertyType();
    }
}
