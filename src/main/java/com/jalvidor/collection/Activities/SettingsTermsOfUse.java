/*
 * Shows the inherited terms-of-use screen read-only from settings: the parent's buttons are
 * hidden, and the action bar gets an up arrow and a title of the form "<app name> - <terms of
 * use>".
 */
package com.jalvidor.collection.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.jalvidor.collection.R;
import com.jalvidor.lectralogin.TermsOfUseActivity;

public class SettingsTermsOfUse extends TermsOfUseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideButtons();
        // Runs after the parent's onCreate, so the up arrow and title set here are in place once
        // the parent has built the screen.
        setupActionBar();
    }

    @Override
    protected void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String appName = getResources().getString(R.string.app_name);
            String tou = getResources().getString(R.string.terms_of_use);
            actionBar.setTitle(appName + " - " + tou);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up just finishes, returning to the screen that opened this one.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
