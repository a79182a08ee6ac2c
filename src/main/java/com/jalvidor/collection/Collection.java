/*
 * Application class used as a global access point: it keeps the running instance, sets up the
 * image fetcher with the shared cache parameters at startup, and reads or writes the server
 * address, certificate, cache and terms settings in the default shared preferences.
 */
package com.jalvidor.collection;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Util.ImageFetcher;

public class Collection extends Application {

    private static final String TAG = "Collection";

    // Singleton
    private static Collection _instance = new Collection();
    /**
     * Until onCreate runs this is a separately constructed object, not the running application.
     */
    public static Collection getInstance() { return _instance; }

    private ImageFetcher imageFetcher;

    /**
     * Application
     */
    @Override
    public void onCreate() {

        super.onCreate();
        // Must come before CacheGlobal is first touched below, because CacheGlobal builds its
        // cache parameters from getInstance() when it is created.
        _instance = this;

        // Image fetcher
        imageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
        imageFetcher.addImageCache(null, CacheGlobal.getInstance().getCacheParams());

        // With readAgain false, the XML defaults are only applied if they have not been applied
        // before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_advanced, false);
    }

    public SharedPreferences getPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public SharedPreferences getUserPreferences(){
        // A private store kept apart from the default preferences that the other accessors use.
        return getSharedPreferences("collection_user_preferences", Context.MODE_PRIVATE);
    }

    public String getServer(){
        return getPreferences().getString("server_text", "");
    }

    public boolean getAcceptCertif(){
        return getPreferences().getBoolean("certificate_accept", false);
    }

    public Boolean useCache() {
        return getPreferences().getBoolean("advanced_use_cache", false);
    }

    public Boolean usableCardsOnly() {
        return getPreferences().getBoolean("advanced_usable_cards", false);
    }

    public ImageFetcher getImageFetcher(){
        return imageFetcher;
    }

    public void setServer(String serverName){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Written to the same key getServer reads; commit writes synchronously before returning.
        editor.putString("server_text", serverName);
        editor.commit();
    }

    public void setTOU(Boolean accepted){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("terms_accepted", accepted);
        editor.commit();
    }

    public Boolean getTOU(){
        return getPreferences().getBoolean("terms_accepted", false);
    }
}
