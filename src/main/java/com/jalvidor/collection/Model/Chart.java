/*
 * Holds a chart's id and name read from JSON. A null object leaves both fields null, and a missing
 * key gives an empty string.
 */
package com.jalvidor.collection.Model;

import org.json.JSONObject;

public class Chart {

    private String chartId;
    private String chartName;

    public Chart(JSONObject jsonChart) {
        if (jsonChart != null) {
            this.chartId = jsonChart.optString("id");
            this.chartName = jsonChart.optString("name");
        }
    }

    public String getChartId() {
        return chartId;
    }

    public String getChartName() {
        return chartName;
    }
}
