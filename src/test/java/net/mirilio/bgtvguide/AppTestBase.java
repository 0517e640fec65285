package net.mirilio.bgtvguide;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;


import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.mirilio.bgtvguide.util.NowNextManager;
import net.mirilio.bgtvguide.util.TvDateTime;
import net.mirilio.bgtvguide.util.TvGuideManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvstub.StubServer;

/**
 * Starts the web service stand-in once, points the app at it through pref_endpoint, and does the
 * host's part that Robolectric leaves out (the manifest's Picasso provider).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final File SCHEDULE = new File("stubs/data/schedule.json");
    protected static StubServer server;

    protected AppController app;

    @Before
    public void pointAtStandIn() throws Exception {
        if (server == null) {
            server = StubServer.start(0, SCHEDULE);
        }
        // Process-wide singletons keep the first test's context and state.
        resetSingleton(TvGuideManager.class);
        resetSingleton(NowNextManager.class);
        resetSingleton(TvDateTime.class);
        // Screens left open by earlier tests stay subscribed to the default bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = (AppController) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_endpoint", server.baseUrl()).commit();
        // Images are fetched from WEB_BASE itself, not from the preference.
        TvGuideManager.WEB_BASE = server.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met within 10 s");
    }

    protected static void reloadSchedule(File file) throws IOException {
        server.reload(file);
    }
}
