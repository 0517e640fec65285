/*
 * Launches MainActivity against the "rateus" preferences to check two launch-time dialogs. One is
 * what's new, shown when the stored last_version differs from 2.1.1. The other is the rate prompt,
 * shown once launch_count goes past six. Each launch counts itself and stores the version.
 * tapPositive presses the latest dialog's positive button and returns the activity it started.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import net.mirilio.bgtvguide.Activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** What's new after a version change, and the rate prompt after some launches. */
public class LaunchDialogsTest extends AppTestBase {

    /**
     * The preferences file that holds last_version, launch_count and dontshowagain.
     */
    private SharedPreferences rateus;

    @Test
    public void whatIsNewAfterVersionChange() {
        rateus = app.getSharedPreferences("rateus", 0);
        // With no stored version, the first launch shows no dialog. It records the version and a
        // count of 1.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2.1.1", rateus.getString("last_version", ""));
        assertEquals(1, rateus.getLong("launch_count", 0));

        // A stale version makes the next launch show what's new. Its positive button opens
        // about.html in WebActivity and leaves the stored version updated.
        rateus.edit().putString("last_version", "1.1").commit();
        MainActivity activity = launch();
        Intent about = tapPositive(activity);
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/about.html", about.getStringExtra("url"));
        assertEquals("2.1.1", rateus.getString("last_version", ""));
    }

    @Test
    public void ratePromptAfterSevenLaunches() {
        rateus = app.getSharedPreferences("rateus", 0);
        // A count of 5 means the next launch is the sixth, which shows nothing. The seventh launch
        // brings up the rate prompt.
        rateus.edit().putLong("launch_count", 5).putString("last_version", "2.1.1").commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(6, rateus.getLong("launch_count", 0));

        Intent store = tapPositive(launch());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.mirilio.bgtvguide", store.getDataString());
        // Accepting the prompt opens the store page and stops the prompt from coming back.
        assertTrue(rateus.getBoolean("dontshowagain", false));
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent tapPositive(MainActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click queued before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
