/*
 * Shows the expanded bill-of-materials card: its colors and sizes, up to six component views, a
 * "+n" label for any further components, and a placeholder when there are none. setCardBom loads
 * all three lists from a new card and subscribes to it. propertyChange then routes COLORS, SIZES
 * and COMPONENTS events to the matching setter. Each setter skips a list equal to the one it
 * holds, and afterwards re-evaluates the visibility of its section.
 */
package com.jalvidor.collection.Views.Cards.BOM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.Model.Card.CardBOM;
import com.jalvidor.collection.Model.Color;
import com.jalvidor.collection.Model.Component;
import com.jalvidor.collection.Model.Size;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Views.Components.ColorsAndSizes;
import com.jalvidor.collection.Views.Components.MaterialView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class CardBomOpened extends LinearLayout implements PropertyChangeListener
{
	@SuppressWarnings("unused")
	private static final String TAG = "CardBomOpened";
	
	/**
	 * Holds the six component views in layout order, so index i shows component i of the card.
	 */
	private ArrayList<MaterialView> mComponentViews = new ArrayList<MaterialView>();
	private ArrayList<Color> mColors = null;
	private ArrayList<Size> mSizes = null;
	private ArrayList<Component> mComponents = null;
	private CardBOM mCardBom;
	private ColorsAndSizes mColorsAndSizes;
	private RelativeLayout mColorsAndSizesContainer;
	private LinearLayout mComponentsContainer;
	private TextView mPlusTextView;
	private TextView mNoContentTextview;
	
	public CardBomOpened(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_product_card_child_bom, this, true);

		mColorsAndSizes = (ColorsAndSizes)findViewById(R.id.inner_bom_closed_colors_and_sizes);
		mColorsAndSizesContainer = (RelativeLayout)findViewById(R.id.inner_bom_closed_colors_and_sizes_container);
		mComponentsContainer = (LinearLayout)findViewById(R.id.inner_bom_closed_components);
		mPlusTextView = (TextView)findViewById(R.id.inner_bom_plus_component);
		mNoContentTextview = (TextView)findViewById(R.id.inner_bom_no_content_textview);
		
		/* Preloaded all material views */
		int id;
		MaterialView mv;
		// Resolves the ids inner_bom_component_1 to inner_bom_component_6 by name, so the layout
		// must define all six.
		for (int i = 0; i < 6; i++) {
			id = getResources().getIdentifier("inner_bom_component_" + (i + 1), "id", context.getPackageName());
			mv = (MaterialView)findViewById(id);
			this.mComponentViews.add(i, mv);
		}
	}
	
	public CardBomOpened(Context context) {
		this(context, null);
	}
	
	/**
	 * The card is compared with equals, so an equal card triggers neither a reload nor a second
	 * listener registration.
	 */
	public void setCardBom(CardBOM cardBom)
	{
		// Only a card that differs from the current one is loaded and listened to, in place of the
		// current one.
		if (mCardBom == null || !mCardBom.equals(cardBom)) {
			if (mCardBom != null) {
				mCardBom.removeChangeListener(this);
			}
			mCardBom = cardBom;	
			setColors(cardBom.getColors());
			setSizes(cardBom.getSizes());
			setComponents(cardBom.getComponents());
			mCardBom.addChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String property = evt.getPropertyName();
		switch(property) {
			case CardBOM.COLORS:
				setColors((ArrayList<Color>)evt.getNewValue());
				break;
			case CardBOM.SIZES:
				setSizes((ArrayList<Size>)evt.getNewValue());
				break;
			case CardBOM.COMPONENTS:
				setComponents((ArrayList<Component>)evt.getNewValue());
				break;
		}
	}
	
	private void setColors(final ArrayList<Color> colors)
	{
		// An equal list is skipped. Otherwise the first color flagged as default becomes the main
		// color, or null if none is flagged.
		if (mColors != null && mColors.equals(colors)) {
			return;
		}
		
		// The list reference itself is kept and compared against later lists.
		mColors = colors;
		Color mainColor = null;
		for (int i = 0; i < colors.size(); i++) {
			if (colors.get(i).getDefault()) {
				mainColor = colors.get(i);
				break;
			}
		}
		
		if (mColorsAndSizes != null) {
			mColorsAndSizes.setColors(mColors, mainColor);
		}
		
		checkColorsAndSizeVisibility();
	}
	
	private void setSizes(final ArrayList<Size> sizes)
	{
		// Follows the same rules as setColors: the first default size is the main size, and null
		// if there is none.
		if (mSizes != null && mSizes.equals(sizes)) {
			return;
		}
		
		mSizes = sizes;
		Size mainSize = null;
		for (int i = 0; i < sizes.size(); i++) {
			if (sizes.get(i).getDefault()) {
				mainSize = sizes.get(i);
				break;
			}
		}
		
		if (mColorsAndSizes != null) {
			mColorsAndSizes.setSizes(mSizes, mainSize);
		}
		
		checkColorsAndSizeVisibility();
	}
	
	private void setComponents(final ArrayList<Component> components)
	{
		// Even an unchanged list re-checks the placeholder, since it depends only on the stored
		// components.
		if (mComponents != null && mComponents.equals(components)) {
			checkNoContentVisibility();
			return;
		}
		
		mComponents = components;
		
		mComponentsContainer.setVisibility(components.size() <= 0 ? View.GONE : View.VISIBLE);
		/* Setting materials views */
		MaterialView mv;
		// For example, with three components, views 0 to 2 are shown and filled, while views 3 to
		// 5 are hidden and given null.
		for (int i = 0; i < 6; i++) {
			mv = mComponentViews.get(i);
			if (components.size() > i) {
				mv.setVisibility(View.VISIBLE);
				mv.setProduct(components.get(i));
			} else {
				mv.setVisibility(View.GONE);
				mv.setProduct(null);
			}
		}
		
		// With nine components the label reads "+3" and is shown. At six or fewer it is hidden,
		// though its text is still set.
		mPlusTextView.setVisibility(components.size() <= 6 ? View.GONE : View.VISIBLE);
		mPlusTextView.setText("+".concat(String.valueOf(components.size() - 6)));
		checkNoContentVisibility();
	}
	
	/**
	 * The colors and sizes section is hidden only when both lists are empty, and it is left
	 * untouched until both lists have been set.
	 */
	private void checkColorsAndSizeVisibility()
	{
		if (mColorsAndSizesContainer != null && mColors != null && mSizes != null) {
			mColorsAndSizesContainer.setVisibility(mColors.size() <= 0 && mSizes.size() <= 0 ? View.GONE : View.VISIBLE);
		}
	}
	
	private void checkNoContentVisibility()
	{
		if (mNoContentTextview != null) {
			// A null or empty component list shows the placeholder.
			mNoContentTextview.setVisibility(mComponents == null || mComponents.size() <= 0 ? View.VISIBLE : View.GONE);
		}
	}
}
