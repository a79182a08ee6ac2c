/*
 * Pages through the products of one search, one page per product, starting at the product chosen
 * on the previous screen. The product and search are looked up in their caches by the ids in the
 * launch intent. mProduct always holds the product on the selected page: onPageSelected updates
 * it, and the left and right buttons step one position from it. Each page change renews the action
 * bar title and the button labels, which show the neighbouring products.
 */
package com.jalvidor.collection.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.API.CacheSearch;
import com.jalvidor.collection.Adapters.FragmentProductsAdapter;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Model.Search;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Views.Components.ButtonSuffix;

public class ProductPagerActivity extends AppCompatActivity {

    private static final String TAG = "ProductPagerActivity";

    private FragmentProductsAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private Product mProduct;
    private Search mSearch;
    private Button buttonLeft;
    private ButtonSuffix buttonRight;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void changeActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_product_cards);

        // Set product from parent's extra intent data
        String productID = getIntent().getStringExtra("selectedProductId");
        // Both lookups use string extras, selectedProductId and searchId, set by the launching
        // screen.
        mProduct = CacheProduct.getInstance().getProduct(productID);
        String searchID = getIntent().getStringExtra("searchId");
        mSearch = CacheSearch.getInstance().getSearchById(searchID);

        mSectionsPagerAdapter = new FragmentProductsAdapter(getSupportFragmentManager());
        mSectionsPagerAdapter.setSearch(mSearch);
        mViewPager = (ViewPager) findViewById(R.id.products_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The pager opens on the chosen product's position in the search's product list.
        mViewPager.setCurrentItem(mSearch.getProducts().indexOf(mProduct));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mProduct in step with the visible page, since both button handlers and
                // labels compute from it.
                Product product = mSearch.getProducts().get(position);
                mProduct = product;
                setTitleFromProduct(product);
            }
        });

        buttonLeft = (Button) findViewById(R.id.activity_product_button_left);
        buttonRight = (ButtonSuffix) findViewById(R.id.activity_product_button_right);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLeftProduct();
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToRightProduct();
            }
        });

        // Shows the up arrow, which onOptionsItemSelected handles by finishing this screen.
        setupActionBar();
        setTitleFromProduct(mProduct);
        setButtonsTitleFromProduct(mProduct);
    }

    /**
     * Clamped at the first page: from index 0 the target -1 becomes 0, so nothing moves.
     */
    private void goToLeftProduct() {
        int index = mSearch.getProducts().indexOf(mProduct) - 1;
        mViewPager.setCurrentItem(index >= 0 ? index : 0, true);
    }

    /**
     * Clamped at the last page: with 5 products, from index 4 the target 5 becomes 4.
     */
    private void gotToRightProduct() {
        int index = mSearch.getProducts().indexOf(mProduct) + 1;
        mViewPager.setCurrentItem(index < mSearch.getProducts().size() ? index : mSearch.getProducts().size() - 1, true);
    }

    private void setButtonLeftText(String title) {
        if (buttonLeft != null) {
            // A null title clears the label, as on the first product.
            buttonLeft.setText(title == null ? "" : "\u276e ".concat(title));
        }
    }

    private void setButtonRightText(String title) {
        if (buttonRight != null) {
            buttonRight.setTitle(title);
        }
    }

    /**
     * The title changes only for a product with a displayed value; the buttons are relabelled
     * either way.
     */
    private void setTitleFromProduct(Product product) {
        if (product == null) return;
        String title = product.getDisplayedValueAndVersion();
        if (title != null) changeActionBarTitle(title);

        setButtonsTitleFromProduct(product);
    }

    /**
     * Neighbours come from the search's product list: with 3 products, index 0 has no left
     * neighbour and index 2 none on the right. A product missing from the list gets index -1, so
     * it has no left neighbour and the first product as its right one.
     */
    private void setButtonsTitleFromProduct(Product product) {
        if (product == null) return;
        Product productL = null;
        Product productR = null;

        int index = mSearch.getProducts().indexOf(product);
        if (index >= 1) {
            productL = mSearch.getProducts().get(index - 1);
        }

        if (index <= mSearch.getProducts().size() - 2) {
            productR = mSearch.getProducts().get(index + 1);
        }

        setButtonLeftText(productL == null ? null : productL.getDisplayedValueAndVersion());
        setButtonRightText(productR == null ? null : productR.getDisplayedValueAndVersion());
    }
}
