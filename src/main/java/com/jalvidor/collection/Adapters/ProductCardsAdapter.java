/*
 * Shows a product's cards as an expandable list in which each card is a group with exactly one
 * child, and both the group and its child are the same card object. The group row is a "closed"
 * card view with a header, and the child row is the matching "opened" view; the card's exact class
 * (CardGO, CardCAD or CardBOM) picks which. The type methods map those classes to 0, 1 and 2, so
 * the list only recycles views of the same class, and the casts of convertView rely on this.
 * Binding a group view also records its expanded state on the card and starts the card's searches.
 */
package com.jalvidor.collection.Adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.jalvidor.collection.Model.Card.CardBOM;
import com.jalvidor.collection.Model.Card.CardCAD;
import com.jalvidor.collection.Model.Card.CardGO;
import com.jalvidor.collection.Model.Card.CardModel;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.R;
import com.jalvidor.collection.Util.ViewHolder;
import com.jalvidor.collection.Views.Cards.BOM.CardBomClosed;
import com.jalvidor.collection.Views.Cards.BOM.CardBomOpened;
import com.jalvidor.collection.Views.Cards.CAD.CardCadClosed;
import com.jalvidor.collection.Views.Cards.CAD.CardCadOpened;
import com.jalvidor.collection.Views.Cards.CardHeader;
import com.jalvidor.collection.Views.Cards.GO.CardGoClosed;
import com.jalvidor.collection.Views.Cards.GO.CardGoOpened;

/**
 * Adapter for expandable product cards
 */
public class ProductCardsAdapter extends BaseExpandableListAdapter {

    /**
     * Callback raised when the photo button of an opened GO card is pressed.
     */
    public interface OnButtonPhotoClickListener {
        public void onClick();
    }

    /**
     * May be null; getChildView checks it at click time, so a listener set after the views are
     * built still receives clicks.
     */
    private OnButtonPhotoClickListener mListener;

    public void setOnButtonPhotoClickListener(
            OnButtonPhotoClickListener listener) {
        mListener = listener;
    }

    /** Private Global Fields
     *
     */
    private Context mContext;
    private LayoutInflater inflater;
    private Product mProduct;
    private static final String TAG = "ProductCardsAdapter";

    public ProductCardsAdapter(Context context, Product product) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mProduct = product;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        // A null product shows no cards rather than failing.
        return mProduct == null ? 0 : mProduct.getProductCards().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each card has one child: its opened view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions give null instead of throwing.
        return mProduct.getProductCards().size() > groupPosition ? mProduct
                .getProductCards().get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the card itself, so childPosition plays no part.
        return mProduct.getProductCards().size() > groupPosition ? mProduct
                .getProductCards().get(groupPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        CardModel cardModel = (CardModel) getGroup(groupPosition);
        // Matches exact classes, so a subclass of a card type falls back to the base-class value.
        // For example, a CardCAD group gives type 1, and the list then only hands back a
        // CardCadOpened as convertView for it.
        return cardModel.getClass().equals(CardGO.class) ? 0
                : cardModel.getClass().equals(CardCAD.class) ? 1 : cardModel
                        .getClass().equals(CardBOM.class) ? 2 : super
                        .getChildType(groupPosition, childPosition);
    }

    @Override
    public int getChildTypeCount() {
        // Must cover the three values 0 to 2 returned by getChildType.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        CardModel cardModel = (CardModel) getGroup(groupPosition);
        // Same class-to-number mapping as getChildType, applied to the closed views.
        return cardModel.getClass().equals(CardGO.class) ? 0
                : cardModel.getClass().equals(CardCAD.class) ? 1 : cardModel
                        .getClass().equals(CardBOM.class) ? 2 : super
                        .getGroupType(groupPosition);
    }

    @Override
    public int getGroupTypeCount() {
        // Must cover the values 0 to 2 from getGroupType.
        return 3;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        CardModel cardModel = (CardModel) getGroup(groupPosition);
        // Copies the list's expanded state onto the card on every bind.
        cardModel.expanded = isExpanded;
        if (cardModel.getClass().equals(CardGO.class)) {
            CardGoClosed cardGo = (CardGoClosed) convertView;
            // A view is built only when nothing is recycled. The holder keeps the header and inner
            // views so that later binds can fetch them from it. The header's type label is set
            // once here, because view types keep this view for GO cards only.
            if (cardGo == null) {
                cardGo = new CardGoClosed(mContext);
                ViewHolder holder = new ViewHolder();
                holder.addView(cardGo.findViewById(R.id.header_go));
                holder.addView(cardGo.findViewById(R.id.inner_go_closed));
                cardGo.setTag(holder);
                ((CardHeader) holder.getView(R.id.header_go)).setType("GO");
            }
            ViewHolder holder = (ViewHolder) cardGo.getTag();
            cardGo.setCardGO((CardGO) cardModel);
            // Mise a jour du header
            CardHeader header = (CardHeader) holder.getView(R.id.header_go);
            header.setCardModel(cardModel);
            header.setOpened(isExpanded);
            header.setStatus(cardModel.getCardInstanceStatus());
            // GO headers carry no subtitles and no default flag.
            header.setSubtitleMain(null);
            header.setSubtitleSecondary(null);
            header.setSubtitleDefault(false);
            // Called on every bind of the row, not once per card.
            cardModel.launchSearches();

            // Suppression de l'image si carte ouverte
            View view = holder.getView(R.id.inner_go_closed);
            // The closed inner image is hidden while the card is open and shown again when it
            // closes.
            view.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            convertView = cardGo;
        } else if (cardModel.getClass().equals(CardCAD.class)) {
            CardCadClosed cardCad = (CardCadClosed) convertView;
            if (cardCad == null) {
                cardCad = new CardCadClosed(mContext);
                ViewHolder holder = new ViewHolder();
                holder.addView(cardCad.findViewById(R.id.header_cad));
                holder.addView(cardCad.findViewById(R.id.inner_cad_closed));
                cardCad.setTag(holder);
                ((CardHeader) cardCad.findViewById(R.id.header_cad))
                        .setType("CAD");
            }
            ViewHolder holder = (ViewHolder) cardCad.getTag();
            cardCad.setCardCad((CardCAD) cardModel);
            // Mise a jour du header
            CardHeader header = (CardHeader) holder.getView(R.id.header_cad);
            header.setCardModel(cardModel);
            header.setOpened(isExpanded);
            header.setStatus(cardModel.getCardInstanceStatus());
            // CAD and BOM headers show the card's instance type, instance name and default flag.
            header.setSubtitleMain(cardModel.getCardInstanceType());
            header.setSubtitleSecondary(cardModel.getCardInstanceName());
            header.setSubtitleDefault(cardModel.getCardDefaultInstance());
            cardModel.launchSearches();
            convertView = cardCad;
        } else if (cardModel.getClass().equals(CardBOM.class)) {
            CardBomClosed cardBom = (CardBomClosed) convertView;
            if (cardBom == null) {
                cardBom = new CardBomClosed(mContext);
                ViewHolder holder = new ViewHolder();
                holder.addView(cardBom.findViewById(R.id.header_bom));
                holder.addView(cardBom.findViewById(R.id.inner_bom_closed));
                cardBom.setTag(holder);
                ((CardHeader) cardBom.findViewById(R.id.header_bom))
                        .setType("BOM");
            }
            ViewHolder holder = (ViewHolder) cardBom.getTag();
            cardBom.setCardBom((CardBOM) cardModel);
            // Mise a jour du header
            CardHeader header = (CardHeader) holder.getView(R.id.header_bom);
            header.setOpened(isExpanded);
            header.setCardModel(cardModel);
            header.setStatus(cardModel.getCardInstanceStatus());
            header.setSubtitleMain(cardModel.getCardInstanceType());
            header.setSubtitleSecondary(cardModel.getCardInstanceName());
            header.setSubtitleDefault(cardModel.getCardDefaultInstance());
            cardModel.launchSearches();
            // Suppression de l'image si carte ouverte
            View view = holder.getView(R.id.inner_bom_closed);
            // Hides the closed inner image while the card is open. When it is collapsed, the view
            // keeps whatever visibility it already had, unlike the GO branch.
            view.setVisibility(isExpanded ? View.GONE : view.getVisibility());
            convertView = cardBom;
        }
        // A card of another class leaves convertView as it was passed in, which may be null.
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        // The child model is the group's card, and its class picks the opened view.
        CardModel cardModel = (CardModel) getChild(groupPosition,
                childPosition);
        if (cardModel.getClass().equals(CardGO.class)) {
            CardGO cardGO = (CardGO) cardModel;
            // A recycled view can be cast directly because getChildType keeps each opened-view
            // class apart.
            CardGoOpened cardGO_Opened = convertView == null ? new CardGoOpened(
                    mContext) : (CardGoOpened) convertView;
            cardGO_Opened.setCardGO(cardGO);
            // A new listener is set on each bind and forwards clicks to the adapter's listener.
            cardGO_Opened
                    .setOnButtonPhotoClickListener(new CardGoOpened.OnButtonPhotoClickListener() {

                        @Override
                        public void onClick() {
                            if (mListener != null) {
                                mListener.onClick();
                            }
                        }
                    });
            convertView = cardGO_Opened;
        } else if (cardModel.getClass().equals(CardCAD.class)) {
            CardCAD cardCad = (CardCAD) cardModel;
            CardCadOpened cardCAD_Opened = convertView == null ? new CardCadOpened(
                    mContext) : (CardCadOpened) convertView;
            cardCAD_Opened.setCardCad(cardCad);
            convertView = cardCAD_Opened;
        } else if (cardModel.getClass().equals(CardBOM.class)) {
            CardBOM cardBom = (CardBOM) cardModel;
            CardBomOpened cardBOM_Opened = convertView == null ? new CardBomOpened(
                    mContext) : (CardBomOpened) convertView;
            cardBOM_Opened.setCardBom(cardBom);
            convertView = cardBOM_Opened;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Opened cards cannot be selected as list items.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no cards.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Nothing
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Nothing
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Combined ids are the raw ids. With one child per group, every child combines to 0 and
        // each group combines to its position; hasStableIds returns false.
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }
}
