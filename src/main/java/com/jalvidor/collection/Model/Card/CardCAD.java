/*
 * Holds a CAD card for a product: its pieces, charts, prototypes and markers, plus the main
 * variant's name and model name read from the summary JSON. The constructor keeps the first link
 * as the full-record URL. launchOpenedSearch starts a CardCadOpenTask that downloads that record
 * and parses the four sections into task-local lists. On success the task passes them to private
 * setters, which swap the card's lists and fire one property change per section to the listeners
 * inherited from CardModel. A task reference and a loaded flag allow at most one load at a time
 * and stop reloading after a success.
 */
package com.jalvidor.collection.Model.Card;

import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Model.Chart;
import com.jalvidor.collection.Model.Marker;
import com.jalvidor.collection.Model.Piece;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Model.Prototype;
import com.jalvidor.collection.Util.AsyncTask;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardCAD extends CardModel {

    private static final String TAG = "CardCAD";
    /**
     * These names are used both as keys in the full-record JSON and as the property names of the
     * change events fired by the setters.
     */
    public static final String PIECES = "pieces";
    public static final String CHARTS = "charts";
    public static final String PROTOTYPES = "prototypes";
    public static final String MARKERS = "markers";

    private ArrayList<Piece> mPieces;
    private ArrayList<Chart> mCharts;
    private ArrayList<Prototype> mPrototypes;
    private ArrayList<Marker> mMarkers;

    /**
     * This is set only after a successful load, and from then on launchOpenedSearch does nothing.
     * A failed load leaves it false, so a later call retries.
     */
    private boolean cardCadLoaded;

    /**
     * This is non-null only while a load is running; onPostExecute and onCancelled reset it to
     * null.
     */
    private CardCadOpenTask mCardCadOpenTask;

    /* VARIABLES - READ WITH CARDS */
    private String variantName;
    private String modelName;

    /* CONSTRUCTOR - simple constructor to display card */
    public CardCAD(Product product, JSONObject jsonObject) {
        mPieces = new ArrayList<>();
        mCharts = new ArrayList<>();
        mPrototypes = new ArrayList<>();
        mMarkers = new ArrayList<>();

        // Four matches the four increaseLoaded calls in CardCadOpenTask, one per section, so
        // progress reaches 4 of 4 when a load finishes.
        numberOfElementsToLoad = 4;
        numberOfElementsLoaded = 0;

        // With a null object only the empty lists and counters are set; the product, expanded and
        // all metadata stay untouched.
        if (jsonObject != null) {

            // Explicit empty-string and false defaults make missing keys read as empty rather than
            // throwing.
            cardId = jsonObject.optString("id", "");
            cardDefaultInstance = jsonObject.optBoolean("defaultInstance", false);
            cardInstanceName = jsonObject.optString("instanceName", "");
            cardInstanceStatus = jsonObject.optString("instanceStatus", "");
            cardInstanceType = jsonObject.optString("instanceType", "");
            cardProductCategoryName = jsonObject.optString("productCategoryName", "");
            cardSpecificationDefName = jsonObject.optString("specificationDefName", "");
            cardSpecificationType = jsonObject.optString("specificationType", "");

            JSONArray tempArray;

            tempArray = jsonObject.optJSONArray("links");
            if (tempArray != null && tempArray.length() > 0) {
                // Only the first link's href is kept as the URL the open task fetches. A link
                // without href gives an empty string, which the task treats as having no URL.
                cardFullInformationsURL = tempArray.optJSONObject(0).optString("href", "");
            }

            /* Management of main variant */
            JSONObject mainInformations = jsonObject.optJSONObject("mainInformation");
            if(mainInformations!=null){
                JSONObject mainVariant = mainInformations.optJSONObject("mainVariant");
                if(mainVariant!=null){
                    variantName = mainVariant.optString("variantName", "");
                    modelName = mainVariant.optString("modelName", "");
                }
            }

            mProduct = product;
            expanded = false;
        }
    }

    /* LISTENERS SECTION */
    private void notifyPiecesListeners(Object object, String property, ArrayList<Piece> oldValue, ArrayList<Piece> newValue) {
        for (PropertyChangeListener name : listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyChartsListeners(Object object, String property, ArrayList<Chart> oldValue, ArrayList<Chart> newValue) {
        for (PropertyChangeListener name : listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyPrototypesListeners(Object object, String property, ArrayList<Prototype> oldValue, ArrayList<Prototype> newValue) {
        for (PropertyChangeListener name : listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyMarkersListeners(Object object, String property, ArrayList<Marker> oldValue, ArrayList<Marker> newValue) {
        for (PropertyChangeListener name : listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void setPieces(ArrayList<Piece> pieces) {
        ArrayList<Piece> oldValue = this.mPieces;
        this.mPieces = pieces;
        notifyPiecesListeners(this, PIECES, oldValue, pieces);
    }

    private void setCharts(ArrayList<Chart> charts) {
        ArrayList<Chart> oldValue = this.mCharts;
        this.mCharts = charts;
        notifyChartsListeners(this, CHARTS, oldValue, charts);
    }

    private void setPrototypes(ArrayList<Prototype> prototypes) {
        ArrayList<Prototype> oldValue = this.mPrototypes;
        this.mPrototypes = prototypes;
        notifyPrototypesListeners(this, PROTOTYPES, oldValue, prototypes);
    }

    private void setMarkers(ArrayList<Marker> markers) {
        ArrayList<Marker> oldValue = this.mMarkers;
        this.mMarkers = markers;
        notifyMarkersListeners(this, MARKERS, oldValue, markers);
    }

    /* GETTERS SECTION - For external access */
    public String getModelName(){
        return this.modelName;
    }

    public String getVariantName(){
        return this.variantName;
    }

    /**
     * Returns the live list, not a copy; changes made through it fire no change events.
     */
    public ArrayList<Piece> getPieces() {
        return mPieces;
    }

    public ArrayList<Chart> getCharts() {
        return mCharts;
    }

    public ArrayList<Prototype> getPrototypes() {
        return mPrototypes;
    }

    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    /* ASYNCS TASK SECTION */
    public class CardCadOpenTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Results collect here instead of in the card's fields, so a failed parse never leaves the
         * card half updated. They reach the card only in onPostExecute.
         */
        ArrayList<Piece> pieces;
        ArrayList<Chart> charts;
        ArrayList<Prototype> prototypes;
        ArrayList<Marker> markers;

        public CardCadOpenTask() {
            super();
            this.pieces = new ArrayList<>();
            this.charts = new ArrayList<>();
            this.prototypes = new ArrayList<>();
            this.markers = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Without a non-empty URL nothing is fetched and false is returned, so the card's
                // lists stay as they were.
                if (cardFullInformationsURL != null && !cardFullInformationsURL.isEmpty()) {
                    String responseText = Network.getInstance().getStringFromNetwork(cardFullInformationsURL);
                    JSONObject obj = new JSONObject(responseText);


                    // PIECES
                    JSONObject allPiecesObj = obj.optJSONObject(PIECES);
                    if (allPiecesObj != null) {
                        JSONArray piecesItem = allPiecesObj.optJSONArray("items");
                        // The loop condition also covers a missing items array, so a section
                        // without items yields an empty list instead of failing.
                        for (int i = 0; piecesItem != null && i < piecesItem.length(); i++) {
                            JSONObject pieceObj = (JSONObject) piecesItem.get(i);
                            Piece piece = new Piece(pieceObj);
                            pieces.add(piece);
                        }
                    }
                    // The counter advances after each section even when that section is absent, so
                    // it counts sections processed, not items found.
                    increaseLoaded();

                    // CHARTS
                    JSONObject allCharts = obj.optJSONObject(CHARTS);
                    if (allCharts != null) {
                        JSONArray chartItems = allCharts.optJSONArray("items");
                        for (int i = 0; chartItems != null && i < chartItems.length(); i++) {
                            JSONObject chartObj = (JSONObject) chartItems.get(i);
                            Chart chart = new Chart(chartObj);
                            charts.add(chart);
                        }
                    }
                    increaseLoaded();

                    // PROTOTYPES
                    JSONObject allPrototypes = obj.optJSONObject(PROTOTYPES);
                    if (allPrototypes != null) {
                        JSONArray prototypesItems = allPrototypes.optJSONArray("items");
                        for (int i = 0; prototypesItems != null && i < prototypesItems.length(); i++) {
                            JSONObject prototypeObj = (JSONObject) prototypesItems.get(i);
                            Prototype prototype = new Prototype(prototypeObj);
                            prototypes.add(prototype);
                        }
                    }
                    increaseLoaded();

                    // MARKERS
                    JSONObject allMarkers = obj.optJSONObject(MARKERS);
                    if (allMarkers != null) {
                        JSONArray markersItems = allMarkers.optJSONArray("items");
                        for (int i = 0; markersItems != null && i < markersItems.length(); i++) {
                            JSONObject markerObj = (JSONObject) markersItems.get(i);
                            Marker marker = new Marker(markerObj);
                            markers.add(marker);
                        }
                    }
                    increaseLoaded();
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The reference is cleared first so a later launchOpenedSearch is allowed whether or
            // not this load succeeded.
            mCardCadOpenTask = null;
            if (success) {
                cardCadLoaded = true;
                // Sections are published in a fixed order, firing pieces, charts, prototypes and
                // then markers events, each as a separate change.
                setPieces(pieces);
                setCharts(charts);
                setPrototypes(prototypes);
                setMarkers(markers);
            }
        }

        @Override
        protected void onCancelled() {
            mCardCadOpenTask = null;
        }

    }

    /* UTILS */
    @Override
    public void launchOpenedSearch() {
        // A task starts only when none is running and no load has succeeded, so repeated calls
        // during or after a load do nothing.
        if (mCardCadOpenTask == null && !cardCadLoaded) {
            mCardCadOpenTask = new CardCadOpenTask();
            mCardCadOpenTask.execute();
        }
    }

    @Override
    public void cancelTasks() {
        // cancel(true) asks the running task to stop; its onCancelled clears the reference when
        // invoked.
        if (mCardCadOpenTask != null) mCardCadOpenTask.cancel(true);
    }
}
