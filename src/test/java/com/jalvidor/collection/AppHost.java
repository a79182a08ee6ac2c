package com.jalvidor.collection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.API.CacheSearch;
import com.jalvidor.collection.Activities.LoginActivity;
import com.jalvidor.collection.Activities.SearchResultActivity;
import com.jalvidor.collection.Activities.SearchesActivity;
import com.jalvidor.collection.Model.Search;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android and the PLM server do for the app here: the stub PLM server (stubs/plm_server.py)
 * started once for the JVM, the normal permissions granted, activities started as the app asks,
 * the main looper run while the app's tasks work, and the screen read as a user sees it.
 */
public final class AppHost {

    private static String stubUrl;

    private AppHost() {
    }

    /** The stub server's address, starting it on a free port the first time. */
    public static synchronized String stubUrl() throws Exception {
        if (stubUrl == null) {
            ProcessBuilder builder = new ProcessBuilder("python3", new File("stubs/plm_server.py").getAbsolutePath(), "0");
            builder.redirectErrorStream(true);
            final Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            if (line == null || !line.startsWith("listening on ")) {
                throw new IllegalStateException("stub PLM server did not start: " + line);
            }
            stubUrl = "http://127.0.0.1:" + line.substring("listening on ".length());
        }
        return stubUrl;
    }

    /**
     * Grants the normal permissions the manifest declares and points the server setting at the
     * stub; the app's caches start empty, as in a new process.
     */
    public static void installApp() throws Exception {
        CacheProduct.getInstance().removeAllProducts();
        CacheSearch.getInstance().clear();
        CacheGlobal.getInstance().getImageCache().clearCache();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Collection.getInstance().setServer(stubUrl());
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(10);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Accepts the terms, logs in on the launcher and returns the screen the login opens. */
    public static <T extends Activity> T login(String user, String password) throws Exception {
        installApp();
        Collection.getInstance().setTOU(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitLogin(login, user, password);
        return next(login);
    }

    /** Types the credentials, taps the login button and waits for the login to end. */
    public static void submitLogin(final LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.textInputUsername)).setText(user);
        ((EditText) login.findViewById(R.id.textInputPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        idleUntil(() -> login.findViewById(R.id.buttonLogin).isEnabled());
    }

    /** Logs in as anna and opens the named saved search, once its grid is loaded. */
    public static SearchResultActivity openSearch(String name) throws Exception {
        SearchesActivity searches = login("anna", "anna-pw");
        final ListView list = searches.findViewById(R.id.activity_search_listview);
        idleUntil(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Search) list.getItemAtPosition(i)).getSearchName().equals(name)) {
                list.performItemClick(null, i, 0);
            }
        }
        final SearchResultActivity result = next(searches);
        final SwipeRefreshLayout swipe = result.findViewById(R.id.activity_search_result_swipe_refresh);
        idleUntil(() -> result.findViewById(R.id.fab_search).getVisibility() == View.VISIBLE && !swipe.isRefreshing());
        return result;
    }

    /** The views of this type under the root, in layout order. */
    public static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Pulls the list down, as a user asks for a refresh. */
    public static void swipeToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The activity's name, title and the texts shown on it, a line each. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        text.append(" - ").append(title).append('\n');
        texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                String line = shown.toString().replace('\n', ' ');
                text.append("  ").append(line.length() > 100 ? line.substring(0, 100) + "..." : line).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
