/*
 * Opens SettingsActivity over seeded state (a day folder of listings just over 3 MB, one saved
 * channel, a last_update stamp) and checks what its preferences do to that state. The cache
 * preference, once confirmed, deletes listings and channels and resets the sync stamp; the
 * lead-time list and start-flag checkbox write the values other code reads. Six clicks on version
 * reveal pref_endpoint, whose change listener keeps a new URL only if the server answers. The
 * fields are filled by open(), so every test calls it first.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.util.Date;

import net.mirilio.bgtvguide.Activities.SettingsActivity;
import net.mirilio.bgtvguide.Database.ChannelDAO;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings screen, and the hidden endpoint checked against the server. */
public class SettingsTest extends AppTestBase {

    private SharedPreferences prefs;
    private ChannelDAO dao;
    private File listings;

    @Test
    public void cacheSizeClearAndPreferences() throws Exception {
        PreferenceFragment fragment = open();
        Preference cache = fragment.findPreference("pref_cache");
        // 3 MB plus 10 bytes reads as 3Mb, so the extra bytes do not round the shown size up.
        assertEquals("Размер Кеш 3Mb", cache.getTitle().toString());

        // The click opens a confirm dialog; only its positive button clears the cache, and idling
        // lets that work finish.
        cache.getOnPreferenceClickListener().onPreferenceClick(cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(listings, "01012030").exists());
        assertTrue(dao.getAllNoFilter().isEmpty());
        // After clearing, last_update holds the string "null" and the custom endpoint is removed.
        assertEquals("null", prefs.getString("last_update", ""));
        assertNull(prefs.getString("pref_endpoint", null));
        assertEquals("Размер Кеш 0Mb", cache.getTitle().toString());

        // TvNotifications reads the lead time as whole minutes, MainFragment the start flag.
        ListPreference lead = (ListPreference) fragment.findPreference("pref_notifications_time");
        // Entries and their values are parallel arrays, so each label has a value.
        assertEquals(lead.getEntries().length, lead.getEntryValues().length);
        // The value at index 3 is expected to be "15", stored as a string that parses as whole
        // minutes.
        lead.setValue(lead.getEntryValues()[3].toString());
        assertEquals(15, Integer.parseInt(prefs.getString("pref_notifications_time", "")));
        ((CheckBoxPreference) fragment.findPreference("pref_start_favs")).setChecked(true);
        assertTrue(prefs.getBoolean("pref_start_favs", false));
    }

    @Test
    public void hiddenEndpointIsCheckedAgainstTheServer() throws Exception {
        PreferenceFragment fragment = open();
        Preference version = fragment.findPreference("version");
        // Five clicks on version leave the endpoint hidden; the sixth reveals it.
        for (int i = 0; i < 5; i++) {
            version.getOnPreferenceClickListener().onPreferenceClick(version);
        }
        assertNull(fragment.findPreference("pref_endpoint"));
        version.getOnPreferenceClickListener().onPreferenceClick(version);
        Preference endpoint = fragment.findPreference("pref_endpoint");
        assertNotNull(endpoint);

        String good = server.baseUrl();
        // The listener is called directly; a working URL resets last_update to "null" (awaited as
        // the sign it finished), shows a toast, and drops the channels and listings.
        endpoint.getOnPreferenceChangeListener().onPreferenceChange(endpoint, good);
        waitFor(() -> "null".equals(prefs.getString("last_update", "")));
        assertEquals("New Endpoint Set", ShadowToast.getTextOfLatestToast());
        assertEquals(good, prefs.getString("pref_endpoint", null));
        assertTrue(dao.getAllNoFilter().isEmpty());
        assertFalse(new File(listings, "01012030").exists());

        int closedPort;
        // The port is freed when the try ends, so nothing listens on it and the check against the
        // server fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        endpoint.getOnPreferenceChangeListener().onPreferenceChange(endpoint, "http://127.0.0.1:" + closedPort + "/");
        // After the failed check the previous good endpoint stays set and the preference stays
        // visible.
        waitFor(() -> good.equals(prefs.getString("pref_endpoint", null)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem with Endpoint"));
        assertNotNull(fragment.findPreference("pref_endpoint"));
    }

    /** Opens the settings over 3 MB of listings, one channel and a sync stamp. */
    private PreferenceFragment open() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("last_update", "010120301200").commit();
        listings = app.getDir("listings", Context.MODE_PRIVATE);
        File day = new File(listings, "01012030");
        day.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(day, "1.json"), "rw")) {
            // setLength gives the file its size without writing data; only its size matters to the
            // cache title.
            f.setLength(3 * 1024 * 1024 + 10);
        }
        Channel channel = new Channel();
        channel.setWebId("1");
        channel.setName("бТВ");
        channel.setProgram_until(new Date());
        channel.setUpdated_at(new Date());
        dao = new DatabaseManager(app).getChannelDAO();
        dao.save(channel);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment is a framework PreferenceFragment held by the platform
        // FragmentManager in content_frame.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }
}
