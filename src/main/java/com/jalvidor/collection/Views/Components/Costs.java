/*
 * Block with a title and three Price views: a target, a price and a cost. Titles, values and the
 * currency symbol come from XML attributes and are applied by init after inflation. The target
 * always uses "%" as its unit, while price and cost use the currency symbol stored at the time
 * their values are set. The getters read back the text each Price view displays.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.R;

public class Costs extends RelativeLayout {

    private TextView mTitleView;
    private Price mTargetView;
    private Price mPriceView;
    private Price mCostView;
    private Context mContext;

    private String mTitle;

    private String mTargetTitle;
    private String mPriceTitle;
    private String mCostTitle;

    /**
     * Read by setPriceValue and setCostValue each time they are called.
     */
    private String mCostCurrencySymbol;

    private String mTargetValue;
    private String mPriceValue;
    private String mCostValue;

    public Costs(Context context) {
        this(context, null);
    }

    public Costs(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // Every attribute is read into fields before init, because init inflates the layout and
        // then applies these fields. The indices are positions in the Costs styleable array.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Costs, 0, 0);
        mTitle = attributes.getString(0);

        mTargetTitle = attributes.getString(1);
        mPriceTitle = attributes.getString(3);
        mCostTitle = attributes.getString(5);

        mCostCurrencySymbol = attributes.getString(7);

        mTargetValue = attributes.getString(2);
        mPriceValue = attributes.getString(4);
        mCostValue = attributes.getString(6);
        attributes.recycle();

        init();
    }

    /**
     * Must run after the fields are filled, because the setters it calls copy them onto the
     * inflated views.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_costs, this, true);

        mTitleView = (TextView) findViewById(R.id.component_costs_title);
        mTargetView = (Price) findViewById(R.id.component_costs_price_1);
        mPriceView = (Price) findViewById(R.id.component_costs_price_2);
        mCostView = (Price) findViewById(R.id.component_costs_price_3);

        setTitle(mTitle);

        setTargetTitle(mTargetTitle);
        setPriceTitle(mPriceTitle);
        setCostsTitle(mCostTitle);

        setTargetValue(mTargetValue);
        setPriceValue(mPriceValue);
        setCostValue(mCostValue);
    }

    /**
     * A null title is stored but leaves the text view's current text in place, so it cannot clear
     * a title.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (mTitle != null && mTitleView != null)
            mTitleView.setText(mTitle);
    }

    private void setTargetTitle(String targetTitle) {
        mTargetTitle = targetTitle;
        if (mTargetTitle != null && mTargetView != null)
            mTargetView.setTitle(mTargetTitle);
    }

    private void setPriceTitle(String priceTitle) {
        mPriceTitle = priceTitle;
        if (mPriceTitle != null && mPriceView != null)
            mPriceView.setTitle(mPriceTitle);
    }

    private void setCostsTitle(String costsTitle) {
        mCostTitle = costsTitle;
        if (mCostTitle != null && mCostView != null)
            mCostView.setTitle(mCostTitle);
    }

    /**
     * Only stores the symbol. Price and cost values already shown keep their old symbol until
     * their values are set again.
     */
    public void setCurrencySymbol(String symbol) {
        mCostCurrencySymbol = symbol;
    }

    /**
     * The value is passed on without being stored, so the value fields hold only what the
     * attributes gave.
     */
    public void setTargetValue(String value) {
        if (mTargetView != null)
            mTargetView.setValue(value, "%");
    }

    public void setPriceValue(String value) {
        if (mPriceView != null)
            mPriceView.setValue(value, mCostCurrencySymbol);
    }

    public void setCostValue(String value) {
        if (mCostView != null)
            mCostView.setValue(value, mCostCurrencySymbol);
    }

    /**
     * Returns what the Price view shows rather than a stored field.
     */
    public String getTargetValue() {
        return mTargetView.getDisplayedValue();
    }

    public String getPriceValue() {
        return mPriceView.getDisplayedValue();
    }

    public String getCostValue() {
        return mCostView.getDisplayedValue();
    }

}
