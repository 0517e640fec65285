/*
 * Drives the categories page of MainActivity: openSports switches the pager to page 3, taps the
 * third of seven tiles and builds CategoryActivity from the intent that tap started. One test
 * checks the sports results and that a FilterActivity reply narrows them. Another reads a list
 * built after startSyncedThenOffline. A third checks an Event's category colour and icon. events()
 * flattens the adapter, skipping header rows.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.mirilio.bgtvguide.Activities.CategoryActivity;
import net.mirilio.bgtvguide.Activities.FilterActivity;
import net.mirilio.bgtvguide.Adapters.CategoryAdapter;
import net.mirilio.bgtvguide.Fragments.CategoriesFragment;
import net.mirilio.bgtvguide.Model.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The categories grid (MainActivity page 3), a category's now/next, filter and fallback. */
public class CategoriesTest extends AppTestBase {

    @Test
    public void sportsTileOpensCategoryFromServerAndFilterRequeries() {
        ActivityController<MainActivity> main = SeriesTabTest.startSynced();
        CategoryActivity category = openSports(main.get());
        assertEquals("Спортни", category.getTitle().toString());
        RecyclerView list = category.findViewById(R.id.recycler_view);
        // The list has no adapter until the activity sets one, and the event reads below need it.
        waitFor(() -> list.getAdapter() != null);
        // Diema Sport has a next sports show at any hour.
        assertTrue(events(list).stream().anyMatch(e -> e.getChannel_id() == 4));
        // Only non-header rows are checked, since events() drops the headers.
        assertTrue(events(list).stream().allMatch(e -> e.getCat().equals("Спорт")));

        // In Robolectric the menu click only records an intent; the test builds FilterActivity
        // from it, types the text and passes the filter's result back through receiveResult.
        shadowOf(category).clickMenuItem(R.id.action_filter);
        Intent request = shadowOf(category).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), request.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        ((EditText) filter.findViewById(R.id.filter_text)).setText("Спортни");
        filter.findViewById(R.id.filter_button).performClick();
        shadowOf(category).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // size() > 0 keeps allMatch from passing on an empty list while the filtered results are
        // still loading.
        waitFor(() -> events(list).size() > 0
                && events(list).stream().allMatch(e -> e.getText().equals("Спортни новини")));
        // Only MainActivity is torn down; the other screens stay as they were built.
        main.pause().stop().destroy();
    }

    @Test
    public void serverErrorFallsBackToLocalListings() throws Exception {
        ActivityController<MainActivity> main = SeriesTabTest.startSyncedThenOffline();
        RecyclerView list = openSports(main.get()).findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // At 17:30: three sports shows on air; only Diema Sport's next one is sport.
        CategoryAdapter adapter = (CategoryAdapter) list.getAdapter();
        // The header at 4 separates the three on-air rows from the next-show section, whose only
        // row at 5 is the football match.
        assertEquals(6, adapter.getItemCount());
        assertTrue(adapter.isHeader(4));
        assertEquals("Футбол: мач на деня", adapter.getEvenForPosition(5).getText());
        main.pause().stop().destroy();
    }

    @Test
    public void scienceEventsTakeTheScienceColourAndIcon() {
        Event science = new Event(1, "Открито", new java.util.Date(), new java.util.Date());
        science.setCat("Научно");
        // The category "Научно" selects the science colour and the bookmark icon.
        assertEquals(R.color.science, science.getCatColor());
        assertEquals(R.drawable.bookmark, science.getCatImgRes());
    }

    private static CategoryActivity openSports(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Idling runs whatever the page switch posted, so the fragment's view exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // get() throws if no CategoriesFragment is attached, which fails the test right away.
        RecyclerView grid = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CategoriesFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
        assertEquals(7, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(2);
        assertEquals("Спортни", ((TextView) tile.itemView.findViewById(R.id.text)).getText().toString());
        // The click only records the intent; building the activity from that same intent carries
        // its extras over.
        tile.itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    private static List<Event> events(RecyclerView list) {
        CategoryAdapter adapter = (CategoryAdapter) list.getAdapter();
        List<Event> events = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            // getEvenForPosition keeps the adapter's own spelling.
            if (!adapter.isHeader(p)) events.add(adapter.getEvenForPosition(p));
        }
        return events;
    }
}
