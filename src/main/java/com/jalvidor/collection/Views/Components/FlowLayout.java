/*
 * Both passes walk the visible children with one wrap rule. onMeasure adds up row widths and
 * heights to size the layout, stopping at the row limit. onLayout repeats the walk with real
 * positions and gives children past the limit an empty rectangle; GONE children take no space in
 * either pass.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lays its views out left to right in rows that wrap at its width. Views that would start a row
 * past the maximum number of rows are not shown.
 */
public class FlowLayout extends ViewGroup {

    /**
     * With 0 no row opens: nothing is measured into the size and every child is laid out empty.
     */
    private int mMaxLines = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shown views by these.
     */
    public void setViews(ArrayList<View> views) {
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width rows never wrap, so every child lands on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
                widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(getChildMeasureSpec(childWidthSpec, 0, child.getLayoutParams().width),
                    getChildMeasureSpec(childHeightSpec, 0, child.getLayoutParams().height));
            // Example: inner width 100 and widths 60, 50, 30 give rows [60] and [50, 30], so
            // usedWidth is 80; a child wider than the row still gets a row, alone.
            if (lines == 0 || lineWidth + child.getMeasuredWidth() > maxWidth) {
                // At the limit the loop stops, so with a limit of 1 in the example above only the
                // 60 counts.
                if (lines == mMaxLines) {
                    break;
                }
                lines++;
                // Closes the previous row; before the first row lineHeight is still 0.
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the last row, which no later child closed.
        usedHeight += lineHeight;

        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            // Same wrap test as onMeasure, with x already holding the left padding; once full is
            // set, no row is opened again.
            if (!full && (lines == 0 || x + width > maxRight)) {
                // The row that would pass the limit is never used: full stays true, and unlike
                // onMeasure the loop goes on so every later child is emptied too.
                full = lines == mMaxLines;
                y += lineHeight;
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            if (full) {
                // Past the last row: laid out empty, so not drawn
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
