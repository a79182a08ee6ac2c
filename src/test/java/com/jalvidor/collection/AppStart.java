package com.jalvidor.collection;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jalvidor.collection.Activities.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, not a test (Surefire's default run leaves it out): it starts the stub PLM
 * server, installs the app with its server setting pointed at the stub, launches it from its
 * manifest's launcher intent and prints what it shows. With -Dstart.login=user:password it then
 * accepts the terms of use, logs in and prints the saved searches.
 *
 *     mvn -B test -Dtest=AppStart [-Dstart.login=anna:anna-pw]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.installApp();
        System.out.println("Stub PLM server: " + AppHost.stubUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.print(AppHost.screen(launcher));
        // A fresh install: the launcher opens the terms of use
        Activity terms = AppHost.next(launcher);
        System.out.print(AppHost.screen(terms));
        String login = System.getProperty("start.login", "");
        if (login.contains(":")) {
            terms.findViewById(R.id.button_accept).performClick();
            AppHost.submitLogin((LoginActivity) launcher, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            if (shadowOf(launcher).peekNextStartedActivity() == null) {
                System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                return;
            }
            Activity searches = AppHost.next(launcher);
            AppHost.idleUntil(() -> ((ListView) searches.findViewById(R.id.activity_search_listview)).getCount() > 0);
            System.out.print(AppHost.screen(searches));
        }
    }
}
