/*
 * Drives WeekActivity for channel 1 against a listing file written into the app's private storage
 * for today, with the other days coming from the test server. It checks the nine day tabs and
 * today's on-air row with its progress bar. It then checks a neighbouring day, the row tap that
 * opens EventDetails, and the channel's site menu item. saveChannels and listing wrap
 * TvGuideManager's callback calls: each callback fills a one-element array, and waitFor polls that
 * array, so the asynchronous request becomes a blocking helper. Channels are saved before the
 * activity starts, because the title check expects channel 1's name.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.Activities.WeekActivity;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.util.TvDateTime;
import net.mirilio.bgtvguide.util.TvGuideManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A channel's week. */
public class WeekTest extends AppTestBase {

    /** Saves the stand-in's channels the way MainActivity does on the first start. */
    static void saveChannels(Context context) {
        // This is an array rather than a local boolean, because a lambda can only capture
        // effectively final locals but may still change an array element.
        boolean[] saved = {false};
        TvGuideManager.getInstance(context).getAllChannelsList(channels -> {
            new DatabaseManager(context).getChannelDAO().saveBulk(Arrays.asList(channels));
            saved[0] = true;
        }, error -> { });
        waitFor(() -> saved[0]);
    }

    /** A channel's listing from the stand-in, dayOffset days from today. */
    static Event[] listing(Context context, String channelId, int dayOffset) {
        Calendar day = Calendar.getInstance();
        // dayOffset may be negative. Calendar.add carries across months and years, so -1 from 1
        // March gives the last day of February.
        day.add(Calendar.DATE, dayOffset);
        Event[][] result = {null};
        // result[0] stays null until the success callback runs, so even an empty array from the
        // callback ends the wait.
        TvGuideManager.getInstance(context).getListingForDay(r -> result[0] = r, e -> { }, channelId, day.getTime());
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void weekShowsNineDaysFromLocalFileElseServerWithOnAirRowAndSite() throws Exception {
        saveChannels(app);
        // Today's local file holds one show on air; no other day has a file. The shift pins the
        // activity's today to the file's day.
        Date now = new Date();
        TvDateTime.getInstance().setTimeShift(now);
        SimpleDateFormat ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The folder is today's date as ddMMyyyy under the app's private listings directory.
        // 1.json inside it is the file for channel id 1, the channel the activity is started with.
        File today = new File(app.getDir("listings", Context.MODE_PRIVATE), new SimpleDateFormat("ddMMyyyy").format(now));
        today.mkdirs();
        // The show starts 1,810,000 ms (30 min 10 s) before now and ends 1,790,000 ms (29 min 50
        // s) after it, a 3,600,000 ms span that agrees with duration 60. Elapsed time is 1810 of
        // 3600 s, about 50.3 %, which gives the progress of 50 checked below.
        Files.write(new File(today, "1.json").toPath(), ("[{\"start_at\":\"" + ts.format(new Date(now.getTime() - 1810000))
                + "\",\"end_at\":\"" + ts.format(new Date(now.getTime() + 1790000)) + "\",\"duration\":60}]")
                .getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(app, WeekActivity.class).putExtra("channel_id", "1");
        WeekActivity activity = Robolectric.buildActivity(WeekActivity.class, intent).setup().get();
        assertEquals("бТВ", activity.getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        WeekActivity.DaysPagerAdapter days = (WeekActivity.DaysPagerAdapter) pager.getAdapter();
        // There should be one page per day, nine in all, and the current item should be today's
        // page.
        assertEquals(9, days.getCount());
        int current = pager.getCurrentItem();
        // The dd/M pattern keeps two-digit days but drops the month's leading zero, e.g. 05/3 for
        // 5 March.
        assertEquals(new SimpleDateFormat("dd/M").format(now),
                ((TextView) days.getPageTabView(current).findViewById(R.id.day_num)).getText().toString());

        RecyclerView todayList = dayList(activity, pager, current);
        // The list fills asynchronously, so the row must be laid out before it is read.
        waitFor(() -> todayList.getChildCount() == 1);
        View onAir = todayList.getChildAt(0);
        assertEquals(1, todayList.getAdapter().getItemCount());
        assertEquals("30мин", ((TextView) onAir.findViewById(R.id.event_time)).getText().toString());
        ProgressBar progress = onAir.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());

        // A tap on a neighbouring tab shows that day from the server; a tap on a row opens it.
        int other = current > 0 ? current - 1 : current + 1;
        // other is the previous tab unless today is page 0, so it always names an existing page.
        // The click on its tab view must move the pager there.
        days.getPageTabView(other).performClick();
        assertEquals(other, pager.getCurrentItem());
        RecyclerView otherList = dayList(activity, pager, other);
        // The adapter is checked too, because that page's list may have none until the server
        // answers.
        waitFor(() -> otherList.getAdapter() != null && otherList.getChildCount() > 0);
        assertEquals(13, otherList.getAdapter().getItemCount());
        View row = otherList.getChildAt(0);
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetails.class.getName(), details.getComponent().getClassName());
        // The started intent carries the tapped event as a Serializable extra under "Event", and
        // its text must match the text shown in the row.
        assertEquals(((TextView) row.findViewById(R.id.event_text)).getText().toString(),
                ((Event) details.getSerializableExtra("Event")).getText());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem site = toolbar.getMenu().findItem(R.id.site);
        assertTrue(site.isVisible());
        // The item is passed straight to onOptionsItemSelected rather than clicked, so only the
        // activity's handling of R.id.site is exercised.
        activity.onOptionsItemSelected(site);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://btv.example.com", browse.getDataString());
    }

    private static RecyclerView dayList(WeekActivity activity, ViewPager pager, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + item id,
        // and the item id defaults to the position. A page the pager has not created yet has no
        // fragment under that tag, and getView would then be called on null.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position)
                .getView().findViewById(R.id.recycler_view);
    }
}
