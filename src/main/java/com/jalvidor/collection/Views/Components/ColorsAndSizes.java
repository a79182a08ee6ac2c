/*
 * Panel with two FlowLayout rows, one of ColorView swatches and one of SizeView labels, divided by
 * a separator image. setColors and setSizes each build a fresh list of child views, hand it to
 * their row, and keep a copy of the list so that later equal calls are skipped. adjustVisibility
 * then shows each row only when its list is non-empty and the separator only when both rows show.
 * It hides the whole panel when both lists are empty. Line limits and swatch size come from XML
 * attributes.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvidor.collection.Model.Color;
import com.jalvidor.collection.Model.Size;
import com.jalvidor.collection.R;

import java.util.ArrayList;

public class ColorsAndSizes extends LinearLayout {

    /**
     * Kept so the setters can construct the child swatch and size views.
     */
    private Context mContext;
    private FlowLayout colorsView;
    private FlowLayout sizesView;
    private ImageView separator;

    private ArrayList<Color> colors;
    private ArrayList<Size> sizes;
    /**
     * Swatch width and height in pixels, taken from the attribute; 0 when the attribute is absent.
     */
    private int colorsSize = 0;

    public ColorsAndSizes(Context context) {
        this(context, null);
    }

    public ColorsAndSizes(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_color_and_size_view, this, true);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorsAndSizes, 0, 0);
        // Each row defaults to one line when its attribute is missing.
        int nbLineColors = attributes.getInt(0, 1);
        int nbLineSizes = attributes.getInt(1, 1);
        colorsSize = attributes.getDimensionPixelSize(2, 0);
        attributes.recycle();

        colorsView = (FlowLayout) findViewById(R.id.colors_and_sizes_colors);
        sizesView = (FlowLayout) findViewById(R.id.colors_and_sizes_sizes);
        separator = (ImageView) findViewById(R.id.colors_and_sizes_separator);

        colorsView.setMaxLines(nbLineColors);
        sizesView.setMaxLines(nbLineSizes);
    }

    public ArrayList<Color> getColors() {
        return colors;
    }

    public ArrayList<Size> getSizes() {
        return sizes;
    }

    /**
     * Views are rebuilt only when the list differs by equals(). A call with an equal list but a
     * different main color changes nothing. A copy of the list is kept, so the caller's list,
     * changed in place and given again, is drawn again.
     */
    public void setColors(ArrayList<Color> allColors, Color mainColor) {
        if (colors == null || !colors.equals(allColors)) {
            ArrayList<View> cviews = new ArrayList<>();
            for (int i = 0; i < allColors.size(); i++) {
                ColorView v = new ColorView(mContext);
                Color c = allColors.get(i);
                v.setColor(c);
                // The main colour is matched by reference, not by equals(), so an equal but
                // distinct object is not marked as default.
                v.setDefault(c == mainColor);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                p.width = colorsSize;
                p.height = colorsSize;
                v.setLayoutParams(p);
                cviews.add(v);
            }

            colorsView.setViews(cviews);
            colors = new ArrayList<>(allColors);
            adjustVisibility();
        }
    }

    /**
     * Works like setColors: views are rebuilt only when the list differs by equals(), and here the
     * copy is stored before the views are built. The main size is also matched by reference.
     * Example: for sizes S, M and L with mainSize M, the S view is marked first and the M view is
     * marked main.
     */
    public void setSizes(ArrayList<Size> allSizes, Size mainSize) {
        if (sizes == null || !sizes.equals(allSizes)) {
            sizes = new ArrayList<>(allSizes);

            ArrayList<View> sviews = new ArrayList<>();
            for (int i = 0; i < allSizes.size(); i++) {
                SizeView view = new SizeView(mContext);
                Size s = allSizes.get(i);
                view.setIsMain(mainSize == s);
                view.setSizeName(s.getSizeName());
                view.setIsFirst(i == 0);
                // Size views keep their natural size, unlike colour swatches, which are forced to
                // colorsSize.
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                sviews.add(view);
            }

            sizesView.setViews(sviews);
            adjustVisibility();
        }
    }

    /**
     * Uses the stored lists, so before the first setColors call the colour row counts as empty.
     * Example: with sizes set and colours never set, the colour row is GONE, the separator is GONE
     * and the panel is VISIBLE.
     */
    private void adjustVisibility() {
        if (colorsView != null) {
            colorsView.setVisibility(colors != null && colors.size() > 0 ? VISIBLE : GONE);
        }
        if (sizesView != null) {
            sizesView.setVisibility(sizes != null && sizes.size() > 0 ? VISIBLE : GONE);
        }

        if (separator != null) {
            separator.setVisibility(colorsView.getVisibility() == VISIBLE
                    && sizesView.getVisibility() == VISIBLE ? VISIBLE : GONE);
        }

        setVisibility(
                colors != null && colors.size() > 0 || sizes != null && sizes.size() > 0
                        ? VISIBLE : GONE);
    }

}
