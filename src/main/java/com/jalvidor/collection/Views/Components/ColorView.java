/*
 * Swatch that paints a colour and can mark it as the default with an icon glyph from the icomoon
 * font asset. The constructor reads the default flag, inflates the layout and sets up the glyph's
 * typeface and size. setColor and setDefault then update the swatch for the colour it stands for.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.collection.Model.Color;
import com.jalvidor.collection.R;

public class ColorView extends LinearLayout {

    private View mForegroundView;
    private TextView defaultTextview;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorView, 0, 0);
        Boolean isDefaultColor = attributes.getBoolean(0, false);
        attributes.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_color_view, this, true);

        mForegroundView = findViewById(R.id.component_color_view_view_foreground);
        defaultTextview = (TextView) findViewById(R.id.component_color_view_label_default);

        // The typeface and size are applied once here, and setDefault only changes the text, so it
        // relies on this setup having run. Size 18 is in scaled pixels, the unit used by
        // setTextSize(float).
        if (defaultTextview != null) {
            defaultTextview.setTypeface(Typeface.createFromAsset(getContext().
                    getAssets(), "icomoon.ttf"));
            defaultTextview.setTextSize(18);

            setDefault(isDefaultColor);
        }

        // Lets children draw outside this layout's bounds instead of being clipped to them.
        setClipChildren(false);
    }

    public void setDefault(Boolean isDefaultColor) {
        if (defaultTextview != null) {
            defaultTextview.setText(isDefaultColor ? String.valueOf((char) 0xe603) : "");
        }
    }

    /**
     * The same colour value is used for this layout's background and for the foreground view, so
     * both layers show one colour.
     */
    public void setColor(Color c) {
        setBackgroundColor(c.colorValue());
        mForegroundView.setBackgroundColor(c.colorValue());
    }

}
