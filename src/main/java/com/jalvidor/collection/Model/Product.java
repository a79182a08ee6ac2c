/*
 * Models a product read from JSON: its codes, its version, URLs taken from its links by position,
 * and lists of Classif and Axe built from its classifs and axes arrays. Setting the thumbnail URL
 * also derives the full-image URL. Setting the image bitmap stores it in the shared image cache
 * under both URLs, then notifies registered PropertyChangeListeners with the old and new bitmap.
 * Display helpers pick the tech code when it has non-blank text and fall back to the design code;
 * the search value and the value-with-version label are built from that choice.
 */
package com.jalvidor.collection.Model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.common.base.Strings;
import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Model.Card.CardModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************
 * This class is the model class to manage product.
 ***************************************************************/
public class Product implements Serializable{

    private static final String TAG = "Product";

    private String productId;
    private String productTechCode;
    private String productDesignCode;
    private String productCategoryName;
    private String productDescription;
    private String productVersionNumber;
    private String productVersionDescription;
    private String productUrlThumbnail;
    private String productUrlFullImage;
    private String productDefaultColorID;
    private String productDefaultSizeID;
    private String productUrlDockets;
    private String productUrlGO;

    // Image management
    public final static String IMAGE  = "image";

    /**
     * Transient, so the bitmap is left out when the product is serialized, and a deserialized copy
     * has it null.
     */
    private transient Bitmap productImage;
    /**
     * Listeners registered through addChangeListener. None is null, and each appears at most once.
     */
    private List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>();

    /**
     * Both cache entries hold the same bitmap, keyed by the full-image and thumbnail URLs as they
     * stand when this is called.
     */
    public void setProductImage(Bitmap value) {

        // Add on cache
        CacheGlobal.getInstance().getImageCache().addBitmapToCache(getProductUrlFullImage(), new BitmapDrawable(value));
        CacheGlobal.getInstance().getImageCache().addBitmapToCache(getProductUrlThumbnail(), new BitmapDrawable(value));

        // The previous bitmap is captured before it is replaced, so the IMAGE event carries both
        // the old and the new value.
        Bitmap tmp = productImage;
        productImage = value;
        notifyImageListeners(this, IMAGE, tmp, value);
    }

    private ArrayList<CardModel> productCards = new ArrayList<>();
    private ArrayList<Classif> productClassifs = new ArrayList<>();
    private ArrayList<Axe> productAxes = new ArrayList<>();

    /**
     * Each listener gets a new event whose source is this product, in registration order.
     */
    private void notifyImageListeners(Object object, String property, Bitmap oldValue, Bitmap newValue) {
        for (PropertyChangeListener name : listener) {
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    /**
     * Ignores null and listeners already registered, so repeated calls never cause duplicate
     * notifications.
     */
    public void addChangeListener(PropertyChangeListener newListener) {
        if ((newListener != null) && !listener.contains(newListener)) {
            this.listener.add(newListener);
        }
    }

    public void removeChangeListener(PropertyChangeListener oldListener) {
        this.listener.remove(oldListener);
    }

    /**
     * Leaves every field null and the lists empty. Subclasses such as Component fill the fields
     * through setters.
     */
    public Product(){
        //Do nothing
    }

    //Constructor
    public Product(JSONObject jsonProduct) {
        // A null object yields the same empty product as the no-argument constructor.
        if(jsonProduct != null) {
            // A null fallback keeps missing codes and version null, which getDisplayedValue and
            // getDisplayedVersion test for.
            productId = jsonProduct.optString("id", null);

            productTechCode = jsonProduct.optString("techCode", null);
            productDesignCode = jsonProduct.optString("designCode", null);
            productVersionNumber = jsonProduct.optString("version", null);

            // Links are read by position: 0 is the thumbnail, 1 the dockets URL and 2 the GO URL. A
            // link missing from a shorter array leaves its URL null.
            JSONArray links = jsonProduct.optJSONArray("links");
            if (links != null){
                // Going through the setter also derives the full-image URL from the thumbnail.
                setProductUrlThumbnail(links.length() > 0 ? links.optJSONObject(0).optString("href", null) : null);
                productUrlDockets = links.length() > 1 ? links.optJSONObject(1).optString("href", null) : null;
                productUrlGO = links.length() > 2 ? links.optJSONObject(2).optString("href", null) : null;
            }

            // Read classifs
            try {
                // getJSONArray throws when classifs is missing or not an array, and the exception
                // is caught below. An entry that is not an object ends the loop, keeping the
                // classifs parsed before it.
                JSONArray jsonClassifs = jsonProduct.getJSONArray("classifs");

                for (int i = 0; i <jsonClassifs.length(); i++) {
                    JSONObject jsonClassif = jsonClassifs.getJSONObject(i);
                    Classif classif = new Classif(jsonClassif);
                    productClassifs.add(classif);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Read axes
            try {
                // Axes are read in a separate try, so a failure in classifs does not prevent
                // reading axes, and the reverse.
                JSONArray jsonAxes = jsonProduct.getJSONArray("axes");

                for (int i = 0; i <jsonAxes.length(); i++) {
                    JSONObject jsonAxe = jsonAxes.getJSONObject(i);
                    Axe axe = new Axe(jsonAxe);
                    productAxes.add(axe);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<CardModel> getProductCards() {
        return productCards;
    }

    public ArrayList<Classif> getProductClassifs() {
        return productClassifs;
    }

    public ArrayList<Axe> getProductAxes() { return productAxes; }

    /**
     * Replaces the list reference. cancelCardTasks tolerates a null list, but getProductCards then
     * returns null.
     */
    public void setProductCards(ArrayList<CardModel> cards) {
        productCards = cards;
    }

    public void setProductId(String id) {
        productId = id;
    }

    public String getProductUrlFullImage() {
        return productUrlFullImage;
    }

    /**
     * A tech code of "  " is blank once spaces are removed, so the design code is returned, while
     * "A1" is returned as is. Only spaces are stripped for this test, not other whitespace.
     */
    public String getDisplayedValue() {
        if(this.getProductTechCode() != null && !this.getProductTechCode().replace(" ", "").equals("")) {
            return this.getProductTechCode();
        }
        return this.getProductDesignCode();
    }

    public String getSearchValue() {
        // A product with neither code gets an empty search value.
        String searchValue = Strings.nullToEmpty(getDisplayedValue());

        //Remove * in the begin of tech code string
        if (searchValue.length() > 0) {
            // Only a leading asterisk is dropped, so "*AB*" becomes "AB*".
            searchValue = searchValue.substring(0, 1).replace("*", "").concat(searchValue.substring(1));
        }
        return searchValue;
    }

    /**
     * Prefixes the version with V, so "3" gives "V3". A null version gives an empty string, never
     * null.
     */
    public String getDisplayedVersion() {
        if(this.getProductVersionNumber() != null) {
            return "V".concat(this.getProductVersionNumber());
        }
        return "";
    }

    public String getProductId() {
        return productId;
    }

    public String getProductDefaultColorID() {
        return productDefaultColorID;
    }

    public void setProductDefaultColorID(String productDefaultColorID) {
        this.productDefaultColorID = productDefaultColorID;
    }

    public String getProductDefaultSizeID() {
        return productDefaultSizeID;
    }

    public void setProductDefaultSizeID(String productDefaultSizeID) {
        this.productDefaultSizeID = productDefaultSizeID;
    }

    public String getProductTechCode() {
        return productTechCode;
    }

    public void setProductTechCode(String productTechCode) {
        this.productTechCode = productTechCode;
    }

    public String getProductDesignCode() {
        return productDesignCode;
    }

    public void setProductDesignCode(String productDesignCode) {
        this.productDesignCode = productDesignCode;
    }

    public String getProductCategoryName() {
        return productCategoryName;
    }

    public void setProductCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductVersionNumber() {
        return productVersionNumber;
    }

    public void setProductVersionNumber(String productVersionNumber) {
        this.productVersionNumber = productVersionNumber;
    }

    public String getProductVersionDescription() {
        return productVersionDescription;
    }

    public void setProductVersionDescription(String productVersionDescription) {
        this.productVersionDescription = productVersionDescription;
    }

    public String getProductUrlThumbnail() {
        return productUrlThumbnail;
    }

    public void setProductUrlThumbnail(String productUrlThumbnail) {
        this.productUrlThumbnail = productUrlThumbnail;
        // The full-image URL is always derived from the thumbnail, e.g. "img" becomes
        // "img?size=extra-large", and it has no setter of its own. No thumbnail gives none.
        this.productUrlFullImage = productUrlThumbnail != null ? productUrlThumbnail.concat("?size=extra-large") : null;
    }

    public String getProductUrlDockets() { return productUrlDockets; }

    public void setProductUrlDockets(String productUrlDockets) { this.productUrlDockets = productUrlDockets; }

    public String getProductUrlGO() { return productUrlGO; }

    public void setProductUrlGO(String productUrlGO) { this.productUrlGO = productUrlGO; }

    /**
     * A tech code "A1" with version "3" gives "A1 (V3)", and with no version it gives "A1 ()".
     * Since the version part is never null, the result is null only when both codes leave
     * getDisplayedValue null.
     */
    public String getDisplayedValueAndVersion() {
        String displayedValue = this.getDisplayedValue();
        String displayedVersion = this.getDisplayedVersion();
        if(displayedValue != null && displayedVersion != null) {
            return displayedValue.concat(" (").concat(displayedVersion).concat(")");
        }

        return null;
    }

    /**
     * Skips a null list, but every card in the list must be non-null.
     */
    public void cancelCardTasks() {

        if (productCards != null) {
            for (CardModel cm : productCards) {
                cm.cancelTasks();
            }
        }
    }
}
