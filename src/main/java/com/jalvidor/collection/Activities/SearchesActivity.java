/*
 * Lists the searches fetched from the server and opens SearchResultActivity for the tapped one,
 * passing its id so that screen can find it in CacheSearch. onCreate and pull-to-refresh both call
 * refreshListview, which starts a SearchTask only when none is running. The task builds a fresh
 * list from the response and caches each search, and onPostExecute replaces the adapter contents
 * with it. The disconnect menu item and the back button both log out: loading is cancelled, the
 * image cache is cleared, and a UserLogoutTask clears the product cache, closes the server
 * connection and finishes the screen.
 */
package com.jalvidor.collection.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.API.CacheSearch;
import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Adapters.SearchesListAdapter;
import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Model.Search;
import com.jalvidor.collection.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchesActivity extends AppCompatActivity {
    private static final String TAG = "SearchesActivity";

    private SearchesListAdapter mListAdapter;
    /**
     * Non-null only while a load is running; it guards refreshListview and is reset in
     * onPostExecute and onCancelled.
     */
    private SearchTask mSearchTask = null;

    private SwipeRefreshLayout swipeContainer;


    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up is hidden; the screen is left through back or the disconnect item, and both of
            // these log out.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.style_search_title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_search_disconnect:
                logout();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The image cache is cleared at once on the main thread. The product cache and the connection
     * close are handled in the background, and the screen finishes once that work is done.
     */
    private void logout() {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        final UserLogoutTask logoutTask = new UserLogoutTask();
        logoutTask.execute();
        CacheGlobal.getInstance().getImageCache().clearCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searches);
        setupActionBar();

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.activity_search_swipe_refresh);

        final ListView searchList = (ListView) findViewById(R.id.activity_search_listview);
        mListAdapter = new SearchesListAdapter(this);
        searchList.setAdapter(mListAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final Search search = (Search) searchList.getAdapter().getItem(position);
                final Intent intent = new Intent(SearchesActivity.this, SearchResultActivity.class);
                intent.putExtra("selectedSearchId", search.getSearchId());
                startActivity(intent);
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListview();
            }
        });
        swipeContainer.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));

        // The list loads on every start, a recreation included, since its new adapter starts
        // empty. It is posted so the refresh indicator is set after onCreate returns.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                refreshListview();
            }
        });
    }

    private void refreshListview() {
        if (mSearchTask == null) {
            mSearchTask = new SearchTask();
            mSearchTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs straight after the logout task is started, without
        // waiting for it.
        logout();
        super.onBackPressed();
    }

    private void closeSearches() {
        finish();
    }

    public class UserLogoutTask extends AsyncTask<Void, Void, Boolean> {

        UserLogoutTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            CacheProduct.getInstance().clearCache();
            return Network.getInstance().closeConnectionToPlm();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Finishes whether or not closing the connection succeeded.
            closeSearches();
        }

        @Override
        protected void onCancelled() {
        }
    }

    public class SearchTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the background thread and read in onPostExecute; each task has its own list,
         * so every refresh starts empty.
         */
        ArrayList<Search> searches = new ArrayList<>();

        SearchTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final JSONArray jsonArray = Network.getInstance()
                    .arrayFromRequest(Network.getSearchesUrl());
            final boolean result;
            if (jsonArray != null) {
                // A malformed entry is logged and skipped. Each parsed search is cached, and the
                // list gets the instance the cache holds for its id, which is the one
                // SearchResultActivity later looks up.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        final JSONObject jsonSearch = jsonArray.getJSONObject(i);
                        final Search search = new Search(jsonSearch);
                        CacheSearch.getInstance().addSearch(search, !Collection.getInstance().useCache());
                        searches.add(CacheSearch.getInstance().getSearchById(search.getSearchId()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // True even when the array is empty or every entry failed, which clears the list.
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSearchTask = null;

            // On failure the list keeps its old entries and only the indicator stops.
            if (success) {
                mListAdapter.clear();
                mListAdapter.addAll(searches);
                mListAdapter.notifyDataSetChanged();
            }
            swipeContainer.setRefreshing(false);
        }

        @Override
        protected void onCancelled() {
            mSearchTask = null;
            swipeContainer.setRefreshing(false);
        }
    }
}
