package com.jalvidor.lectranetwork;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class NetworkUtil {

    public static final int SERVER_NOT_RESPOND = -1;
    public static final int SERVER_RESPOND = 200;
    public static final int HANDSHAKEEXCEPTION = -2;

    private static final String GET_VERSION = "/platform/rest/version/";
    private static final String SERVER_ALL_FEATURES = "/fade/rest/features/";
    private static final String USER_FEATURE_AUTHORIZED = "/fade/rest/features/%s/users/%s";
    private static int TIMEOUT = 60000;
    private static String SESSION_ID_NAME = "sessionId";

    private static final String POST = "POST";
    private static final String GET = "GET";

    private static final String SESSIONID = "X-SessionId";
    private static final String REFEREER = "X-Referer";

    /**
     * Socket factory which accepts every certificate, used only by connections opened with trust all hosts
     */
    private static volatile SSLSocketFactory trustAllSocketFactory;

    /**
     * Host name verifier which accepts every host name
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Build host address with offer protocol and host
     *
     * @param protocol offer protocol (http, https)
     * @param host     host address
     * @return a http address
     */
    private static String getHostServer(String protocol, String host) {
        return (protocol != null && host != null) ? protocol + "://" + host : null;
    }

    /**
     * Return a constant depending on server responds
     *
     * @param url server address
     * @return NetworkUtil.SERVER_NOT_RESPOND, NetworkUtil.SERVER_RESPOND, NetworkUtil.HANDSHAKEEXCEPTION
     */
    public static int ServerExists(URL url, boolean trustAllHosts) {

        int result;
        int responseCode = SERVER_NOT_RESPOND;
        String urlVersion = getHostServer(url.getProtocol(), url.getAuthority()) + GET_VERSION;

        try {
            HttpURLConnection urlConnection = initConnection(new URL(urlVersion), trustAllHosts);

            if (urlConnection == null)
                result = SERVER_NOT_RESPOND;
            else {
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setReadTimeout(TIMEOUT);
                urlConnection.setRequestMethod(GET);
                urlConnection.setRequestProperty(REFEREER, getHostServer(url.getProtocol(), url.getHost()));

                responseCode = urlConnection.getResponseCode();
                result = responseCode == 200 ? SERVER_RESPOND : SERVER_NOT_RESPOND;
            }

        } catch(SSLHandshakeException sslEx) {
            result = HANDSHAKEEXCEPTION;

        } catch (IOException ex) {
            result = responseCode;

        } catch (Exception ex) {
            result = responseCode;
        }

        return result;
    }

    /**
     * Give a text which contain features authorize for a existing connection
     *
     * @param loginUrl server address
     * @return the features text, or null if the server does not respond
     * @throws JSONException
     * @throws IOException
     */
    public static String authorizedFeaturesAtAddress(URL loginUrl, boolean trustAllHosts) throws IOException, JSONException, FipCommunicationException {
        String features;
        int valReturned = ServerExists(loginUrl, trustAllHosts);

        if (valReturned == SERVER_NOT_RESPOND) {
            features = null;
        } else if(valReturned == HANDSHAKEEXCEPTION) {
            throw new SSLHandshakeException(Integer.toString(valReturned));
        } else {
            String featuresUrlText = loginUrl + SERVER_ALL_FEATURES;
            URL featureUrl = new URL(featuresUrlText);
            HttpURLConnection urlConnection = initConnection(featureUrl, trustAllHosts);

            if (urlConnection == null)
                features = null;
            else {
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setReadTimeout(TIMEOUT);
                urlConnection.setRequestMethod(GET);
                urlConnection.setRequestProperty(REFEREER, getHostServer(featureUrl.getProtocol(), featureUrl.getHost()));

                int responseCode = urlConnection.getResponseCode();
                if (responseCode != 200) {
                    throw new FipCommunicationException(Integer.toString(responseCode));
                } else {
                    features = readStringStream(urlConnection.getInputStream());
                    urlConnection.disconnect();
                }
            }
        }

        return features;
    }

    /**
     * Check if user is authorized for the given url address
     *
     * @param loginUrl url address of fip server
     * @param user user name
     * @param featureName feature name
     * @return the http response code, or -1 if the check could not be done
     * @throws JSONException
     * @throws IOException
     */
    public static int isAuthorizedFeatureAtAddress(URL loginUrl, String user, String featureName, boolean trustAllHosts) throws IOException, JSONException, FipCommunicationException {
        int result = -1;
        int returnedCode = -1;
        int valReturned = ServerExists(loginUrl, trustAllHosts);

        if(valReturned == HANDSHAKEEXCEPTION) {
            throw new SSLHandshakeException(Integer.toString(valReturned));
        }

        if (valReturned != SERVER_NOT_RESPOND) {
            if (loginUrl == null || user == null || featureName == null) {
                result = returnedCode;
            } else {
                String url = loginUrl + USER_FEATURE_AUTHORIZED;
                url = String.format(url, featureName, user);
                URL featureUrl = new URL(url);
                HttpURLConnection urlConnection = initConnection(featureUrl, trustAllHosts);

                if(urlConnection == null)
                    result = returnedCode;
                else {

                    urlConnection.setRequestProperty(REFEREER, getHostServer(featureUrl.getProtocol(), featureUrl.getHost()));
                    urlConnection.setConnectTimeout(TIMEOUT);
                    urlConnection.setReadTimeout(TIMEOUT);
                    urlConnection.setRequestMethod(GET);

                    returnedCode = urlConnection.getResponseCode();

                    urlConnection.disconnect();
                    result = returnedCode;
                }
            }
        }

        return result;
    }

    /**
     * @param loginUrl url address
     * @param login    user name
     * @param password user password
     * @param trustAllHosts Whether or not a certificate is valid
     * @return return a session for login
     * @throws JSONException
     * @throws IOException
     */
    public static String login(URL loginUrl, String login, String password, boolean trustAllHosts) throws IOException, JSONException, FipCommunicationException {

        String returnedSessionId = "";

        HttpURLConnection urlConnection = initConnection(loginUrl, trustAllHosts);

        String credentials = login + ":" + password;
        String requestData = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        urlConnection.setRequestProperty("Authorization", requestData);
        urlConnection.setRequestMethod(POST);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);

        int responseCode = urlConnection.getResponseCode();
        if (responseCode != 201) {
            throw new FipCommunicationException(Integer.toString(responseCode));
        } else {

            String stream = readStringStream(urlConnection.getInputStream());
            if (stream != null) {
                JSONObject sessionIdJson = new JSONObject(stream);
                returnedSessionId = sessionIdJson.getString(SESSION_ID_NAME);
            }
            urlConnection.disconnect();
        }

        return returnedSessionId;
    }

    /**
     * @param logoutUrl url address
     * @param sessionId use session id to logout
     * @param trustAllHosts trust all hosts
     * @return return true if logout return OK
     * @throws JSONException
     * @throws IOException
     */
    public static boolean logout(URL logoutUrl, String sessionId, boolean trustAllHosts) throws IOException, JSONException, FipCommunicationException {

        boolean returnedStatus = false;

        HttpURLConnection urlConnection = initConnection(logoutUrl, trustAllHosts);

        urlConnection.setRequestProperty(SESSIONID, sessionId);
        urlConnection.setRequestMethod("DELETE");
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);

        int responseCode = urlConnection.getResponseCode();

        if (responseCode != 204) {
            throw new FipCommunicationException(Integer.toString(responseCode));
        } else {
            returnedStatus = true;
            urlConnection.disconnect();
            try {
                SSLContext sslContext = SSLContext.getDefault();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException noSuchAlgo) {
                //Do nothing, default Android socket factory will be used
            }
        }

        return returnedStatus;
    }

    /**
     * @param loginUrl url address
     * @param sessionId session id
     * @param trustAllHosts trust all hosts
     * @return get a string return by https get request
     * @throws JSONException
     * @throws IOException
     */
    public static String getStringData(URL loginUrl, String sessionId, boolean trustAllHosts) throws IOException, JSONException, FipCommunicationException {

        String returnedData;

        HttpURLConnection urlConnection = initConnection(loginUrl, trustAllHosts);

        urlConnection.setRequestProperty(SESSIONID, sessionId);
        urlConnection.setRequestMethod(GET);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
        urlConnection.setRequestProperty(REFEREER, getHostServer(loginUrl.getProtocol(), loginUrl.getHost()));

        int responseCode = urlConnection.getResponseCode();
        if (responseCode != 200) {
            throw new FipCommunicationException(Integer.toString(responseCode));
        } else {

            returnedData = readStringStream(urlConnection.getInputStream());

            urlConnection.disconnect();
        }

        return returnedData;
    }

    /**
     * @param loginUrl url address
     * @param sessionId session id
     * @param trustAllHosts trust all hosts
     * @return get a bitmap from a given url
     * @throws IOException
     */
    public static Bitmap getBitmapData(URL loginUrl, String sessionId, boolean trustAllHosts) throws IOException, FipCommunicationException {

        Bitmap returnedData;

        HttpURLConnection urlConnection = initConnection(loginUrl, trustAllHosts);

        urlConnection.setRequestProperty(SESSIONID, sessionId);
        urlConnection.setRequestProperty(REFEREER, getHostServer(loginUrl.getProtocol(), loginUrl.getHost()));
        urlConnection.setRequestMethod(GET);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);

        int responseCode = urlConnection.getResponseCode();
        if (responseCode != 200) {
            throw new FipCommunicationException(Integer.toString(responseCode));
        } else {

            returnedData = readBitmapStream(urlConnection.getInputStream());

            urlConnection.disconnect();
        }

        return returnedData;
    }

    /**
     * @param loginUrl      url address
     * @param requestMethod request method (GET, POST, ...)
     * @param sessionId     session id
     * @param dataToSend    data you want to send to server before starting communication
     * @return get a string return by http request
     * @throws IOException
     */
    public static String startAdvancedCommunication(URL loginUrl, String requestMethod, String sessionId, byte[] dataToSend, boolean trustAllHosts)
            throws IOException, FipCommunicationException {

        String returnedData;

        HttpURLConnection urlConnection = initConnection(loginUrl, trustAllHosts);

        urlConnection.setRequestProperty(SESSIONID, sessionId);
        urlConnection.setRequestProperty(REFEREER, getHostServer(loginUrl.getProtocol(), loginUrl.getHost()));
        urlConnection.setRequestMethod(requestMethod);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);

        if (dataToSend != null) {
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            OutputStream outputStream = urlConnection.getOutputStream();
            writeBytesStream(outputStream, dataToSend);
        }

        int responseCode = urlConnection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            throw new FipCommunicationException(Integer.toString(responseCode));
        } else {

            returnedData = readStringStream(urlConnection.getInputStream());

            urlConnection.disconnect();
        }

        return returnedData;
    }

    /**
     * @param loginUrl      url address
     * @param requestMethod request method (GET, POST, ...)
     * @param sessionId     session id
     * @param dataToSend    data you want to send to server before starting communication
     * @param headerName    name of the response header to return
     * @return the value of the given response header, or an empty string if no header name is given
     * @throws IOException
     */
    public static String startAdvancedCommunicationAndReturnHeader(URL loginUrl, String requestMethod, String sessionId, byte[] dataToSend, boolean trustAllHosts, String headerName)
            throws IOException, FipCommunicationException {

        String returnedData = "";

        HttpURLConnection urlConnection = initConnection(loginUrl, trustAllHosts);

        urlConnection.setRequestProperty(SESSIONID, sessionId);
        urlConnection.setRequestMethod(requestMethod);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);

        if (dataToSend != null) {
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            OutputStream outputStream = urlConnection.getOutputStream();
            writeBytesStream(outputStream, dataToSend);
        }

        int responseCode = urlConnection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            throw new FipCommunicationException(Integer.toString(responseCode));
        } else {

            if (headerName != null && !headerName.equals("")) {
                returnedData = urlConnection.getHeaderField(headerName);
            }

            urlConnection.disconnect();
        }

        return returnedData;
    }

    /**
     * <p>If trust all hosts is set to true then a request is possible even if certificate is invalid</p>
     * Create a http/https url connection and return this resource to refer to it
     *
     * @param url           current url address
     * @param trustAllHosts trust all hosts
     * @return a resource instance in order to use returned object
     */
    private static HttpURLConnection initConnection(URL url, boolean trustAllHosts) {
        HttpURLConnection returnedUrlConnection;
        try {
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("http")) {
                returnedUrlConnection = (HttpURLConnection) url.openConnection();
            } else if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                if (trustAllHosts) {
                    trustAllHosts();
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    SSLSocketFactory socketFactory = trustAllSocketFactory;
                    if (socketFactory != null) {
                        https.setSSLSocketFactory(socketFactory);
                    }
                    https.setHostnameVerifier(DO_NOT_VERIFY);
                    returnedUrlConnection = https;
                } else {
                    returnedUrlConnection = (HttpsURLConnection) url.openConnection();
                }
            } else
                returnedUrlConnection = null;
        } catch (Exception ex) {
            returnedUrlConnection = null;
        }

        return returnedUrlConnection;
    }

    /**
     * Read data from given stream and return them to produce a string
     *
     * @param inputStream http data to read
     * @return a string which contain http stream
     * @throws IOException
     */
    private static String readStringStream(InputStream inputStream) throws IOException {
        BufferedReader reader;
        StringBuilder total;

        reader = new BufferedReader(new InputStreamReader(inputStream));
        total = new StringBuilder();

        try {
            String line;

            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException ex) {
            //Do nothing
        }

        inputStream.close();
        return total.toString();
    }

    /**
     * Fill a bitmap with a given http stream
     *
     * @param inputStream http data to read
     * @return the decoded bitmap
     */
    private static Bitmap readBitmapStream(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Write data on server
     *
     * @param outputStream   server data flow
     * @param outputInBytes data you want to send to server
     */
    private static void writeBytesStream(OutputStream outputStream, byte[] outputInBytes) {
        try {
            outputStream.write(outputInBytes);
            outputStream.close();
        } catch (IOException e) {
            //Do nothing
        }
    }

    /**
     * Prepare a socket factory which trusts all hosts then a certificate is not always required
     */
    @SuppressLint("TrulyRandom")
    private static void trustAllHosts() {
        if (trustAllSocketFactory != null) {
            return;
        }
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[]{};
            }

            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }
        }};

        // Build a socket factory with the all-trusting trust manager
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            trustAllSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            //Do nothing
        }
    }
}
