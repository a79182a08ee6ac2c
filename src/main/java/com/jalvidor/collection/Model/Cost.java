/*
 * Holds the pricing figures of one cost entry, read from JSON as strings with no number parsing,
 * plus the currency symbol from a nested currency object.
 */
package com.jalvidor.collection.Model;

import org.json.JSONObject;

public class Cost {

    private String mRetailPrice;
    private String mTargetIMU;
    private String mRetailTargetCost;
    private String mSellingPrice;
    private String mTargetGrossProfit;
    private String mSellingTargetCost;
    private String mCurrencySymbol;

    public String getmCurrencySymbol() {
        return mCurrencySymbol;
    }

    public String getmRetailPrice() {
        return mRetailPrice;
    }

    public String getmTargetIMU() {
        return mTargetIMU;
    }

    public String getmRetailTargetCost() {
        return mRetailTargetCost;
    }

    public String getmSellingPrice() {
        return mSellingPrice;
    }

    public String getmTargetGrossProfit() {
        return mTargetGrossProfit;
    }

    public String getmSellingTargetCost() {
        return mSellingTargetCost;
    }

    /**
     * A null object leaves every field null. Otherwise each missing key becomes an empty string,
     * so callers see either all nulls or no nulls.
     */
    public Cost(JSONObject jsonCost) {
        if (jsonCost != null) {
            this.mRetailPrice = jsonCost.optString("retailPrice", "");
            this.mTargetIMU = jsonCost.optString("targetIMU", "");
            this.mRetailTargetCost = jsonCost.optString("retailTargetCost", "");
            this.mSellingPrice = jsonCost.optString("sellingPrice", "");
            this.mTargetGrossProfit = jsonCost.optString("targetGrossProfit", "");
            this.mSellingTargetCost = jsonCost.optString("sellingTargetCost", "");

            // The symbol is an empty string when the currency object is absent or not an object,
            // matching the fallback of the other fields.
            if (!(jsonCost.optJSONObject("currency") == null)) {
                this.mCurrencySymbol = jsonCost.optJSONObject("currency").optString("symbol", "");
            } else {
                this.mCurrencySymbol = "";
            }
        }
    }
}
