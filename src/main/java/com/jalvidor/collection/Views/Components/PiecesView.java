/*
 * Shows up to six PieceView children from the inflated layout, plus a "+N" label for pieces that
 * do not fit. The constructor collects the six children by resource name into allPieceViews, in
 * slot order. setPieces then fills the slots from the front of the list, hides the unused ones and
 * updates the label from the count left over.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.Model.Piece;
import com.jalvidor.collection.R;

import java.util.ArrayList;

/**
 * A component for the representation of several pieces
 */

public class PiecesView extends RelativeLayout {

    /**
     * Holds the six piece views in slot order, so slot i shows pieces.get(i); setPieces casts each
     * entry back to PieceView.
     */
    ArrayList<View> allPieceViews = new ArrayList<>();

    TextView plusTextView;

    public PiecesView(Context context){
        this(context, null);
    }

    public PiecesView(Context context, AttributeSet attrs){
        super(context, attrs);

        // bind layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_pieces, this, true);

        //bind 6 view by code
        for (int i = 0; i < 6; i++) {
            // Ids are resolved by name, from component_pieces_piece_1 to component_pieces_piece_6,
            // so the layout must declare these ids for each slot to be found.
            int id = this.getResources().getIdentifier("component_pieces_piece_"+(i+1), "id", context.getPackageName());
            PieceView pv = (PieceView)findViewById(id);
            allPieceViews.add(i, pv);
        }

        plusTextView = (TextView) findViewById(R.id.component_pieces_textview_plus);
    }

    public void setPieces(ArrayList<Piece> pieces){
        // Number of pieces left over once every piece view is filled
        int nbHidden = pieces.size();

        for (int i = 0; i < allPieceViews.size(); i++) {
            PieceView pv = (PieceView)allPieceViews.get(i);
            if(pieces.size() > i){
                pv.setVisibility(VISIBLE);
                pv.setPiece(pieces.get(i));

            }else{
                pv.setVisibility(GONE);
                pv.setPiece(null);
            }
            // nbHidden drops by one for every slot, filled or not. For example, 8 pieces with 6
            // slots leave 2, shown as "+2", while 4 pieces end at -2 and hide the label.
            nbHidden--;
        }

        if(nbHidden > 0){
            plusTextView.setVisibility(VISIBLE);
            plusTextView.setText("+".concat(String.valueOf(nbHidden)));
        }else{
            plusTextView.setVisibility(GONE);
            plusTextView.setText("");
        }
    }


}
