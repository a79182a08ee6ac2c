/*
 * Shows one piece's image, name and fabric type in an inflated layout. Name and fabric can be
 * preset from the PieceView styleable attributes at construction. After that, setPiece replaces
 * both texts and asks CacheGlobal to load the piece's link into the square image view. setName and
 * setFabric are private, so setPiece is the only way to change the texts after construction.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.Model.Piece;
import com.jalvidor.collection.R;

/**
 * Component displaying a single piece: its image, name and fabric type
 */

public class PieceView extends RelativeLayout {

    private TextView mNameTextView;
    private TextView mFabricView;
    private SquareImageView mImageView;

    public PieceView(Context context) {
        this(context, null);
    }

    public PieceView(Context context, AttributeSet attrs){
        super(context, attrs);

        // bind attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieceView, 0, 0);
        String name = a.getString(0);
        String fabric = a.getString(1);
        a.recycle();

        //bind layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_piece, this, true);


        //bind views
        mImageView = (SquareImageView) findViewById(R.id.component_piece_image);
        mNameTextView = (TextView) findViewById(R.id.component_piece_name);
        mFabricView = (TextView) findViewById(R.id.component_piece_fabrictype);

        setName(name);
        setFabric(fabric);
    }

    private void setName(String name){
        if(mNameTextView != null){
            mNameTextView.setText((name == null ? "" : name));
        }
    }

    private void setFabric(String fabric){
        if(mFabricView != null){
            mFabricView.setText((fabric == null ? "" : fabric));
        }
    }

    public void setPiece(Piece p){
        if(p != null){
            setName(p.getPieceName());
            setFabric(p.getPieceFabricType());
            CacheGlobal.getInstance().loadImageInImageView(p.getPieceLink(), mImageView);
        }else{
            // A null piece blanks both texts through the null-to-empty-string rule, and no image
            // call is made.
            setName(null);
            setFabric(null);
        }
    }
}
