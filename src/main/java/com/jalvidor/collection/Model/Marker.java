/*
 * Holds one marker's values read from JSON. Efficiency, id, name, result length and width are kept
 * as strings, along with a made-with-variant flag and the image link taken from the first entry of
 * the links array.
 */
package com.jalvidor.collection.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Marker {

    private String markerEfficiency;
    private String markerId;
    private Boolean markerMadeWithVariant;
    private String markerName;
    private String markerResultLength;
    private String markerWidth;
    private String markerImageLink;

    /**
     * A null object leaves every field null, including the Boolean flag, so
     * isMarkerMadeWithVariant can return null rather than false.
     */
    public Marker(JSONObject jsonMarker) {
        if (jsonMarker != null) {
            this.markerEfficiency = jsonMarker.optString("efficiency");
            this.markerId = jsonMarker.optString("id");
            this.markerMadeWithVariant = jsonMarker.optBoolean("madeWithVariant");
            this.markerName = jsonMarker.optString("name");
            this.markerResultLength = jsonMarker.optString("resultLength");
            this.markerWidth = jsonMarker.optString("width");

            JSONArray jsonArrayLinks = jsonMarker.optJSONArray("links");
            // Only the first link is read, and an empty or missing links array leaves the image
            // link null.
            if (jsonArrayLinks != null && jsonArrayLinks.length() > 0) {
                this.markerImageLink = jsonArrayLinks.optJSONObject(0).optString("href");
            }
        }
    }

    public String getMarkerEfficiency() {
        return markerEfficiency;
    }

    public String getMarkerImageLink() {
        return markerImageLink;
    }

    public Boolean isMarkerMadeWithVariant() {
        return markerMadeWithVariant;
    }

    public String getMarkerName() {
        return markerName;
    }

    public String getMarkerResultLength() {
        return markerResultLength;
    }

    public String getMarkerWidth() {
        return markerWidth;
    }
}
