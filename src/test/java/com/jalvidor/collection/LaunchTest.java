package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
public class LaunchTest {

    @Test
    public void launcherShowsTermsUntilAcceptedThenTheLoginForm() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent terms = shadowOf(first).getNextStartedActivity();
        assertNotNull(terms);
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

        Collection.getInstance().setTOU(true);
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals(View.VISIBLE, second.findViewById(R.id.textInputUsername).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.buttonLogin).getVisibility());
    }
}
