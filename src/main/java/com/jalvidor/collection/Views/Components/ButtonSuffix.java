/*
 * Custom layout that shows a title with a trailing suffix text. Both are filled from XML
 * attributes at construction and can be changed later through setTitle and setSuffix. The suffix
 * is shown only while a non-empty title is set, so setTitle controls the suffix's visibility and
 * setSuffix controls only its text.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.R;

public class ButtonSuffix extends RelativeLayout {

    private TextView tv_title;
    private TextView tv_suffix;

    public ButtonSuffix(Context context) {
        this(context, null);
    }

    public ButtonSuffix(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_button_suffix, this, true);

        tv_title = (TextView) findViewById(R.id.component_button_suffix_text);
        tv_suffix = (TextView) findViewById(R.id.component_button_suffix_suffix);

        // Attributes are read after inflation so that the setters find both text views. The
        // indices are positions in the ButtonSuffix styleable array, and recycle runs in finally
        // even if a setter throws.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ButtonSuffix);
        try {
            String title = attributes.getString(1);
            String suffix = attributes.getString(0);

            setTitle(title);
            setSuffix(suffix);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * A null title and an empty title are treated alike: the title text is cleared and the suffix
     * is set GONE. For example, setTitle("") keeps any suffix text, but it is not shown.
     */
    public void setTitle(String newTitle) {
        if (tv_title != null)
            tv_title.setText(newTitle == null ? "" : newTitle);
        if (tv_suffix != null)
            tv_suffix.setVisibility(newTitle == null || newTitle.isEmpty() ? GONE : VISIBLE);
    }

    public void setSuffix(String suffix) {
        if (tv_suffix != null)
            tv_suffix.setText(suffix == null ? "" : suffix);
    }

}
