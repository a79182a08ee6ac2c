/*
 * Holds a bill-of-materials card for a product: its colors, sizes and components, plus a main
 * component read from the summary JSON. A card built from summary JSON keeps the link to its full
 * record. launchOpenedSearch then starts a CardBomOpenTask that downloads that record and parses
 * the three sections into task-local lists. On success the task hands them to private setters,
 * which swap the card's lists and fire one property change per section to the listeners inherited
 * from CardModel. The constructor taking only a JSONObject parses the same three sections directly
 * from an object the caller already has.
 */
package com.jalvidor.collection.Model.Card;

import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Model.Color;
import com.jalvidor.collection.Model.Component;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Model.Size;
import com.jalvidor.collection.Util.AsyncTask;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardBOM extends CardModel {

    public static final String TAG = "CardBOM";
    /**
     * These names are used both as keys in the full-record JSON and as the property names of the
     * change events fired by the setters.
     */
    public static final String COLORS = "colors";
    public static final String SIZES = "sizes";
    public static final String COMPONENTS = "components";
    public static final String MAINCOMPONENT = "mainComponent";

    private ArrayList<Color> mColors;
    private ArrayList<Size> mSizes;
    private ArrayList<Component> mComponents;
    private Component mMainComponent;

    /**
     * This is set only after a successful background load, and from then on launchOpenedSearch
     * does nothing. A failed load leaves it false, so a later call retries.
     */
    private boolean cardBomLoaded;

    /**
     * This is non-null only while a load is running. onPostExecute and onCancelled reset it to
     * null, and launchOpenedSearch will not start a second task while it is set.
     */
    private CardBomOpenTask mCardBomOpenTask;

    /* CONSTRUCTOR - for the loading */
    public CardBOM(Product product) {
        // Lists start empty so the getters do not return null before any load has published data.
        mColors = new ArrayList<>();
        mSizes = new ArrayList<>();
        mComponents = new ArrayList<>();

        mProduct = product;
        expanded = false;
    }

    /* CONSTRUCTOR - simple constructor to display card */
    public CardBOM(Product product, JSONObject jsonObject) {
        mColors = new ArrayList<>();
        mSizes = new ArrayList<>();
        mComponents = new ArrayList<>();

        // Three matches the three increaseLoaded calls in CardBomOpenTask, one each for colors,
        // sizes and components, so progress reaches 3 of 3 when a load finishes.
        numberOfElementsToLoad = 3;
        numberOfElementsLoaded = 0;
        mProduct = product;
        expanded = false;

        // optString and optBoolean fall back to an empty string and false for missing keys, so
        // absent metadata does not throw here.
        cardId = jsonObject.optString("id");
        cardDefaultInstance = jsonObject.optBoolean("defaultInstance");
        cardInstanceName = jsonObject.optString("instanceName");
        cardInstanceStatus = jsonObject.optString("instanceStatus");
        cardInstanceType = jsonObject.optString("instanceType");
        cardProductCategoryName = jsonObject.optString("productCategoryName");
        cardSpecificationDefName = jsonObject.optString("specificationDefName");
        cardSpecificationType = jsonObject.optString("specificationType");
        JSONArray arr = jsonObject.optJSONArray("links");
        // Only the first link's href is kept; it is the URL CardBomOpenTask fetches later. Without
        // any link this field is not assigned here.
        if(arr != null && arr.length() > 0) {
            cardFullInformationsURL = arr.optJSONObject(0).optString("href");
        }

        /* Management of main Component */
        JSONObject mainInformations = jsonObject.optJSONObject("mainInformation");
        if(mainInformations!=null){
            JSONObject mainComponent = mainInformations.optJSONObject(MAINCOMPONENT);
            // An absent or empty object, such as {} with length 0, gives null instead of a
            // Component built from no data, so callers of getMainComponent must handle null.
            mMainComponent = mainComponent==null || mainComponent.length() == 0 || String.valueOf(mainComponent).equals("{}") ? null : new Component(mainComponent);
        }else {
            mMainComponent = null;
        }
    }

    /* CONSTRUCTOR - for the opening */
    public CardBOM(JSONObject jsonObject) throws Exception {

        mColors = new ArrayList<>();
        mSizes = new ArrayList<>();
        mComponents = new ArrayList<>();

        // A null object leaves all three lists empty rather than failing; this constructor sets
        // neither the product nor the card metadata.
        if (jsonObject != null) {
            mColors.clear();
            mSizes.clear();
            mComponents.clear();

            /* Management of available colors */
            JSONObject allColorsObj = jsonObject.optJSONObject(COLORS);
            if(allColorsObj!=null) {
                JSONArray colorsItem = allColorsObj.optJSONArray("items");
                for (int i = 0; i < colorsItem.length(); i++) {
                    // Each item is cast to JSONObject, and a JSONException from get passes to the
                    // caller through the throws clause.
                    JSONObject colorObj = (JSONObject) colorsItem.get(i);
                    Color c = new Color(colorObj);
                    mColors.add(c);
                }
            }

            /* Management of available sizes */
            JSONObject allSizesObj = jsonObject.optJSONObject(SIZES);
            if(allSizesObj!=null) {
                JSONArray sizeItem = allSizesObj.optJSONArray("items");
                for (int i = 0; i < sizeItem.length(); i++) {
                    JSONObject sizeObj = (JSONObject) sizeItem.get(i);
                    Size s = new Size(sizeObj);
                    mSizes.add(s);
                }
            }

            /* Management of components */
            JSONObject allComponentsObj = jsonObject.optJSONObject(COMPONENTS);
            if(allComponentsObj!=null) {
                JSONArray componentsItem = allComponentsObj.optJSONArray("items");
                for (int i = 0; i < componentsItem.length(); i++) {
                    JSONObject componentObj = (JSONObject) componentsItem.get(i);
                    Component c = new Component(componentObj);
                    mComponents.add(c);
                }
            }
        }
    }

    /* LISTENERS SECTION */
    private void notifyMainComponentListeners(Object object, String property, Component oldValue, Component newValue) {
        // Each listener receives its own event with this card as source and the old and new
        // values.
        for(PropertyChangeListener name: listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyColorsListeners(Object object, String property, ArrayList<Color> oldValue, ArrayList<Color> newValue) {
        for(PropertyChangeListener name: listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifySizesListeners(Object object, String property, ArrayList<Size> oldValue, ArrayList<Size> newValue) {
        for(PropertyChangeListener name: listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyComponentsListeners(Object object, String property, ArrayList<Component> oldValue, ArrayList<Component> newValue) {
        for(PropertyChangeListener name: listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void setColors(ArrayList<Color> colors) {
        // The replaced list is kept so listeners get both values. The new list is assigned before
        // notifying, so a listener calling getColors already sees it.
        ArrayList<Color> oldValue = this.mColors;
        this.mColors = colors;
        notifyColorsListeners(this, COLORS, oldValue, colors);
    }

    private void setSizes(ArrayList<Size> sizes) {
        ArrayList<Size> oldValue = this.mSizes;
        this.mSizes = sizes;
        notifySizesListeners(this, SIZES, oldValue, sizes);
    }

    private void setComponents(ArrayList<Component> components) {
        ArrayList<Component> oldValue = this.mComponents;
        this.mComponents = components;
        notifyComponentsListeners(this, COMPONENTS, oldValue, components);
    }

    private void setMainComponent(Component component){
        Component oldValue = this.mMainComponent;
        this.mMainComponent = component;
        notifyMainComponentListeners(this, MAINCOMPONENT, oldValue, component);
    }

    /* GETTERS SECTION - For external access */
    public Component getMainComponent() { return this.mMainComponent; }

    /**
     * Returns the live list, not a copy; changes made through it fire no change events.
     */
    public ArrayList<Color> getColors() {
        return this.mColors;
    }

    public ArrayList<Size> getSizes() {
        return this.mSizes;
    }

    public ArrayList<Component> getComponents() {
        return this.mComponents;
    }

    /* ASYNCS TASK SECTION */
    public class CardBomOpenTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Results collect here instead of in the card's fields, so a failed parse never leaves the
         * card half updated. They reach the card only in onPostExecute.
         */
        ArrayList<Color> colors;
        ArrayList<Size> sizes;
        ArrayList<Component> components;
        Component mainComponent;

        public CardBomOpenTask() {
            super();
            colors = new ArrayList<>();
            sizes = new ArrayList<>();
            components = new ArrayList<>();
            mainComponent = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Without a full-record URL nothing is fetched and false is returned, so
                // onPostExecute changes nothing.
                if (cardFullInformationsURL != null && !cardFullInformationsURL.isEmpty()) {
                    String responseText = Network.getInstance().getStringFromNetwork(cardFullInformationsURL);
                    JSONObject obj = new JSONObject(responseText);

                    JSONObject allColorsObj, allSizesObj, allComponentsObj;

                    /* Management of available colors */
                    allColorsObj = obj.optJSONObject(COLORS);
                    if(allColorsObj!=null) {
                        JSONArray colorsItem = allColorsObj.optJSONArray("items");
                        for (int i = 0; i < colorsItem.length(); i++) {
                            JSONObject colorObj = (JSONObject) colorsItem.get(i);
                            Color c = new Color(colorObj);
                            colors.add(c);
                        }
                    }
                    // The counter advances after each section even when that section is absent, so
                    // it counts sections processed, not items found.
                    increaseLoaded();

                    /* Management of available sizes */
                    allSizesObj = obj.optJSONObject(SIZES);
                    if(allSizesObj!=null) {
                        JSONArray sizeItem = allSizesObj.optJSONArray("items");
                        for (int i = 0; i < sizeItem.length(); i++) {
                            JSONObject sizeObj = (JSONObject) sizeItem.get(i);
                            Size s = new Size(sizeObj);
                            sizes.add(s);
                        }
                    }
                    increaseLoaded();

                    /* Management of components, the first one being the main component */
                    allComponentsObj = obj.optJSONObject(COMPONENTS);
                    if(allComponentsObj!=null) {
                        JSONArray componentsItem = allComponentsObj.optJSONArray("items");
                        for (int i = 0; i < componentsItem.length(); i++) {
                            JSONObject componentObj = (JSONObject) componentsItem.get(i);
                            Component c = new Component(componentObj);
                            components.add(c);

                            // The first component becomes the main component and replaces the one
                            // from the summary JSON once published. With no items mainComponent
                            // stays null, and setMainComponent then clears the card's value.
                            if (i == 0) {
                                mainComponent = c;
                            }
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
            mCardBomOpenTask = null;

            if (success) {
                cardBomLoaded = true;
                // Sections are published in a fixed order, firing colors, sizes, components and
                // then main component events, each as a separate change.
                setColors(colors);
                setSizes(sizes);
                setComponents(components);
                setMainComponent(mainComponent);
            }
        }

        @Override
        protected void onCancelled() {
            mCardBomOpenTask = null;
        }
    }

    /* UTILS */
    @Override
    public void launchOpenedSearch() {
        // A task starts only when none is running and no load has succeeded, so repeated calls
        // during or after a load do nothing.
        if (mCardBomOpenTask == null && !cardBomLoaded) {
            mCardBomOpenTask = new CardBomOpenTask();
            mCardBomOpenTask.execute();
        }
    }

    @Override
    public void cancelTasks() {
        // cancel(true) asks the running task to stop; its onCancelled clears the reference when
        // invoked.
        if (mCardBomOpenTask != null) mCardBomOpenTask.cancel(true);
    }

}
