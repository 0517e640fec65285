/*
 * Types queries into the toolbar SearchView of MainActivity. Each query must shrink the list to a
 * week-search info row plus matching channels, in either alphabet. Clearing the query restores six
 * rows, and tapping the info row starts SearchActivity, whose results come from the server. A
 * second test builds ChannelsListAdapter directly and checks view types, how filter keeps or
 * replaces its copy of the channels, and matching on now/next text with TvDateTime shifted to
 * 12:10.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.mirilio.bgtvguide.Activities.SearchActivity;
import net.mirilio.bgtvguide.Adapters.ChannelsListAdapter;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.util.NowNextManager;
import net.mirilio.bgtvguide.util.TvDateTime;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Channel search in both alphabets, then the weekly programme search on the server. */
public class ChannelSearchTest extends AppTestBase {
    private ActivityController<MainActivity> main;

    @After
    public void stopMain() {
        main.pause().stop().destroy();
    }

    private RecyclerView startList() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        // Six rows plus a non-empty name on row 1 means the channels are bound.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && !text(list, 1, R.id.name).isEmpty());
        return list;
    }

    @Test
    public void searchViewFiltersChannelsThenSearchesTheWeek() {
        RecyclerView list = startList();
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Expands the view; setQuery with false changes the text without submitting it.
        search.setIconified(false);

        // Each pair is a query and the one channel it must leave. The Latin queries find Cyrillic
        // names, and the Cyrillic "диема" finds the Latin "Diema Sport".
        String[][] cases = {{"btv", "бТВ"}, {"nova", "Нова"}, {"диема", "Diema Sport"}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            // Two rows: the info row at 0 and the single match at 1.
            waitFor(() -> list.getAdapter().getItemCount() == 2 && text(list, 1, R.id.name).equals(c[1]));
            assertEquals("Търси в седмична програма", text(list, 0, R.id.name));
            // The info row's details echo the query exactly as typed.
            assertEquals("търси за " + c[0], text(list, 0, R.id.detailsText));
        }
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 6 && text(list, 0, R.id.name).equals("Моята програма"));

        search.setQuery("новини", false);
        waitFor(() -> text(list, 0, R.id.name).equals("Търси в седмична програма"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The query reaches SearchActivity in the "SearchText" extra.
        assertEquals("новини", intent.getStringExtra("SearchText"));

        SearchActivity found = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView results = found.findViewById(R.id.recycler_view);
        // Results count only once the adapter is set and rows are laid out.
        waitFor(() -> results.getAdapter() != null && results.getChildCount() > 0);
        assertTrue(results.getAdapter().getItemCount() > 5);
        assertTrue(text(results, 0, R.id.text).toLowerCase().contains("новини"));
    }

    @Test
    public void infoRowsAndFilterOnNowNextText() {
        startList();
        List<Channel> channels = new DatabaseManager(app).getChannelDAO().getAll();
        ChannelsListAdapter all = new ChannelsListAdapter(new ArrayList<>(channels), false);
        // With false, the list has 6 rows: view type 2 at position 0, and channel rows of type 1
        // down to 5.
        assertEquals(6, all.getItemCount());
        assertEquals(2, all.getItemViewType(0));
        assertEquals(1, all.getItemViewType(5));
        FrameLayout parent = new FrameLayout(main.get());
        all.createViewHolder(parent, 1);
        // An empty query before any other keeps every channel; new items replace the search copy.
        all.filter("");
        assertEquals(6, all.getItemCount());
        // The "btv" filter makes the search copy. setChannelsItems then replaces it with two
        // channels, so clearing the query gives 2 channels plus the info row, which is 3.
        all.filter("btv");
        all.setChannelsItems(new ArrayList<>(channels.subList(1, 3)));
        all.filter("");
        assertEquals(3, all.getItemCount());

        ChannelsListAdapter favs = new ChannelsListAdapter(new ArrayList<>(channels), true);
        // With true, there is one more row: a second view-type-2 row at the end, at position 6.
        assertEquals(7, favs.getItemCount());
        assertEquals(1, favs.getItemViewType(5));
        assertEquals(2, favs.getItemViewType(6));
        favs.createViewHolder(parent, 1);

        // At 12:10 all but Discovery air news (by title or category): a Latin query finds the Cyrillic.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 10);
        // Sets the clock to 12:10 today. Clearing NowNextManager drops now/next entries cached for
        // the real time.
        TvDateTime.getInstance().setTimeShift(noon.getTime());
        NowNextManager.getInstance(app).clearNowNext();
        favs.filter("novini");
        // 6 rows are the top info row, four matching channels and the trailing info row, now at
        // position 5.
        assertEquals(6, favs.getItemCount());
        assertEquals(2, favs.getItemViewType(5));
        ChannelsListAdapter.ChannelsListItemViewHolder row =
                (ChannelsListAdapter.ChannelsListItemViewHolder) favs.createViewHolder(parent, 1);
        // Position 4 is the last of the four matches.
        favs.bindViewHolder(row, 4);
        assertEquals("Diema Sport", row.name.getText().toString());
        ChannelsListAdapter.InfoItemViewHolder top =
                (ChannelsListAdapter.InfoItemViewHolder) favs.createViewHolder(parent, 2);
        favs.bindViewHolder(top, 0);
        assertEquals("Търси в седмична програма", top.text.getText().toString());
        // The same holder rebinds per position: at 0 it shows the week search while a query is
        // active, and at 5 it shows the favourites row.
        favs.bindViewHolder(top, 5);
        assertEquals("Избери Любими", top.text.getText().toString());

        favs.filter("");
        assertEquals(7, favs.getItemCount());
        favs.bindViewHolder(top, 0);
        assertEquals("Моята програма", top.text.getText().toString());
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
