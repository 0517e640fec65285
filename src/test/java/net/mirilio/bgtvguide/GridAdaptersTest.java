/*
 * Feeds NowNextCategory models, parsed from JSON built by ev, into CategoryAdapter and
 * SeriesGridAdapter. It checks how the adapters lay out positions: a header before the now events,
 * another before the next events, and each event row in between. It also checks view types, the
 * update() step that moves started events from next to now, and showOnlyFavs on a RecyclerView
 * that was never laid out.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirilio.bgtvguide.Adapters.CategoryAdapter;
import net.mirilio.bgtvguide.Adapters.SeriesGridAdapter;
import net.mirilio.bgtvguide.Model.NowNextCategory;
import net.mirilio.bgtvguide.util.GsonDateAdapter;

import org.junit.Test;

/**
 * How CategoryAdapter and SeriesGridAdapter map positions to headers and now/next events.
 * Their favourites-only filter on a page that has drawn no event row.
 */
public class GridAdaptersTest extends AppTestBase {

    @Test
    public void headersSplitNowFromNextInBothAdapters() {
        // now: 1, 2 (series), 3; next: 4 (series), 5 (already started: update() moves it to now)
        NowNextCategory model = parse(ev(1, -30, 30, false) + "," + ev(2, -10, 50, true) + "," + ev(3, -5, 5, false),
                ev(4, 30, 60, true) + "," + ev(5, -1, 90, false));
        // Three now events and two next events give seven positions: header 0, events 1 to 3,
        // header 4, and events 5 and 6.
        SeriesGridAdapter series = new SeriesGridAdapter(model);
        assertEquals(7, series.getItemCount());
        assertTrue(series.isHeader(0) && series.isHeader(4));
        assertEquals("e3", series.getEvenForPosition(3).getText());
        assertEquals("e4", series.getEvenForPosition(5).getText());
        assertEquals("e5", series.getEvenForPosition(6).getText());
        // View type 0 is a header, 1 is a plain event and 2 is a series event.
        assertEquals(0, series.getItemViewType(4));
        assertEquals(1, series.getItemViewType(1));
        assertEquals(2, series.getItemViewType(2));
        // After update, e5 joins the now events at position 4, which pushes the next header to 5.
        series.update();
        assertTrue(series.isHeader(5));
        assertEquals("e5", series.getEvenForPosition(4).getText());

        // An empty now list still keeps its header, so one next event gives three positions.
        CategoryAdapter category = new CategoryAdapter(parse("", ev(6, 10, 20, false)));
        assertEquals(3, category.getItemCount());
        assertTrue(category.isHeader(0) && category.isHeader(1));
        assertEquals(0, category.getItemViewType(1));
        assertEquals(1, category.getItemViewType(2));
        assertEquals("e6", category.getEvenForPosition(2).getText());
    }

    @Test
    public void favouritesOnlyWorksBeforeAnyEventRowIsDrawn() {
        // A page that is attached but never laid out; no channel is a favourite.
        RecyclerView page = new RecyclerView(app);
        CategoryAdapter category = new CategoryAdapter(parse("", ev(1, 10, 20, false)));
        page.setAdapter(category);
        // No channel is a favourite, so only the two headers remain.
        category.showOnlyFavs();
        assertEquals(2, category.getItemCount());

        SeriesGridAdapter series = new SeriesGridAdapter(parse("", ev(2, 10, 20, true)));
        page.setAdapter(series);
        series.showOnlyFavs();
        assertEquals(2, series.getItemCount());
    }

    /**
     * Date fields are read through GsonDateAdapter, and the two strings fill the now and next
     * arrays.
     */
    private static NowNextCategory parse(String now, String next) {
        return new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create()
                .fromJson("{\"now\":[" + now + "],\"next\":[" + next + "]}", NowNextCategory.class);
    }

    /** An event from the server, its start and end given in minutes from now. */
    private static String ev(int id, int start, int end, boolean series) {
        // Start and end are written in the same yyyy-MM-dd HH:mm:ss form that the parser's
        // GsonDateAdapter reads.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // A series event gets the type "Series" and a programable object, while any other event
        // gets an empty type. The duration is end minus start, so ev(1, -30, 30, …) lasts 60
        // minutes.
        return "{\"id\":" + id + ",\"text\":\"e" + id + "\",\"start_at\":\"" + f.format(new Date(now + start * 60000L))
                + "\",\"end_at\":\"" + f.format(new Date(now + end * 60000L)) + "\",\"duration\":" + (end - start)
                + ",\"channel_id\":1,\"programable_type\":\"" + (series ? "Series\",\"programable\":{\"id\":\"11\","
                + "\"runtime\":\"45\",\"episodes\":\"1\",\"bg_title\":\"e" + id + "\"}" : "\"") + "}";
    }
}
