package com.jalvidor.collection.Preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalvidor.collection.R;

/**
 * Settings screen: the server address, certificate, cache and usable cards settings that
 * Collection reads, and an entry that opens the terms of use.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_advanced);
    }
}
