/*
 * Base card state shared by card types: the owning product, descriptive fields, a listener list
 * and a load percentage. Subclasses override launchClosedSearch, launchOpenedSearch and
 * cancelTasks, set numberOfElementsToLoad, and call increaseLoaded once per finished step. Each
 * such call recomputes the percentage and fires a PERCENTLOADED event to every listener.
 */
package com.jalvidor.collection.Model.Card;

import com.jalvidor.collection.Model.Product;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class CardModel {

    public static final String PERCENTLOADED = "percents_loaded";

    public boolean expanded;

    /**
     * Must be set to a non-zero count before the first increaseLoaded, since the percentage
     * divides by it and the int default is zero.
     */
    int numberOfElementsToLoad;
    int numberOfElementsLoaded;
    // The cards' tasks notify from their background threads while views register on the main thread
    List<PropertyChangeListener> listener = new CopyOnWriteArrayList<PropertyChangeListener>();

    Product mProduct;     // the product which the card belongs to

    String        cardId;                       // card id
    Boolean       cardDefaultInstance;          // true if instance is the 'base' of the product, false if not
    String        cardInstanceType;             // instance type
    String        cardInstanceStatus;           // instance status
    String        cardInstanceName;             // card name
    String        cardSpecificationType;        // specification type
    String        cardSpecificationDefName;     // specification definition name
    String        cardProductCategoryName;      // product category name
    String        cardFullInformationsURL;      // url for card full informations (images, description...)

    private int mPercentLoaded = 0;

    public Product getProduct() { return mProduct; }
    public Boolean getCardDefaultInstance() {
        return cardDefaultInstance;
    }
    public int getPercentLoaded() {
        return mPercentLoaded;
    }
    public String getCardInstanceStatus() {
        return cardInstanceStatus;
    }
    public String getCardInstanceName() {
        return cardInstanceName;
    }
    public String getCardInstanceType() {
        return cardInstanceType;
    }

    /**
     * Empty here, so launchSearches and cancelTasks do nothing on a plain CardModel.
     */
    protected void launchClosedSearch(){}
    protected void launchOpenedSearch(){}

    protected void increaseLoaded() {
        this.numberOfElementsLoaded++;
        this.setNumberOfElementsLoaded(this.numberOfElementsLoaded);
    }


    /**
     * The closed search starts first; in CardGO the opened search depends on the URL that the
     * closed one stores.
     */
    public void launchSearches() {
        this.launchClosedSearch();
        this.launchOpenedSearch();
    }

    private void notifyPercentListeners(Object object, String property, int oldValue, int newValue) {
        for (PropertyChangeListener name : this.listener)
            name.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
    }

    /**
     * Null and already registered listeners are ignored, so each listener receives each event
     * once.
     */
    public void addChangeListener(PropertyChangeListener newListener) {
        if (newListener != null && ! this.listener.contains(newListener))
            this.listener.add(newListener);
    }

    public void removeChangeListener(PropertyChangeListener oldListener) {
        this.listener.remove(oldListener);
    }

    public void setNumberOfElementsLoaded(int numberOfElementsLoaded) {
        this.numberOfElementsLoaded = numberOfElementsLoaded;

        final int oldValue = this.mPercentLoaded;
        // Integer division truncates: 4 of 9 gives 400/9 = 44, and 9 of 9 gives 100. The event
        // fires even when the percentage is unchanged.
        this.mPercentLoaded = this.numberOfElementsLoaded * 100 / numberOfElementsToLoad;
        notifyPercentListeners(this, PERCENTLOADED, oldValue, this.mPercentLoaded);
    }

    public void cancelTasks() {}
}
