/*
 * Drives the app against the stub PLM server and checks the product cards as a user would read
 * them. Most tests log in, open a saved search and tap a cell of its grid. They then wait until
 * the pager's current card list holds the expected number of cards and every shown header reports
 * 100, and compare visible texts, view counts and images. Others build card views by hand and
 * switch them to another card before the first one loads, or parse trimmed JSON answers. Each
 * openCards call reinstalls the app, so the caches start empty.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.collection.API.CacheGlobal;
import com.jalvidor.collection.API.CacheProduct;
import com.jalvidor.collection.API.Network;
import com.jalvidor.collection.Activities.ProductPagerActivity;
import com.jalvidor.collection.Activities.SearchResultActivity;
import com.jalvidor.collection.Adapters.ProductCardsAdapter;
import com.jalvidor.collection.Model.Card.CardBOM;
import com.jalvidor.collection.Model.Card.CardCAD;
import com.jalvidor.collection.Model.Card.CardGO;
import com.jalvidor.collection.Model.Card.CardModel;
import com.jalvidor.collection.Model.Component;
import com.jalvidor.collection.Model.Piece;
import com.jalvidor.collection.Model.Product;
import com.jalvidor.collection.Views.Cards.BOM.CardBomClosed;
import com.jalvidor.collection.Views.Cards.BOM.CardBomOpened;
import com.jalvidor.collection.Views.Cards.CAD.CardCadClosed;
import com.jalvidor.collection.Views.Cards.CAD.CardCadOpened;
import com.jalvidor.collection.Views.Cards.CardHeader;
import com.jalvidor.collection.Views.Cards.GO.CardGoClosed;
import com.jalvidor.collection.Views.Cards.GO.CardGoOpened;
import com.jalvidor.collection.Views.Components.ChartView;
import com.jalvidor.collection.Views.Components.ColorView;
import com.jalvidor.collection.Views.Components.Costs;
import com.jalvidor.collection.Views.Components.FlowLayout;
import com.jalvidor.collection.Views.Components.MaterialView;
import com.jalvidor.collection.Views.Components.PieceView;
import com.jalvidor.collection.Views.Components.PrototypeView;
import com.jalvidor.collection.Views.Components.SizeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tall screen, so that every card of a product is laid out at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class CardsTest {

    /** Opens the product at this position of the search's grid and waits for all its cards. */
    static ExpandableListView openCards(String search, int position, final int cards) throws Exception {
        // Every call logs in again through a fresh install, which clears the product, search and
        // image caches first.
        SearchResultActivity result = AppHost.openSearch(search);
        ((GridView) result.findViewById(R.id.activity_search_result_gridview)).performItemClick(null, position, position);
        ProductPagerActivity pager = AppHost.next(result);
        final ExpandableListView list = currentCards(pager);
        // The group count alone is not enough: loaded also requires each shown header's progress
        // bar to reach 100.
        AppHost.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == cards && loaded(list));
        return list;
    }

    static ExpandableListView currentCards(ProductPagerActivity pager) {
        int page = ((ViewPager) pager.findViewById(R.id.products_pager)).getCurrentItem();
        // Finds the current page's fragment by the tag FragmentPagerAdapter gives each page: the
        // pager's id and the page position joined by colons.
        Fragment cards = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.products_pager + ":" + page);
        return cards.getView().findViewById(R.id.activity_product_card_expandable_list_view);
    }

    /** Every header shown has its progress at 100. */
    static boolean loaded(ExpandableListView list) {
        // An empty list counts as not loaded, so the wait goes on until header views exist;
        // headers not in the view tree are not checked.
        List<CardHeader> headers = AppHost.views(list, CardHeader.class);
        return !headers.isEmpty() && headers.stream().allMatch(header ->
                ((ProgressBar) header.findViewById(R.id.card_header_progressbar_status)).getProgress() == 100);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView text : AppHost.views(root, TextView.class)) {
            // Only texts of shown views are kept, in layout order; empty strings are kept too.
            if (text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static int shown(List<? extends View> views) {
        // isShown is false when the view or any parent is not visible, so views hidden by
        // themselves or by a parent are not counted.
        return (int) views.stream().filter(View::isShown).count();
    }

    @Test
    public void theGoCardComesFirstAndExpandedWithTheProductsGoData() throws Exception {
        // Position 2 of the search holds the product with four cards: the GO card in group 0,
        // which the list expands on opening, CAD cards, and a BOM card in group 3.
        final ExpandableListView list = openCards("All styles", 2, 4);
        assertTrue(list.isGroupExpanded(0));
        CardHeader header = (CardHeader) list.findViewById(R.id.header_go);
        assertEquals("Description", text(header, R.id.card_header_title));

        CardGoOpened go = AppHost.views(list, CardGoOpened.class).get(0);
        CardGO card = (CardGO) list.getExpandableListAdapter().getGroup(0);
        final ImageView image = go.findViewById(R.id.activity_go_open_imageview_product);
        // The photo is downloaded in the background, so it is waited for; assertSame then checks
        // that the view shows the very drawable the shared cache holds under the card's full image
        // URL.
        AppHost.idleUntil(() -> image.getDrawable() != null);
        assertSame(CacheGlobal.getInstance().getImageCache().getBitmapFromMemCache(card.getFullImageUrl()), image.getDrawable());
        assertEquals("Long-sleeved Oxford shirt with a button-down collar.", text(go, R.id.activity_go_open_textview_description));
        List<ColorView> colors = AppHost.views(go, ColorView.class);
        assertEquals(3, colors.size());
        // Only the first color's default label carries a glyph; the other two are empty.
        assertEquals(Arrays.asList("\ue603", "", ""), Arrays.asList(text(colors.get(0), R.id.component_color_view_label_default),
                text(colors.get(1), R.id.component_color_view_label_default), text(colors.get(2), R.id.component_color_view_label_default)));
        List<SizeView> sizes = AppHost.views(go, SizeView.class);
        // The sizes row mixes size names, "|" separators and a glyph after the first size, while
        // four SizeView views exist.
        assertEquals(Arrays.asList("S", "|", "\ue603", "M", "|", "L", "|", "XL"), texts(go.findViewById(R.id.colors_and_sizes_sizes)));
        assertEquals(4, sizes.size());
        assertEquals(Arrays.asList("Shirts", "Summer 2026"), texts(go.findViewById(R.id.activity_go_open_classifications)));
        assertEquals("COT-OX", ((MaterialView) go.findViewById(R.id.activity_go_open_main_component)).getDisplayedValue());
        Costs retail = go.findViewById(R.id.activity_go_open_costs_retail);
        Costs wholesale = go.findViewById(R.id.activity_go_open_costs_wholesaler);
        assertEquals(Arrays.asList("62.50 %", "59.90 €", "22 €"),
                Arrays.asList(retail.getTargetValue(), retail.getPriceValue(), retail.getCostValue()));
        assertEquals(Arrays.asList("40 %", "35 €", "21.75 €"),
                Arrays.asList(wholesale.getTargetValue(), wholesale.getPriceValue(), wholesale.getCostValue()));

        // Collapsing group 0 brings in the closed GO view, whose inner part and thumbnail appear
        // only after the looper runs.
        list.collapseGroup(0);
        final CardGoClosed closed = AppHost.views(list, CardGoClosed.class).get(0);
        AppHost.idleUntil(() -> closed.findViewById(R.id.inner_go_closed).isShown()
                && ((ImageView) closed.findViewById(R.id.go_closed_thumbnail)).getDrawable() != null);
        assertEquals(3, AppHost.views(closed, ColorView.class).size());
        assertEquals(4, AppHost.views(closed, SizeView.class).size());
    }

    @Test
    public void cadAndBomCardsShowTheirSummaryAndTheirDetailsWhenOpened() throws Exception {
        ExpandableListView list = openCards("All styles", 2, 4);
        // Only groups 1 and 3 are opened, so exactly one opened CAD view and one opened BOM view
        // exist; group 2 stays closed.
        list.collapseGroup(0);
        list.expandGroup(1);
        list.expandGroup(3);
        // Expanded children are created on the next layout pass, hence the wait.
        AppHost.idleUntil(() -> AppHost.views(list, CardCadOpened.class).size() == 1 && AppHost.views(list, CardBomOpened.class).size() == 1);

        // Closed views exist for every group, so index 0 is the summary of the first CAD card.
        CardCadClosed cad = AppHost.views(list, CardCadClosed.class).get(0);
        assertEquals(Arrays.asList("CAD", "Pattern", "/", "\ue603", "Base", "In work", "\ue601", "SH-100-M", "/", "Regular fit"), texts(cad));
        CardCadOpened cadDetails = AppHost.views(list, CardCadOpened.class).get(0);
        // Only shown piece views are counted, since views left hidden stay in the tree.
        assertEquals(6, shown(AppHost.views(cadDetails, PieceView.class)));
        assertEquals("+2", text(cadDetails, R.id.component_pieces_textview_plus));
        assertEquals(Arrays.asList("EU sizes", ",", "US sizes", ",", "Grading 2 cm"), texts(cadDetails.findViewById(R.id.inner_cad_opened_charts)));
        assertEquals(3, shown(AppHost.views(cadDetails, PrototypeView.class)));
        assertEquals("+2", text(cadDetails, R.id.component_prototypes_plus_text_view));
        assertEquals("Marker M", text(cadDetails, R.id.component_marker_title));
        assertEquals("+2", text(cadDetails, R.id.component_marker_textview_plus));
        // With pieces, charts, prototypes and a marker present, the no-content container is gone.
        assertEquals(View.GONE, cadDetails.findViewById(R.id.inner_cad_opened_no_content_container).getVisibility());

        CardBomClosed bom = AppHost.views(list, CardBomClosed.class).get(0);
        assertEquals(Arrays.asList("BOM", "Bill of materials", "/", "\ue603", "Production", "Approved", "\ue601"), texts(bom));
        assertEquals("COT-OX", ((MaterialView) bom.findViewById(R.id.card_bom_closed_material)).getDisplayedValue());
        CardBomOpened bomDetails = AppHost.views(list, CardBomOpened.class).get(0);
        assertEquals(2, AppHost.views(bomDetails, ColorView.class).size());
        assertEquals(3, AppHost.views(bomDetails, SizeView.class).size());
        // Counted within the components container only, so other material views of the opened card
        // are left out.
        assertEquals(6, shown(AppHost.views(bomDetails.findViewById(R.id.inner_bom_closed_components), MaterialView.class)));
        assertEquals("+2", text(bomDetails, R.id.inner_bom_plus_component));
        assertTrue(!bomDetails.findViewById(R.id.inner_bom_no_content_textview).isShown());

        // Position 5 holds a product with two cards whose BOM has no components; openCards logs in
        // again, so this list comes from a fresh session.
        ExpandableListView tee = openCards("All styles", 5, 2);
        tee.expandGroup(1);
        AppHost.idleUntil(() -> AppHost.views(tee, CardBomOpened.class).size() == 1);
        CardBomOpened empty = AppHost.views(tee, CardBomOpened.class).get(0);
        // With no components, the no-content text shows and the "+" label stays hidden.
        assertTrue(empty.findViewById(R.id.inner_bom_no_content_textview).isShown());
        assertTrue(!empty.findViewById(R.id.inner_bom_plus_component).isShown());
    }

    @Test
    public void usableCardsOnlyLeavesOutTheNonUsableCardAndASwipeReloads() throws Exception {
        // commit writes the preference at once, so it is in place before the cards are requested;
        // with it the non-usable CAD card is left out and three cards remain.
        Collection.getInstance().getPreferences().edit().putBoolean("advanced_usable_cards", true).commit();
        final ExpandableListView list = openCards("All styles", 2, 3);
        assertEquals(0, AppHost.views(list, CardCadClosed.class).stream()
                .filter(card -> texts(card).contains("Slim draft")).count());

        Collection.getInstance().getPreferences().edit().putBoolean("advanced_usable_cards", false).commit();
        // Changing the preference alone does not reload; the swipe calls the layout's refresh
        // listener, which requests the cards again and brings back the fourth.
        AppHost.swipeToRefresh((android.support.v4.widget.SwipeRefreshLayout) list.getParent());
        AppHost.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4 && loaded(list));
        // The second CAD summary is now the non-usable draft.
        assertTrue(texts(AppHost.views(list, CardCadClosed.class).get(1)).contains("Slim draft"));
    }

    /** A card of this product as its dockets list gives it, not loaded yet. */
    private static JSONObject docket(Product product, int index) throws Exception {
        // Reads the dockets list from the server with non-usable cards included, so indexes do not
        // depend on the usable-cards preference.
        return Network.getInstance().arrayFromRequest(product.getProductUrlDockets().concat("?excludeNonUsable=false")).getJSONObject(index);
    }

    @Test
    public void aCardViewGivenAnotherCardNoLongerShowsTheFormerCardsChanges() throws Exception {
        ExpandableListView list = openCards("All styles", 2, 4);
        Context context = list.getContext();
        ProductCardsAdapter shirt = (ProductCardsAdapter) list.getExpandableListAdapter();
        Product product = ((CardModel) shirt.getGroup(0)).getProduct();
        // Read from the product cache, without a request.
        Product tee = CacheProduct.getInstance().getProduct("P2");
        CardCAD slim = new CardCAD(product, docket(product, 1));
        CardBOM teeBom = new CardBOM(tee, docket(tee, 0));
        CardGO teeGo = new CardGO(tee);

        // each view shows a card that has not loaded yet, then is given one of the shirt's cards
        CardCadOpened cad = new CardCadOpened(context);
        cad.setCardCad(slim);
        cad.setCardCad((CardCAD) shirt.getGroup(1));
        CardBomOpened bom = new CardBomOpened(context);
        CardBomClosed bomSummary = new CardBomClosed(context);
        bom.setCardBom(teeBom);
        bomSummary.setCardBom(teeBom);
        bom.setCardBom((CardBOM) shirt.getGroup(3));
        bomSummary.setCardBom((CardBOM) shirt.getGroup(3));
        CardGoClosed go = new CardGoClosed(context);
        go.setCardGO(teeGo);
        go.setCardGO((CardGO) shirt.getGroup(0));

        // The former cards start loading only after the views moved on, so their results must not
        // reach the views: every value asserted below is the shirt's.
        slim.launchSearches();
        teeBom.launchSearches();
        teeGo.launchSearches();
        // Waits until all three former cards report 100, so their updates have had their chance to
        // arrive before the views are read.
        AppHost.idleUntil(() -> slim.getPercentLoaded() == 100 && teeBom.getPercentLoaded() == 100 && teeGo.getPercentLoaded() == 100);
        assertEquals("+2", text(cad, R.id.component_pieces_textview_plus));
        assertEquals(3, AppHost.views(cad.findViewById(R.id.inner_cad_opened_charts), ChartView.class).size());
        // These views are in no window, so isShown would be false for all of them; visibility is
        // checked instead.
        assertEquals(6, AppHost.views(bom.findViewById(R.id.inner_bom_closed_components), MaterialView.class).stream()
                .filter(component -> component.getVisibility() == View.VISIBLE).count());
        assertEquals("COT-OX", ((MaterialView) bomSummary.findViewById(R.id.card_bom_closed_material)).getDisplayedValue());
        assertEquals(View.VISIBLE, bomSummary.findViewById(R.id.inner_bom_closed).getVisibility());
        assertEquals(3, AppHost.views(go, ColorView.class).size());
        assertEquals(4, AppHost.views(go, SizeView.class).size());
    }

    @Test
    public void aPhotoReachesAnOpenedGoCardThatIsNotLaidOutYet() throws Exception {
        ExpandableListView list = openCards("All styles", 2, 4);
        CardGO card = (CardGO) list.getExpandableListAdapter().getGroup(0);
        // This view is never measured or laid out, and setProductImage runs after setCardGO; the
        // assertion follows at once with no looper run, so the image must be set synchronously.
        CardGoOpened fresh = new CardGoOpened(list.getContext());
        fresh.setCardGO(card);
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        card.getProduct().setProductImage(photo);
        assertSame(photo, ((BitmapDrawable) ((ImageView) fresh.findViewById(R.id.activity_go_open_imageview_product)).getDrawable()).getBitmap());
    }

    @Test
    public void cardAnswersThatLeaveOutPartsAreReadWithoutThem() throws Exception {
        // A piece whose links array is empty gives a null link rather than an error.
        assertNull(new Piece(new JSONObject("{\"name\": \"Front\", \"links\": []}")).getPieceLink());
        // A component with empty links is still read for its displayed code.
        assertEquals("COT-OX", new Component(new JSONObject("{\"codeAlpha1\": \"COT-OX\", \"links\": []}")).getDisplayedValue());
        // Classif items given as bare strings are skipped; only objects with a name reach
        // getClassifs, as the single-item result shows.
        CardGO go = new CardGO(new Product(), new JSONObject("{\"links\": [{\"href\": \"http://127.0.0.1/t\"}],"
                + " \"colors\": {\"items\": []}, \"sizes\": {\"items\": []},"
                + " \"detailInformation\": {\"classifs\": {\"items\": [\"Summer 2026\", {\"name\": \"Shirts\"}]}}}"));
        assertEquals(Arrays.asList("Shirts"), go.getClassifs());
    }
}
