/*
 * Shows up to three PrototypeView children plus a "+N" label for the prototypes beyond them. The
 * constructor finds the three children by resource name and stores them in allPrototypesViews.
 * setPrototypes fills the slots in list order, makes empty slots INVISIBLE and sets the label from
 * the count of prototypes that did not fit. A null list leaves every view as it was.
 */
package com.jalvidor.collection.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.collection.Model.Prototype;
import com.jalvidor.collection.R;

import java.util.ArrayList;

public class PrototypesView extends RelativeLayout {

    ArrayList<View> allPrototypesViews = new ArrayList<>();
    TextView mPlusTextView;

    public PrototypesView(Context context){
        this(context, null);
    }

    public PrototypesView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.component_prototypes_view, this, true);

        mPlusTextView = (TextView) findViewById(R.id.component_prototypes_plus_text_view);

        //bind 3 view by code
        for (int i = 0; i < 3; i++) {
            // Ids component_prototypes_prototype_view_1 to _3 are resolved by name, and their
            // order decides which prototype each slot shows.
            int id = this.getResources().getIdentifier("component_prototypes_prototype_view_"+(i+1), "id", context.getPackageName());
            PrototypeView pv = (PrototypeView)findViewById(id);
            allPrototypesViews.add(i, pv);
        }

    }

    public void setPrototypes(ArrayList<Prototype> prototypes){
        if(prototypes != null) {
            // Number of prototypes left over once every prototype view is filled
            int nbHidden = prototypes.size();

            for (int i = 0; i < allPrototypesViews.size(); i++) {
                PrototypeView pv = (PrototypeView)allPrototypesViews.get(i);
                if (prototypes.size() > i){
                    pv.setVisibility(VISIBLE);
                    pv.setPrototype(prototypes.get(i));
                }else{
                    // On le rend "invisible" pour pouvoir conserver l'espace inoccupé dans le layout
                    pv.setVisibility(INVISIBLE);
                    // setPrototype returns without change on null, so the slot keeps its earlier
                    // contents while INVISIBLE hides them.
                    pv.setPrototype(null);
                }
                nbHidden--;
            }

            if (mPlusTextView != null) {
                // Example: five prototypes leave nbHidden at 5 - 3 = 2 and show "+2", while two
                // prototypes end at -1 and hide the label.
                if (nbHidden > 0) {
                    mPlusTextView.setVisibility(VISIBLE);
                    mPlusTextView.setText("+".concat(String.valueOf(nbHidden)));
                } else {
                    mPlusTextView.setVisibility(GONE);
                    mPlusTextView.setText("");
                }
            }
        }
    }

}
