/*
 * Runs DownloadListingsThread synchronously on a list of day zips, each carrying a zipName, a size
 * and a URL. It checks which days the thread fetches and unpacks into the "listings" directory,
 * which older days it removes, and what it reports to its Handler. Day names are ddMMyyyy, built
 * by day from today plus an offset, and expected mirrors the day rule for the current hour.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import net.mirilio.bgtvguide.util.DownloadListingsThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Rule: today and tomorrow are fetched, yesterday too before 08:00; days before the first listed go;
 * a failed fetch is no success.
 */
public class ListingsDownloadTest extends AppTestBase {

    /**
     * The ddMMyyyy form is used both for day folders and for zip names.
     */
    private final SimpleDateFormat dayName = new SimpleDateFormat("ddMMyyyy");

    @Test
    public void fetchesChosenDaysAndRemovesOlderOnes() throws Exception {
        // The folder and zip three days back are older than the first listed day and must be
        // removed. The folder two days back is the first listed day and must stay.
        File listings = app.getDir("listings", Context.MODE_PRIVATE);
        File older = new File(listings, day(-3));
        older.mkdirs();
        new File(older, "1.json").createNewFile();
        File olderZip = new File(listings, day(-3) + ".zip");
        olderZip.createNewFile();
        File first = new File(listings, day(-2));
        first.mkdirs();

        JSONArray array = new JSONArray();
        // Lists days -2 to +3 on the server's api/Cache path. Only today, tomorrow and, before
        // 08:00, yesterday should be fetched.
        for (int k = -2; k <= 3; k++) {
            array.put(new JSONObject().put("zipName", day(k) + ".zip").put("size", 1)
                    .put("url", server.baseUrl() + "api/Cache/" + day(k) + ".zip"));
        }
        // The thread reads the clock when built; either side of an hour or day change is accepted.
        Set<String> before = expected();
        DownloadListingsThread thread = new DownloadListingsThread(app, new Handler(Looper.getMainLooper()), array);
        Set<String> after = expected();
        thread.run();

        Set<String> fetched = new HashSet<>();
        // Each fetched zip must also have been unpacked into its day folder as 1.json.
        for (String name : listings.list()) {
            if (name.endsWith(".zip")) {
                fetched.add(name);
                assertTrue(new File(listings, name.replace(".zip", "/1.json")).isFile());
            }
        }
        // The message shows the fetched names if neither expected set matches.
        assertTrue(fetched.toString(), fetched.equals(before) || fetched.equals(after));
        assertFalse(older.exists());
        assertFalse(olderZip.exists());
        assertTrue(first.exists());
    }

    @Test
    public void aFailedDownloadIsNotReportedAsSuccess() throws Exception {
        // A single entry whose URL lies under api/Cache/missing/. The handler must receive
        // DID_FAIL.
        JSONArray array = new JSONArray().put(new JSONObject().put("zipName", day(0) + ".zip").put("size", 1)
                .put("url", server.baseUrl() + "api/Cache/missing/" + day(0) + ".zip"));
        // Holds the message code for the lambda. The -1 shows that no message arrived.
        int[] result = {-1};
        new DownloadListingsThread(app, new Handler(Looper.getMainLooper(), m -> {
            result[0] = m.what;
            return true;
        }), array).run();
        // Delivers the message the thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadListingsThread.DID_FAIL, result[0]);
    }

    /**
     * For example, at 07:59 this expects yesterday, today and tomorrow, while at 08:00 it expects
     * only today and tomorrow.
     */
    private Set<String> expected() {
        Set<String> days = new HashSet<>();
        days.add(day(0) + ".zip");
        days.add(day(1) + ".zip");
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8) {
            days.add(day(-1) + ".zip");
        }
        return days;
    }

    private String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, offset);
        return dayName.format(cal.getTime());
    }
}
