/*
 * Builds a Product from a component JSON object, mapping codeAlpha1 to the tech code and
 * codeAlpha2 to the design code. It uses the no-argument Product constructor, so no classifs or
 * axes are read.
 */
package com.jalvidor.collection.Model;

import org.json.JSONObject;

public class Component extends Product {
    public Component(JSONObject jsonComponent) {
        super();
        // Null or empty input returns early and leaves every product field unset.
        if (jsonComponent == null || jsonComponent.length() == 0|| jsonComponent.toString().equals("{}"))
            return;
        setProductId(jsonComponent.optString("id"));
        setProductTechCode(jsonComponent.optString("codeAlpha1"));
        setProductDesignCode(jsonComponent.optString("codeAlpha2"));

        if (jsonComponent.optJSONObject("version") != null) {
            setProductVersionNumber(jsonComponent.optJSONObject("version").optString("number"));
        }
        if (jsonComponent.optJSONArray("links") != null && jsonComponent.optJSONArray("links").length() > 0) {
            setProductUrlThumbnail(jsonComponent.optJSONArray("links").optJSONObject(0).optString("href"));
        }
    }
}
