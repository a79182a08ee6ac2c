/*
 * Tile that shows a product's displayed name and thumbnail. Until setProduct is called it shows
 * the placeholder "Material Name". setProduct fills in the name and asks the shared CacheProduct
 * instance to load the thumbnail with the app-wide image fetcher. The product is kept so callers
 * can read it back.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.R;

public class MaterialView extends RelativeLayout {

    private TextView mTextview;
    private SquareImageView mImageView;
    private Product mProduct;

    public MaterialView(Context context) {
        this(context, null);
    }

    public MaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_material_view, this, true);

        mTextview = (TextView) findViewById(R.id.material_textview);
        mImageView = (SquareImageView) findViewById(R.id.material_image);

        setMaterialName("Material Name");
    }

    /**
     * A null product is stored, but the name and image already shown stay. A product without a
     * thumbnail link keeps the previous image.
     */
    public void setProduct(Product product) {
        mProduct = product;
        if (product != null) {
            if (mProduct.getDisplayedValue() != null)
                setMaterialName(mProduct.getDisplayedValue());
            else
                setMaterialName("");

            if (mProduct.getProductUrlThumbnail() != null) {
                CacheProduct.getInstance().loadThumbnailInImageView(mProduct, mImageView,
                        Collection.getInstance().getImageFetcher());
            }
        }
    }

    /**
     * Reads the text view, so it returns the placeholder before any product is set and "" for a
     * product whose displayed value is null.
     */
    public String getDisplayedValue() {
        return mTextview.getText().toString();
    }

    public Product getProduct() {
        return mProduct;
    }

    private void setMaterialName(String materialName) {
        if (mTextview != null) {
            mTextview.setText(materialName == null ? "" : materialName);
        }
    }

}
