/*
 * Shows a scrollable terms-of-use text with accept and decline buttons and leaves the decision to
 * whoever registers an OnButtonsClickListener. onCreate inflates the layout, sets up the action
 * bar, renders the HTML constant into the text view and attaches button handlers that forward to
 * the listener as it stands at click time. Subclasses can override setupActionBar, reach the bar
 * through the protected field and call hideButtons to present the text read-only. The listener may
 * be set before or after onCreate; until one is set, taps on the buttons do nothing.
 */
package com.jalvidor.lectralogin;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Declared abstract with no abstract methods, so it can only be shown through a subclass.
 */
public abstract class TermsOfUseActivity extends AppCompatActivity {
    /**
     * Single listener slot: setting a new listener replaces the old one, and null makes both
     * buttons do nothing.
     */
    private OnButtonsClickListener mListener;
    private TextView scrollableTextView;
    /**
     * Protected so subclasses can adjust the bar after setupActionBar; it is null when the theme
     * provides no support action bar.
     */
    protected ActionBar actionBar;
    private Button buttonAccept;
    private Button buttonDecline;

    /**
     * Works only after onCreate has looked up both buttons; called earlier, or when either id is
     * missing from the layout, it does nothing. GONE rather than INVISIBLE also frees the space
     * the buttons took in the layout.
     */
    public void hideButtons() {
        if (buttonAccept != null && buttonDecline != null) {
            buttonAccept.setVisibility(View.GONE);
            buttonDecline.setVisibility(View.GONE);
        }
    }

    /**
     * Static HTML markup rendered by Html.fromHtml, which interprets tags such as p, strong and h2
     * and treats the newline characters between paragraphs as plain whitespace.
     */
    private static final String tou =
        "<p><strong><h2>TERMS OF USE OF JALVIDOR SOFTWARE</h2></strong></p>\n" +
        "</div>\n" +
        "<p><strong>important</strong><strong> – </strong>jalvidor (the “licensor”) made available to its plm clients applications (each separately “the app”) that grant them remote access to certain functionalities of the jalvidor fashion plm (“the software”) from their mobile devices. the apps are available through public marketplaces. please read these license terms and click on the “accept” button before electronically downloading, installing, running or otherwise using the app. acknowledgement and acceptance of these license terms is required for any authorized use of the app. the app, the software and their related documentation and intellectual property contained therein and associated therewith (the \"jalvidor property\") are proprietary to licensor, or to the parent company of licensor (as the case may be). the following license terms shall govern any use of the app and of the jalvidor property by you (the “licensee”) and are incorporated by reference to the agreement between jalvidor and the company from which the licensee is deriving its rights to use the software. you hereby agree to be bound by the license terms hereof</p>\n" +
        "<p><strong>(1) Intellectual and/or industrial property rights:</strong>As between the parties, all rights, title and interest in and to the Jalvidor Property, including without limitation all copyrights (and all rights comprising said copyrights), patents, trademarks and trade secrets, shall remain at all times exclusively with Licensor, and except for those limited rights expressly granted in these Terms of Use of Jalvidor App, no rights, license, title, interest or ownership in or to all or any part of the Jalvidor Property is granted to Licensee. Licensee shall not infringe or misappropriate any of the rights of Licensor (and/or of the parent company of Licensor) (or the rights of any other copyright owner), including without limitation any and all moral and patrimonial rights, in the App. Licensee shall take all appropriate measures to ensure that its staff or any third party likely to come into contact with the App shall not make any unauthorized copies of the App. Licensee shall ensure that it has a valid license to use each copy of the App in its possession and shall take all necessary measures to avoid any unlawful or unauthorized use of the App. Where the App bears a distinctive trademark, logo or sign, such trademark, logo or sign shall remain the exclusive property of Licensor (or its respective owner) and Licensee shall not use or reproduce said trademarks, logos or signs without Licensor’s prior written consent.</p>\n" +
        "<p><strong>(2) Grant of License:</strong> Jalvidor hereby grants a personal, non-transferable, non-assignable, non-exclusive and revocable license to use the App for internal purposes and in connection with a duly licensed Software.</p>\n" +
        "<p><strong>(3) Term:</strong>The license to use the App is valid for the entire term of the legal copyright protection. The right to use the App is conditioned upon the Licensee’s continued compliance with the provisions of these terms of use and will terminate automatically, by operation of law, and without formalities, if Licensee fails to comply with any material term or conditions of these Terms of Use of Jalvidor App. </p>\n" +
        "<p><strong>(4) Restrictions:</strong> The license to use the App is exclusive of all other rights, and Licensor hereby reserves all rights not expressly granted to Licensee. Without in any way limiting the foregoing, the Licensee shall not (a) make any permanent or temporary reproduction of the App by any means or in any form; (b) translate, adapt, arrange, otherwise modify, or create derivative works based on the App (including without limitation in order to correct any possible faults in the App), or copy or reproduce any App which may result from such action; (c) distribute copies of the App, whether for consideration or free of charge, by any method whatsoever (including without limitation through rental); (d) sublicense, assign, pledge, or lend the App, whether for consideration or free of charge; (e) use the App to provide services in the nature of a service bureau, or in connection with providing facilities management or time-sharing, or (f) permit display, access or use of the App by anyone other than an Authorized User, or otherwise allow access to or disclose the App to third parties. </p>\n" +
        "<p><strong>(5) No reverse Engineering or Removal of Notices:</strong>Licensee shall not decompile, reverse engineer, disassemble, modify, translate, decipher or otherwise determine the source code of the App or any part thereof. Should Licensee wish to obtain information to facilitate the interoperability of App with other software, it shall ask Jalvidor whether the desired information is available. Licensee may not alter, obscure, remove or separate any propriety notices or labels from the App.</p>\n" +
        "<p><strong>(6) Export Controls: </strong>Licensee shall not export, re-export or allow the re-exportation of the App without the prior written consent of Licensor, and in any event, any export or re-export shall be subject to compliance with relevant export laws and regulations. In the event Licensee envisages selling or disposing of the system hardware on which the App is installed, the Licensee undertakes prior to relinquishing this system hardware to deinstall and permanently erase the App from the said system hardware.</p>\n" +
        "<p><strong>(7) Communications networks: </strong>Licensee acknowledges and agrees Jalvidor is not responsible for providing the services required to access the Software, such as but not limited to internet connection or mobile telecommunication. Jalvidor cannot be held liable for any malfunction or dysfunction arising out of or related to the network or technology used during the use of the App. In particular, it is the Licensee responsibility to make sure its telecom operator authorizes and enables Licensee to access the Software and the actual conditions for such use, in particular, the existence of any extra charges. </p>\n" +
        "<p><strong>(8)</strong> <strong>DISCLAIMER</strong>: THE APP IS PROVIDED \"AS IS\" AND WITHOUT REPRESENTATIONS OR WARRANTIES OF ANY KIND; JALVIDOR DISCLAIMS ANY AND ALL OTHER WARRANTIES, EXPRESS OR IMPLIED, INCLUDING WITHOUT LIMITATION ANY IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE OR NON-INFRINGEMENT. JALVIDOR DOES NOT REPRESENT OR WARRANT THAT THE OPERATION OF THE APP WILL BE UNINTERRUPTED OR ERROR-FREE.</p>\n" +
        "</div></div></div>";

    /**
     * Action bar setup runs right after the layout is set and before the views are looked up, so
     * an overriding setupActionBar cannot rely on the button or text view fields yet.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_of_use);

        setupActionBar();

        buttonAccept = (Button) findViewById(R.id.button_accept);
        buttonDecline = (Button) findViewById(R.id.button_decline);
        scrollableTextView = (TextView) findViewById(R.id.textview_terms_of_use);

        // Only below API 21 is the accept button's text colour set from a colour resource; from
        // API 21 on it keeps whatever the layout or theme gives it.
        if (Build.VERSION.SDK_INT < 21 && buttonAccept != null) { //change color in APIs < 21
            buttonAccept.setTextColor(getResources().getColor(R.color.blackJalvidorLoginFramework));
        }

        // Null checks let the layout omit the text view or either button; the matching setup step
        // is then simply skipped.
        if (scrollableTextView != null) {
            // ScrollingMovementMethod makes the TextView scroll its own text on drag, so the full
            // terms can be read inside a fixed-height view.
            scrollableTextView.setMovementMethod(new ScrollingMovementMethod());
            scrollableTextView.setText(Html.fromHtml(tou));
        }

        if (buttonAccept != null) {
            buttonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the tap happens, not when this handler is
                    // attached, so a listener registered after onCreate still receives the event.
                    if (mListener != null) {
                        mListener.onAcceptClick();
                    }
                }
            });
        }

        if (buttonDecline != null) {
            buttonDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeclineClick();
                    }
                }
            });
        }
    }

    /**
     * Protected and called from onCreate, so subclasses can override it to customise or skip the
     * bar; here the Up arrow is turned off and the title comes from a string resource.
     */
    protected void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.terms_of_use);
        }
    }

    /**
     * Callbacks for the two buttons; the activity itself takes no action on accept or decline,
     * leaving both outcomes to the implementer.
     */
    public interface OnButtonsClickListener {
        void onAcceptClick();
        void onDeclineClick();
    }

    /**
     * May be called before or after onCreate; the latest listener wins, and passing null makes
     * both buttons inert.
     */
    public void setOnButtonsClickListener(OnButtonsClickListener listener) {
        mListener = listener;
    }
}
