/*
 * Header row built from four text views: a main title, a "/" separator, a subtitle and an icon
 * glyph from the icomoon font asset that marks a default item. Each public setter updates its own
 * view and then recomputes two things. The separator shows only when both title and subtitle are
 * visible. The whole header goes GONE when title, subtitle and glyph are all GONE. The constructor
 * inflates the layout, copies the XML attributes, then applies them through the same setters.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.R;

public class CardHeaderTitle extends RelativeLayout {

    private TextView mMainTitleTextView;
    private TextView mSeparatorTextView;
    private TextView mDefaultTextView;
    private TextView mSecondaryTextView;

    public CardHeaderTitle(Context context) {
        this(context, null);
    }

    public CardHeaderTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_card_header_title, this, true);

        // The three values are copied out and the array is recycled before any view lookup, so the
        // array is released early even though the setters run later.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CardHeaderTitle, 0, 0);
        Boolean isDefaultView = attributes.getBoolean(2, false);
        String mainTitle = attributes.getString(0);
        String subTitle = attributes.getString(1);
        attributes.recycle();

        mMainTitleTextView = (TextView) findViewById(R.id.component_card_header_main_title);
        mSeparatorTextView = (TextView) findViewById(R.id.component_card_header_separator);
        mDefaultTextView = (TextView) findViewById(R.id.component_card_header_default);
        mSecondaryTextView = (TextView) findViewById(R.id.component_card_header_secondary);

        mSeparatorTextView.setText("/");
        mDefaultTextView.setTypeface(Typeface.createFromAsset(getContext().
                getAssets(), "icomoon.ttf"));
        // The glyph's text is fixed here; setIsMain only toggles its visibility.
        mDefaultTextView.setText(String.valueOf((char) 0xe603));

        // Each setter re-runs checkGlobalVisibility, so the header's final visibility comes from
        // the last call, after setIsMain has set the glyph. Example: title "Coat", no subtitle and
        // isDefault false give title VISIBLE, separator GONE, glyph GONE and header VISIBLE.
        setTitle(mainTitle);
        setSubtitle(subTitle);
        setIsMain(isDefaultView);
    }

    /**
     * Null and "" are treated alike: the title text is cleared and its view is set GONE.
     */
    public void setTitle(String title) {
        if (mMainTitleTextView != null) {
            Boolean hidden = title == null || title.equals("");
            mMainTitleTextView.setText(hidden ? "" : title);
            mMainTitleTextView.setVisibility(hidden ? GONE : VISIBLE);
        }
        adjustSeparatorVisibility();
        checkGlobalVisibility();
    }

    /**
     * A null flag hides the glyph, the same as false.
     */
    public void setIsMain(Boolean isMain) {
        if (mDefaultTextView != null) {
            if (isMain != null) {
                mDefaultTextView.setVisibility(isMain ? VISIBLE : GONE);
            } else {
                mDefaultTextView.setVisibility(GONE);
            }
        }
        checkGlobalVisibility();
    }

    public void setSubtitle(String subtitle) {
        if (mSecondaryTextView != null) {
            Boolean hidden = subtitle == null || subtitle.equals("");
            mSecondaryTextView.setText(hidden ? "" : subtitle);
            mSecondaryTextView.setVisibility(hidden ? GONE : VISIBLE);
        }
        adjustSeparatorVisibility();
        checkGlobalVisibility();
    }

    /**
     * Reads the visibilities just set rather than the strings, so it must run after the title or
     * subtitle view has been updated.
     */
    private void adjustSeparatorVisibility() {
        if (mSeparatorTextView != null && mMainTitleTextView != null && mSecondaryTextView != null) {
            mSeparatorTextView.setVisibility(
                    (mMainTitleTextView.getVisibility() == VISIBLE
                            && mSecondaryTextView.getVisibility() == VISIBLE ? VISIBLE : GONE));
        }
    }

    /**
     * Sets the visibility of this header itself, so a parent layout collapses it when nothing
     * inside is shown. Any one visible part makes it VISIBLE again.
     */
    private void checkGlobalVisibility() {
        if (mMainTitleTextView != null && mSecondaryTextView != null && mDefaultTextView != null) {
            if (mMainTitleTextView.getVisibility() == GONE
                    && mSecondaryTextView.getVisibility() == GONE
                    && mDefaultTextView.getVisibility() == GONE) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }

    }
}
