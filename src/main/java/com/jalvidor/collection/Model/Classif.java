/*
 * Models a classification as a Property plus a path. It is filled either from JSON or field by
 * field through the no-argument constructor and the setters. The Classif-named getters and setters
 * read and write the inherited id, name and type fields.
 */
package com.jalvidor.collection.Model;

import org.json.JSONObject;

/***************************************************************
 * This class is the model class to manage classif.
 ***************************************************************/
public class Classif extends Property {

    private static final String TAG = "Classif";

    private String classifPath;


    /**
     * Leaves every field null until the setters are called.
     */
    public Classif(){}


    public Classif(JSONObject jsonClassif) {
        propertyId = jsonClassif.optString("id");
        propertyName = jsonClassif.optString("name");
        // The type slot holds the JSON listName, not a key named type.
        propertyType = jsonClassif.optString("listName");

        classifPath = jsonClassif.optString("path");
    }

    public String getClassifPath() {
        return classifPath;
    }

    public String getClassifId() {
        return super.getPropertyId();
    }

    public String getClassifName() {
        return super.getPropertyName();
    }

    public String getClassifType() {
        return super.getPropertyType();
    }

    public void setClassifPath(String classifPath) {
        this.classifPath = classifPath;
    }

    public void setClassifId(String value) { this.propertyId = value; }

    public void setClassifName(String value) { this.propertyName = value; }

    public void setClassifType(String value) { this.propertyType = value; }
}
