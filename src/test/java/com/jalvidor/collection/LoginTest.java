/*
 * Covers the login screen. A successful AppHost.login lands on the saved searches and leaves the
 * username for the next login screen but not the password. Empty fields turn red and keep the
 * button's clear background, and no login starts. Each kind of server failure shows its own dialog
 * message and clears the password. The tint helper reads a field's colour filter out of its
 * wrapped nine-patch background.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.jalvidor.collection.Activities.LoginActivity;
import com.jalvidor.collection.Activities.SearchesActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensTheSearchesAndPrefillsTheUsernameNextTime() throws Exception {
        SearchesActivity searches = AppHost.login("anna", "anna-pw");
        assertEquals("Saved searches", searches.getSupportActionBar().getTitle());

        // A newly built login screen reads the stored username, while the password field starts
        // empty.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("anna", ((EditText) next.findViewById(R.id.textInputUsername)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.textInputPassword)).getText().toString());
    }

    @Test
    public void aPasswordWhoseBasicCredentialsHoldASlashLogsIn() throws Exception {
        // "lea:lea-pw!?" encodes as bGVhOmxlYS1wdyE/, which the URL-safe alphabet spells otherwise
        SearchesActivity searches = AppHost.login("lea", "lea-pw!?");
        assertEquals("Saved searches", searches.getSupportActionBar().getTitle());
    }

    @Test
    public void anEmptyFieldIsTintedRedAndNoLoginStarts() throws Exception {
        AppHost.installApp();
        Collection.getInstance().setTOU(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.textInputUsername);
        EditText password = login.findViewById(R.id.textInputPassword);
        View button = login.findViewById(R.id.buttonLogin);
        // The comparison relies on PorterDuffColorFilter equality by colour and mode, so the
        // expected filter is built with the same red and SRC_IN.
        PorterDuffColorFilter red = new PorterDuffColorFilter(
                ContextCompat.getColor(login, R.color.redJalvidorLoginFramework), PorterDuff.Mode.SRC_IN);

        // With both fields empty, a click tints the username field red.
        button.performClick();
        assertEquals(red, tint(username));

        username.setText("anna");
        // Typing into the field clears its red tint at once, without another click.
        assertNotEquals(red, tint(username));
        button.performClick();
        assertEquals(red, tint(password));
        // While the password is empty, the button keeps its clear background.
        assertEquals(R.drawable.cornered_rectangle_grey_clear, shadowOf(button.getBackground()).getCreatedFromResId());

        password.setText("anna-pw");
        // With both fields filled the button turns solid; emptying the username brings back both
        // the red tint and the clear background immediately.
        assertEquals(R.drawable.cornered_rectangle_grey, shadowOf(button.getBackground()).getCreatedFromResId());
        username.setText("");
        assertEquals(red, tint(username));
        assertEquals(R.drawable.cornered_rectangle_grey_clear, shadowOf(button.getBackground()).getCreatedFromResId());

        // The button stays enabled, the progress bar stays gone and no activity starts, so no
        // login attempt began.
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress_bar).getVisibility());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** The field's colour filter, as the nine-patch of the theme's background draws with it. */
    private static ColorFilter tint(EditText field) {
        // Unwraps the background, takes the drawable for the current state and reads its paint's
        // filter; it throws ClassCastException if the theme draws the field differently.
        return ((NinePatchDrawable) ((DrawableWrapper) field.getBackground()).getDrawable().getCurrent()).getPaint().getColorFilter();
    }

    @Test
    public void eachFailureShowsItsDialog() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system, and the socket is closed at once so a
        // connection to that port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String stub = AppHost.stubUrl();
        // Each case lists the server address, the username, the password and the expected dialog
        // message.
        String[][] cases = {
                {stub, "anna", "wrong", "Wrong login or password."},
                {stub, "bob", "bob-pw", "You have no rights to use this application."},
                {"http://127.0.0.1:" + closedPort, "anna", "anna-pw", "The server does not answer. Check its address in the settings."},
                {"not a server", "anna", "anna-pw", "The server does not answer. Check its address in the settings."},
        };
        for (String[] failure : cases) {
            // The app is set up again for each case before its server is set.
            AppHost.installApp();
            Collection.getInstance().setServer(failure[0]);
            Collection.getInstance().setTOU(true);
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.textInputUsername)).setText(failure[1]);
            ((EditText) login.findViewById(R.id.textInputPassword)).setText(failure[2]);
            login.findViewById(R.id.buttonLogin).performClick();
            // The wait ends once the login button is enabled again after the attempt.
            AppHost.idleUntil(() -> login.findViewById(R.id.buttonLogin).isEnabled());

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The server address is the assert's message, so a failure names the case that broke.
            assertEquals(failure[0], failure[3], shadowOf(dialog).getMessage().toString());
            assertEquals("", ((EditText) login.findViewById(R.id.textInputPassword)).getText().toString());
            assertEquals(null, shadowOf(login).getNextStartedActivity());
            // The dialog is dismissed so it does not stay open into the next case.
            dialog.dismiss();
        }
    }
}
