/*
 * Holds one saved search parsed from JSON and its products, builds a tree of filters from the
 * products' classifs and axes, and narrows the shown products by the selections in that tree. The
 * constructor reads the search criteria, setProducts supplies the products, and initAllFilters
 * must copy them into displayedProducts before getFilters has anything to build from. getFilters
 * builds two filter lists under PRODUCT_CLASSIF and PRODUCT_AXE only when none exist, marks values
 * the criteria already cover, and restores earlier selections from filtersSave. applyFilters turns
 * selections into Guava predicates (OR within a filter, AND across filters), narrows
 * displayedProducts and saves the filters for the next rebuild, which initFilter forces.
 */
package com.jalvidor.collection.Model;

import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.jalvidor.collection.Model.FilterValue.FilterSelected;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search implements Serializable{

    private static final String TAG = "Search";
    /**
     * Keys of the filters and filtersSave maps: the list under PRODUCT_CLASSIF holds filters built
     * from product classifs, the one under PRODUCT_AXE those built from product axes.
     */
    public final static String PRODUCT_CLASSIF = "PRODUCT_CLASSIF";
    public final static String PRODUCT_AXE = "PRODUCT_AXE";

    /**
     * Every product of the search, as given by setProducts; applyFilters falls back to it when
     * nothing is selected, and the single-value check in checkFilterValuesWithCriterias counts
     * against it.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Products left after filtering; it starts empty, so getFilters builds nothing until
     * initAllFilters copies products in, and each applyFilters with a selection narrows this list
     * further instead of starting again from products.
     */
    private ArrayList<Product> displayedProducts = new ArrayList<>();
    /**
     * Filled once by the constructor; getStatusFromChild compares each criterion's value with
     * filter values to mark those the search already imposes.
     */
    private ArrayList<SearchCriteria> criterias = new ArrayList<>();
    /**
     * Built by getFilters only when null and reset to null by initFilter and initAllFilters;
     * setFilters can install a map that getFilters then returns as is.
     */
    private HashMap<String, ArrayList<Filter>> filters;
    /**
     * Snapshot taken at the end of applyFilters; while non-empty, a rebuild copies its selections
     * onto new filter values with matching property names.
     */
    private HashMap<String, ArrayList<Filter>> filtersSave;

    /**
     * True only after applyFilters narrowed the products with at least one predicate.
     */
    private boolean mFilterSelected = false;

    /**
     * Optional; only applyListenerFilters calls it.
     */
    private OnApplyFilterListener mListener;

    public interface OnApplyFilterListener {
        void applyFilters();
    }

    private String searchName;
    private String searchLink;
    private String searchId;

    /**
     * Reads id, name and the href of the first entry in links, then one SearchCriteria per classif
     * value and one per axe entry; entries of any other type are skipped, and a JSONException
     * stops the loop but keeps the criteria added so far.
     */
    public Search(JSONObject json) {
        searchId = json.optString("id");
        searchName = json.optString("name");

        searchLink = json.optJSONArray("links").optJSONObject(0).optString("href");

        try {
            JSONArray jsonAllCriterias = json.getJSONArray("criterias");
            for (int i = 0; i < jsonAllCriterias.length(); ++i) {
                JSONObject jsonCriterias = jsonAllCriterias.getJSONObject(i);
                String criteriaType = jsonCriterias.optString("type");
                JSONArray criteriaValuesArray = jsonCriterias.getJSONArray("values");
                // optInt yields 0 when the id is missing or not numeric.
                Integer criteriaId = jsonCriterias.optInt("id");

                // Each value of a classif entry becomes its own criterion sharing the entry's id
                // and type.
                if (criteriaType.equals("classif")) {
                    for (int j = 0; j < criteriaValuesArray.length(); ++j) {
                        JSONObject classifCriteria = criteriaValuesArray.getJSONObject(j);
                        String classifName = classifCriteria.optString("name");
                        String classifValue = classifCriteria.optString("value");
                        SearchCriteria searchCriteria = new SearchCriteria(criteriaId, criteriaType, classifName, classifValue);
                        criterias.add(searchCriteria);
                    }
                }
                else if (criteriaType.equals("axe")) {

                    // An axe entry collapses into one criterion: its values supply the type name
                    // and the value, and either stays empty when its key is absent.
                    String axeName = "";
                    String axeValue = "";

                    for (int j = 0; j < criteriaValuesArray.length(); ++j) {
                        JSONObject tmpAxeCriteriaValue = criteriaValuesArray.getJSONObject(j);
                        if (tmpAxeCriteriaValue.optString("name").equals("axifyableValue")) {
                            axeValue = tmpAxeCriteriaValue.optString("value");
                        }
                        else if (tmpAxeCriteriaValue.optString("name").equals("axifyableType")) {
                            axeName = tmpAxeCriteriaValue.optString("value");
                            // Keeps only the text after the last dot, so "a.b.Color" becomes
                            // "Color".
                            if (axeName.contains(".")) {
                                axeName = axeName.substring(axeName.lastIndexOf(".") + 1);
                            }
                        }
                    }
                    SearchCriteria searchCriteria = new SearchCriteria(criteriaId, criteriaType, axeName, axeValue);
                    criterias.add(searchCriteria);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.d(TAG, "Search: " + searchName + "Criteria " + criterias.size());
        for (int i = 0; i < criterias.size(); ++i) {
            Log.d(TAG, "Search:Val Criteria " + criterias.get(i).getCriteriaName());
        }

    }

    public void setOnApplyFilterListener(OnApplyFilterListener listener) {
        mListener = listener;
    }

    /**
     * Get Filters for current search
     */
    public HashMap<String, ArrayList<Filter>> getFilters() {
        // Builds only when filters is null, so later calls return the same map until initFilter or
        // initAllFilters clears it.
        if (filters == null) {

            filters = new HashMap<>();

            // Filter for Classif
            final ArrayList<Filter> tmpClassif = new ArrayList<>();

            // Filter for Axes
            final ArrayList<Filter> tmpAxe = new ArrayList<>();


            // Scans displayedProducts, not products, so a rebuild after applyFilters only offers
            // values present in the narrowed list.
            for (Product product : displayedProducts) {
                for (final Classif classif : product.getProductClassifs()) {
                    // Check if we have to create a filter
                    Iterable<Filter> filter = Iterables.filter(tmpClassif, new Predicate<Filter>() {
                        @Override
                        public boolean apply(Filter input) {
                            return input.getName().equals(classif.getClassifType());
                        }
                    });

                    Iterable<Filter> axeFilter = Iterables.filter(tmpAxe, new Predicate<Filter>() {
                        @Override
                        public boolean apply(Filter input) {
                            return input.getName().equals(classif.getClassifType());
                        }
                    });

                    // First classif of this type: a new enabled filter whose top value is the root
                    // of the classif's path.
                    if (!filter.iterator().hasNext() && !axeFilter.iterator().hasNext()) {
                        Filter tmpFilter = new Filter(classif.getClassifType());
                        tmpFilter.setEnabled(true);


                        // Check if we have to store filter value
                        FilterValue filterValue = createFilterValueWithPath(classif, classif.getClassifPath(), tmpFilter.getFilterValues());

                        tmpFilter.getFilterValues().put(filterValue.getProperty().getPropertyName(), filterValue);

                        tmpClassif.add(tmpFilter);
                    }
                    else {
                        // For an existing classif filter, createFilterValueWithPath has already
                        // merged the path below the matching top value, so the put is only needed
                        // when the first path segment is new.
                        if (filter.iterator().hasNext()) {
                            Filter tmpFilter = filter.iterator().next();
                            FilterValue filterValue = createFilterValueWithPath(classif, classif.getClassifPath(), tmpFilter.getFilterValues());

                            // Check if already existing
                            if (tmpFilter.getFilterValues().get(filterValue.getProperty().getPropertyName()) == null) {
                                tmpFilter.getFilterValues().put(filterValue.getProperty().getPropertyName(), filterValue);
                            }
                        }
                    }

                }
                // Axes give flat filters: one value per axe name, with the axe itself as the
                // property.
                for (final Axe axe : product.getProductAxes()) {
                    // Check if we have to create a filter
                    Iterable<Filter> filter = Iterables.filter(tmpClassif, new Predicate<Filter>() {
                        @Override
                        public boolean apply(Filter input) {
                            return input.getName().equals(axe.getAxeType());
                        }
                    });

                    Iterable<Filter> axeFilter = Iterables.filter(tmpAxe, new Predicate<Filter>() {
                        @Override
                        public boolean apply(Filter input) {
                            return input.getName().equals(axe.getAxeType());
                        }
                    });

                    if (!filter.iterator().hasNext() && !axeFilter.iterator().hasNext()) {
                        Filter tmpFilter = new Filter(axe.getAxeType());
                        tmpFilter.setEnabled(true);


                        // Check if we have to store filter value
                        FilterValue filterValue = new FilterValue();
                        filterValue.setProperty(axe);

                        tmpFilter.getFilterValues().put(axe.getAxeName(), filterValue);

                        tmpAxe.add(tmpFilter);
                    }
                    else {
                        // put replaces any value already stored under this axe name, so the last
                        // product seen supplies the axe object.
                        if (axeFilter.iterator().hasNext()) {
                            Filter tmpFilter = axeFilter.iterator().next();
                            FilterValue filterValue = new FilterValue();
                            filterValue.setProperty(axe);

                            tmpFilter.getFilterValues().put(axe.getAxeName(), filterValue);

                        }
                    }
                }
            }

            // Both lists pass through the criteria check, which can drop or disable filters and
            // restores saved selections.
            filters.put(PRODUCT_CLASSIF, checkFilterValuesWithCriterias(tmpClassif, true));
            filters.put(PRODUCT_AXE, checkFilterValuesWithCriterias(tmpAxe, false));
        }
        return this.filters;
    }

    /**
     * Remove filter values that refer to unique Classif
     * Remove filter values that are already in using
     */
    private ArrayList<Filter> checkFilterValuesWithCriterias(ArrayList<Filter> originalFilter, boolean isClassif) {
        // Criteria states are set first, so the checks below see isCriteria, and restored saved
        // selections then overwrite the criteria-derived states.
        ArrayList<Filter> filterToReturn = new ArrayList<>();

        for (final Filter filter : originalFilter) {
            getStatusFromChild(filter.getFilterValues(), isClassif);
            // A filter with one unique value is kept only if some product of the full list lacks a
            // classif of that name, since choosing it otherwise could not narrow anything; with 10
            // products and 10 matches it is dropped, with 7 matches it is kept. The count uses
            // product classifs for both kinds of filter.
            if (filter.getFilterValues().size() == 1 && filter.getFilterValues().get(filter.getFilterValues().keySet().toArray()[0]).isUnique()) {

                Predicate<Product> predicate = new Predicate<Product>() {
                    @Override
                    public boolean apply(Product input) {
                        boolean isEqual = false;
                        for (Classif classif : input.getProductClassifs()) {
                            if (classif.getClassifName().equals(filter.getFilterValues().keySet().toArray()[0])) {
                                isEqual = true;
                                break;
                            }
                        }

                        return isEqual;
                    }
                };

                Iterable<Product> products = Iterables.filter(this.products, predicate);
                int productLength = Iterables.toArray(products, Product.class).length;

                if (productLength != this.products.size()) {
                    filterToReturn.add(filter);
                }
            }
            else {
                // A single value that is a search criterion leaves the filter in the list but
                // disabled.
                if (filter.getFilterValues().size() == 1 && filter.getFilterValues().get(filter.getFilterValues().keySet().toArray()[0]).isCriteria()) {
                    filter.setEnabled(false);
                }
                filterToReturn.add(filter);
            }

            // Saved selections are copied only when an earlier applyFilters left a non-empty
            // snapshot.
            if (filtersSave != null && filtersSave.size() > 0) {
                checkSelectedItemForFilter(filter, isClassif);
            }
        }
        return filterToReturn;
    }

    /**
     * Finds the saved filter of the same kind and name; a filter that did not exist at the
     * snapshot keeps its current states.
     */
    private void checkSelectedItemForFilter(final Filter filter, boolean isClassif) {
        ArrayList<Filter> filterList;
        if (isClassif) {
            filterList = filtersSave.get(PRODUCT_CLASSIF);
        }
        else {
            filterList = filtersSave.get(PRODUCT_AXE);
        }

        Iterable<Filter> innerFilter = Iterables.filter(filterList, new Predicate<Filter>() {
                    @Override
                    public boolean apply(Filter input) {
                        return input.getName().equals(filter.getName());
                    }
                });

        if (innerFilter.iterator().hasNext()) {
            Filter tmpFilterSave = innerFilter.iterator().next();
            checkSelectedItemForFilterValue(filter.getFilterValues(), tmpFilterSave.getFilterValues());
        }
    }

    /**
     * Matches values by property name across every pair of the two maps rather than by key, copies
     * the saved selection, and descends into children only when the new value has any.
     */
    private void checkSelectedItemForFilterValue(LinkedHashMap<String, FilterValue> filterValues, LinkedHashMap<String, FilterValue> filterValuesSave) {

        for (String filterValueKey: filterValues.keySet()) {

            FilterValue filterValue = filterValues.get(filterValueKey);

            for (String filterValueSaveKey: filterValuesSave.keySet()) {

                FilterValue filterValueSave = filterValuesSave.get(filterValueSaveKey);

                if (filterValue != null && filterValueSave != null && filterValue.getProperty().getPropertyName().equals(filterValueSave.getProperty().getPropertyName())) {
                    filterValue.setSelected(filterValueSave.getSelected());
                    if (filterValue.getChilds().size() > 0) {
                        checkSelectedItemForFilterValue(filterValue.getChilds(), filterValueSave.getChilds());
                    }
                }
            }
        }
    }

    /**
     * Create FilterValue recursively by using path
     */
    private FilterValue createFilterValueWithPath(Classif classif, String path, LinkedHashMap<String, FilterValue> filterValues) {

        // Walks one level per call: path "A/B/C" reuses or creates A in filterValues, then
        // recurses with "B/C" into A's children, which stores B and below it C. Only the node at
        // the last segment gets the classif's property id; new nodes above it keep id "0". The
        // returned top node is not stored here; the caller puts it in its map.
        FilterValue filterValueToReturn;

        if (path == null) {
            filterValueToReturn = null;
        }
        else {
            // An empty first segment, as from a leading slash, becomes a node of its own.
            ArrayList<String> elemPath = new ArrayList<>(Arrays.asList(path.split("/")));

            if (filterValues.get(elemPath.get(0)) != null) {
                filterValueToReturn = filterValues.get(elemPath.get(0));
            }
            else {
                filterValueToReturn = new FilterValue();


                // New nodes copy the full classif path and type whatever level they stand for, and
                // start unselected.
                Classif property = new Classif();
                property.setClassifId("0");
                property.setClassifName(elemPath.get(0));
                property.setClassifPath(classif.getClassifPath());
                property.setClassifType(classif.getClassifType());

                filterValueToReturn.setSelected(FilterSelected.FilterSelectedNone);
                filterValueToReturn.setProperty(property);
            }

            elemPath.remove(0);

            // It is the last element
            if (elemPath.size() == 0) {
                ((Classif)filterValueToReturn.getProperty()).setClassifId(classif.getPropertyId());
            }
            else {
                String pathTmp = Joiner.on("/").join(elemPath);

                FilterValue filterValueTmp = createFilterValueWithPath(classif, pathTmp, filterValueToReturn.getChilds());
                // Every child points back to its parent, including one that already existed.
                filterValueTmp.setParentFilterValue(filterValueToReturn);

                // When the child already existed this stores the same object again under its
                // segment name.
                filterValueToReturn.getChilds().put(elemPath.get(0), filterValueTmp);
            }

        }



        return filterValueToReturn;
    }

    /**
     * Returns Full when every entry matches a criterion, None when none does and Partial
     * otherwise; an empty map yields Full since 0 equals 0. Example: three values with one match
     * gives Partial.
     */
    private FilterSelected getStatusFromChild(LinkedHashMap<String, FilterValue> children, final boolean isClassif) {

        int nbChilds = children.size();
        int nbChildsStatus = 0;

        for (String key : children.keySet()) {
            final FilterValue filterValue = children.get(key);
            int nbFilterValueChilds = filterValue.getChilds().size();

            Iterable<SearchCriteria> searchCriteria;
            // Classif values match a criterion on property name, axe values on property id; the
            // criterion's type is not compared.
            if (isClassif) {
                searchCriteria = Iterables.filter(getCriterias(), new Predicate<SearchCriteria>() {
                    @Override
                    public boolean apply(SearchCriteria input) {
                        return input.getCriteriaValue().equals(filterValue.getProperty().getPropertyName());
                    }
                });
            }
            else {
                searchCriteria = Iterables.filter(getCriterias(), new Predicate<SearchCriteria>() {
                    @Override
                    public boolean apply(SearchCriteria input) {
                        return input.getCriteriaValue().equals(filterValue.getProperty().getPropertyId());
                    }
                });
            }




            // A matching value becomes Full and a criterion, and its whole subtree Full. Otherwise
            // a node with children takes the state its children give, but that state is not
            // counted at this level, so only direct matches make the result Full or Partial; a
            // leaf without a match keeps its current state.
            if (searchCriteria.iterator().hasNext()) {
                nbChildsStatus ++;
                filterValue.setSelected(FilterSelected.FilterSelectedFull);
                filterValue.setIsCriteria(true);

                if (nbFilterValueChilds != 0) changeStatusChildren(filterValue.getChilds(), FilterSelected.FilterSelectedFull);
            } else {

                // Check in children
                if (nbFilterValueChilds != 0)  filterValue.setSelected(getStatusFromChild(filterValue.getChilds(), isClassif));
            }
        }

        FilterSelected returnStatus;

        if (nbChilds == nbChildsStatus) {
            returnStatus = FilterSelected.FilterSelectedFull;
        }
        else if (nbChildsStatus == 0) {
            returnStatus = FilterSelected.FilterSelectedNone;
        }
        else {
            returnStatus = FilterSelected.FilterSelectedPartial;
        }

        return returnStatus;
    }

    /**
     * Sets status on every descendant, depth first.
     */
    private void changeStatusChildren(LinkedHashMap<String, FilterValue> childs, FilterSelected status) {
        for (String key :childs.keySet()) {
            FilterValue filterValue = childs.get(key);
            filterValue.setSelected(status);

            if (filterValue.getChilds().size() != 0) changeStatusChildren(filterValue.getChilds(), status);
        }
    }

    // Init filters and displayed products
    public void initAllFilters() {
        // Clears both the filters and the snapshot and restarts from a shallow copy of products,
        // so every product shows and no selection is restored.
        filters = null;
        filtersSave = null;
        displayedProducts = (ArrayList<Product>) products.clone();
    }

    public void initFilter() {
        // Keeps filtersSave and displayedProducts, so the next getFilters rebuilds from the
        // narrowed list and reapplies saved selections.
        filters = null;
    }

    public void applyFilters() {
        // Builds the filters if needed, or uses a map installed by setFilters.
        getFilters();

        final ArrayList<Product> result = new ArrayList<>();

        ArrayList<Filter> tmpAxeFilters = filters.get(Search.PRODUCT_AXE);
        ArrayList<Predicate<Product>> filterAxePredicates = createPredicateForAxes(tmpAxeFilters);

        ArrayList<Filter> tmpClassifFilters = filters.get(Search.PRODUCT_CLASSIF);
        ArrayList<Predicate<Product>> filterClassifPredicates = createPredicateForClassifs(tmpClassifFilters);

        mFilterSelected = false;

        boolean axeToFilter = false;
        boolean classifToFilter = false;

        Predicate<Product> and_classif = null, and_axe = null;
        // Values within one filter are ORed by the create methods; here the per-filter predicates
        // are ANDed, and the classif and axe sides are ANDed again. Example: colors red or blue
        // plus size M keeps products that are (red or blue) and M.
        if (filterClassifPredicates.size() != 0) {
            and_classif = Predicates.and(filterClassifPredicates);
            classifToFilter = true;
        }

        if (filterAxePredicates.size() != 0) {
            and_axe = Predicates.and(filterAxePredicates);
            axeToFilter = true;
        }

        // With no selection the list returns to every product, not to the previous
        // displayedProducts.
        if (!classifToFilter && !axeToFilter) {
            displayedProducts = new ArrayList<>(products);
        }
        else {
            Predicate<Product> finalPredicate;

            if (classifToFilter && axeToFilter) {
                finalPredicate = Predicates.and(and_axe, and_classif);
            }
            else if (classifToFilter) {
                finalPredicate = and_classif;
            }
            else {
                finalPredicate = and_axe;
            }
            // Otherwise the current displayedProducts is filtered, so selections narrow further
            // over successive calls until initAllFilters.
            Iterable<Product> iterableProducts = Iterables.filter(displayedProducts, finalPredicate);
            for (Iterator<Product> iter = iterableProducts.iterator(); iter.hasNext();) {
                Product tmpProduct = iter.next();
                result.add(tmpProduct);
            }
            displayedProducts = (ArrayList<Product>)result.clone();
            mFilterSelected = true;
        }


        // Save filters to restore selections when filters are rebuilt
        this.filtersSave = getClassifAxesListCopy(this.filters);
    }

    /**
     * Does nothing without a listener, and does not call this class's applyFilters itself.
     */
    public void applyListenerFilters() {
        if (mListener != null) {
            mListener.applyFilters();
        }
    }

    /**
     * One OR predicate per filter that has at least one selected non-criterion value; filters
     * without one add nothing and so restrict nothing.
     */
    private ArrayList<Predicate<Product>> createPredicateForClassifs(ArrayList<Filter> classifFilters) {
        ArrayList<Predicate<Product>> predicates = new ArrayList<>();
        for (final Filter filter : classifFilters) {
            ArrayList<Predicate<Product>> filterValuePredicate = createClassifPredicateForFilterValues(filter.getFilterValues());
            if (filterValuePredicate.size() != 0) {
                Predicate<Product> orPredicate = Predicates.or(filterValuePredicate);
                predicates.add(orPredicate);
            }
        }
        return predicates;
    }

    /**
     * Flattens the tree: a Full non-criterion value adds a test for a product classif with the
     * same name and type, Full or Partial values are also searched below, and None values cut off
     * their whole subtree. Criterion values add no test of their own.
     */
    private ArrayList<Predicate<Product>> createClassifPredicateForFilterValues(LinkedHashMap<String, FilterValue> filterValues) {
        ArrayList<Predicate<Product>> filterValuePredicate = new ArrayList<>();
        for (String filterValueKey : filterValues.keySet()) {
            final FilterValue filterValue = filterValues.get(filterValueKey);

            if (filterValue.getSelected() == FilterValue.FilterSelected.FilterSelectedFull || filterValue.getSelected() == FilterSelected.FilterSelectedPartial) {

                if (!filterValue.isCriteria() && filterValue.getSelected() == FilterValue.FilterSelected.FilterSelectedFull) {
                    Predicate<Product> classifPredicate = new Predicate<Product>() {
                        @Override
                        public boolean apply(Product input) {
                            for (Classif classif : input.getProductClassifs()) {
                                if (classif.getClassifName().equals(filterValue.getProperty().getPropertyName()) && classif.getClassifType().equals(filterValue.getProperty().getPropertyType()))
                                    return true;
                            }
                            return false;
                        }
                    };
                    filterValuePredicate.add(classifPredicate);
                }
                if (filterValue.getChilds().size() != 0) {
                    ArrayList<Predicate<Product>> tmpFilterValuePredicate = createClassifPredicateForFilterValues(filterValue.getChilds());
                    filterValuePredicate.addAll(tmpFilterValuePredicate);
                }
            }

        }
        return filterValuePredicate;
    }

    /**
     * Looks only at the top values of each axe filter; a Full non-criterion value matches a
     * product axe with the same name and type.
     */
    private ArrayList<Predicate<Product>> createPredicateForAxes(ArrayList<Filter> axeFilters) {

        ArrayList<Predicate<Product>> predicates = new ArrayList<>();
        for (final Filter filter : axeFilters) {

            boolean filterSelected = false;

            ArrayList<Predicate<Product>> filterValuePredicates = new ArrayList<>();
            for (String filterValueKey : filter.getFilterValues().keySet()) {
                final FilterValue filterValue = filter.getFilterValues().get(filterValueKey);

                if (!filterValue.isCriteria() && filterValue.getSelected() == FilterSelected.FilterSelectedFull) {
                    Predicate<Product> filterValuepredicate = new Predicate<Product>() {
                        @Override
                        public boolean apply(Product input) {

                            for (Axe axe : input.getProductAxes()) {
                                if (axe.getAxeName().equals(filterValue.getProperty().getPropertyName()) && axe.getAxeType().equals(filterValue.getProperty().getPropertyType()))
                                    return true;
                            }
                            return false;
                        }
                    };
                    filterValuePredicates.add(filterValuepredicate);
                    filterSelected = true;
                }
            }

            if (filterSelected) {
                Predicate<Product> orPredicate = Predicates.or(filterValuePredicates);
                predicates.add(orPredicate);
            }
        }
        return predicates;
    }

    // GETTERS
    public String getSearchName() {
        return searchName;
    }

    public String getSearchLink() {
        return searchLink;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<Product> getDisplayedProducts() {
        return displayedProducts;
    }

    public ArrayList<SearchCriteria> getCriterias() {
        return criterias;
    }

    public String getSearchId() {
        return searchId;
    }

    // SETTERS
    public void setSearchLink(String searchLink) {
        this.searchLink = searchLink;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public HashMap<String, ArrayList<Filter>> getFiltersSave() {
        return filtersSave;
    }

    /**
     * New map holding only the two known keys, each bound to the same list object as in
     * originalFilter; absent keys stay absent.
     */
    public static HashMap<String, ArrayList<Filter>> getClassifAxesListCopy(HashMap<String, ArrayList<Filter>> originalFilter) {
        HashMap<String, ArrayList<Filter>> filterToReturn = new HashMap<>();

        if (originalFilter.get(PRODUCT_CLASSIF) != null) {
            filterToReturn.put(PRODUCT_CLASSIF, originalFilter.get(PRODUCT_CLASSIF));
        }

        if (originalFilter.get(PRODUCT_AXE) != null) {
            filterToReturn.put(PRODUCT_AXE, originalFilter.get(PRODUCT_AXE));
        }

        return filterToReturn;
    }

    /**
     * Copies each filter with its value tree through getFilterCopy, keeping list order; property
     * objects are shared.
     */
    public ArrayList<Filter> getFilterListCopy(ArrayList<Filter> originalFilterList) {
        ArrayList<Filter> listToReturn = new ArrayList<>();
        for (Filter filter: originalFilterList) {
            listToReturn.add(getFilterCopy(filter));
        }

        return listToReturn;
    }

    /**
     * Keeps the name, enabled flag and value keys in their original order.
     */
    public Filter getFilterCopy(Filter originalFilter) {
        Filter filterToReturn = new Filter(originalFilter.getName());
        filterToReturn.setEnabled(originalFilter.isEnabled());
        for (String filterValueKey: originalFilter.getFilterValues().keySet()) {
            final FilterValue originalFilterValue =  originalFilter.getFilterValues().get(filterValueKey);
            filterToReturn.getFilterValues().put(filterValueKey, getFilterValueCopy(originalFilterValue));
        }
        return filterToReturn;
    }

    /**
     * Copies the criterion flag, selection and property reference, then each child recursively
     * with its parent set to the new node; the copy itself gets no parent here.
     */
    private FilterValue getFilterValueCopy(FilterValue originalFilterValue) {
        FilterValue filterValueToReturn = new FilterValue();

        filterValueToReturn.setIsCriteria(originalFilterValue.isCriteria());
        filterValueToReturn.setSelected(originalFilterValue.getSelected());
        filterValueToReturn.setProperty(originalFilterValue.getProperty());

        for (String filterValueKey: originalFilterValue.getChilds().keySet()) {
            final FilterValue originalChildFilterValue = originalFilterValue.getChilds().get(filterValueKey);
            FilterValue tmpFilterValue = getFilterValueCopy(originalChildFilterValue);
            tmpFilterValue.setParentFilterValue(filterValueToReturn);
            filterValueToReturn.getChilds().put(filterValueKey, tmpFilterValue);
        }

        return filterValueToReturn;
    }

    /**
     * getFilters returns this map as is while it stays non-null, without the criteria check.
     */
    public void setFilters(HashMap<String, ArrayList<Filter>> filters) {
        this.filters = filters;
    }

    public boolean isFilterSelected() {
        return mFilterSelected;
    }

    public void setFilterSelected(boolean filterSelected) {
        mFilterSelected = filterSelected;
    }
}
