/*
 * Card for a list of markers. It shows the first marker's name, width, length, efficiency,
 * thumbnail and a variant icon, plus a "+N" count of the other markers. setMarkers picks the first
 * marker and the count and passes them to setMainMarker and setPlusNumber, which fill each view
 * and turn null values into empty text. The thumbnail is loaded through the shared CacheGlobal
 * instance.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Model.Marker;
import com.jalvidor.collection.R;

import java.util.ArrayList;

public class MarkerView extends RelativeLayout {

    private TextView mMarkerTitle;
    private SquareImageView mMarkerImage;

    private TextView mMarkerLaizeValue;
    private TextView mMarkerLongueurValue;
    private TextView mMarkerEfficienceValue;
    private TextView mMarkerPlusTextView;
    private TextView mMarkerMadeWithVariant;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_marker_view, this, true);

        mMarkerTitle = (TextView) findViewById(R.id.component_marker_title);
        mMarkerImage = (SquareImageView) findViewById(R.id.component_marker_inner_image);

        mMarkerLaizeValue = (TextView) findViewById(R.id.component_marker_laize_value);
        mMarkerLongueurValue = (TextView) findViewById(R.id.component_marker_longueur_value);
        mMarkerEfficienceValue = (TextView) findViewById(R.id.component_marker_efficience_value);
        mMarkerPlusTextView = (TextView) findViewById(R.id.component_marker_textview_plus);
        mMarkerMadeWithVariant = (TextView) findViewById(R.id.component_marker_made_with_variant);

        // The variant icon is a fixed glyph from the icomoon font asset at size 25; later calls
        // only toggle its visibility.
        if (mMarkerMadeWithVariant != null) {
            mMarkerMadeWithVariant.setTypeface(Typeface.createFromAsset(getContext().
                    getAssets(), "icomoon.ttf"));
            mMarkerMadeWithVariant.setTextSize(25);
            mMarkerMadeWithVariant.setText(String.valueOf((char) 0xe800));
        }
    }

    /**
     * A null list changes nothing. An empty list clears the main marker's fields and hides the
     * count. Example: three markers show the first one and "+2".
     */
    public void setMarkers(ArrayList<Marker> markers) {
        if (markers != null) {
            Marker firstMarker = null;
            int plusNumber = 0;

            if (markers.size() > 0) {
                firstMarker = markers.get(0);
                plusNumber = markers.size() - 1;
            }

            setMainMarker(firstMarker);
            setPlusNumber(plusNumber);
        }
    }

    /**
     * The text is set even for 0, but the view is then GONE, so "+0" is never visible.
     */
    private void setPlusNumber(int plusNumber) {
        if (mMarkerPlusTextView != null) {
            mMarkerPlusTextView.setText("+".concat(String.valueOf(plusNumber)));
            mMarkerPlusTextView.setVisibility(plusNumber > 0 ? VISIBLE : GONE);
        }
    }

    /**
     * A null marker blanks every text field and hides the variant icon, but leaves the current
     * thumbnail in place.
     */
    private void setMainMarker(Marker marker) {
        setMarkerTitle(marker == null ? null : marker.getMarkerName());
        setMarkerLaize(marker == null ? null : marker.getMarkerWidth());
        setMarkerLongueur(marker == null ? null : marker.getMarkerResultLength());
        setMarkerEfficience(marker == null ? null : marker.getMarkerEfficiency());
        setMarkerThumbnail(marker == null ? null : marker.getMarkerImageLink());
        setMarkerMadeWithVariant(marker == null ? false : marker.isMarkerMadeWithVariant());
    }

    private void setMarkerTitle(String title) {
        if (mMarkerTitle != null) {
            mMarkerTitle.setText(title == null ? "" : title);
        }
    }

    /**
     * A null link skips loading, so the image from an earlier marker stays.
     */
    private void setMarkerThumbnail(String urlMarkerThumbnail) {
        if (mMarkerImage != null) {
            if (urlMarkerThumbnail != null) {
                CacheGlobal.getInstance().loadImageInImageView(urlMarkerThumbnail, mMarkerImage);
            }
        }
    }

    private void setMarkerLaize(String laize) {
        if (mMarkerLaizeValue != null) {
            mMarkerLaizeValue.setText(laize == null ? "" : laize);
        }
    }

    private void setMarkerLongueur(String longueur) {
        if (mMarkerLongueurValue != null) {
            mMarkerLongueurValue.setText(longueur == null ? "" : longueur);
        }
    }

    private void setMarkerEfficience(String efficience) {
        if (mMarkerEfficienceValue != null) {
            mMarkerEfficienceValue.setText(efficience == null ? "" : efficience);
        }
    }

    /**
     * VISIBLE only when the first marker was made with a variant; a null marker passes false.
     */
    private void setMarkerMadeWithVariant(Boolean isMadeWithVariant) {
        if (mMarkerMadeWithVariant != null) {
            mMarkerMadeWithVariant.setVisibility(isMadeWithVariant ? VISIBLE : GONE);
        }
    }

}
