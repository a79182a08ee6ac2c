/*
 * Shows a titled price: a title text and a value text whose string is reformatted as a number and
 * can be followed by a bold currency. The constructor reads title, value and value color from the
 * Price styleable attributes. init then inflates the layout, binds both text views and pushes the
 * stored values through setTitle and setValue. displayedValue turns the raw string into the shown
 * number, or into INVALID_VALUE when it is empty or not numeric. getDisplayedValue reads back
 * whatever the value view currently shows.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.R;

public class Price extends RelativeLayout {

    private TextView mTextviewTitle;
    private TextView mTextViewValue;

    private String mTitle;
    private String mValue;
    private int mValueColor;

    private Context mContext;

    public Price(Context context) {
        this(context, null);
    }

    public Price(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // bind attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Price, 0, 0);
        mTitle = a.getString(0);
        mValue = a.getString(1);
        // When the color attribute is absent, the value color falls back to the
        // component_price_value_color resource.
        mValueColor = a.getColor(2, getResources().getColor(R.color.component_price_value_color));
        a.recycle();

        // init must run after the attributes are stored, because it pushes mTitle, mValue and
        // mValueColor into the views.
        init();

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_price, this, true);

        // bind views
        mTextviewTitle = (TextView) findViewById(R.id.component_price_title);
        mTextViewValue = (TextView) findViewById(R.id.component_price_value);

        setTitle(mTitle);
        setValue(mValue);
        if (mTextViewValue != null) {
            mTextViewValue.setTextColor(mValueColor);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        // A null title leaves the previous text in place instead of clearing it.
        if (mTitle != null && mTextviewTitle != null) {
            mTextviewTitle.setText("".concat(mTitle));
        }
    }

    private void setValue(String val) {
        setValue(val, "");
    }

    public void setValue(String val, String currency) {
        mValue = val;
        if (mValue != null && mTextViewValue != null) {
            mTextViewValue.setText("".concat(displayedValue(mValue)));
            // The invalid marker gets no suffix or bold style. Through the private single-argument
            // overload the currency is the empty string, so a valid value such as "12" still
            // becomes "12 " and is set in bold.
            if (currency != null && !mTextViewValue.getText().toString().equals(INVALID_VALUE)) {
                String currentValue = mTextViewValue.getText().toString();
                currentValue = currentValue.concat(" ".concat(currency));

                SpannableString spanString = new SpannableString(currentValue);
                spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);

                mTextViewValue.setText(spanString);
            }
        }
        else {
            mTextViewValue.setText(INVALID_VALUE);
        }
    }

    public static String INVALID_VALUE = " - ";

    private String displayedValue(String val) {
        String r;

        if (val != null && !val.isEmpty()) {
            double fValue;
            try {
                fValue = Double.valueOf(val);
            } catch (NumberFormatException e) {
                return INVALID_VALUE;
            }

            // The fraction part picks the format. "12.5" gives a fraction of 0.5 and is shown with
            // two decimals through String.format, while "12.0" gives 0 and is shown as the integer
            // "12".
            double fractionDigitValue = fValue % 1;
            int integerValue = (int)(fValue - fractionDigitValue);

            if (fractionDigitValue > 0) {
                r = String.format("%.2f", fValue);
            } else {
                r = String.valueOf(integerValue);
            }
        } else {
            r = INVALID_VALUE;
        }

        return r;
    }

    public String getDisplayedValue() {
        return mTextViewValue == null ? null : mTextViewValue.getText().toString();
    }
}
