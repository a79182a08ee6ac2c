/*
 * Shows the model and variant names of a CAD card in a collapsed layout, and hides the whole inner
 * container when there is nothing to show. setCardCad takes both names from the card and passes
 * each to a setter. The setter forwards the name to the ModelAndVariant component, keeps it in a
 * field and then rechecks visibility from the stored pair.
 */
package com.jalvidor.collection.Views.Cards.CAD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvidor.collection.Model.Card.CardCAD;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Views.Components.ModelAndVariant;

public class CardCadClosed extends LinearLayout {

    private ModelAndVariant mModelAndVariant;
    private String mModel;
    private String mVariant;
    private RelativeLayout mContainer;
    private CardCAD mCardCad;

    public CardCadClosed(Context context) {
        this(context, null);
    }

    public CardCadClosed(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_product_card_group_cad, this, true);

        mModelAndVariant = (ModelAndVariant) findViewById(R.id.cad_model_and_variant);
        mContainer = (RelativeLayout) findViewById(R.id.inner_cad_closed);
    }

    /**
     * A null card changes nothing on screen, and the stored names and visibility stay as they
     * were.
     */
    public void setCardCad(CardCAD cardCad) {
        mCardCad = cardCad;

        if (mCardCad != null) {
            String variant = mCardCad.getVariantName();
            String model = mCardCad.getModelName();
            // The variant is set first, so on a first card the check it triggers still sees a null
            // model and hides the container; the check after setModel decides the final state.
            setVariant(variant);
            setModel(model);
        }
    }


    private void setModel(String model) {
        if (mModelAndVariant != null) {
            if (mModel == null || mModel != model) {
                mModelAndVariant.setModel(model);
                mModel = model;
            }
        }

        checkVisibility();
    }

    private void setVariant(String variant) {
        if (mModelAndVariant != null) {
            if (mVariant == null || mVariant != variant) {
                mModelAndVariant.setVariant(variant);
                mVariant = variant;
            }
        }

        checkVisibility();
    }

    /**
     * The container is GONE when either stored name is null or empty, and VISIBLE otherwise; for
     * example, variant "A" with model "" hides it. The null test comes first, so the isEmpty calls
     * on the next line run only when both names are set.
     */
    private void checkVisibility() {
        if (mContainer == null)
            return;

        boolean noContent = true;

        if (mVariant != null && mModel != null) {
            noContent = false;
        }

        boolean shouldHide = noContent || mVariant.isEmpty() || mModel.isEmpty();
        mContainer.setVisibility(shouldHide ? GONE : VISIBLE);
    }

}
