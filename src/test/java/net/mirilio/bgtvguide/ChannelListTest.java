/*
 * Starts MainActivity and waits until its list has six rows and the second channel row shows an
 * on-air line. For the first two channels, it compares each row's name, now text, next start and
 * title, and progress bar with what NowNextManager gives for that channel. It then taps the info
 * row and a channel row to check which screens they start.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Activities.MyProgramActivity;
import net.mirilio.bgtvguide.Activities.WeekActivity;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.NowNextEvents;
import net.mirilio.bgtvguide.util.NowNextManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Channel rows with now/next and progress; the info row and channel rows open their screens. */
public class ChannelListTest extends AppTestBase {
    private ActivityController<MainActivity> main;

    @After
    public void stopMain() {
        // Runs after each test, so main must have been set by then.
        main.pause().stop().destroy();
    }

    @Test
    public void rowsShowNowNextWithProgressAndOpenTheirScreens() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waiting on row 2's now text means rows 1 and 2 are both bound with now/next data before
        // they are read.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && text(list, 2, R.id.now_event).startsWith("Сега:"));

        List<Channel> channels = new DatabaseManager(app).getChannelDAO().getAll();
        assertEquals("Моята програма", text(list, 0, R.id.name));
        for (int p = 1; p <= 2; p++) {
            // Adapter position p holds channels[p - 1], because row 0 is the info row.
            Channel channel = channels.get(p - 1);
            View row = list.findViewHolderForAdapterPosition(p).itemView;
            NowNextEvents nowNext = NowNextManager.getInstance(app).getNowNextEvents(channel);
            Event now = nowNext.getNow();
            Date time = new Date();
            // The row's show is the one on air, and the next one follows it.
            assertTrue(now.getIdEvent() != 0 && now.getStart_at().before(time) && now.getEnd_at().after(time));
            // The next show starts exactly when the current one ends.
            assertEquals(now.getEnd_at(), nowNext.getNext().getStart_at());
            assertEquals(channel.getName(), text(list, p, R.id.name));
            assertEquals("Сега:" + now.getText(), text(list, p, R.id.now_event));
            assertEquals(nowNext.getNext().getStartTime() + " " + nowNext.getNext().getText(),
                    text(list, p, R.id.next_event));
            ProgressBar bar = row.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // The bar may differ from the event's progress, as computed now, by up to 4 points;
            // for example, 37 against 40 passes.
            assertTrue(Math.abs(bar.getProgress() - now.getProgress()) <= 4);
        }

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(MyProgramActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent week = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeekActivity.class.getName(), week.getComponent().getClassName());
        // Row 2 is channels[1], and its web id travels as the "channel_id" extra.
        assertEquals(channels.get(1).getWebId(), week.getStringExtra("channel_id"));
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns "" for rows that are not laid out, so waitFor conditions can poll without a null
        // holder.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
