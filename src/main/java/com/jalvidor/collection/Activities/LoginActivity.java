/*
 * Provides the app's actions for an inherited login screen: login, the settings screen and what
 * happens after a successful login. login() starts a UserLoginTask only when none is pending,
 * which calls loginToPlm off the UI thread and counts only FIP_LOGIN_OK as success. On success
 * onPostExecute saves the user and opens SearchesActivity. Otherwise it maps the returned code to
 * an alert. Both paths then call failureLogin. onCreate closes the screen when launched with the
 * exit_the_app extra, and otherwise opens TermsActivity until the terms of use are accepted.
 */
package com.jalvidor.collection.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Preferences.SettingsActivity;
import com.jalvidor.collection.R;
import com.jalvidor.lectranetwork.NetworkUtil;

public class LoginActivity extends com.jalvidor.lectralogin.LoginActivity {

    private static final String TAG = "LoginActivity";
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Another screen can start this one with exit_the_app set to true to close it at once; the
        // flag defaults to false.
        boolean exitApp = intent.getBooleanExtra("exit_the_app", false);
        if (exitApp) {
            finish();
        } else if (!Collection.getInstance().getTOU()) {
            // Needs to read terms of use first
            Intent termsIntent = new Intent(this, TermsActivity.class);
            startActivity(termsIntent);
        }
    }

    @Override
    public void login() {
        // A tap while a login is pending is ignored.
        if (mAuthTask != null)
            return;

        // Starts the inherited login state before the credentials are read and the task runs.
        startLogin();
        String username = getUsername();
        String password = getPassword();

        mAuthTask = new UserLoginTask(username, password, this);
        mAuthTask.execute((Void) null);
    }

    @Override
    public void goToSettingsScreen() {
        Intent settingsScreen = new Intent(this, SettingsActivity.class);
        startActivity(settingsScreen);
    }

    @Override
    public void successLogin() {
        // Go to Main Screen
        saveLastLoggedInUser();
        Intent intent = new Intent(this, SearchesActivity.class);
        startActivity(intent);
    }

    private void cancelAnimations() {
        // Just to cancel animations !
        failureLogin();
    }

    private void loginError() {
        // Just to cancel animations !
        failureLogin();
    }


    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUsername;
        private final String mPassword;
        private final Context mContext;
        /**
         * Stays -1 until doInBackground stores the server code, and it is read only in
         * onPostExecute after that.
         */
        private int mResponse = -1;

        UserLoginTask(String username, String password, Context context) {
            mUsername = username;
            mPassword = password;
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Try login on PLM
            mResponse = Network.getInstance().loginToPlm(mUsername, mPassword);
            return mResponse == Network.FIP_LOGIN_OK;
        }

        // Show the login failure as an error or warning alert
        private void showErrorYesNoAlertDialogAndProceed(String message, boolean wrongUserOrPassword) {
            // true picks the error title and icon, false the warning ones.
            int title = wrongUserOrPassword ? R.string.error : R.string.warning;
            int icon = wrongUserOrPassword ? R.drawable.error : R.drawable.warning;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.mContext);
            alertDialog.setTitle(getString(title));
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, final int pos) {
                    dialog.dismiss();
                }
            });

            alertDialog.setIcon(icon);
            // Only the OK button closes the alert.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before the outcome is handled so the user can try again right away.
            mAuthTask = null;

            if (success) {
                successLogin();
                // The success path also calls failureLogin, through cancelAnimations.
                cancelAnimations();
            } else {
                // A bad server address and a feature check that got no answer both mean the server
                // is inaccessible; a refused request means wrong credentials, a missing feature a
                // rights problem, and a failed handshake a certificate problem. Other codes show an
                // unknown error styled as an error.
                switch (mResponse) {
                    case Network.FIP_ERROR_BAD_SERVER_URL:
                        showErrorYesNoAlertDialogAndProceed(getString(R.string.server_inaccessible), false);
                        break;
                    case Network.FIP_ERROR_500:
                        showErrorYesNoAlertDialogAndProceed(getString(R.string.wrong_login_or_password), true);
                        break;
                    case Network.FIP_ERROR_404:
                        showErrorYesNoAlertDialogAndProceed(getString(R.string.wrong_right_message), false);
                        break;
                    case NetworkUtil.SERVER_NOT_RESPOND:
                        showErrorYesNoAlertDialogAndProceed(getString(R.string.server_inaccessible), false);
                        break;
                    case NetworkUtil.HANDSHAKEEXCEPTION:
                        showErrorYesNoAlertDialogAndProceed(getString(R.string.wrong_right_certificate_message), false);
                        break;
                    default:
                        showErrorYesNoAlertDialogAndProceed(getString(R.string.unknow_error), true);
                        break;
                }
                // Runs after the alert is shown, for every failure code.
                loginError();
            }
        }

        @Override
        protected void onCancelled() {
            // Just in case
            mAuthTask = null;
            cancelAnimations();
        }
    }

}
