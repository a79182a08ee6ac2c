/*
 * Gates use of the app on the terms. The activity registers itself as the parent's button
 * listener: accepting stores the choice through Collection and closes the screen, while declining
 * goes back to LoginActivity with an exit flag.
 */
package com.jalvidor.collection.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.collection.Collection;
import com.jalvidor.collection.R;
import com.jalvidor.lectralogin.TermsOfUseActivity;

public class TermsActivity extends TermsOfUseActivity implements TermsOfUseActivity.OnButtonsClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnButtonsClickListener(this);
    }

    @Override
    public void onAcceptClick() {
        Collection.getInstance().setTOU(true);
        finish();
    }

    @Override
    public void onDeclineClick() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and the
        // "exit_the_app" extra is passed for it to act on.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exit_the_app", true);
        startActivity(intent);
        finish();
    }

    /**
     * The empty body swallows back, so the screen can only be left through accept or decline.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setupActionBar() {
        // Keeps the parent's action bar setup and replaces only the title.
        super.setupActionBar();

        if (actionBar != null) {
            String appName = getResources().getString(R.string.app_name);
            String tou = getResources().getString(R.string.terms_of_use);
            actionBar.setTitle(appName + " - " + tou);
        }
    }
}
