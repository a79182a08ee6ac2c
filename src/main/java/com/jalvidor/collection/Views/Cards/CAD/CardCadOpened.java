/*
 * Shows the expanded content of a CAD card in four sections (pieces, charts, prototypes and
 * markers), plus a placeholder shown when all four are empty. setCardCad reads the four lists from
 * the card, passes each to its setter and then subscribes to the card, so later property change
 * events with the same names feed the same setters. Each setter stores its list in a field and
 * updates its section only when the list differs from the stored one. It then rechecks the
 * placeholder from all four stored lists.
 */
package com.jalvidor.collection.Views.Cards.CAD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvidor.collection.Model.Card.CardCAD;
import com.jalvidor.collection.Model.Chart;
import com.jalvidor.collection.Model.Marker;
import com.jalvidor.collection.Model.Piece;
import com.jalvidor.collection.Model.Prototype;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Views.Components.ChartView;
import com.jalvidor.collection.Views.Components.FlowLayout;
import com.jalvidor.collection.Views.Components.MarkerView;
import com.jalvidor.collection.Views.Components.PiecesView;
import com.jalvidor.collection.Views.Components.PrototypesView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class CardCadOpened extends LinearLayout implements PropertyChangeListener {

    private CardCAD mCardCad;

    private PiecesView mPieces;
    private FlowLayout mCharts;
    private PrototypesView mPrototypes;
    private MarkerView mMarker;

    /**
     * These stored lists are compared by equals in the setters and read by
     * checkNoContentVisibility; they stay null until the first card is set.
     */
    private ArrayList<Chart> charts = null;
    private ArrayList<Prototype> prototypes = null;
    private ArrayList<Piece> pieces = null;
    private ArrayList<Marker> markers = null;
    private RelativeLayout mMarkerContainer;
    private RelativeLayout mPrototypeContainer;
    private RelativeLayout mChartContainer;
    private RelativeLayout mPieceContainer;
    private RelativeLayout mNoContentContainer;

    public CardCadOpened(Context context) {
        this(context, null);
    }

    public CardCadOpened(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_product_card_child_cad, this, true);

        mPieces = (PiecesView) findViewById(R.id.inner_cad_opened_pieces);
        mCharts = (FlowLayout) findViewById(R.id.inner_cad_opened_charts);
        mPrototypes = (PrototypesView) findViewById(R.id.inner_cad_opened_prototypes);
        mMarker = (MarkerView) findViewById(R.id.inner_cad_opened_marker);

        mMarkerContainer = (RelativeLayout) findViewById(R.id.inner_cad_opened_maker_container);
        mPrototypeContainer = (RelativeLayout) findViewById(R.id.inner_cad_opened_prototypes_container);
        mChartContainer = (RelativeLayout) findViewById(R.id.inner_cad_opened_charts_container);
        mPieceContainer = (RelativeLayout) findViewById(R.id.inner_cad_opened_pieces_container);
        mNoContentContainer = (RelativeLayout) findViewById(R.id.inner_cad_opened_no_content_container);
    }

    public void setCardCad(CardCAD cad) {
        // The listener is registered only when the card changes, and removed from the card shown
        // before. Passing an equal card again neither rebuilds the sections nor adds a second
        // registration.
        if (mCardCad == null || !mCardCad.equals(cad)) {

            if (mCardCad != null) {
                mCardCad.removeChangeListener(this);
            }
            // When cad is null, the previous card is detached and the sections keep showing its
            // content, since no setter runs.
            mCardCad = cad;

            if (mCardCad != null) {
                ArrayList<Piece> pieces = cad.getPieces();
                setPieces(pieces);

                ArrayList<Chart> charts = cad.getCharts();
                setCharts(charts);

                ArrayList<Prototype> prototypes = cad.getPrototypes();
                setPrototypes(prototypes);

                ArrayList<Marker> markers = cad.getMarkers();
                setMarkers(markers);

                // Subscribing after the four setters means the first values come from the getters
                // above, and only later changes arrive through propertyChange.
                mCardCad.addChangeListener(this);
            }
        }
    }

    /**
     * A null stored list always counts as a change, so a null or empty argument still sets the
     * container to GONE. An equal list leaves the section alone, but the placeholder is rechecked
     * either way.
     */
    private void setPieces(ArrayList<Piece> pieces) {
        if (this.pieces == null || !this.pieces.equals(pieces)) {
            mPieceContainer.setVisibility(pieces != null && pieces.size() > 0 ? VISIBLE : GONE);
            if (mPieces != null) {
                mPieces.setPieces(pieces);
            }
            this.pieces = pieces;
        }
        checkNoContentVisibility();
    }

    private void setCharts(ArrayList<Chart> charts) {
        if (this.charts == null || !this.charts.equals(charts)) {
            mChartContainer.setVisibility(charts != null && charts.size() > 0 ? VISIBLE : GONE);
            // Each update rebuilds every chart view: one ChartView per chart, the first flagged
            // with setIsFirst(true), each sized to its content, all handed to the FlowLayout
            // together. A null list only hides the container and leaves the views already in the
            // FlowLayout as they were.
            if (mCharts != null && charts != null) {

                ArrayList<View> chartViews = new ArrayList<>();

                for (int i = 0; i < charts.size(); i++) {
                    ChartView chartView = new ChartView(getContext());
                    chartView.setIsFirst(i == 0);
                    chartView.setChart(charts.get(i));
                    chartView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    chartViews.add(chartView);
                }
                mCharts.setViews(chartViews);
            }
            this.charts = charts;
        }
        checkNoContentVisibility();

    }

    private void setPrototypes(ArrayList<Prototype> prototypes) {
        if (this.prototypes == null || !this.prototypes.equals(prototypes)) {
            mPrototypeContainer.setVisibility(prototypes != null && prototypes.size() > 0 ? VISIBLE : GONE);
            if (mPrototypes != null) {
                mPrototypes.setPrototypes(prototypes);
            }
            this.prototypes = prototypes;
        }
        checkNoContentVisibility();
    }

    private void setMarkers(ArrayList<Marker> markers) {
        if (this.markers == null || !this.markers.equals(markers)) {
            mMarkerContainer.setVisibility(markers != null && markers.size() > 0 ? VISIBLE : GONE);
            if (mMarker != null) {
                mMarker.setMarkers(markers);
            }
            this.markers = markers;
        }
        checkNoContentVisibility();
    }

    /**
     * Example: no pieces, charts or markers but one prototype keeps the placeholder GONE, while
     * all four null or empty shows it.
     */
    private void checkNoContentVisibility() {
        if (mNoContentContainer != null) {

            boolean noPieces = arrayIsNullOrEmtpy(pieces);
            boolean noCharts = arrayIsNullOrEmtpy(charts);
            boolean noPrototypes = arrayIsNullOrEmtpy(prototypes);
            boolean noMarkers = arrayIsNullOrEmtpy(markers);

            if (noPieces && noCharts && noPrototypes && noMarkers) {
                mNoContentContainer.setVisibility(VISIBLE);
            } else {
                mNoContentContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * The raw ArrayList type lets this one helper serve all four element types.
     */
    private boolean arrayIsNullOrEmtpy(ArrayList array) {
        return (array == null || array.size() == 0);
    }

    /**
     * Event names are matched against CardCAD's constants, and each new value is cast to the list
     * type its setter takes, so the card must send lists of that type under each name. Names not
     * listed are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();

        switch (property) {
            case CardCAD.PIECES:
                ArrayList<Piece> allPieces = (ArrayList<Piece>) evt.getNewValue();
                setPieces(allPieces);
                break;
            case CardCAD.CHARTS:
                ArrayList<Chart> allCharts = (ArrayList<Chart>) evt.getNewValue();
                setCharts(allCharts);
                break;
            case CardCAD.PROTOTYPES:
                ArrayList<Prototype> allPrototypes = (ArrayList<Prototype>) evt.getNewValue();
                setPrototypes(allPrototypes);
                break;
            case CardCAD.MARKERS:
                ArrayList<Marker> markers = (ArrayList<Marker>) evt.getNewValue();
                setMarkers(markers);
                break;
            default:
                break;
        }
    }
}
