/*
 * Holds one product card's display data (image URLs, description, colors and sizes with their
 * defaults, classification names, main material and target cost) and fills it either from a JSON
 * object given to the constructor or from two network loads. The close task fetches the product's
 * URL, reads the thumbnail, colors and sizes, and stores the full-information URL that the open
 * task then fetches for the full image, description, classifications, material and cost. Results
 * reach the fields only through private setters, each of which fires a PropertyChangeEvent to
 * every registered listener. Each task step calls increaseLoaded, so the nine steps of both tasks
 * together drive the inherited percentage to 100.
 */
package com.jalvidor.collection.Model.Card;

import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Model.Color;
import com.jalvidor.collection.Model.Component;
import com.jalvidor.collection.Model.Cost;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Model.Size;
import com.jalvidor.collection.Util.AsyncTask;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardGO extends CardModel {

    /**
     * These constants name the properties carried in change events; COLORS and SIZES also serve as
     * the JSON keys for the color and size objects.
     */
    public static final String COSTS = "costs";
    public static final String MAINMATERIAL = "mainmaterial";
    public static final String CLASSIFICATIONS = "classifications";
    public static final String COLORS = "colors";
    public static final String SIZES = "sizes";
    public static final String THUMBNAIL_IMAGE_URL = "thumbnailImageUrl";
    public static final String FULL_IMAGE_URL = "fullImageUrl";
    public static final String DESCRIPTION = "description";
    private static final String TAG = "CardGO";
    /**
     * Non-null only while a task is running: each launch method checks it so a second task is not
     * started, and the task sets it back to null in onPostExecute or onCancelled.
     */
    private CardGOOpenTask mCardGoOpenTask;
    private CardGOCloseTask mCardGoCloseTask;
    private Color mainColor;
    private Size mainSize;
    private Cost mCost;
    private Component mainMaterial;
    private String thumbnailImageUrl;
    private String fullImageUrl;
    private String description; // for opened card

    private ArrayList<Color> colors = new ArrayList<>();
    private ArrayList<Size> sizes = new ArrayList<>();
    private ArrayList<String> mClassifs = new ArrayList<>();

    /**
     * Set only after a task succeeds, so a finished load is not repeated while a failed one can be
     * launched again.
     */
    private boolean goClosedLoaded;
    private boolean goOpenLoaded;

    /**
     * Starts with empty lists and null data, to be filled later through launchSearches.
     */
    public CardGO(Product product) {
        mProduct = product;
        this.init();
    }

    /**
     * Fills the card from an already fetched object, reading the keys of both tasks together, but
     * it leaves cardFullInformationsURL and the loaded flags untouched, so a later launchSearches
     * still fetches everything. The object must contain links with a first entry, colors.items,
     * sizes.items and detailInformation.classifs.items, because the opt lookups give null for
     * absent keys and the chained calls would then throw.
     */
    public CardGO(Product product, JSONObject jsonObject) {

        mProduct = product;

        this.setThumbnailImageUrl(jsonObject.optJSONArray("links").optJSONObject(0).optString("href"));
        // The full image URL is the thumbnail URL with a size query appended.
        this.setFullImageUrl(this.getThumbnailImageUrl().concat("?size=extra-large"));
        // A null default leaves the description null, not empty, when the key is absent.
        this.setDescription(jsonObject.optString("description", null));

        // for close card : extract colors and sizes
        ArrayList<Color> tempColors = new ArrayList<>();
        ArrayList<Size> tempSizes = new ArrayList<>();
        Color mainColor = null;
        Size mainSize = null;

        JSONObject mainObject = jsonObject.optJSONObject(COLORS);
        JSONArray mainArray = mainObject.optJSONArray("items");
        ArrayList<String> classifs = new ArrayList<>();

        // A color entry that is not an object, or that Color rejects with a JSONException, is
        // logged and skipped. The main color is the last entry whose default flag is true, or null
        // when no entry has it; sizes below follow the same rule.
        for (int i = 0; i < mainArray.length(); i++){
            try {
                JSONObject aColor = mainArray.getJSONObject(i);
                Color color = new Color(aColor);
                tempColors.add(color);
                if (color.getDefault()) {
                    mainColor = color;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mainObject = jsonObject.optJSONObject(SIZES);
        mainArray = mainObject.optJSONArray("items");

        for (int i = 0; i < mainArray.length(); i++){
            try {
                JSONObject aSize = mainArray.getJSONObject(i);
                Size size = new Size(aSize);
                tempSizes.add(size);
                if (size.getDefault()) {
                    mainSize = size;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // No listener can be registered yet inside the constructor, so these setters' events reach
        // nobody.
        this.setColors(tempColors, mainColor);
        this.setSizes(tempSizes, mainSize);

        // for open card, extract classifications, main material, target cost
        mainObject = jsonObject.optJSONObject("detailInformation").optJSONObject("classifs");
        mainArray = mainObject.optJSONArray("items");

        JSONObject aClassif;
        for (int i = 0; i < mainArray.length(); i++){
            aClassif = null;
            try {
                // An entry that is no object is logged and skipped, as the colors and sizes are.
                aClassif = mainArray.getJSONObject(i);
                classifs.add(aClassif.optString("name", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject mainComponent = jsonObject.optJSONObject("detailInformation").optJSONObject("mainComponent");
        Component material = null;
        // A Component is built only for a non-empty object, so an absent or empty mainComponent
        // leaves the material null; targetCost below is handled the same way.
        if (mainComponent != null && mainComponent.length() != 0 && ! mainComponent.toString().equals("{}")) {
            material = new Component(mainComponent);
        }

        JSONObject allCosts = jsonObject.optJSONObject("targetCost");
        Cost card_cost = null;
        if (allCosts != null && allCosts.length() != 0 && ! allCosts.toString().equals("{}")) {
            card_cost = new Cost(allCosts);
        }
        this.setClassifs(classifs);
        this.setMainMaterial(material);
        this.setCost(card_cost);

        // init runs last and resets the load counters that the tasks advance later.
        this.init();
    }

    public Cost getCost() {
        return mCost;
    }

    public Component getMainMaterial() {
        return mainMaterial;
    }

    public ArrayList<String> getClassifs() {
        return mClassifs;
    }
    public ArrayList<Color> getColors() {
        return this.colors;
    }

    public ArrayList<Size> getSizes() {
        return this.sizes;
    }

    public Size getMainSize() {
        return this.mainSize;
    }

    public Color getMainColor() {
        return this.mainColor;
    }

    public String getThumbnailImageUrl(){
        return this.thumbnailImageUrl;
    }
    public String getFullImageUrl(){
        return this.fullImageUrl;
    }
    public String getDescription(){
        return this.description;
    }

    /**
     * Each notify method fires one event per registered listener with this card as source, whether
     * or not the old and new values differ.
     */
    private void notifyColorsListeners(Object object, String property, ArrayList<Color> oldValue, ArrayList<Color> newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifySizesListeners(Object object, String property, ArrayList<Size> oldValue, ArrayList<Size> newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyFullImageUrlListeners(Object object, String property, String oldValue, String newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyThumbnailImageUrlListeners(Object object, String property, String oldValue, String newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }
    private void notifyDescriptionListeners(Object object, String property, String oldValue, String newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }
    private void notifyClassificationsListeners(Object object, String property, ArrayList<String> oldValue, ArrayList<String> newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }
    private void notifyMainMaterialListeners(Object object, String property, Component oldValue, Component newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }
    private void notifyCostListeners(Object object, String property, Cost oldValue, Cost newValue) {
        for (PropertyChangeListener name : this.listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    /**
     * Nine is the total of increaseLoaded calls across both tasks, four in the close task and five
     * in the open task, so the percentage reaches 100 only when both succeed; after the close task
     * alone it is 4*100/9 = 44.
     */
    private void init() {
        // set CardModel attributes
        this.expanded = true;
        this.numberOfElementsToLoad = 9;
        this.numberOfElementsLoaded = 0;

    }

    @Override
    public void launchClosedSearch() {
        // Clears the current lists in place before starting, so the list objects already returned
        // by getColors and getSizes, or sent in earlier events, stay empty until onPostExecute
        // swaps in new lists.
        if (mCardGoCloseTask == null && ! this.goClosedLoaded) {
            this.colors.clear();
            this.sizes.clear();
            mCardGoCloseTask = new CardGOCloseTask();
            mCardGoCloseTask.execute();
        }
    }

    @Override
    public void launchOpenedSearch() {
        // The open task reads cardFullInformationsURL, which the close task stores. If it runs
        // before that URL exists it returns false and goOpenLoaded stays false, so a later call
        // can start it again.
        if (mCardGoOpenTask == null && ! this.goOpenLoaded) {
            mCardGoOpenTask = new CardGOOpenTask();
            mCardGoOpenTask.execute();
        }
    }

    /**
     * mainColor changes without an event of its own; listeners learn of it only through the COLORS
     * event.
     */
    private void setColors(ArrayList<Color> colors, Color mainColor) {
        this.mainColor =  mainColor;
        ArrayList<Color> oldValue = this.colors;
        this.colors = colors;
        this.notifyColorsListeners(this, COLORS, oldValue, colors);
    }

    private void setSizes(ArrayList<Size> sizes, Size mainSize) {
        this.mainSize = mainSize;
        ArrayList<Size> oldValue = this.sizes;
        this.sizes = sizes;
        this.notifySizesListeners(this, SIZES, oldValue, sizes);
    }

    private void setFullImageUrl(String fullImageUrl) {
        String oldValue = this.fullImageUrl;
        this.fullImageUrl = fullImageUrl;
        this.notifyFullImageUrlListeners(this, FULL_IMAGE_URL, oldValue, fullImageUrl);
    }

    private void setThumbnailImageUrl(String url) {
        String oldValue = this.thumbnailImageUrl;
        this.thumbnailImageUrl = url;
        this.notifyThumbnailImageUrlListeners(this, THUMBNAIL_IMAGE_URL, oldValue, url);
    }

    private void setDescription(String desc) {
        String oldValue = this.description;
        this.description = desc;
        this.notifyDescriptionListeners(this, DESCRIPTION, oldValue, desc);
    }

    private void setClassifs(ArrayList<String> allClassifs) {
        ArrayList<String> oldValue = this.mClassifs;
        this.mClassifs = allClassifs;
        this.notifyClassificationsListeners(this, CLASSIFICATIONS, oldValue, allClassifs);
    }

    private void setMainMaterial(Component material) {
        Component oldValue = this.mainMaterial;
        this.mainMaterial = material;
        this.notifyMainMaterialListeners(this, MAINMATERIAL, oldValue, material);
    }

    private void setCost(Cost cost) {
        Cost oldValue = this.mCost;
        this.mCost = cost;
        this.notifyCostListeners(this, COSTS, oldValue, cost);
    }

    @Override
    public void cancelTasks() {
        if (this.mCardGoCloseTask != null) {
            // Each running task is cancelled, and its onCancelled clears the task field so that a
            // later launch can start a new one.
            this.mCardGoCloseTask.cancel(true);
        }
        if (this.mCardGoOpenTask != null) {
            this.mCardGoOpenTask.cancel(true);
        }
    }

    /**
     * Collects the opened-card data in its own fields during doInBackground and hands it to the
     * card's setters only in onPostExecute, so on failure none of it reaches the card.
     */
    public class CardGOOpenTask extends AsyncTask<Void, Void, Boolean> {

        String fullImage;
        String desc;
        ArrayList<String> classifs = new ArrayList<>();
        Component material;
        Cost cost;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (cardFullInformationsURL != null && ! cardFullInformationsURL.isEmpty()) {
                    JSONObject obj = new JSONObject(Network.getInstance().getStringFromNetwork(cardFullInformationsURL));

                    this.fullImage = obj.optJSONArray("links").optJSONObject(0).optString("href");
                    if (this.fullImage != null) {
                        this.fullImage = this.fullImage.concat("?size=extra-large");
                    }
                    // Each step that completes advances the shared counter, five times on success.
                    increaseLoaded();

                    this.desc = obj.optString("description", null);
                    increaseLoaded();

                    // for open card, extract classifications, main material, target cost
                    JSONArray array = obj.optJSONObject("detailInformation").optJSONObject("classifs").optJSONArray("items");
                    JSONObject classif ;
                    for (int i = 0; i < array.length(); i++){
                        // Unlike in the constructor, a classification entry that is not an object
                        // ends the whole task with false.
                        classif = array.getJSONObject(i);
                        classifs.add(classif.optString("name", ""));
                    }
                    increaseLoaded();

                    JSONObject mainComponent = obj.optJSONObject("detailInformation").optJSONObject("mainComponent");
                    if (mainComponent != null && mainComponent.length() != 0 && ! mainComponent.toString().equals("{}")) {
                        this.material = new Component(mainComponent);
                    }
                    increaseLoaded();

                    JSONObject allCosts = obj.optJSONObject("targetCost");
                    if (allCosts != null && allCosts.length() != 0 && ! allCosts.toString().equals("{}")) {
                        this.cost = new Cost(allCosts);
                    }
                    increaseLoaded();
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared whether or not the load succeeded, which allows a retry after a failure.
            mCardGoOpenTask = null;

            if (success) {
                CardGO.this.setFullImageUrl(this.fullImage);
                CardGO.this.setDescription(this.desc);
                CardGO.this.setClassifs(this.classifs);
                CardGO.this.setMainMaterial(this.material);
                CardGO.this.setCost(this.cost);
                CardGO.this.goOpenLoaded = true;
            }
        }

        @Override
        protected void onCancelled() {
            mCardGoOpenTask = null;
        }
    }

    /**
     * Loads the closed-card data from the product's URL. Besides its own results, it writes
     * cardFullInformationsURL on the card directly during doInBackground, and the open task reads
     * that field.
     */
    public class CardGOCloseTask extends AsyncTask<Void, Void, Boolean> {
        String thumbnailUrl;
        Color mainColor;
        Size mainSize;
        ArrayList<Color> tempColors = new ArrayList<>();
        ArrayList<Size> tempSizes = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a product there is no URL to fetch, so the task fails at once.
            if (CardGO.this.mProduct == null) {
                return false;
            }
            try {
                if (mProduct.getProductUrlGO() != null && ! mProduct.getProductUrlGO().isEmpty()) {
                    JSONObject obj = new JSONObject(Network.getInstance().getStringFromNetwork(CardGO.this.mProduct.getProductUrlGO()));

                    this.thumbnailUrl = obj.optJSONArray("links").optJSONObject(0).optString("href");
                    increaseLoaded();

                    // The second link is the full-information URL. It is stored immediately rather
                    // than in onPostExecute, so it stays set even if a later step fails.
                    CardGO.this.cardFullInformationsURL = obj.optJSONArray("links").optJSONObject(1).optString("href");
                    increaseLoaded();

                    JSONObject mainObject = obj.optJSONObject(COLORS);
                    JSONArray mainArray = mainObject.optJSONArray("items");

                    for (int i = 0; i < mainArray.length(); i++) {
                        try {
                            JSONObject aColor = mainArray.getJSONObject(i);
                            Color color = new Color(aColor);
                            this.tempColors.add(color);
                            if (color.getDefault()) {
                                this.mainColor = color;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    increaseLoaded();
                    mainObject = obj.optJSONObject(SIZES);
                    mainArray = mainObject.optJSONArray("items");

                    for (int i = 0; i < mainArray.length(); i++){
                        // A size entry that fails here ends the whole task with false, whereas a
                        // failing color entry above is only skipped.
                        JSONObject aSize = mainArray.getJSONObject(i);
                        Size size = new Size(aSize);
                        this.tempSizes.add(size);
                        if (size.getDefault()) {
                            this.mainSize = size;
                        }
                    }
                    increaseLoaded();
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mCardGoCloseTask = null;

            if (success) {
                // The thumbnail, colors and sizes are applied together here; the full-information
                // URL was already set in doInBackground.
                CardGO.this.setThumbnailImageUrl(this.thumbnailUrl);
                CardGO.this.setColors(this.tempColors, this.mainColor);
                CardGO.this.setSizes(this.tempSizes, this.mainSize);
                CardGO.this.goClosedLoaded = true;
            }
        }

        @Override
        protected void onCancelled() {
            mCardGoCloseTask = null;
        }
    }

}
