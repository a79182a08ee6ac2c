/*
 * Shows one prototype's image and name, plus two icon-font glyphs, one of which marks the default
 * prototype. The constructor inflates the layout and gives both glyph views the icomoon.ttf asset
 * font with fixed sizes and characters. setPrototype then toggles the default marker, sets the
 * name and asks CacheGlobal to load the image URL into the square image view. The
 * made-with-variant glyph is configured once, and setPrototype never changes it.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Model.Prototype;
import com.jalvidor.collection.R;

/**
 * Component displaying a single prototype: its image, name and default marker
 */

public class PrototypeView extends RelativeLayout {

    private SquareImageView mPrototypeImage;
    private TextView mPrototypeDefault;
    private TextView mPrototypeName;
    private TextView mMadeWithVariant;

    public PrototypeView(Context context) {
        this(context, null);
    }

    public PrototypeView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_prototype_view, this, true);

        mPrototypeImage = (SquareImageView) findViewById(R.id.component_prototype_image);
        mPrototypeDefault = (TextView) findViewById(R.id.component_prototype_default);
        mPrototypeName = (TextView) findViewById(R.id.component_prototype_name);
        mMadeWithVariant = (TextView) findViewById(R.id.component_prototype_made_with_variant);
        if (mPrototypeDefault != null) {
            // The glyph characters only render as icons with this asset font, and a separate
            // Typeface is created from the asset for each of the two views.
            mPrototypeDefault.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "icomoon.ttf"));
            // setTextSize with a single argument uses scaled pixels, so the sizes 18 and 25 follow
            // the user's font scale.
            mPrototypeDefault.setTextSize(18);
            mPrototypeDefault.setText(String.valueOf((char) 0xe603));
        }
        if (mMadeWithVariant != null) {
            mMadeWithVariant.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "icomoon.ttf"));
            mMadeWithVariant.setTextSize(25);
            mMadeWithVariant.setText(String.valueOf((char) 0xe800));
        }
    }

    public void setPrototype(Prototype p){
        // A null prototype returns without touching the views, so they keep the previous
        // prototype's data.
        if(p != null){
            setIsDefault(p.isPrototypeDefaultPrototype());
            setName(p.getPrototypeName());
            setImageUrl(p.getPrototypeImageUrl());
        }
    }

    private void setIsDefault(Boolean isDefault){
        if(mPrototypeDefault != null){
            // isDefault is a Boolean that gets unboxed here, so it must not be null.
            mPrototypeDefault.setVisibility((isDefault ? View.VISIBLE : View.GONE));
        }
    }

    private void setName(String name){
        if(mPrototypeName != null){
            mPrototypeName.setText((name == null ? "" : name));
        }
    }

    private void setImageUrl(String url){
        if(mPrototypeImage != null){
            CacheGlobal.getInstance().loadImageInImageView(url, mPrototypeImage);
        }
    }

}
