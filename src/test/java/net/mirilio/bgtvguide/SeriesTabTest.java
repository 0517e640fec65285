/*
 * Tests the series page (ViewPager item 1) of MainActivity: the grid built from the server's data,
 * a text filter sent back from FilterActivity, and the grid built from local listings when the
 * endpoint cannot be reached. Each test launches MainActivity, waits for its first sync, switches
 * to the series page and reads SeriesGridAdapter positions, skipping headers. startSynced and
 * startSyncedThenOffline are static and package-visible for reuse elsewhere.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.mirilio.bgtvguide.Activities.FilterActivity;
import net.mirilio.bgtvguide.Adapters.SeriesGridAdapter;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Fragments.SeriesFragment;
import net.mirilio.bgtvguide.util.TvDateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The series tab (MainActivity page 1), its filter and its local fallback. */
public class SeriesTabTest extends AppTestBase {

    @Test
    public void seriesGridComesFromServerAndFilterRequeries() {
        ActivityController<MainActivity> main = startSynced();
        RecyclerView grid = seriesGrid(main.get());
        waitFor(() -> grid.getAdapter() != null);
        SeriesGridAdapter adapter = (SeriesGridAdapter) grid.getAdapter();
        // Every channel with series has a next one at any hour.
        assertTrue(adapter.getItemCount() >= 2 + 3);
        // Every position is either a header or an event that carries a programable.
        for (int p = 0; p < adapter.getItemCount(); p++) {
            assertTrue(adapter.isHeader(p) || adapter.getEvenForPosition(p).getProgramable() != null);
        }
        // Position 0 is taken as a header; when position 1 is one too, the first event row is at
        // 2.
        int first = adapter.isHeader(1) ? 2 : 1;
        // The view holder exists only after the grid has laid that position out, so wait for it.
        waitFor(() -> grid.findViewHolderForAdapterPosition(first) != null);
        TextView title = grid.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.text);
        assertEquals(adapter.getEvenForPosition(first).getText(), title.getText().toString());

        // The filter menu item starts FilterActivity for a result; the test builds it from that
        // same intent, types the text, and hands the result back to MainActivity.
        shadowOf(main.get()).clickMenuItem(R.id.action_filter);
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), request.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        ((EditText) filter.findViewById(R.id.filter_text)).setText("Северен");
        filter.findViewById(R.id.filter_button).performClick();
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Unfiltered, some channel's next series is another title at every hour.
        waitFor(() -> titles(grid).size() > 0 && titles(grid).stream().allMatch("Северен вятър"::equals));
        // Tears the activity down so its work does not carry into the next test.
        main.pause().stop().destroy();
    }

    @Test
    public void serverErrorFallsBackToLocalListings() throws Exception {
        // The time is set to 17:30 before sync, and the endpoint is unreachable afterwards, so the
        // grid comes from the saved listing files.
        ActivityController<MainActivity> main = startSyncedThenOffline();
        RecyclerView grid = seriesGrid(main.get());
        waitFor(() -> grid.getAdapter() != null);
        // At 17:30 only бТВ airs a series (17:00-19:00), and no channel's next show is one.
        assertEquals(Arrays.asList("Северен вятър"), titles(grid));
        main.pause().stop().destroy();
    }

    /** Launches MainActivity and waits for its first sync (channels saved, tomorrow unpacked). */
    static ActivityController<MainActivity> startSynced() {
        // Tomorrow's date names the folder whose channel-5 file the first sync writes.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        File tomorrow = new File(AppController.getInstance().getDir("listings", 0),
                new SimpleDateFormat("ddMMyyyy").format(day.getTime()) + "/5.json");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Sync counts as done only when that file exists and all 5 channels are saved.
        waitFor(() -> tomorrow.isFile()
                && new DatabaseManager(AppController.getInstance()).getChannelDAO().getAll().size() == 5);
        return main;
    }

    /** As startSynced at 17:30 today (time shift), then points pref_endpoint at a closed port. */
    static ActivityController<MainActivity> startSyncedThenOffline() throws IOException {
        // Only hour and minute are set, so seconds and milliseconds stay those of the real clock.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 17);
        at.set(Calendar.MINUTE, 30);
        TvDateTime.getInstance().setTimeShift(at.getTime());
        ActivityController<MainActivity> main = startSynced();
        // Binding port 0 on loopback picks a free port; the socket closes when the try ends,
        // leaving that port with nothing listening, so requests to it fail.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
                    .putString("pref_endpoint", "http://127.0.0.1:" + closed.getLocalPort() + "/").commit();
        }
        return main;
    }

    private static RecyclerView seriesGrid(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the SeriesFragment among the activity's fragments; get() throws if there is none.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SeriesFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
    }

    /**
     * Collects event titles in grid order, leaving out header positions.
     */
    private static List<String> titles(RecyclerView grid) {
        SeriesGridAdapter adapter = (SeriesGridAdapter) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            if (!adapter.isHeader(p)) titles.add(adapter.getEvenForPosition(p).getText());
        }
        return titles;
    }
}
