/*
 * Provides an abstract login screen that checks that username and password are non-empty, tints
 * each field blue or red to match, and calls the subclass's login() only when both fields are
 * filled, the network permissions are granted and a connection exists. onCreate looks up the
 * views, restores the last saved username, then wires keyboard, text and focus listeners; the
 * login button and the settings fab both route through onClick. While the subclass works, it
 * brackets the attempt with startLogin() and then stopLogin() or failureLogin(), which lock and
 * unlock the form. It can also persist the username with saveLastLoggedInUser() so the field is
 * prefilled on the next launch.
 */
package com.jalvidor.lectralogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * <p>
 * Simple implementation of a login screen.
 * Manages the client-side validation of login and password, then call the abstract method login()
 * </p>
 * <p>
 * When the login activity is created, it fills the login field with the last logged in user
 * if one was previously saved. The user can also access the settings through the Fab.
 * </p>
 * <p>
 * The main login screen is composed of :
 * <ul>
 * <li>a fab for the server configuration screen access</li>
 * <li>login and password input as material edit texts</li>
 * <li>login button</li>
 * </ul>
 * </p>
 */

public abstract class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Views looked up in onCreate; every method that touches them assumes onCreate has run, since
     * they stay null before that.
     */
    private EditText mEditTextUsername;
    private EditText mEditTextPassword;
    private Button mButtonLogin;
    private ProgressBar mProgressBar;
    private FloatingActionButton settingsFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The isTablet resource flag picks the keyboard behaviour: on tablets the window resizes
        // when the soft keyboard opens, elsewhere the soft input state is left unchanged.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }

        settingsFab = (FloatingActionButton) findViewById(R.id.buttonServerConfiguration);
        mEditTextUsername = (EditText) findViewById(R.id.textInputUsername);
        mEditTextPassword = (EditText) findViewById(R.id.textInputPassword);
        mButtonLogin = (Button) findViewById(R.id.buttonLogin);
        mProgressBar = (ProgressBar) findViewById(R.id.login_progress_bar);

        // set click listeners
        settingsFab.setOnClickListener(this);
        mButtonLogin.setOnClickListener(this);

        // Order matters: the saved username is set before configureEditTexts attaches the text
        // watchers, so restoring it neither runs validation nor tints the field at startup.
        initWithLastLoggedInUser();
        configureEditTexts();
    }

    @Override
    public void onClick(View v) {
        // The login button and the settings fab share this listener; any other view id is ignored.
        int id = v.getId();
        if (id == R.id.buttonLogin) {
            handleLoginClick();
        }
        else if (id == R.id.buttonServerConfiguration) {
            handleGoToSettingsClick();
        }
    }

    /**
     * When login button is clicked:
     * check connectivity and information completeness and
     * call the login() abstract method if everything is okay
     */
    private void handleLoginClick() {
        // The comparison is against PERMISSION_DENIED, so login proceeds only when both
        // permissions report granted; otherwise the user sees nothing and only a log entry is
        // written.
        if( ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_DENIED &&
            ContextCompat.checkSelfPermission(this, "android.permission.INTERNET") != PackageManager.PERMISSION_DENIED) {

            // Because && short-circuits, the password is checked only once the username is
            // non-empty; with both filled, a missing connection shows the error dialog instead of
            // calling login(). When a field is empty, checkInputsAndReact(true) repaints the
            // fields and dims the button, and it short-circuits the same way, so an empty username
            // leaves the password tint as it was.
            if (checkLoginCorrectness(true) && checkPasswordCorrectness(true)) {
                if(!Utilities.isConnected(this))
                    showErrorMessage(getString(R.string.no_connection_error_body));
                else login();
            }
            else checkInputsAndReact(true);
        }
        else {
            Log.e("Jalvidor", "You need to add internet and network check " +
                    "permissions in the manifest when using Jalvidor Login Framework");
        }
    }

    /**
     * Start the settings screen, meant to implement the server configuration screen
     */
    private void handleGoToSettingsClick() {
        // Delegates straight to the subclass without changing any state; while startLogin() has
        // disabled the fab, this click cannot arrive.
        goToSettingsScreen();
    }

    /**
     * This method / button will be disabled while the login() method is executing
     * call this method at the start of execution of login() to disable edit texts etc.
     */
    public void startLogin() {
        // Locks both inputs, the login button and the fab so neither a second attempt nor a
        // settings jump can start mid-login, and swaps the login button for the progress bar;
        // stopLogin() reverses exactly these six changes.
        mEditTextUsername.setEnabled(false);
        mEditTextPassword.setEnabled(false);
        mButtonLogin.setEnabled(false);
        settingsFab.setEnabled(false);
        mButtonLogin.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Call this method in login() if the login is a failure.
     * Will clear the password and enable the login button+edit texts
     */
    public void failureLogin() {
        // Unlocks the form first, then empties the password; that text change fires the password
        // watcher, which tints the now-empty field red and switches the login button to its dimmed
        // background.
        stopLogin();
        mEditTextPassword.setText("");
    }

    /**
     * call this method in login() if the login is a success, or by failureLogin()
     * will simply re-enable the button and edit texts.
     */
    public void stopLogin() {
        // Restores every state startLogin() changed; with no prior startLogin() it just reasserts
        // the normal enabled and visible states.
        mEditTextUsername.setEnabled(true);
        mEditTextPassword.setEnabled(true);
        mButtonLogin.setEnabled(true);
        settingsFab.setEnabled(true);
        mButtonLogin.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Configures the two EditText of the login screen
     */
    private void configureEditTexts() {
        mEditTextPassword.setTypeface(Typeface.DEFAULT);

        //jumps to next EditText when "next" key is pressed in soft keyboard on first field
        mEditTextUsername.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the NEXT action so the keyboard does no further handling
                // of it; any other action returns false and falls through to default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mEditTextUsername.clearFocus();
                    mEditTextPassword.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        //calls login button when "done" key is pressed in soft keyboard on second field
        mEditTextPassword.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // performClick goes through onClick, so pressing DONE gets the same
                    // permission, emptiness and connectivity checks as tapping the button.
                    mButtonLogin.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // mutate the backgrounds so the editTexts can be tinted blue
        // edit text login
        Drawable backgroundUsername = mEditTextUsername.getBackground();
        // Drawables loaded from the same resource can share state, so mutate() gives each field
        // its own background before a colour filter is applied; without it, tinting one field
        // could recolour other views using that background.
        mEditTextUsername.setBackground(backgroundUsername.mutate());
        // SRC_IN keeps the drawable's shape and replaces its colours with the given one; the check
        // methods later reapply filters to this same background object to switch between blue and
        // red.
        mEditTextUsername.getBackground().setColorFilter(Utilities.getColor(this, android.R.color.holo_blue_dark), PorterDuff.Mode.SRC_IN);

        // edit text password
        Drawable backgroundPassword = mEditTextPassword.getBackground();
        mEditTextPassword.setBackground(backgroundPassword.mutate());
        mEditTextPassword.getBackground().setColorFilter(Utilities.getColor(this, android.R.color.holo_blue_dark), PorterDuff.Mode.SRC_IN);

        //add listeners to check and react when EditText contents change
        mEditTextUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the edited field is tinted here; checkInputsAndReact(false) then updates
                // just the button background. Example: typing "a" into the username while the
                // password is empty turns the username blue, leaves the password tint unchanged
                // and keeps the dimmed button background.
                checkLoginCorrectness(true);
                checkInputsAndReact(false);
            }
        });
        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the username watcher: the password field is recoloured while the
                // username keeps its current tint.
                checkPasswordCorrectness(true);
                checkInputsAndReact(false);
            }
        });
        mEditTextUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the field's state at once, so moving into an empty field
                // turns it red before anything is typed; losing focus changes nothing.
                if(hasFocus)checkLoginCorrectness(true);
            }
        });
        mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)checkPasswordCorrectness(true);
            }
        });
    }

    /**
     * Check the correctness of login field
     * @param react if true then this method will change edit text color when applicable
     * @return true if login field content is acceptable (i.e. non empty)
     */
    private boolean checkLoginCorrectness(boolean react) {
        // Only an empty string fails; a single space passes because the text is not trimmed. With
        // react false the tint is left alone and only the result is returned.
        if (mEditTextUsername.getText().toString().equals("")) {
            if(react)mEditTextUsername.getBackground().setColorFilter(Utilities.getColor(this, R.color.redJalvidorLoginFramework), PorterDuff.Mode.SRC_IN);
            return false;
        } else {
            if(react)mEditTextUsername.getBackground().setColorFilter(Utilities.getColor(this, android.R.color.holo_blue_dark), PorterDuff.Mode.SRC_IN);
            return true;
        }
    }

    /**
     * Check the correctness of password field
     * @param react if true then this method will change edit text color when applicable
     * @return true if password field content is acceptable (i.e. non empty)
     */
    private boolean checkPasswordCorrectness(boolean react) {
        // Same rule as the username: any non-empty text, spaces included, passes.
        if (mEditTextPassword.getText().toString().equals("")) {
            if (react)mEditTextPassword.getBackground().setColorFilter(Utilities.getColor(this, R.color.redJalvidorLoginFramework), PorterDuff.Mode.SRC_IN);
            return false;
        } else {
            if (react)mEditTextPassword.getBackground().setColorFilter(Utilities.getColor(this, android.R.color.holo_blue_dark), PorterDuff.Mode.SRC_IN);
            return true;
        }
    }

    /**
     * check correctness of both login and password fields
     * and changes the login button background accordingly
     * @param bothEditTextsReact if true, then check the two edit texts and show/hide error color
     *                              if false, then only check the texts, without reacting
     */
    private void checkInputsAndReact(boolean bothEditTextsReact) {
        // The grey background marks the button as ready when both fields are non-empty, the clear
        // variant otherwise; the button stays clickable either way, and handleLoginClick repeats
        // the checks.
        if(checkLoginCorrectness(bothEditTextsReact) && checkPasswordCorrectness(bothEditTextsReact))
            mButtonLogin.setBackground(Utilities.getDrawable(this, R.drawable.cornered_rectangle_grey));
        else
            mButtonLogin.setBackground(Utilities.getDrawable(this, R.drawable.cornered_rectangle_grey_clear));
    }

    /**
     * Fill the login field with the last logged in user if available in SharedPreferences
     */
    private void initWithLastLoggedInUser() {
        // getPreferences opens the activity's own private preferences file, named after the
        // concrete subclass, so the value comes back here only if saveLastLoggedInUser ran in the
        // same activity class.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // The default is an empty string, so before anything has been saved the username field is
        // simply set empty.
        String lastLoggedInUser = sharedPref.getString(getString(R.string.last_logged_in_user), "");
        if (lastLoggedInUser != null) {
            mEditTextUsername.setText(lastLoggedInUser);
        }
    }

    /**
     * Save the current login field content as the last logged in user in SharedPreferences
     */
    public void saveLastLoggedInUser() {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores whatever the username field holds at call time, an empty value included; commit()
        // writes synchronously and its success result is not checked.
        editor.putString(getString(R.string.last_logged_in_user), mEditTextUsername.getText().toString());
        editor.commit();
    }

    ////////////////////////////////////////////////////////////
    // The following methods are to be implemented or used as needed

    /** try to login, the success or failure will be treated by the two following callbacks
     * On successful login you should call successLogin(). On failure you should call failureLogin */
    public abstract void login();

    /** to be called when the login action was successful. */
    public abstract void successLogin();

    /** you can use this method to show an AlertDialog with error message*/
    public void showErrorMessage(String messageBody) {
        // The dialog cannot be dismissed with back or an outside touch; only the positive button
        // closes it, and its listener adds nothing beyond that default dismissal.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_title))
                .setMessage(messageBody)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setCancelable(false)
                .show();
    }

    /** in this method you should start the settings activity that will show the server configuration */
    public abstract void goToSettingsScreen();

    /** returns the username typed in the edit text*/
    public String getUsername() {
        // Reads the field afresh on each call; startLogin() disables editing, so during a login
        // attempt the user cannot change it.
        return mEditTextUsername.getText().toString();
    }

    /** returns the password typed in the edit text*/
    public String getPassword() {
        // Returns the password as plain text; failureLogin() clears the field, so read it before
        // calling that.
        return mEditTextPassword.getText().toString();
    }
}
