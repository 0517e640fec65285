/*
 * Drives MainActivity, WeekActivity and SelectFavsActivity under Robolectric and checks the
 * channel favourites kept by ChannelDAO. It checks how they are set from the week screen's heart
 * and the select screen's rows. It also checks that the main list can switch to favourites through
 * the fab, the menu and the start-with-favourites preference. Lists fill asynchronously, so each
 * check polls through waitFor with the text helper.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.mirilio.bgtvguide.Activities.SelectFavsActivity;
import net.mirilio.bgtvguide.Activities.WeekActivity;
import net.mirilio.bgtvguide.Database.ChannelDAO;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Choosing favourites (heart, select screen), showing only them (fab, menu) and starting with them. */
public class FavouritesTest extends AppTestBase {
    /**
     * Set only by startList and torn down in stopMain, so every test here must call startList
     * first.
     */
    private ActivityController<MainActivity> main;

    @After
    public void stopMain() {
        // The second test leaves the controller from its final startList here, having already
        // destroyed the first one itself.
        main.pause().stop().destroy();
    }

    /**
     * Waits until the adapter holds the expected count and row 1 has a name drawn. Row 1 is the
     * first channel after the header at position 0.
     */
    private RecyclerView startList(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == rows && !text(list, 1).isEmpty());
        return list;
    }

    /**
     * Names are sorted so the comparison does not depend on the order the database returns.
     */
    private List<String> favNames() {
        return new DatabaseManager(app).getChannelDAO().getFavs().stream()
                .map(Channel::getName).sorted().collect(Collectors.toList());
    }

    @Test
    public void heartAndSelectScreenToggleFavourites() {
        startList(6);
        // Opens the week screen of channel id "2" and toggles its favourite from the menu, making
        // Нова the only favourite.
        Intent intent = new Intent(app, WeekActivity.class).putExtra("channel_id", "2");
        WeekActivity week = Robolectric.buildActivity(WeekActivity.class, intent).setup().get();
        shadowOf(week).clickMenuItem(R.id.favs);
        assertEquals(Arrays.asList("Нова"), favNames());

        SelectFavsActivity select = Robolectric.buildActivity(SelectFavsActivity.class).setup().get();
        RecyclerView rows = select.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() > 1);
        // The two clicks flip both rows. The first row becomes a favourite and the second stops
        // being one, which leaves only бТВ.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Runs the work the clicks queued on the main looper before the database is read.
        shadowOf(select.getMainLooper()).idle();
        assertEquals(Arrays.asList("бТВ"), favNames());
        // A favourite row shows the remove mark, and any other row shows the add mark.
        ImageView mark = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selection);
        assertEquals(R.drawable.remove_channel, shadowOf(mark.getDrawable()).getCreatedFromResId());
        mark = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selection);
        assertEquals(R.drawable.add_channel, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fabMenuAndSettingShowOnlyFavourites() {
        RecyclerView list = startList(6);
        ChannelDAO dao = new DatabaseManager(app).getChannelDAO();
        // Marks channels 2 and 4 as favourites, using each id as its fav_stamp.
        for (String id : new String[] {"2", "4"}) {
            Channel channel = dao.get(id);
            channel.setFav_stamp(Long.parseLong(id));
            dao.updateFav(channel);
        }

        main.get().findViewById(R.id.fab_image_button).performClick();
        // The favourites view holds four rows: the header, the two favourites and a final row for
        // choosing favourites.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && text(list, 2).equals("Diema Sport"));
        assertEquals("Нова", text(list, 1));
        // Scrolls so that position 3 gets a view holder that can be read and clicked.
        list.scrollToPosition(3);
        waitFor(() -> text(list, 3).equals("Избери Любими"));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(SelectFavsActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // The menu item switches back to all six rows.
        shadowOf(main.get()).clickMenuItem(R.id.favs);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Destroyed here because startList replaces main below.
        main.pause().stop().destroy();

        // With pref_start_favs set, a fresh launch begins with the four-row favourites list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_start_favs", true).commit();
        RecyclerView favs = startList(4);
        assertEquals("Нова", text(favs, 1));
    }

    /**
     * Returns "" for a position not yet laid out, so waitFor conditions can keep polling instead
     * of failing.
     */
    private static String text(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString();
    }
}
