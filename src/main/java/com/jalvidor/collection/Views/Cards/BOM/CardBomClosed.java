/*
 * Shows the main component of a bill-of-materials card while that card is collapsed. The layout is
 * inflated into this view in the constructor, and the material view and container are looked up
 * from it. setCardBom binds a card and registers this view as its listener. propertyChange then
 * passes every MAINCOMPONENT change to setMaterial, which stores the material, hands it to the
 * material view and recomputes the container's visibility. setMaterial reads the bound card's
 * expanded flag, so a card must be set before it is called.
 */
package com.jalvidor.collection.Views.Cards.BOM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvidor.collection.Model.Card.CardBOM;
import com.jalvidor.collection.Model.Component;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Views.Components.MaterialView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CardBomClosed extends RelativeLayout implements PropertyChangeListener
{
	private CardBOM mCardBom;
	private Component mMainMaterial;
	private MaterialView mMaterialView;
	private RelativeLayout mContainer;

	public CardBomClosed(Context context) {
		this(context, null);
	}
	
	public CardBomClosed(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_product_card_group_bom, this, true);
		mMaterialView = (MaterialView)findViewById(R.id.card_bom_closed_material);
		mContainer = (RelativeLayout)findViewById(R.id.inner_bom_closed);
	}
	
	/**
	 * Visibility is recomputed on every call, even for an equal card, so calling this again after
	 * the card's expanded flag changes is what refreshes it.
	 */
	public void setCardBom(CardBOM cardBom)
	{
		if (mContainer != null) {
			// This uses the material held before the call; for a new card, setMaterial below
			// recomputes visibility with that card's main component.
			mContainer.setVisibility(cardBom.expanded == false && mMainMaterial != null ? View.VISIBLE : View.GONE);
		}
		
		// An equal card keeps the current instance and does not register the listener again; the
		// card shown before stops being listened to.
		if (mCardBom == null || !mCardBom.equals(cardBom)) {
			if (mCardBom != null) {
				mCardBom.removeChangeListener(this);
			}
			mCardBom = cardBom;	
			// Loading the main component before registering means this first value is applied
			// directly rather than through an event.
			setMaterial(mCardBom.getMainComponent());
			mCardBom.addChangeListener(this);
		}
	}

	public void setMaterial(Component material)
	{
		mMainMaterial = material;
		
		if (mMaterialView != null) {
			mMaterialView.setProduct(material);
		}
		
		if (mContainer != null) {
			// The container shows a non-null material while the card is collapsed only.
			mContainer.setVisibility(material != null && !mCardBom.expanded ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String property = evt.getPropertyName();
		// Only MAINCOMPONENT is handled; other property names fall through and change nothing.
		switch(property) {
			case CardBOM.MAINCOMPONENT:
				setMaterial((Component)evt.getNewValue());
				break;
		}
	}
}
