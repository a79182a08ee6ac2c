/*
 * Drives the filter screen of a search result with Robolectric, from the search's floating button
 * into FilterActivity and back, and checks what the result grid and the title show once choices
 * are applied. The static helpers read the classification list's rows, the chips a row draws and
 * the value rows of the level shown, and they tap, check, go back or press buttons. After each
 * step that starts work, they wait through AppHost.idleUntil so the asserts see settled views. The
 * helpers expect an order: openFilters first, then open before values, tap or check, because those
 * read list_filter_values, which exists only once a filter's values are shown.
 */
package com.jalvidor.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.collection.Activities.SearchResultActivity;
import com.jalvidor.collection.Filters.FilterActivity;
import com.jalvidor.collection.Model.Filter;
import com.jalvidor.collection.Model.FilterValue;
import com.jalvidor.collection.Model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Clicks the search's floating button, takes the activity it started through AppHost.next, and
     * waits until the classification list exists and has an adapter, because rows and chips read
     * that adapter and would fail on null before it is set.
     */
    static FilterActivity openFilters(SearchResultActivity result) throws Exception {
        result.findViewById(R.id.fab_search).performClick();
        FilterActivity filters = AppHost.next(result);
        AppHost.idleUntil(() -> filters.findViewById(R.id.list_classif) != null
                && ((ListView) filters.findViewById(R.id.list_classif)).getAdapter() != null);
        return filters;
    }

    /**
     * findViewById gives null while a list is not on screen, and open's wait on list_filter_values
     * relies on that.
     */
    private static ListView list(FilterActivity filters, int id) {
        return filters.findViewById(id);
    }

    /** The names of the filter list's rows, "" for the separator. */
    private static List<String> rows(FilterActivity filters) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(filters, R.id.list_classif).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to Filter, so the separator row is also a Filter, one
            // whose name is empty; any other item type would throw ClassCastException here.
            names.add(((Filter) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** The row as the filter list draws it. */
    private static View row(FilterActivity filters, int position) {
        ListView list = list(filters, R.id.list_classif);
        // Passing a null convertView makes the adapter build a fresh row, so the result reflects
        // the adapter's current data rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> chips(FilterActivity filters, int position) {
        List<String> chips = new ArrayList<>();
        // Reads the text of each TextView inside the row's block_filter container, in the order
        // AppHost.views gives them; an empty list means no value of that filter is chosen, as the
        // reset test asserts.
        for (TextView chip : AppHost.views(row(filters, position).findViewById(R.id.block_filter), TextView.class)) {
            chips.add(chip.getText().toString());
        }
        return chips;
    }

    static void open(FilterActivity filters, int position) throws Exception {
        // The position is passed as both the item position and the row id, and the view is null
        // because no drawn row is needed to start the click.
        list(filters, R.id.list_classif).performItemClick(null, position, position);
        AppHost.idleUntil(() -> list(filters, R.id.list_filter_values) != null);
    }

    /** The value rows of the shown level, each as "name glyph". */
    private static List<String> values(FilterActivity filters) {
        List<String> shown = new ArrayList<>();
        ListView list = list(filters, R.id.list_filter_values);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each entry is the name cell and the check box's text joined by one space, so an
            // entry reads as the value's name followed by whatever glyph the box shows.
            shown.add(CardsTest.text(row, R.id.cell_filtervalue_name) + " " + CardsTest.text(row, R.id.check_box_filter_value));
        }
        return shown;
    }

    /** Taps a value row: a value with children opens its level, a leaf toggles. */
    static void tap(FilterActivity filters, int position) throws Exception {
        ListView list = list(filters, R.id.list_filter_values);
        // The row is built fresh by getView, so any click listener on filter_value_picking comes
        // from the adapter and still reaches the screen although this view is never attached.
        list.getAdapter().getView(position, null, list).findViewById(R.id.filter_value_picking).performClick();
        // The condition is already true, so the call is made only to let the main looper run the
        // work the click queued.
        AppHost.idleUntil(() -> true);
    }

    /** Taps a value row's check box, which toggles it whether or not it has children. */
    private static void check(FilterActivity filters, int position) throws Exception {
        ListView list = list(filters, R.id.list_filter_values);
        // No wait follows, unlike tap; the tests read values right after a check, so the toggle
        // shows without the looper running.
        list.getAdapter().getView(position, null, list).findViewById(R.id.check_box_filter_value).performClick();
    }

    private static void back(FilterActivity filters) throws Exception {
        // Called directly rather than through a key event; from a value level it goes up one
        // level, and from the top level of values it returns to the classification list.
        filters.onBackPressed();
        AppHost.idleUntil(() -> true);
    }

    /** Taps an apply or reset button; its debouncing listener takes taps again once the main looper runs. */
    static void press(FilterActivity filters, int id) throws Exception {
        filters.findViewById(id).performClick();
        AppHost.idleUntil(() -> true);
    }

    private static List<String> grid(SearchResultActivity result) {
        GridView grid = result.findViewById(R.id.activity_search_result_gridview);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Collects what each product in the grid displays, in adapter order, which is the
            // exact text the tests compare, such as "*TS-200" with its star.
            codes.add(((Product) grid.getItemAtPosition(i)).getDisplayedValue());
        }
        return codes;
    }

    private static ColorStateList fab(SearchResultActivity result, int color) {
        // Fails here if the button is hidden, before the tint is compared; the return value is a
        // single-colour list that getBackgroundTintList is matched against.
        assertEquals(View.VISIBLE, result.findViewById(R.id.fab_search).getVisibility());
        return ColorStateList.valueOf(ContextCompat.getColor(result, color));
    }

    @Test
    public void chosenValuesFilterTheGridAndShowAgainWhenTheFiltersReopen() throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        FilterActivity filters = openFilters(result);
        // The title joins the search's name with its product count, six before any filter is
        // applied.
        assertEquals("Filters: All styles (6)", filters.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Category", "Collection", "", "Color", "Season"), rows(filters));

        // Row 0 is Category, whose values form a tree several levels deep.
        open(filters, 0);
        assertEquals("Category", filters.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Accessories \ue904", "Apparel \ue904"), values(filters));
        // Apparel has children, so tapping it opens its level instead of toggling it.
        tap(filters, 1);
        assertEquals(Arrays.asList("Bottoms \ue904", "Tops \ue904"), values(filters));
        tap(filters, 1);
        assertEquals(Arrays.asList("Shirts \ue904", "T-shirts \ue904"), values(filters));
        // Shirts is a leaf, so the tap toggles it and only its glyph changes.
        tap(filters, 0);
        assertEquals(Arrays.asList("Shirts \ue903", "T-shirts \ue904"), values(filters));
        // Going back up, each parent on the chosen leaf's path shows a glyph unlike both its
        // unchosen sibling's and the leaf's own.
        back(filters);
        assertEquals(Arrays.asList("Bottoms \ue904", "Tops \ue905"), values(filters));
        back(filters);
        assertEquals(Arrays.asList("Accessories \ue904", "Apparel \ue905"), values(filters));
        back(filters);
        // The chip names only the chosen leaf, not the parents above it.
        assertEquals(Arrays.asList("Shirts"), chips(filters, 0));

        // Row 3 is Color because row 2 is the separator.
        open(filters, 3);
        assertEquals(Arrays.asList("Red \ue904", "Green \ue904", "Blue \ue904", "Black \ue904"), values(filters));
        tap(filters, 0);
        tap(filters, 2);
        press(filters, R.id.action_apply_from_values);
        // Applying from a values level finishes the filter screen at once.
        assertTrue(filters.isFinishing());

        // OR inside a filter, AND across filters: the shirts that are red or blue
        assertEquals(Arrays.asList("SH-100", "SH-101"), grid(result));
        assertEquals("All styles (2)", result.getSupportActionBar().getTitle());
        // While filters are in effect the button takes fab_color; after a reset it goes back to
        // blackFAB, as the reset test shows.
        assertEquals(fab(result, R.color.fab_color), ((FloatingActionButton) result.findViewById(R.id.fab_search)).getBackgroundTintList());

        FilterActivity again = openFilters(result);
        assertEquals("Filters: All styles (2)", again.getSupportActionBar().getTitle());
        // the tree now holds only the shown shirts, so their whole branch is selected
        assertEquals(Arrays.asList("Apparel"), chips(again, 0));
        // Color's row is looked up by name because filters that cannot narrow the result are
        // dropped from the list, which shifts the rows below them, as the last test shows with
        // Collection.
        assertEquals(Arrays.asList("Red", "Blue"), chips(again, rows(again).indexOf("Color")));
    }

    @Test
    public void selectingOrClearingAParentSpreadsDownAndChildrenSetTheirParents() throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        FilterActivity filters = openFilters(result);
        open(filters, 0);
        // Checking a parent's box selects it and spreads the choice to every value below it, which
        // the next two taps confirm level by level.
        check(filters, 1);
        assertEquals(Arrays.asList("Accessories \ue904", "Apparel \ue903"), values(filters));
        tap(filters, 1);
        assertEquals(Arrays.asList("Bottoms \ue903", "Tops \ue903"), values(filters));
        tap(filters, 1);
        assertEquals(Arrays.asList("Shirts \ue903", "T-shirts \ue903"), values(filters));
        // Clearing one leaf in a fully chosen branch turns Tops and Apparel to the partial glyph,
        // while Bottoms stays fully chosen.
        tap(filters, 1);
        back(filters);
        assertEquals(Arrays.asList("Bottoms \ue903", "Tops \ue905"), values(filters));
        back(filters);
        assertEquals(Arrays.asList("Accessories \ue904", "Apparel \ue905"), values(filters));

        // Checking the same box again clears Apparel and every value below it.
        check(filters, 1);
        assertEquals(Arrays.asList("Accessories \ue904", "Apparel \ue904"), values(filters));
        tap(filters, 1);
        assertEquals(Arrays.asList("Bottoms \ue904", "Tops \ue904"), values(filters));
        tap(filters, 1);
        // Choosing both Shirts and T-shirts one by one makes Tops show the same glyph as a parent
        // checked directly.
        tap(filters, 0);
        tap(filters, 1);
        back(filters);
        assertEquals(Arrays.asList("Bottoms \ue904", "Tops \ue903"), values(filters));

        // a selected parent matches the products of every value below it
        press(filters, R.id.action_apply_from_values);
        // Tops is now chosen as a whole, so the grid holds the products of both shirt kinds below
        // it.
        assertEquals(Arrays.asList("SH-100", "SH-101", "*TS-200"), grid(result));
    }

    @Test
    public void aLeafClearedBelowASingleChildBranchKeepsItsSiblingChosen() throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        FilterActivity filters = openFilters(result);
        open(filters, 0);
        check(filters, 0);
        tap(filters, 0);
        tap(filters, 0);
        assertEquals(Arrays.asList("Bags \ue903", "Belts \ue903"), values(filters));
        // Belts is cleared, and Bags must stay chosen, so the grid keeps only BG-400.
        tap(filters, 1);
        press(filters, R.id.action_apply_from_values);
        assertEquals(Arrays.asList("BG-400"), grid(result));
    }

    @Test
    public void aRecreatedFilterScreenShowsOneLevelAndKeepsTheChoicesMadeBefore() throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        result.findViewById(R.id.fab_search).performClick();
        // The activity is built from the intent the click started, through an ActivityController
        // so that it can be recreated later.
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class,
                shadowOf(result).getNextStartedActivity()).setup();
        // after a reset the screen edits a tree of its own, apart from the search's applied one
        press(controller.get(), R.id.reset_filters);
        open(controller.get(), 3);
        tap(controller.get(), 1);
        // Recreation destroys and rebuilds the screen as a configuration change does; the single
        // fragment shows the values level is restored once rather than stacked.
        controller.recreate();
        FilterActivity filters = controller.get();
        AppHost.idleUntil(() -> true);
        assertEquals(1, filters.getSupportFragmentManager().getFragments().size());
        // Green, picked before the recreation, is still chosen afterwards.
        assertEquals(Arrays.asList("Red \ue904", "Green \ue903", "Blue \ue904", "Black \ue904"), values(filters));

        back(filters);
        assertEquals(Arrays.asList("Green"), chips(filters, 3));
        // action_apply applies from the classification list, while action_apply_from_values does
        // the same from a value level.
        press(filters, R.id.action_apply);
        assertEquals(Arrays.asList("DS-600"), grid(result));
    }

    @Test
    public void resetClearsTheShownSelectionAndApplyingItShowsEverything() throws Exception {
        SearchResultActivity result = AppHost.openSearch("All styles");
        FilterActivity filters = openFilters(result);
        open(filters, 3);
        tap(filters, 1);
        press(filters, R.id.action_apply_from_values);
        assertEquals(Arrays.asList("DS-600"), grid(result));

        FilterActivity again = openFilters(result);
        // Reopening shows the applied Green choice as a chip.
        assertEquals(Arrays.asList("Green"), chips(again, rows(again).indexOf("Color")));
        press(again, R.id.reset_filters);
        // After the reset every filter is back, and Color at index 3 shows no chips.
        assertEquals(Arrays.asList("Category", "Collection", "", "Color", "Season"), rows(again));
        assertEquals(Arrays.asList(), chips(again, 3));
        press(again, R.id.action_apply);
        // Applying an empty selection brings back all six products, the unfiltered title and the
        // blackFAB tint.
        assertEquals(6, grid(result).size());
        assertEquals("All styles (6)", result.getSupportActionBar().getTitle());
        assertEquals(fab(result, R.color.blackFAB), ((FloatingActionButton) result.findViewById(R.id.fab_search)).getBackgroundTintList());
    }

    @Test
    public void aFilterWhoseOnlyValueIsACriterionIsLocked() throws Exception {
        FilterActivity summer = openFilters(AppHost.openSearch("Summer 2026"));
        assertEquals(Arrays.asList("Category", "Collection", "", "Color", "Season"), rows(summer));
        ListAdapter adapter = list(summer, R.id.list_classif).getAdapter();
        // Collection, whose only value is the search's own criterion, and the separator are both
        // disabled, while Category stays usable.
        assertFalse(adapter.isEnabled(1));
        assertFalse(adapter.isEnabled(2));
        assertTrue(adapter.isEnabled(0));
        assertEquals(Arrays.asList("Summer 2026"), chips(summer, 1));
        // INVISIBLE hides the row's image but keeps its space, so the locked row stays aligned
        // with the others.
        assertEquals(View.INVISIBLE, row(summer, 1).findViewById(R.id.cell_image).getVisibility());
        assertFalse(row(summer, 1).findViewById(R.id.cell_filter_name).isEnabled());

        // Collection is dropped: every product has Winter 2026, so it could not narrow anything
        FilterActivity winter = openFilters(AppHost.openSearch("Autumn-winter 26"));
        assertEquals(Arrays.asList("Category", "", "Color", "Season"), rows(winter));
        // In the winter search Season sits at index 3 and is locked, showing FW26 as fully
        // selected.
        assertFalse(list(winter, R.id.list_classif).getAdapter().isEnabled(3));
        assertEquals(Arrays.asList("FW26"), chips(winter, 3));
        assertEquals(FilterValue.FilterSelected.FilterSelectedFull,
                ((Filter) list(winter, R.id.list_classif).getAdapter().getItem(3)).getFilterValues().get("FW26").getSelected());
    }
}
