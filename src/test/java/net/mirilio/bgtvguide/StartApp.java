/*
 * Launches MainActivity against a StubServer on the port from -Dstub.port (0 meaning any free
 * port), waits for the first sync to show a now text, prints the visible texts and saves a
 * screenshot as a PNG. NATIVE graphics mode makes root.draw render real pixels, and the qualifiers
 * fix the screen at 360 by 720 dp. The only assertion is that the sync finished within 10 seconds
 * of real time.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tvstub.StubServer;

/**
 * The README's start command: MainActivity against the stand-in (port from -Dstub.port, default
 * any free one), the first sync let finish, the texts on screen printed, a screenshot saved.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp extends AppTestBase {

    /**
     * Replaces the inherited server with one on the chosen port, serving SCHEDULE, before any test
     * runs.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port", 0), SCHEDULE);
        System.out.println("Stand-in at " + server.baseUrl());
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The 10-second deadline is real time, while each step moves the looper clock 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!synced(list) && System.currentTimeMillis() < end) {
            step();
        }
        assertTrue("first sync did not finish within 10 s", synced(list));
        // Time for the logos that Picasso fetches (it hands them over in batches after 200 ms).
        for (int i = 0; i < 20; i++) {
            step();
        }

        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size, which the qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screenshot.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Lets 100 ms pass on the main looper's clock and a little on the real one. */
    private static void step() throws InterruptedException {
        // idleFor runs main-looper tasks due within 100 ms of looper time; the short sleep lets
        // background threads progress on the real clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    private static boolean synced(RecyclerView list) {
        // Starts at child 1, so child 0 is not checked for a now text.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView now = list.getChildAt(i).findViewById(R.id.now_event);
            if (now != null && now.length() > 0) {
                return true;
            }
        }
        return false;
    }

    private static void print(View view) {
        // Views not shown or wholly off-screen are skipped with all their children; the rest are
        // walked depth-first in child order.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
