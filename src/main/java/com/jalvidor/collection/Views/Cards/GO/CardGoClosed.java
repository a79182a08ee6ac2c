/*
 * Shows a GO card's colors, sizes and thumbnail in a collapsed layout and keeps them current by
 * listening to the card. setCardGO fills the three parts from the card's getters and then
 * subscribes. propertyChange routes the COLORS, SIZES and THUMBNAIL_IMAGE_URL events to the same
 * setters. The color and size setters also read the main color and main size from the current
 * card, so a card has to be set before either of them runs.
 */
package com.jalvidor.collection.Views.Cards.GO;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvidor.collection.Collection;
import com.jalvidor.collection.Model.Card.CardGO;
import com.jalvidor.collection.Model.Color;
import com.jalvidor.collection.Model.Size;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Util.ImageFetcher;
import com.jalvidor.collection.Views.Components.ColorsAndSizes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class CardGoClosed extends LinearLayout implements PropertyChangeListener {
    private static final String TAG = "CardGoClosed";
    private CardGO mCardGO;
    private ColorsAndSizes csView;
    private ImageView mThumbnailView;
    /**
     * Holds the last color list passed in and is used to skip repeated updates; sizes and the
     * image URL have no such store.
     */
    private ArrayList<Color> colors = null;
    private Context mContext;


    public CardGoClosed(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CardGoClosed(Context context) {
        this(context, null);
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_product_card_group_go, this, true);
        csView = (ColorsAndSizes) findViewById(R.id.go_colors_and_sizes);
        mThumbnailView = (ImageView) findViewById(R.id.go_closed_thumbnail);
    }


    public void setCardGO(CardGO cardGo) {
        // The card shown before, if any, stops being listened to
        if (mCardGO != null) {
            mCardGO.removeChangeListener(this);
        }
        mCardGO = cardGo;

        // A null card leaves the views showing the previous card and registers nothing.
        if (mCardGO != null) {

            ArrayList<Color> colors = mCardGO.getColors();
            ArrayList<Size> sizes = mCardGO.getSizes();
            String imageUrl = mCardGO.getThumbnailImageUrl();

            setColors(colors);
            setSizes(sizes);
            setImageUrl(imageUrl);

            mCardGO.addChangeListener(this);
        }
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();

        switch (property) {
            case CardGO.COLORS:
                ArrayList<Color> allColors = (ArrayList<Color>) evt.getNewValue();
                setColors(allColors);
                break;
            case CardGO.SIZES:
                ArrayList<Size> allSizes = (ArrayList<Size>) evt.getNewValue();
                setSizes(allSizes);
                break;
            case CardGO.THUMBNAIL_IMAGE_URL:
                String url = (String) evt.getNewValue();
                setImageUrl(url);
                break;
            default:
                break;
        }
    }

    /**
     * An equal list is skipped. A null list is recorded without touching the view, so the next
     * non-null list always reaches it.
     */
    private void setColors(ArrayList<Color> colors) {
        if (this.colors == null || !this.colors.equals(colors)) {
            if (csView != null && colors != null) {
                csView.setColors(colors, mCardGO.getMainColor());
            }
            this.colors = colors;
        }
    }

    /**
     * This runs on every call with no equality check, whenever both the component and the list are
     * set.
     */
    private void setSizes(ArrayList<Size> sizes) {
        if (csView != null && sizes != null) {
            csView.setSizes(sizes, mCardGO.getMainSize());
        }
    }

    /**
     * Loading goes through the app-wide ImageFetcher from the Collection instance; a null URL or a
     * null fetcher leaves the current thumbnail in place.
     */
    private void setImageUrl(String url) {
        if (mThumbnailView != null && url != null) {
            ImageFetcher imageFetcher = Collection.getInstance().getImageFetcher();

            if (imageFetcher != null) {
                imageFetcher.loadImage(url, mThumbnailView);
            }
        }
    }
}
