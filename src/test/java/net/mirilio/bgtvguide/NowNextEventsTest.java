/*
 * Tests the now/next lookup by writing per-day JSON listing files for channel "1" under the app's
 * private "listings" folder, then building NowNextEvents either through the NowNextManager
 * singleton or directly with its constructor. dayFile gives each show an id that encodes its day
 * and slot, so each asserted id shows which file and which show was picked. Placeholder events
 * with the texts "no now" and "no next" stand in for a missing show, and each test sets the
 * channel's web id before its first lookup.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.Model.NowNextEvents;
import net.mirilio.bgtvguide.util.NowNextManager;

import org.junit.Test;

/** Now/next across the day files in the listings folder. */
public class NowNextEventsTest extends AppTestBase {
    /**
     * One hour in milliseconds; every bound passed to dayFile is an offset from now in these
     * units.
     */
    private static final long H = 3600000;
    /**
     * Captured once per test instance, so all written files and the gap check share one reference
     * time.
     */
    private final long now = System.currentTimeMillis();
    private final Channel channel = new Channel();

    /** Writes channel 1's file for today plus dayOffset: consecutive shows between the bounds. */
    private File dayFile(int dayOffset, long... bounds) throws Exception {
        SimpleDateFormat ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, dayOffset);
        // The folder is named by the shifted date as ddMMyyyy, so offset -1, 0 and 1 land in
        // yesterday's, today's and tomorrow's folders.
        File dir = new File(app.getDir("listings", Context.MODE_PRIVATE), new SimpleDateFormat("ddMMyyyy").format(day.getTime()));
        dir.mkdirs();
        StringBuilder json = new StringBuilder("[");
        // Each bound is paired with the next, so n bounds give n-1 back-to-back shows; zero or one
        // bound writes "[]", an empty day.
        for (int i = 0; i + 1 < bounds.length; i++) {
            // The id is (dayOffset+2)*10 plus the slot index: yesterday gives 10, 11, today 20,
            // 21, tomorrow 30, 31.
            json.append(i > 0 ? "," : "").append("{\"id\":").append((dayOffset + 2) * 10 + i)
                    .append(",\"start_at\":\"").append(ts.format(new Date(now + bounds[i])))
                    .append("\",\"end_at\":\"").append(ts.format(new Date(now + bounds[i + 1])))
                    .append("\"}");
        }
        // The file name is the channel's web id, which is how the lookup finds channel "1".
        File file = new File(dir, "1.json");
        Files.write(file.toPath(), json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void nowFromTodayAndNextFromTomorrowOrNone() throws Exception {
        channel.setWebId("1");
        NowNextManager manager = NowNextManager.getInstance(app);
        // With no files written yet, the manager's pair has no now, no next, and counts its now as
        // ended.
        NowNextEvents none = manager.getNowNextEvents(channel);
        assertNull(none.getNow());
        assertNull(none.getNext());
        assertTrue(none.isNowEnded());

        // Today holds 20 (-2h to -1h) and 21 (-1h to +1h), so 21 airs now and the next show can
        // only come from tomorrow's 30.
        dayFile(0, -2 * H, -H, H);
        File tomorrow = dayFile(1, H, 2 * H);
        // The manager rebuilds a pair whose now has ended.
        NowNextEvents found = manager.getNowNextEvents(channel);
        assertEquals(21, found.getNow().getIdEvent());
        assertEquals(30, found.getNext().getIdEvent());

        // Without tomorrow's file there is no later show anywhere, so next becomes the "no next"
        // placeholder.
        tomorrow.delete();
        NowNextEvents noNext = new NowNextEvents(channel, app);
        assertEquals(21, noNext.getNow().getIdEvent());
        assertEquals("no next", noNext.getNext().getText());

        // Tomorrow's file now exists but holds an empty array, which gives the same placeholder as
        // a missing file.
        dayFile(1);
        assertEquals("no next", new NowNextEvents(channel, app).getNext().getText());
    }

    @Test
    public void afterTodaysLastShowNothingIsOnAndNextIsTomorrows() throws Exception {
        channel.setWebId("1");
        // Yesterday's only show ended 29 hours ago and today's last show (21) ended an hour ago,
        // so nothing covers the present.
        dayFile(-1, -30 * H, -29 * H);
        dayFile(0, -3 * H, -2 * H, -H);
        dayFile(1, H, 2 * H);
        NowNextEvents after = new NowNextEvents(channel, app);
        assertEquals("no now", after.getNow().getText());
        assertEquals(30, after.getNext().getIdEvent());
    }

    @Test
    public void beforeTodaysFirstShowNowIsYesterdaysLastOrAGap() throws Exception {
        channel.setWebId("1");
        // Today's first show (20) starts an hour from now, leaving the present uncovered by
        // today's file.
        dayFile(0, H, 2 * H, 3 * H);
        // Yesterday's show 11 runs from -2h to +1h, so it covers the present and is taken as now
        // ahead of the gap.
        File yesterday = dayFile(-1, -3 * H, -2 * H, H);
        NowNextEvents fromYesterday = new NowNextEvents(channel, app);
        assertEquals(11, fromYesterday.getNow().getIdEvent());
        assertEquals(20, fromYesterday.getNext().getIdEvent());

        yesterday.delete();
        NowNextEvents gap = new NowNextEvents(channel, app);
        assertEquals("no now", gap.getNow().getText());
        // The gap placeholder ends where today's first show starts, now + 1h; both sides are
        // compared in whole seconds because the timestamps are written with second precision.
        assertEquals(now / 1000 + 3600, gap.getNow().getEnd_at().getTime() / 1000);
        assertEquals(20, gap.getNext().getIdEvent());

        // Emptying today's file leaves nothing on either side, so both now and next are
        // placeholders.
        dayFile(0);
        NowNextEvents empty = new NowNextEvents(channel, app);
        assertEquals("no now", empty.getNow().getText());
        assertEquals("no next", empty.getNext().getText());
    }
}
