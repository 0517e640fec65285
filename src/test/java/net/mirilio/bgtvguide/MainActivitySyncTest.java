/*
 * Starts MainActivity against the scheduled server data to check the first sync. That sync saves
 * five channels, unpacks today's listings per channel, drops older day folders, stores a
 * last_update stamp and fills the list. The second test serves a schedule with one channel
 * renamed. It recreates the activity and waits for the stamp to change, then checks that the
 * stored channels and the list on screen both show the new name.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** First start and daily sync, then a merge when the server's channel stamp changes. */
public class MainActivitySyncTest extends AppTestBase {

    @Test
    public void firstStartSavesChannelsAndUnpacksTodaysListings() {
        File listings = app.getDir("listings", Context.MODE_PRIVATE);
        // An old day folder that the first sync is expected to delete.
        File oldDay = new File(listings, "01012020");
        oldDay.mkdirs();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // More than one item means at least one channel row after the header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        List<Channel> channels = new DatabaseManager(app).getChannelDAO().getAll();
        assertEquals(5, channels.size());
        String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
        // Today's folder holds one JSON file per channel, named by its web id.
        assertTrue(new File(listings, today + "/" + channels.get(0).getWebId() + ".json").isFile());
        assertFalse(oldDay.exists());
        // "null" is the default, so any stored stamp passes.
        assertNotEquals("null", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("last_update", "null"));
        waitFor(() -> list.getChildCount() > 1);
        // Child 1 is the first row after the header.
        TextView name = list.getChildAt(1).findViewById(R.id.name);
        assertEquals(channels.get(0).getName(), name.getText().toString());
    }

    @Test
    public void changedServerStampMergesTheChannelList() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first sync to save the channels before reading its stamp.
        waitFor(() -> new DatabaseManager(app).getChannelDAO().getAll().size() == 5);
        String stamp = PreferenceManager.getDefaultSharedPreferences(app).getString("last_update", "");

        File changed = File.createTempFile("schedule", ".json");
        String json = new String(Files.readAllBytes(SCHEDULE.toPath()), StandardCharsets.UTF_8);
        // A copy of SCHEDULE with Нова renamed to Нова ТВ, which gives the server a changed
        // channel list.
        Files.write(changed.toPath(), json.replace("\"Нова\"", "\"Нова ТВ\"").getBytes(StandardCharsets.UTF_8));
        try {
            reloadSchedule(changed);
            // After a recreation (a rotation) the merged list reaches the restored page on screen.
            first.recreate();
            // A new stamp shows that the sync after recreation has run.
            waitFor(() -> !stamp.equals(PreferenceManager.getDefaultSharedPreferences(app)
                    .getString("last_update", "")));
            List<Channel> channels = new DatabaseManager(app).getChannelDAO().getAll();
            // Still five channels: the rename is merged in place rather than added as a sixth.
            assertEquals(5, channels.size());
            assertTrue(channels.stream().anyMatch(c -> c.getName().equals("Нова ТВ")));
            RecyclerView list = first.get().findViewById(R.id.recycler_view);
            // Row 2 holds the renamed channel on the restored page.
            waitFor(() -> list.getChildCount() > 2
                    && ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString().equals("Нова ТВ"));
            first.pause().stop().destroy();
        } finally {
            // Restores the original schedule even on failure, so later tests see the five original
            // names.
            reloadSchedule(SCHEDULE);
            changed.delete();
        }
    }
}
