/*
 * Robolectric tests for the settings screen. The server entered in settings must be the one the
 * login form then uses. Default preferences must be written without overwriting values the user
 * has changed. The terms entry must open the terms read-only, with the Up button closing them.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.jalvidor.collection.Activities.LoginActivity;
import com.jalvidor.collection.Activities.SearchesActivity;
import com.jalvidor.collection.Activities.SettingsTermsOfUse;
import com.jalvidor.collection.Preferences.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theFabOpensTheSettingsWhoseServerTheLoginUses() throws Exception {
        AppHost.installApp();
        // The server is emptied and the terms are marked accepted, so the login shows its form
        // instead of the terms screen.
        Collection.getInstance().setServer("");
        Collection.getInstance().setTOU(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonServerConfiguration).performClick();
        SettingsActivity settings = AppHost.next(login);

        ((EditTextPreference) settings.findPreference("server_text")).setText(AppHost.stubUrl());
        settings.finish();
        AppHost.submitLogin(login, "marc", "marc-pw");
        SearchesActivity searches = AppHost.next(login);
        // Reaching "Saved searches" shows that the login went to the server set here.
        assertEquals("Saved searches", searches.getSupportActionBar().getTitle());
    }

    @Test
    public void defaultsAreWrittenOnceAndAChangedValueIsKept() {
        Collection app = Collection.getInstance();
        // Defaults as seen before the settings screen has been opened.
        assertTrue(app.useCache());
        assertFalse(app.usableCardsOnly());
        assertFalse(app.getAcceptCertif());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("advanced_use_cache")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("advanced_usable_cards")).setChecked(true);
        // Running onCreate again applies the defaults once more; the changed values survive, so
        // defaults never replace a stored value.
        app.onCreate();
        assertFalse(app.useCache());
        assertTrue(app.usableCardsOnly());
    }

    @Test
    public void theTermsEntryOpensTheTermsReadOnly() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference's order serves as its position in the list.
        settings.getListView().performItemClick(null, settings.findPreference("terms_of_use").getOrder(), 0);
        SettingsTermsOfUse terms = AppHost.next(settings);

        // Opened from settings, the terms hide both the accept and decline buttons.
        assertEquals(View.GONE, terms.findViewById(R.id.button_accept).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.button_decline).getVisibility());
        assertEquals("Collection - Terms of use", terms.getSupportActionBar().getTitle());
        assertTrue((terms.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // With Up shown in the action bar, the home item simply finishes the screen.
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }
}
