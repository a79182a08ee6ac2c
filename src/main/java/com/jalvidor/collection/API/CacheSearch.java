/*
 * Keeps saved searches in memory, keyed by search id, in one process-wide instance.
 */
package com.jalvidor.collection.API;

import com.jalvidor.collection.Model.Search;

import java.util.HashMap;

public class CacheSearch {

    private static CacheSearch ourInstance = new CacheSearch();

    public static CacheSearch getInstance() {
        return ourInstance;
    }

    private HashMap<String, Search> allSearches = new HashMap<>();

    private CacheSearch() {
    }

    /**
     * Gets a search using its ID
     * @param searchId
     * @return
     */
    public Search getSearchById(String searchId){
        // Unknown ids give null rather than an exception.
        if (allSearches.containsKey(searchId)){
            return allSearches.get(searchId);
        } else {
            return null;
        }
    }

    /**
     * Adds a search to cache
     * @param searchToAdd
     * @param forceUpdate
     * @return
     */
    public Boolean addSearch(Search searchToAdd, Boolean forceUpdate){

        // A new id is stored as given; for a known id the stored object is updated in place only
        // when forceUpdate is true, so references already held to it see the new link, name and
        // products. The result is true in every case, and forceUpdate must not be null because it
        // is unboxed.
        if (!allSearches.containsKey(searchToAdd.getSearchId())){
            allSearches.put(searchToAdd.getSearchId(), searchToAdd);
        } else {
            if (forceUpdate){
                Search existingSearch = allSearches.get(searchToAdd.getSearchId());
                existingSearch.setSearchLink(searchToAdd.getSearchLink());
                existingSearch.setSearchName(searchToAdd.getSearchName());
                existingSearch.setProducts(searchToAdd.getProducts());
            }
        }
        return true;
    }

    public void clear(){
        allSearches.clear();
    }

}
