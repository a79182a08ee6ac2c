/*
 * Shows a product's cards in an expandable list, loads them in the background, and sends a photo
 * taken in another app back to the server. setProduct, the swipe gesture and onCreateView all go
 * through refreshCards, and it starts a RefreshTask only while mRefreshTask is null, so at most
 * one load runs at a time. The task builds a CardGO first, then CAD and BOM cards from the dockets
 * JSON, and on the UI thread hands them to the product, redraws the adapter and expands group 0
 * once per view. The photo button launches a matching app through a text/plain ACTION_SEND. Its
 * returned image is scaled, JPEG-compressed and uploaded by sendImageTask, which then starts
 * linkBinaryToProductTask to attach the uploaded binary to the product.
 */
package com.jalvidor.collection.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Adapters.ProductCardsAdapter;
import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Model.Card.CardBOM;
import com.jalvidor.collection.Model.Card.CardCAD;
import com.jalvidor.collection.Model.Card.CardGO;
import com.jalvidor.collection.Model.Card.CardModel;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProducts extends Fragment {

    /**
     * Matched as a substring of the lowercased package and activity names of installed share
     * targets in initShareIntent.
     */
    private static final String SNAPSHOT_PACKAGE_NAME = "jalvidor.lectrasnapshot";
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1236;
    /**
     * Key read from each docket JSON object; only the two values below produce cards, and any
     * other value is skipped.
     */
    private static final String SPEC_NAME = "specificationType";
    private static final String CAD_SPEC = "cad-specifications";
    private static final String BOM_SPEC = "bom-specifications";
    private ProductCardsAdapter mAdapter;
    private ExpandableListView listView;
    private Product mProduct;
    /**
     * Reset to true in each onCreateView, so only the first successful load after the view is
     * built expands group 0.
     */
    private boolean firstExpand;
    /**
     * Non-null while a load runs; it is cleared in onPostExecute, in onCancelled for the current
     * task, and in setProduct.
     */
    private RefreshTask mRefreshTask = null;
    private SwipeRefreshLayout swipeContainer;


    /**
     * Acts only when the product differs by equals. A load still running for the former product
     * is cancelled, so its cards go to no other product. A network reload is forced when the
     * cache is off; otherwise cards are fetched only if the product holds none.
     */
    public void setProduct(Product newProduct) {
        if (mProduct == null || !mProduct.equals(newProduct)) {
            if (mRefreshTask != null) {
                mRefreshTask.cancel(true);
                mRefreshTask = null;
            }
            mProduct = newProduct;
            refreshCards(!Collection.getInstance().useCache());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the product's own card tasks so they don't outlive this fragment.
        if (mProduct != null)
            mProduct.cancelCardTasks();

    }

    /**
     * Builds a fresh card list off the UI thread; the product's cards change only in onPostExecute
     * and only on success.
     */
    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled only by doInBackground, so a failed load leaves the product's previous cards in
         * place.
         */
        ArrayList<CardModel> cards = new ArrayList<>();

        RefreshTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // With no product the task reports failure, and onPostExecute only stops the spinner.
            if (mProduct == null) return false;

            // CardGO is always at index 0 of the new list, ahead of every docket card.
            cards.add(new CardGO(mProduct));

            if (!Collection.getInstance().useCache()) { // Drop cached images so they get reloaded
                CacheProduct.getInstance().removeImagesForProduct(mProduct);
            }

            // Sent to the server as the excludeNonUsable filter, taken from the app settings.
            String usableCardsOnly = Collection.getInstance().usableCardsOnly() ? "true" : "false";
            String oldURL = mProduct.getProductUrlDockets();
            // The parameter is appended with "?", so the docket URL must not already carry a query
            // string. The result looks like ".../dockets?excludeNonUsable=true". A product without
            // a dockets link gives no URL, which fails like a failed request.
            String newURL = oldURL != null ? oldURL.concat("?excludeNonUsable=").concat(usableCardsOnly) : null;
            // A null array means the request failed; the task then returns false and the old cards
            // stay.
            JSONArray jsonArray = Network.getInstance().arrayFromRequest(newURL);

            if (jsonArray == null) {
                return false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonCard = jsonArray.getJSONObject(i);
                    // The null fallback makes a missing key give null, so such entries are skipped
                    // rather than matched.
                    String cardSpec = jsonCard.optString(SPEC_NAME, null);

                    if (cardSpec == null) continue;
                    switch (cardSpec) {
                        case CAD_SPEC:
                            cards.add(new CardCAD(mProduct, jsonCard));
                            break;
                        case BOM_SPEC:
                            cards.add(new CardBOM(mProduct, jsonCard));
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    // A malformed entry is logged and skipped; the other entries are still read
                    // and the task still succeeds.
                    e.printStackTrace();
                }
            }
            // Success holds even when no entry matched, leaving a list with only the CardGO.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so a later refreshCards call can start a new load.
            mRefreshTask = null;

            if (success) {
                mProduct.setProductCards(cards);
                mAdapter.notifyDataSetChanged();
                expandCardGo();
            }
            // The spinner stops on both success and failure.
            swipeContainer.setRefreshing(false);
        }

        @Override
        protected void onCancelled() {
            // A load cancelled by setProduct leaves the one that replaced it running.
            if (mRefreshTask == this) {
                mRefreshTask = null;
                swipeContainer.setRefreshing(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_cards, container, false);
        firstExpand = true;
        listView = (ExpandableListView) rootView.findViewById(R.id.activity_product_card_expandable_list_view);
        listView.setGroupIndicator(null);
        // The adapter is given the product held at this moment.
        mAdapter = new ProductCardsAdapter(getContext(), mProduct);

        listView.setAdapter(mAdapter);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.product_cards_swipe);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCards(true);
            }
        });
        swipeContainer.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        // On a fresh view reloadCards decides whether to fetch; the post lets the spinner be shown
        // after the layout is attached. A restored view is only redrawn.
        if (savedInstanceState == null) {
            if (reloadCards()) {
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(true);
                        refreshCards(true);
                    }
                });
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // From API 23 on, the share app is launched only from onRequestPermissionsResult once
        // read-storage access is granted under code 200; on older APIs it is launched at once.
        mAdapter.setOnButtonPhotoClickListener(new ProductCardsAdapter.OnButtonPhotoClickListener() {
            @Override
            public void onClick() {
                if (shouldAskPermission()) {

                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};

                    int permsRequestCode = 200;

                    requestPermissions(perms, permsRequestCode);

                } else {
                    initShareIntent(SNAPSHOT_PACKAGE_NAME);
                }
            }
        });

        return rootView;
    }

    /**
     * Does nothing while a load runs, so a second swipe during a load leaves the spinner on until
     * that load ends. reload forces a fetch; otherwise a fetch happens only for a product with no
     * cards, and a product that already has cards just gets its spinner stopped and CardGO
     * expanded.
     */
    private void refreshCards(Boolean reload) {
        if (mRefreshTask == null) {
            if (reload) {
                mRefreshTask = new RefreshTask();
                mRefreshTask.execute();
            } else if (mProduct.getProductCards().size() == 0) {
                mRefreshTask = new RefreshTask();
                mRefreshTask.execute();
            } else if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
                expandCardGo();
            }
        }
    }

    /**
     * Only the first call per view expands group 0; later loads keep the user's expand state.
     */
    private void expandCardGo() {
        if (firstExpand) {
            this.listView.expandGroup(0);
            firstExpand = false;
        }
    }

    /**
     * True with no product, with no cards, or when the cache is off; with the cache on and three
     * cards it is false and the adapter is only redrawn.
     */
    private boolean reloadCards() {
        return (mProduct == null ||
                (mProduct.getProductCards().size() == 0) ||
                (mProduct.getProductCards().size() > 0 && !Collection.getInstance().useCache()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // An empty result array, as from an interrupted request, counts as denied, and
                // nothing is launched.
                boolean readAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (readAccepted) {
                    initShareIntent(SNAPSHOT_PACKAGE_NAME);
                }
                break;
        }
    }

    public static boolean shouldAskPermission() {
        // API 23 and above grant dangerous permissions at run time.
        return (Build.VERSION.SDK_INT > 22);
    }

    /**
     * Takes the first text/plain send target whose package or class name contains namePart and
     * restricts the intent to that package. With no targets, or no match, nothing is launched.
     */
    private void initShareIntent(String namePart) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        final PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(namePart) ||
                        info.activityInfo.name.toLowerCase().contains(namePart)) {
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return;
            }
            startActivityForResult(share, REQUEST_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE:

                // The returned data must carry the image Uri in EXTRA_STREAM plus the
                // annotation_name and annotation_folder extras.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri uri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
                        InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();

                        // Images over 2048 on either side are shrunk to fit while keeping their
                        // ratio. For 4096x1024 the ratio is 4.0, so the width stays 2048 and the
                        // height becomes 2048/4 = 512; for 1000x3000 the ratio is 0.333, so the
                        // height stays 2048 and the width becomes 682.
                        int maxWidth = 2048;
                        int maxHeight = 2048;
                        if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            float ratioBitmap = (float) width / (float) height;
                            float ratioMax = (float) maxWidth / (float) maxHeight;

                            int finalWidth = maxWidth;
                            int finalHeight = maxHeight;
                            if (ratioMax > ratioBitmap) {
                                finalWidth = (int) ((float) maxHeight * ratioBitmap);
                            } else {
                                finalHeight = (int) ((float) maxWidth / ratioBitmap);
                            }
                            // Truncation can give 0 for an extremely thin image, and
                            // createScaledBitmap rejects sizes that aren't positive, so such an
                            // image keeps its size.
                            if (finalWidth > 0 && finalHeight > 0) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
                            }
                        }

                        if (bitmap != null) {
                            String imageName = data.getExtras().getString("annotation_name");
                            String plmFolder = data.getExtras().getString("annotation_folder");

                            // Nothing is uploaded or shown unless both names came back.
                            if (imageName != null && plmFolder != null) {

                                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                                // JPEG at quality 50 keeps the upload small.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOS);
                                byte[] byteImage = byteArrayOS.toByteArray();

                                new sendImageTask(imageName, plmFolder, byteImage).execute();
                                // The local image is shown at once, without waiting for the upload
                                // to finish.
                                mProduct.setProductImage(bitmap);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Uploads the compressed image to the given folder, pulls the binary id from the reply, and on
     * success chains the link task.
     */
    public class sendImageTask extends AsyncTask<Void, Void, Boolean> {

        String imageId;
        String tImageName;
        String tPlmFolder;
        byte[] tImageBytes;

        public sendImageTask(String imageName, String plmFolder, byte[] imageBytes) {
            this.tImageName = imageName;
            this.tPlmFolder = plmFolder;
            this.tImageBytes = imageBytes;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String result = Network.getInstance().sendImageToPLM(tPlmFolder, tImageName, tImageBytes, Collection.getInstance().getAcceptCertif());

            // The binary id is the second-to-last path segment of the returned string.
            // "/binaries/123/content" splits into ["", "binaries", "123", "content"], giving
            // "123". At least three segments are needed; a failed upload returns none.
            String[] splitted = result != null ? result.split("/") : new String[0];
            if (splitted.length > 2) {
                imageId = splitted[splitted.length - 2];
            }

            // An empty segment also fails: "a//b" splits into ["a", "", "b"] and gives an empty
            // id.
            return !(imageId == null || imageId.isEmpty());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Only an uploaded binary is linked to the product
            if (success) {
                new linkBinaryToProductTask(mProduct.getProductId(), imageId).execute();
            }
        }
    }

    /**
     * Attaches the uploaded binary to the product by id; the result only reaches the base
     * onPostExecute, and no view shows it.
     */
    public class linkBinaryToProductTask extends AsyncTask<Void, Void, Boolean> {

        String tProductId;
        String tBinaryId;

        public linkBinaryToProductTask(String productId, String binaryId) {
            this.tProductId = productId;
            this.tBinaryId = binaryId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return Network.getInstance().linkProductToBinary(tProductId, tBinaryId);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }
    }
}
