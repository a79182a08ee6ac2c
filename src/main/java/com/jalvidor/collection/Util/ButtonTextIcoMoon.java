/*
 * A text view that draws its text with the icomoon.ttf asset font, applied when it is built from
 * layout XML.
 */
package com.jalvidor.collection.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ButtonTextIcoMoon extends TextView {
	
	public ButtonTextIcoMoon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"icomoon.ttf"));
	}
}
