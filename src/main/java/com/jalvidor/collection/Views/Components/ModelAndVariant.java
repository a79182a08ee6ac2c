/*
 * Shows a model and a variant text joined by a "/" separator that appears only while both texts
 * are shown. Initial values come from the ModelAndVariant styleable attributes (index 0 the model,
 * index 1 the variant) read in the constructor, and callers change them later through setModel and
 * setVariant. Each setter hides its text view when given null and then recomputes the separator's
 * visibility, so the separator follows the most recent setter call.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.R;

/**
 *
 * Component for the displayment of the model and variant of product
 */
public class ModelAndVariant extends RelativeLayout {
    private TextView mTextModel;
    private TextView mTextVariant;
    private TextView mTextSeparator;

    public ModelAndVariant(Context context) {
        this(context, null);
    }

    public ModelAndVariant(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's children to this view, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.component_model_and_variant, this, true);

        // bind attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ModelAndVariant, 0, 0);
        String model = a.getString(0);
        String variant = a.getString(1);
        a.recycle();

        // bind views
        mTextModel = (TextView) findViewById(R.id.component_model_and_variant_model);
        mTextVariant = (TextView) findViewById(R.id.component_model_and_variant_variant);
        mTextSeparator = (TextView) findViewById(R.id.component_model_and_variant_separator);

        mTextSeparator.setText("/");

        setModel(model);
        setVariant(variant);
    }

    public void setModel(String model) {
        if (mTextModel != null) {
            mTextModel.setText( (model == null ? "" : model));
            // Null hides the text with GONE so it takes no space, while an empty string still
            // counts as present and stays VISIBLE.
            mTextModel.setVisibility((model == null ? View.GONE : View.VISIBLE));
        }
        adjustSeparatorVisibility();
    }

    public void setVariant(String variant) {
        if (mTextVariant != null) {
            mTextVariant.setText((variant == null ? "" : variant));
            mTextVariant.setVisibility((variant == null ? View.GONE : View.VISIBLE));
        }
        adjustSeparatorVisibility();
    }


    private void adjustSeparatorVisibility() {
        if (mTextSeparator != null && mTextModel != null && mTextVariant != null) {
            // Example: model "X" with variant null leaves the model VISIBLE and the variant GONE,
            // so the separator becomes GONE.
            mTextSeparator.setVisibility(((mTextModel.getVisibility() == View.VISIBLE && mTextVariant.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE));
        }
    }
}
