/*
 * Turns a JSON color entry into an id, a name, RGB components and a default flag. colorValue packs
 * the components into an opaque Android color int.
 */
package com.jalvidor.collection.Model;

import org.json.JSONObject;

public class Color {

    private String colorId;
    private String colorName;

    private int colorRed;
    private int colorGreen;
    private int colorBlue;

    private Boolean isDefault = false;

    public Color(JSONObject jsonColor) {
        if (jsonColor != null) {
            this.colorId = jsonColor.optString("id");
            this.colorName = jsonColor.optString("name");

            // Without an rgb object the components stay 0, so colorValue gives opaque black.
            if (jsonColor.optJSONObject("rgb") != null) {
                this.colorRed
                        = jsonColor.optJSONObject("rgb").optInt("r");
                this.colorGreen
                        = jsonColor.optJSONObject("rgb").optInt("g");
                this.colorBlue
                        = jsonColor.optJSONObject("rgb").optInt("b");
            }

            // Either of two key spellings marks the color as default, and if both are missing it
            // stays false.
            this.isDefault = jsonColor.optBoolean("defaultColor", false) || jsonColor.optBoolean("colorDefault", false);

        }
    }

    public int colorValue() {
        return android.graphics.Color.argb(255, colorRed, colorGreen, colorBlue);
    }

    public Boolean getDefault() {
        return isDefault;
    }
}
