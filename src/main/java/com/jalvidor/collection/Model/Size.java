/*
 * Holds one size read from JSON: id and name default to empty strings, and it is the default size
 * when either defaultSize or sizeDefault is true.
 */
package com.jalvidor.collection.Model;

import org.json.JSONObject;

public class Size {
    private String sizeId;
    private String sizeName;
    private Boolean isDefault;


    public String getSizeName() {
        return sizeName;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public Size(JSONObject json) {
        sizeId = json.optString("id", "");
        sizeName = json.optString("name", "");
        isDefault = json.optBoolean("defaultSize", false) || json.optBoolean("sizeDefault", false);
    }
}
