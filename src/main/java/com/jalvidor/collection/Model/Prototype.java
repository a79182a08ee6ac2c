/*
 * Holds one prototype read from JSON: its id and name, two boolean flags for default prototype and
 * made with variant, and an image URL from the first links entry.
 */
package com.jalvidor.collection.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Prototype {

    private String prototypeId;
    private boolean prototypeDefaultPrototype;
    private boolean prototypeMadeWithVariant;
    private String prototypeName;
    private String prototypeImageUrl;

    /**
     * A null object leaves the strings null and both flags false, and missing boolean keys also
     * read as false.
     */
    public Prototype(JSONObject jsonPrototype) {
        if (jsonPrototype != null) {
            this.prototypeDefaultPrototype = jsonPrototype.optBoolean("defaultPrototype");
            this.prototypeId = jsonPrototype.optString("id");
            this.prototypeMadeWithVariant = jsonPrototype.optBoolean("madeWithVariant");
            this.prototypeName = jsonPrototype.optString("name");

            JSONArray jsonArrayLinks = jsonPrototype.optJSONArray("links");

            // Further links are ignored, and an empty or missing array leaves the image URL null.
            if (jsonArrayLinks != null && jsonArrayLinks.length() > 0) {
                this.prototypeImageUrl = jsonArrayLinks.optJSONObject(0).optString("href");
            }
        }
    }

    public String getPrototypeId() {
        return prototypeId;
    }

    public boolean isPrototypeDefaultPrototype() {
        return prototypeDefaultPrototype;
    }

    public boolean isPrototypeMadeWithVariant() {
        return prototypeMadeWithVariant;
    }

    public String getPrototypeName() {
        return prototypeName;
    }

    public String getPrototypeImageUrl() {
        return prototypeImageUrl;
    }
}
