/*
 * Wraps the server's REST calls behind one instance: loginToPlm checks that the user may use the
 * collection feature, opens a session and keeps its id, and the data, image and upload calls send
 * that id with each request until closeConnectionToPlm ends the session. The server base address
 * is read from the preferences on every call, and endpoint paths are appended to it. Caught
 * network and parse failures are returned as status codes, null or false rather than thrown.
 */
package com.jalvidor.collection.API;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalvidor.collection.Collection;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Util.Utils;
import com.jalvidor.lectranetwork.FipCommunicationException;
import com.jalvidor.lectranetwork.NetworkUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;

public class Network {

    // FIP
    public static final int FIP_ERROR_404 = 4;
    /**
     * Status codes returned by loginToPlm; feature-check statuses other than 200 and 404 are
     * passed through unchanged, so callers may also see HTTP-like values beside these.
     */
    public static final int FIP_ERROR_500 = 2;
    public static final int FIP_ERROR_BAD_SERVER_URL = 1;
    public static final int FIP_UNKNOW_ERROR = 3;
    public static final int FIP_LOGIN_OK = 0;
    public static final String FEATURE_NAME = "MOBILE_COLLECTION";
    public static final int FEATURE_OK = 200;
    private static final String TAG = "Network";

    private static final String sessionUrl = "/enterpriseserver-web/rest/sessions";
    private static final String savedSearchesUrl = "/enterpriseserver-web/rest/styles-saved-searchs";

    private static Network ourInstance = new Network();
    /**
     * Set by a successful login, sent with every later request and cleared by
     * closeConnectionToPlm.
     */
    private String networkSessionId;
    /**
     * Only set when login succeeds; sendImageToPLM appends it to the upload path.
     */
    private String lastLogedUser = null;

    public static Network getInstance() {
        return ourInstance;
    }

    private Network() {
    }

    /**
     * Get search URL entered by user
     *
     * @return
     */
    public static String getSearchesUrl(){
        String fipAdress = null;
        if (getFipUrl() != null) {
            // For a server S this gives S/enterpriseserver-web/rest/styles-saved-searchs.
            fipAdress = getFipUrl().concat(savedSearchesUrl);
        }
        return fipAdress;
    }

    /**
     * Get PLM entered by user
     *
     * @return
     */
    public static String getFipUrl() {
        // Read from the preferences on each call, so a changed server takes effect at once; an
        // unset server gives an empty string, not null.
        return Collection.getInstance().getServer();
    }

    /**
     * Logs user in
     * @param username
     * @param password
     * @return
     */
    public int loginToPlm(String username, String password) {

        // The result starts as bad URL and is only raised to unknown error once the address passes
        // validation, so an invalid address returns FIP_ERROR_BAD_SERVER_URL without any network
        // call.
        int networkLoginResponse = FIP_ERROR_BAD_SERVER_URL;

        String fipUrl = getFipUrl();

        if (fipUrl != null && Utils.URLIsValid(fipUrl)) {
            networkLoginResponse = FIP_UNKNOW_ERROR;

            if (fipUrl != null) {
                String fipAdress = fipUrl.concat(sessionUrl);

                try {
                    // On vérifie si le compte utilisateur peut accéder à la feature
                    int featureStatus = NetworkUtil.isAuthorizedFeatureAtAddress(new URL(fipUrl), username, FEATURE_NAME, Collection.getInstance().getAcceptCertif());

                    if (featureStatus != NetworkUtil.SERVER_NOT_RESPOND) { // Si tout se passe bien

                        // The feature check must return 200 before credentials are sent; 404 maps
                        // to FIP_ERROR_404 and any other status, for example 403, is returned as
                        // is.
                        if (featureStatus == FEATURE_OK) { // Si OK on se connecte a la FIP
                            networkSessionId = NetworkUtil.login(new URL(fipAdress), username, password, Collection.getInstance().getAcceptCertif());

                            // A null session id from the login call leaves the result at
                            // FIP_UNKNOW_ERROR.
                            if (networkSessionId != null)
                                networkLoginResponse = FIP_LOGIN_OK;
                            else
                                Log.d("FL", "FIP_UNKNOW_ERROR LoginToPlm ");
                        } else if (featureStatus == 404)
                            networkLoginResponse = FIP_ERROR_404;
                        else
                            networkLoginResponse = featureStatus;
                    } else
                        networkLoginResponse = NetworkUtil.SERVER_NOT_RESPOND;
                } catch (SSLHandshakeException sslho) {
                    // SSLHandshakeException is caught before the general IOException clause, which
                    // would otherwise take it, and gets its own code.
                    networkLoginResponse = NetworkUtil.HANDSHAKEEXCEPTION;
                } catch (IOException | JSONException e) {
                    networkLoginResponse = FIP_UNKNOW_ERROR;
                } catch (FipCommunicationException e) {
                    networkLoginResponse = FIP_ERROR_500;
                }
            }
            else
            {
                Log.d("FL", "FIP_UNKNOW_ERROR LoginToPlm ");
            }
        }

        // Recording the user only on success ties the upload path to the account that holds the
        // session.
        if (networkLoginResponse == FIP_LOGIN_OK) // Success
        {
            lastLogedUser = username;
        }

        return networkLoginResponse;
    }

    /**
     * Close connection from user to FIP
     *
     * @return
     */
    public boolean closeConnectionToPlm() {

        // On clears le cache interne
        CacheProduct.getInstance().removeAllProducts();
        // Local product and image caches are emptied before the logout request, so they are
        // cleared even when logout fails or no session exists.
        CacheGlobal.getInstance().getImageCache().clearCache();

        if (getFipUrl() != null && sessionUrl != null && networkSessionId != null) {
            // The session id is both part of the URL, as S/enterpriseserver-web/rest/sessions/ID,
            // and passed to the logout call.
            String url = getFipUrl().concat(sessionUrl.concat("/").concat(networkSessionId));

            try {
                NetworkUtil.logout(new URL(url), networkSessionId, Collection.getInstance().getAcceptCertif());
                // True only when the logout call returns without an exception; the session id is
                // dropped locally in either case.
                networkSessionId = null;
                return true;
            } catch (IOException | JSONException | FipCommunicationException e) {
                e.printStackTrace();
            }
        }

        networkSessionId = null;
        return false;
    }

    /**
     * Returns a bitmap for a given image url
     *
     * @param bitmapUrl
     * @return
     */
    public Bitmap getBitmapFromString(String bitmapUrl) {

        Bitmap bData = null;

        try {
            // A malformed URL or other IO failure returns null, while a server communication error
            // returns the bundled no-image placeholder instead.
            bData = NetworkUtil.getBitmapData(new URL(bitmapUrl), networkSessionId, Collection.getInstance().getAcceptCertif());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FipCommunicationException e) {
            e.printStackTrace();
            bData = BitmapFactory.decodeResource(Collection.getInstance().getApplicationContext().getResources(), R.drawable.no_image_product);
        }

        return bData;
    }

    public JSONArray arrayFromRequest(String request) {

        // The request is a full URL and the configured server is only checked for non-null; any
        // network or JSON parse failure returns null.
        if (request != null) {
            if (getFipUrl() != null) {
                try {
                    String sReturn = NetworkUtil.getStringData(new URL(request), networkSessionId, Collection.getInstance().getAcceptCertif());
                    return new JSONArray(sReturn);
                } catch (IOException | JSONException | FipCommunicationException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String sendImageToPLM(String path, String name, byte[] image, boolean advancedTlS) {

        String binaryID = null;

        try {
            String paramId = "/binary-files";

            // Only the path is encoded; the user name is appended after it as is
            String stringUrl = getFipUrl().concat("/enterpriseserver-web/rest".concat(paramId + "?path").concat("=" + URLEncoder.encode(path, "utf-8").concat("/").concat(lastLogedUser)) + "&name=" + URLEncoder.encode(name, "utf-8"));
            // For example path "a b", name "x.png" and user u give
            // S/enterpriseserver-web/rest/binary-files?path=a+b/u&name=x.png, since URLEncoder
            // turns spaces into plus signs.
            URL url = new URL(stringUrl);

            // The image bytes are sent with PUT and the id is taken from the response's Location
            // header; any caught failure leaves binaryID null. The TLS flag comes from the caller
            // rather than the certificate preference.
            binaryID = NetworkUtil.startAdvancedCommunicationAndReturnHeader(url, "PUT", networkSessionId, image, advancedTlS, "Location");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FipCommunicationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return binaryID;
    }

    public Boolean linkProductToBinary(String productURN, String binaryId) {
        Boolean success = false;
        try {
            String stringUrl = getFipUrl().concat("/enterpriseserver-web/rest".concat("/products").concat("/" + productURN.concat("/representations/default")));
            URL url = new URL(stringUrl);

            // binaryId is inserted without quotes, so it must already be a valid JSON value; for
            // example 42 gives {"id":42,"fqn":"filemanagement.process.File"}.
            String binary = "{\"id\":" + binaryId + ",\"fqn\":\"filemanagement.process.File\"}";

            NetworkUtil.startAdvancedCommunication(url, "POST", networkSessionId, binary.getBytes(), Collection.getInstance().getAcceptCertif());

            // Reached only if the POST threw nothing; the call's return value is not looked at.
            success = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FipCommunicationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    public String getStringFromNetwork(String url){
        String retString = null;
        try {
            // Returns the raw response text fetched with the session id, or null on any caught
            // failure.
            retString =  NetworkUtil.getStringData(new URL(url), networkSessionId, Collection.getInstance().getAcceptCertif());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FipCommunicationException e) {
            e.printStackTrace();
        }
        return retString;
    }
}
