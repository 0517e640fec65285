/*
 * Opens EventDetails for events taken from a channel's day listing and checks which fragment it
 * picks, the related airings and where the more-info buttons lead. open() passes the event
 * serialized under "Event". ofType picks the first event of a given programable type. startedUrl
 * consumes the next started intent and checks that it targets WebActivity. A movie leads to a
 * movie page, a series to its own page and IMDb, and a plain show to a Google search.
 */
package net.mirilio.bgtvguide;

import static net.mirilio.bgtvguide.WeekTest.listing;
import static net.mirilio.bgtvguide.WeekTest.saveChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.internal.CustomTypefaceSpan;

import java.util.Arrays;

import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.Activities.WebActivity;
import net.mirilio.bgtvguide.Fragments.EventDetailsFragment;
import net.mirilio.bgtvguide.Fragments.SeriesDetailsFragment;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.Series;
import net.mirilio.bgtvguide.util.TvGuideManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Event details, related airings and the more-info pages. */
public class EventDetailsTest extends AppTestBase {

    /** Opens EventDetails with the extras that WeekListAdapter puts. */
    static EventDetails open(Event event) {
        Bundle args = new Bundle();
        args.putSerializable("Event", event);
        return Robolectric.buildActivity(EventDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetails.class).putExtras(args)).setup().get();
    }

    private static Event ofType(Event[] day, String type) {
        // get() throws if the day has no event of that type, which fails the test.
        return Arrays.stream(day).filter(e -> e.getProgramable_type().equals(type)).findFirst().get();
    }

    private static String startedUrl(EventDetails activity) {
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("url");
    }

    @Test
    public void eventDetailsRelatedAiringsAndMoreInfoPage() {
        saveChannels(app);
        Event movie = ofType(listing(app, "1", 1), "Movie");
        EventDetails activity = open(movie);
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(details instanceof EventDetailsFragment);
        String info = ((TextView) details.getView().findViewById(R.id.event_info)).getText().toString();
        // The message argument prints the whole info text on failure. It must name the channel and
        // end with the title.
        assertTrue(info, info.contains("бТВ") && info.endsWith(movie.getText()));

        RecyclerView related = activity.findViewById(R.id.recycler_view);
        // The related list fills later, so the test waits for laid-out children before counting.
        waitFor(() -> related.getChildCount() > 0);
        assertTrue(related.getAdapter().getItemCount() > 1);
        View more = activity.findViewById(R.id.more_bb);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The page is the base URL plus "movie/" and the programable id, for example base +
        // "movie/42".
        assertEquals(server.baseUrl() + "movie/" + movie.getProgramable_id(), startedUrl(activity));

        // A related airing opens as a child: no request and no related list.
        related.getChildAt(0).performClick();
        Intent child = shadowOf(activity).getNextStartedActivity();
        assertTrue(child.getBooleanExtra("Childe", false));
        // lastUri is cleared first, so a non-null value after the child is built would show that a
        // request was made.
        TvGuideManager.getInstance(app).lastUri = null;
        EventDetails childActivity = Robolectric.buildActivity(EventDetails.class, child).setup().get();
        assertNull(TvGuideManager.getInstance(app).lastUri);
        Fragment childDetails = childActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // simalar_text keeps its resource spelling; a child hides the related-airings label.
        assertEquals(View.GONE, childDetails.getView().findViewById(R.id.simalar_text).getVisibility());
    }

    @Test
    public void seriesGetSeriesDetailsAndOtherShowsASearch() {
        saveChannels(app);
        Event[] day = listing(app, "1", 1);
        Event episode = ofType(day, "Series");
        Series series = (Series) episode.getProgramable();
        EventDetails activity = open(episode);
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(details instanceof SeriesDetailsFragment);
        assertEquals(series.bg_title, activity.getTitle().toString());
        // Iconify turns the rating's "{fa-star}" into the star glyph.
        CharSequence rating = ((TextView) details.getView().findViewById(R.id.rating)).getText();
        // Exactly one icon span, and no raw token left in the text.
        assertEquals(1, ((Spanned) rating).getSpans(0, rating.length(), CustomTypefaceSpan.class).length);
        assertFalse(rating.toString().contains("{fa-star}"));
        details.getView().findViewById(R.id.more_info_bb).performClick();
        // The series page is the base URL plus "api/v2/series-more-info/" and the series id.
        assertEquals(server.baseUrl() + "api/v2/series-more-info/" + series.id, startedUrl(activity));
        details.getView().findViewById(R.id.imdb_bb).performClick();
        assertEquals(series.alternate_ids.getImdbUrl(), startedUrl(activity));
        // The series is shown already, so the activity's own more-info button stays hidden.
        RecyclerView related = activity.findViewById(R.id.recycler_view);
        waitFor(() -> related.getAdapter() != null);
        // Checked only after the related list is set up, so the button has already been shown or
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.more_bb).getVisibility());

        // An empty programable type marks a plain show.
        Event show = ofType(day, "");
        EventDetails showActivity = open(show);
        View more = showActivity.findViewById(R.id.more_bb);
        // For a plain show the button becomes visible only later, so the test waits for it.
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        // Uri.encode percent-encodes the Cyrillic letters and spaces of the title.
        assertEquals("https://www.google.com/search?q=" + Uri.encode(show.getText()), startedUrl(showActivity));
    }
}
