/*
 * Renders one product in a grid cell: its displayed name, its version in parentheses and a
 * thumbnail. setProduct fills the texts and asks CacheProduct to load the thumbnail using the
 * application's image fetcher. It then moves the cell's change listener from the previous product
 * to the new one. When the current product later fires a Product.IMAGE property change,
 * propertyChange puts the new bitmap into the image view, so an image set on the product after
 * binding still reaches the cell.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ProductCellView extends RelativeLayout implements PropertyChangeListener {

    private TextView txtName;
    private TextView txtVersion;
    private ImageView imageView;

    private Product mProduct;

    public ProductCellView(Context context) {
        this(context, null);
    }

    public ProductCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.grid_cell_layout, this, true);

        txtName = (TextView) findViewById(R.id.grid_cell_product_name);
        txtVersion = (TextView) findViewById(R.id.grid_cell_product_version);
        imageView = (ImageView) findViewById(R.id.grid_cell_image_product);
    }

    /**
     * Set product to ProductCellView
     * @param p product
     */
    public void setProduct(Product p) {
        // p must not be null. The cell listens to the product it shows now only, and
        // propertyChange takes image changes only from that product.
        setName(p.getDisplayedValue());
        setVersion(p.getDisplayedVersion());
        setImageFromProduct(p);
        // Removing this cell from the old product's listeners means that product no longer holds a
        // reference to this view once the cell is reused.
        if (mProduct != null) {
            mProduct.removeChangeListener(this);
        }
        mProduct = p;

        mProduct.addChangeListener(this);
    }

    private void setName(String name) {
        if (txtName != null) {
            txtName.setText(name == null ? "" : name);
        }
    }

    private void setVersion(String version) {
        if (txtVersion != null) {
            // A version "2" is shown as "(2)", and null shows nothing rather than "()".
            txtVersion.setText((version == null ? "" : "(".concat(version).concat(")")));
        }
    }

    private void setImageFromProduct(Product p) {
        if (imageView != null) {
            if (p != null) {
                CacheProduct.getInstance().loadThumbnailInImageView(p, imageView, Collection.getInstance().getImageFetcher());
            }
            else {
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        String propertyName = propertyChangeEvent.getPropertyName();

        // Only the "image" property of the shown product is handled; other events are ignored.
        if (propertyChangeEvent.getSource() != mProduct) {
            return;
        }
        switch (propertyName) {
            case Product.IMAGE: {
                // The new value is cast to Bitmap, so IMAGE events must carry a Bitmap or null.
                setImage((Bitmap)propertyChangeEvent.getNewValue());
                break;
            }
        }
    }

    private void setImage(Bitmap newImage) {
        // A null bitmap is ignored, so the previous thumbnail stays visible instead of being
        // cleared.
        if (imageView != null && newImage != null) {
            imageView.setImageBitmap(newImage);
        }
    }
}
