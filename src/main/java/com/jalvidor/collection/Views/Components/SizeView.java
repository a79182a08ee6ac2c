/*
 * Shows one size entry made of an optional main-size icon glyph, a separator and the size name.
 * init inflates the layout, binds the three text views and gives the icon its asset font and
 * character. Callers then set the name, toggle the icon with setIsMain and toggle the separator
 * with setIsFirst.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.collection.R;

public class SizeView extends LinearLayout {

    private TextView textViewMainSize;
    private TextView textViewSeparator;
    private TextView textViewSizeName;

    private Context mContext;

    public SizeView(Context context) {
        this(context, null);
    }

    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_size_view, this, true);

        textViewMainSize = (TextView) findViewById(R.id.component_size_default);
        textViewSizeName = (TextView) findViewById(R.id.component_size_text);
        textViewSeparator = (TextView) findViewById(R.id.component_size_separator);

        if (textViewMainSize != null) {
            // The icon character only renders as a glyph with the icomoon.ttf asset font.
            textViewMainSize.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "icomoon.ttf"));
            textViewMainSize.setText(String.valueOf((char) 0xe603));
        }
    }

    public void setIsMain(Boolean isMain) {
        // The Boolean is unboxed, so it must not be null. True shows the icon, and false removes
        // it with GONE so it takes no space.
        textViewMainSize.setVisibility(isMain ? VISIBLE : GONE);
    }

    public void setSizeName(String name) {
        textViewSizeName.setText(name);
    }

    public void setIsFirst(Boolean first) {
        // True hides the separator with GONE, so an entry marked first shows no separator before
        // its name.
        textViewSeparator.setVisibility(first ? GONE : VISIBLE);
    }
}
