/*
 * Shows the expanded content of a GO card: full image, description, colors and sizes,
 * classifications, main material, retail and wholesale costs, and an optional photo button.
 * setCardGO reads each value from the card and routes it to a setter that fills a section and sets
 * its container's visibility, then subscribes to both the card and its product. propertyChange
 * sends later events to the same setters. This includes Product.IMAGE from the product, which
 * replaces the displayed image with a bitmap scaled to fit the view. The photo button only
 * forwards clicks to a listener registered from outside.
 */
package com.jalvidor.collection.Views.Cards.GO;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Model.Card.CardGO;
import com.jalvidor.collection.Model.Color;
import com.jalvidor.collection.Model.Component;
import com.jalvidor.collection.Model.Cost;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Model.Size;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Util.Utils;
import com.jalvidor.collection.Views.Components.ColorsAndSizes;
import com.jalvidor.collection.Views.Components.Costs;
import com.jalvidor.collection.Views.Components.FlowLayout;
import com.jalvidor.collection.Views.Components.MaterialView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class CardGoOpened extends LinearLayout implements PropertyChangeListener {

    private static final String TAG = "CardGoOpened";
    private CardGO mCardGO;

    private ImageView mImageViewProduct;
    private TextView mDescription;
    private ColorsAndSizes mColorsAndSizes;
    private FlowLayout mClassifs;
    private MaterialView mMaterialView;
    private LinearLayout mClassificationsContainer;
    private LinearLayout mMaterialContainer;
    private Costs mRetailView;
    private Costs mWholesalerView;
    private LinearLayout mRetailContainer;
    private LinearLayout mWholeContainer;
    private LinearLayout mColorsAndSizesContainer;
    private Button mButton;

    /**
     * Holds the last classification list drawn; it is compared by equals so that an equal list
     * does not rebuild the tag views.
     */
    private ArrayList<String> currentClassifs;
    private Context mContext;


    /**
     * Null until set from outside, and clicks made before then do nothing.
     */
    private OnButtonPhotoClickListener mListener;

    public void setOnButtonPhotoClickListener(OnButtonPhotoClickListener listener) {
        mListener = listener;
    }

    public CardGoOpened(Context context) {
        this(context, null);
    }

    public CardGoOpened(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_product_card_child_go, this, true);

        mImageViewProduct = (ImageView) findViewById(R.id.activity_go_open_imageview_product);
        mDescription = (TextView) findViewById(R.id.activity_go_open_textview_description);
        mColorsAndSizes = (ColorsAndSizes) findViewById(R.id.activity_go_open_clors_and_sizes);
        mClassifs = (FlowLayout) findViewById(R.id.activity_go_open_classifications);
        mMaterialView = (MaterialView) findViewById(R.id.activity_go_open_main_component);

        mClassificationsContainer = (LinearLayout) findViewById(R.id.activity_go_open_classifications_container);
        mMaterialContainer = (LinearLayout) findViewById(R.id.activity_go_open_material_container);
        mRetailView = (Costs) findViewById(R.id.activity_go_open_costs_retail);
        mWholesalerView = (Costs) findViewById(R.id.activity_go_open_costs_wholesaler);
        mRetailContainer = (LinearLayout) findViewById(R.id.activity_go_open_costs_retail_container);
        mWholeContainer = (LinearLayout) findViewById(R.id.activity_go_open_costs_wholesaler_container);
        mColorsAndSizesContainer = (LinearLayout) findViewById(R.id.child_go_colors_and_sizes_container);

        mButton = (Button) findViewById(R.id.card_go_open_button_image);

        // Clears whatever text the layout gives the description; setDescription replaces the text
        // only when given a non-null value.
        mDescription.setText("");

        // The photo button is shown only when the given package is installed on the device. Its
        // label is a glyph from the bundled icon font, and mListener is read at click time, so a
        // listener set after construction still receives clicks.
        boolean snapshotAppInstalled = Utils.isPackageInstalled("com.jalvidor.JalvidorSnapshot", context.getPackageManager());
        if (snapshotAppInstalled) {
            mButton.setVisibility(View.VISIBLE);

            mButton.setTypeface(Typeface.createFromAsset( getContext().getAssets(), "icomoon.ttf" ));
            mButton.setText("\ue606");

            mButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick();
                    }
                }
            });
        } else {
            mButton.setVisibility(View.GONE);
        }
    }

    public void setCardGO(CardGO cardGo) {

        // cardGo must not be null, since it is dereferenced at once. The setters below read
        // mCardGO for the main color and size, so it is assigned first, once the card and the
        // product shown before stop being listened to.
        if (mCardGO != null) {
            mCardGO.removeChangeListener(this);
            if (mCardGO.getProduct() != null) {
                mCardGO.getProduct().removeChangeListener(this);
            }
        }
        mCardGO = cardGo;

        String imageUrl = mCardGO.getFullImageUrl();
        String description = mCardGO.getDescription();
        ArrayList<Color> colors = mCardGO.getColors();
        ArrayList<Size> sizes = mCardGO.getSizes();
        ArrayList<String> classifs = mCardGO.getClassifs();
        Component mainComponent = mCardGO.getMainMaterial();
        Cost cost = mCardGO.getCost();

        setImageUrl(imageUrl);
        setDescription(description);
        setColors(colors);
        setSizes(sizes);
        setClassifications(classifs);
        setMainMaterial(mainComponent);
        setCost(cost);

        // Listeners are added after all setters have run, so the first values come from the
        // getters above and later changes come through propertyChange. The product is subscribed
        // too, so its IMAGE change reaches setImage.
        cardGo.addChangeListener(this);
        if(cardGo.getProduct() != null) {
            cardGo.getProduct().addChangeListener(this);
        }
    }

    /**
     * A null URL leaves the current image. When the app's cache setting is off, the URL's bitmap
     * is first removed from the global in-memory image cache, and only then does the fetcher load
     * the URL into the view.
     */
    private void setImageUrl(String url){
        if (mImageViewProduct == null || url == null)
            return;
        if (!Collection.getInstance().useCache()) {
            CacheGlobal.getInstance().getImageCache().removeBitmapFromMemCache(url);
        }
        Collection.getInstance().getImageFetcher().loadImage(url, mImageViewProduct);
    }

    /**
     * A null description keeps the previous text but hides the view, and an empty one hides it
     * too.
     */
    private void setDescription(String desc){
        if (mDescription != null) {
            if(desc != null)
            {
                mDescription.setText(desc);
            }
            mDescription.setVisibility( desc != null && !desc.isEmpty()  ?  View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null list leaves the component's current colors, because the visibility check reads the
     * component, not this argument.
     */
    private void setColors(ArrayList<Color> colors){
        if (mColorsAndSizes != null) {
            if(colors != null) {
                mColorsAndSizes.setColors(colors, mCardGO.getMainColor());
            }
        }
        checkColorsAndSizesVisibility();
    }

    private void setSizes(ArrayList<Size> sizes){
        if (mColorsAndSizes != null) {
            if(sizes != null) {
                mColorsAndSizes.setSizes(sizes, mCardGO.getMainSize());
            }
        }
        checkColorsAndSizesVisibility();
    }

    /**
     * The container is shown only when the component holds at least one color and at least one
     * size; for example, three colors with an empty size list hide it. The lists are read back
     * from ColorsAndSizes, so the check reflects what the component kept rather than what was
     * passed in.
     */
    private void checkColorsAndSizesVisibility(){
        if(mColorsAndSizes == null){
            if(mColorsAndSizesContainer != null){
                mColorsAndSizesContainer.setVisibility(View.GONE);
            }
        }
        else {
            ArrayList<Color> colors = mColorsAndSizes.getColors();
            ArrayList<Size> sizes = mColorsAndSizes.getSizes();
            if (colors != null &&
                    sizes != null &&
                    colors.size() > 0 &&
                    sizes.size() > 0) {
                mColorsAndSizesContainer.setVisibility(View.VISIBLE);
            }
            else {
                mColorsAndSizesContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each change rebuilds all tag views: white text on black, 10 px padding on each side, 16 sp
     * text, sized to content. An empty list hides the container and the FlowLayout, and the stored
     * list is updated even when the FlowLayout is missing.
     */
    private void setClassifications(ArrayList<String> classifs) {
        if(currentClassifs == null || !currentClassifs.equals(classifs)){

            if (mClassifs != null) {
                ArrayList<View> tempClassifsView = new ArrayList<>();

                for (String classif : classifs) {
                    TextView txt = new TextView(mContext);
                    txt.setText(classif);
                    txt.setPadding(10,10,10,10);
                    txt.setTextColor(android.graphics.Color.WHITE);
                    txt.setBackgroundColor(android.graphics.Color.BLACK);
                    txt.setTextSize(16);
                    txt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    tempClassifsView.add(txt);
                }
                mClassifs.setViews(tempClassifsView);
                mClassificationsContainer.setVisibility(classifs.size() == 0 ? GONE : VISIBLE);
                // The FlowLayout takes on its container's visibility.
                mClassifs.setVisibility(mClassificationsContainer.getVisibility());
            }
            currentClassifs = classifs;
        }
    }

    /**
     * A null material hides both the container and the view, but it is still passed to the
     * MaterialView.
     */
    private void setMainMaterial(Component material) {
        mMaterialContainer.setVisibility(material == null ? View.GONE : View.VISIBLE);
        mMaterialView.setVisibility(mMaterialContainer.getVisibility());
        if (mMaterialView != null) {
            mMaterialView.setProduct(material);
        }
    }

    /**
     * A null cost hides both cost sections. Otherwise the retail section gets target IMU, retail
     * price and retail target cost, and the wholesale section gets target gross profit, selling
     * price and selling target cost, both with the cost's currency symbol. Each section stays
     * visible only if at least one of its three strings is non-null and non-empty; for example, a
     * cost with only a selling price shows the wholesale section and hides the retail one.
     */
    private void setCost(Cost cost) {
        mRetailContainer.setVisibility(cost == null ? GONE : VISIBLE);
        mWholeContainer.setVisibility(cost == null ? GONE : VISIBLE);

        if (cost != null) {
            if (mRetailView != null) {
                mRetailView.setCurrencySymbol(cost.getmCurrencySymbol());
                mRetailView.setTargetValue(cost.getmTargetIMU());
                mRetailView.setPriceValue(cost.getmRetailPrice());
                mRetailView.setCostValue(cost.getmRetailTargetCost());

                if ((cost.getmTargetIMU() != null && !cost.getmTargetIMU().isEmpty())
                        || (cost.getmRetailPrice() != null && !cost.getmRetailPrice().isEmpty())
                        || (cost.getmRetailTargetCost() != null && !cost.getmRetailTargetCost().isEmpty())) {
                    mRetailContainer.setVisibility(VISIBLE);
                } else {
                    mRetailContainer.setVisibility(GONE);
                }
            }

            if (mWholesalerView != null) {
                mWholesalerView.setCurrencySymbol(cost.getmCurrencySymbol());
                mWholesalerView.setTargetValue(cost.getmTargetGrossProfit());
                mWholesalerView.setPriceValue(cost.getmSellingPrice());
                mWholesalerView.setCostValue(cost.getmSellingTargetCost());

                if ((cost.getmTargetGrossProfit() != null && !cost.getmTargetGrossProfit().isEmpty())
                        || (cost.getmSellingPrice() != null && !cost.getmSellingPrice().isEmpty())
                        || (cost.getmSellingTargetCost() != null && !cost.getmSellingTargetCost().isEmpty())) {
                    mWholeContainer.setVisibility(VISIBLE);

                } else {
                    mWholeContainer.setVisibility(GONE);

                }
            }
        }

        // Keep the cost views' visibility in line with their containers
        mRetailView.setVisibility(mRetailContainer.getVisibility());
        mWholesalerView.setVisibility(mWholeContainer.getVisibility());

    }

    /**
     * Event names come from CardGO, except Product.IMAGE, which comes from the product subscribed
     * in setCardGO. Each new value is cast to the type its setter takes, and other names are
     * ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();

        switch (property) {
            case CardGO.FULL_IMAGE_URL:
                setImageUrl((String) evt.getNewValue());
                break;
            case CardGO.DESCRIPTION:
                setDescription((String) evt.getNewValue());
                break;
            case CardGO.CLASSIFICATIONS:
                ArrayList<String> classifs = (ArrayList<String>) evt.getNewValue();
                setClassifications(classifs);
                break;
            case CardGO.COLORS:
                ArrayList<Color> cs = (ArrayList<Color>) evt.getNewValue();
                setColors(cs);
                break;
            case CardGO.SIZES:
                ArrayList<Size> ss = (ArrayList<Size>) evt.getNewValue();
                setSizes(ss);
                break;
            case CardGO.MAINMATERIAL:
                setMainMaterial((Component) evt.getNewValue());
                break;
            case CardGO.COSTS:
                setCost((Cost) evt.getNewValue());
                break;
            case Product.IMAGE:
                setImage((Bitmap) evt.getNewValue());
                break;
            default:
                break;
        }
    }

    /**
     * The bitmap arrives with a Product.IMAGE event, and a null bitmap leaves the current image in
     * place.
     */
    private void setImage(Bitmap image) {
        if (mImageViewProduct != null && image != null) {
            // A bitmap larger than a laid-out view in either dimension is scaled down, keeping its
            // aspect ratio. A bitmap with a lower width to height ratio than the view keeps the
            // height and derives the width; otherwise the width is kept and the height is
            // derived. Example: an 800x600 view and a 1000x2000 bitmap give a ratio of 0.5 and a
            // 300x600 result. A view not laid out yet (0x0) shows the bitmap as it is.
            if((image.getWidth() > mImageViewProduct.getWidth() || image.getHeight() > mImageViewProduct.getHeight())
                    && mImageViewProduct.getWidth() > 0 && mImageViewProduct.getHeight() > 0) {
                int bitmapWidth = image.getWidth();
                int bitmapHeight = image.getHeight();
                int maxWidth = mImageViewProduct.getWidth();
                int maxHeight = mImageViewProduct.getHeight();
                float ratioBitmap = (float) bitmapWidth / (float) bitmapHeight;
                float ratioMax = (float) maxWidth / (float) maxHeight;

                int finalWidth = maxWidth;
                int finalHeight = maxHeight;
                if (ratioMax > ratioBitmap) {
                    finalWidth = (int) ((float) maxHeight * ratioBitmap);
                } else {
                    finalHeight = (int) ((float) maxWidth / ratioBitmap);
                }
                // The last argument turns on filtering while scaling, which smooths the downscaled
                // bitmap.
                Bitmap r = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
                mImageViewProduct.setImageBitmap(r);
            }else {
                mImageViewProduct.setImageBitmap(image);
            }
        }
    }

    /**
     * The host implements this to react to the photo button; it is called with no arguments, so it
     * carries no information about the card.
     */
    public interface OnButtonPhotoClickListener {
        public void onClick();
    }
}
