/*
 * Builds events placed relative to the current clock and checks the three time values Event
 * derives from them: percentage progress, a remaining-minutes label and a time-to-start map. Each
 * case starts from the event helper, and then one getter is read straight away.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Map;

import net.mirilio.bgtvguide.Model.Event;

import org.junit.Test;

/** Progress, remaining time and time to start of an event, counted from the clock. */
public class EventTimeTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60000;
    /**
     * A half-minute nudge that keeps each offset away from a whole-minute boundary, so the
     * milliseconds spent between building and asserting do not change the expected value.
     */
    private static final long HALF = 30000;

    /**
     * Starts fromNow milliseconds from now and lasts duration minutes. The same duration is also
     * stored through setDuration.
     */
    private static Event event(long fromNow, long duration) {
        long now = System.currentTimeMillis();
        Event event = new Event(1, "show", new Date(now + fromNow), new Date(now + fromNow + duration * MIN));
        event.setDuration((int) duration);
        return event;
    }

    @Test
    public void progressIsTheElapsedShareOfTheDuration() {
        // Started 30.5 minutes ago in a 60-minute event gives 50. A future start gives a negative
        // share, and an overrun gives more than 100.
        assertEquals(50, event(-30 * MIN - HALF, 60).getProgress());
        assertEquals(-50, event(30 * MIN + HALF, 60).getProgress());
        assertEquals(150, event(-90 * MIN - HALF, 60).getProgress());
        // A zero duration yields 0 rather than a division by zero.
        assertEquals(0, event(-30 * MIN, 0).getProgress());
    }

    @Test
    public void remainingMinutesAndTimeToStart() {
        assertEquals("30мин", event(-30 * MIN - HALF, 60).getRemainMin());
        assertEquals("1мин", event(-60 * MIN + HALF, 60).getRemainMin());
        // Starting 150.5 minutes ahead is reported in hours ("2"), while 119.5 minutes ahead stays
        // in minutes as "120".
        assertEquals(Map.of("num", "2", "time", "h"), event(150 * MIN + HALF, 60).remainTimeToStart());
        assertEquals(Map.of("num", "120", "time", "m"), event(119 * MIN + HALF, 60).remainTimeToStart());
        // An event that has already started reports 0 minutes to start.
        assertEquals(Map.of("num", "0", "time", "m"), event(-5 * MIN, 60).remainTimeToStart());
    }
}
