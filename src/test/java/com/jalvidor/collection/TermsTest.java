/*
 * Robolectric tests for the terms gate at launch. While the terms are not accepted, LoginActivity
 * opens TermsActivity. Accepting stores the acceptance and later launches show the login form
 * directly. Back does nothing, and declining clears back to a login that finishes at once, leaving
 * the app.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalvidor.collection.Activities.LoginActivity;
import com.jalvidor.collection.Activities.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void termsShowUntilAcceptedThenTheLoginForm() throws Exception {
        // With the terms not yet accepted, LoginActivity starts TermsActivity during setup.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TermsActivity terms = AppHost.next(launcher);
        assertEquals("Collection - Terms of use", terms.getSupportActionBar().getTitle());

        terms.findViewById(R.id.button_accept).performClick();
        assertTrue(terms.isFinishing());
        assertTrue(Collection.getInstance().getTOU());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Once the terms are accepted, the login starts nothing and shows its own form.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(View.VISIBLE, again.findViewById(R.id.textInputUsername).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.buttonLogin).getVisibility());
    }

    @Test
    public void termsAreLeftOnlyByDecliningWhichExitsTheApp() throws Exception {
        TermsActivity terms = AppHost.next(Robolectric.buildActivity(LoginActivity.class).setup().get());
        terms.onBackPressed();
        // Back is ignored, so the terms cannot be skipped.
        assertFalse(terms.isFinishing());

        terms.findViewById(R.id.button_decline).performClick();
        assertTrue(terms.isFinishing());
        assertFalse(Collection.getInstance().getTOU());
        Intent exit = shadowOf(terms).peekNextStartedActivity();
        // CLEAR_TOP brings back the LoginActivity already in the stack.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LoginActivity login = AppHost.next(terms);
        // That login finishes itself without starting anything, which ends the app.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
