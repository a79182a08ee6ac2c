/*
 * A card header row that shows a title, a progress bar, a subtitle, a status text and an
 * open/closed glyph. The constructor reads the card type from the first CardHeader styleable
 * attribute and inflates the inner layout. It then styles the title and progress bar for that type
 * and applies the stored progress. setCardModel subscribes to a model, seeds the progress from it,
 * and propertyChange keeps the bar in step with PERCENTLOADED events. The remaining setters push
 * text or state straight into the child views.
 */
package com.jalvidor.collection.Views.Cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.collection.Model.Card.CardModel;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Views.Components.CardHeaderTitle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CardHeader extends LinearLayout implements PropertyChangeListener
{
	@SuppressWarnings("unused")
	private static final String TAG = "CardHeader";
	
	/* IcoMoon glyphs for the opened / closed indicator */
	private static final char FONT_DEPLOYED = '\ue601';
	private static final char FONT_NOT_DEPLOYED = '\ue602';
	
	private CardModel mCardModel;
	private ProgressBar mCardProgressBar;
	private TextView mCardTitle;
	private CardHeaderTitle mCardSubtitle;
	private TextView mOpened;
	private TextView mCardStatus;
	private Context mContext;
	
	/**
	 * Latest progress value applied to the bar. It starts at 0, which is what the constructor
	 * applies.
	 */
	private int mPercentLoaded;
	private boolean expanded;
	
	public CardHeader(Context context) {
		this(context, null);
	}

	public CardHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardHeader, 0, 0);
		
		// Index 0 is the first attribute in the CardHeader styleable. The array is recycled right
		// after this read, so it must not be used later.
		String cardType = a.getString(0);
		a.recycle();
		
		// init must come before setType, because setType writes to the title and progress bar that
		// init looks up.
		init();
		
		if (cardType != null) {
			setType(cardType);
		}
		
		setProgress(mPercentLoaded);
	}
	
	private void init()
	{
		/* Main layout to contain inner layout */
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		/* Inflate inner content */
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_card_header, this, true);
		
		mCardTitle = (TextView)findViewById(R.id.card_header_title);
		mCardProgressBar = (ProgressBar)findViewById(R.id.card_header_progressbar_status);
		mCardSubtitle = (CardHeaderTitle)findViewById(R.id.card_header_subtitle);
		mCardStatus = (TextView)findViewById(R.id.card_header_status);
		mOpened = (TextView)findViewById(R.id.card_header_deployed);
		
	    // The indicator draws glyphs from the icomoon.ttf asset font and starts in the deployed
	    // state.
	    mOpened.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "icomoon.ttf"));
	    mOpened.setText(String.valueOf(FONT_DEPLOYED));
	}
	
	/**
	 * Any previous model is unsubscribed first, so only one model drives the progress bar at a
	 * time. The new model must be non-null.
	 */
	public void setCardModel(CardModel model)
	{
		// The model shown before, if any, stops being listened to
		if (mCardModel != null) {
			mCardModel.removeChangeListener(this);
		}
		mCardModel = model;
		setProgress(mCardModel.getPercentLoaded());
		mCardModel.addChangeListener(this);
	}
	
	/**
	 * Only "CAD", "BOM" and "GO" change the title and progress drawable. A null, empty or any
	 * other type leaves the header as it is.
	 */
	public void setType(String type)
	{
		if (type == null || type.isEmpty()) {
			return;
		}

		switch(type) {
			case "CAD":
				mCardTitle.setText(this.getResources().getString(R.string.card_cad));
				mCardProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_cad));
				break;
			case "BOM":
				mCardTitle.setText(this.getResources().getString(R.string.card_bom));
				mCardProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_bom));
				break;
			case "GO":
				mCardTitle.setText(this.getResources().getString(R.string.card_description));
				mCardProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_go));
				break;
			default:
				break;
		}
	}
	
	public void setSubtitleMain(String subtitleMain)
	{
		// A non-null subtitle is passed on as a string equal to it, and null is passed through as
		// null.
		mCardSubtitle.setTitle(subtitleMain != null ? "".concat(subtitleMain) : null);
	}
	
	public void setSubtitleSecondary(String secondary)
	{
		mCardSubtitle.setSubtitle(secondary != null ? "".concat(secondary) : null);
	}
	
	public void setSubtitleDefault(Boolean isDefault)
	{
		mCardSubtitle.setIsMain(isDefault);
	}
	
	public void setStatus(String status)
	{
		// A null or empty status hides the status view, while any other text shows it.
		mCardStatus.setVisibility(status == null || status.isEmpty() ? View.GONE : View.VISIBLE);
		mCardStatus.setText(status != null ? "".concat(status) : null);
	}
	
	public void setOpened(Boolean opened)
	{
		// true shows the deployed glyph and false the not-deployed one.
		mOpened.setText(opened ? String.valueOf(FONT_DEPLOYED) : String.valueOf(FONT_NOT_DEPLOYED));
	}
	
	private void setProgress(int percentLoaded)
	{
		mPercentLoaded = percentLoaded;
		
		// The value is stored even when no progress bar was found, so it is kept for later.
		if (mCardProgressBar != null) {
			mCardProgressBar.setProgress(mPercentLoaded);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String property = evt.getPropertyName();
		// Only PERCENTLOADED is handled. Its new value is unboxed from an Integer into the bar's
		// progress.
		switch(property) {
			case CardModel.PERCENTLOADED:
				setProgress((Integer)evt.getNewValue());
				break;
		}
	}
}
