/*
 * Opens MainActivity and taps each of the eight drawer rows in turn, checking its title and the
 * intent it started. The rows lead to two asset pages in WebActivity, a mail chooser, settings, a
 * Play Store link and two more view links. The section header at 4 starts nothing.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.mirilio.bgtvguide.Activities.SettingsActivity;
import net.mirilio.bgtvguide.Activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each drawer row starts its own screen or link. */
public class DrawerTest extends AppTestBase {

    private MainActivity activity;
    private RecyclerView rows;

    @Test
    public void drawerRowsStartTheirScreens() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows = activity.findViewById(R.id.left_drawer).findViewById(R.id.recycler_view);
        assertEquals(8, rows.getAdapter().getItemCount());

        Intent about = tap(0, "Промени 2.1.1");
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/about.html", about.getStringExtra("url"));

        Intent chooser = tap(1, "Поддръжка");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("За Bg Tv Guide Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals(SettingsActivity.class.getName(), tap(2, "Настройки").getComponent().getClassName());

        Intent privacy = tap(3, "Privacy Policy");
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy_policy.html", privacy.getStringExtra("url"));

        // Row 4 is a section header, so the tap starts nothing and tap returns null.
        assertNull(tap(4, "Други приложения!:"));

        Intent store = tap(5, "Каталози");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
        assertEquals(Intent.ACTION_VIEW, tap(6, "iРадио").getAction());
        assertEquals(Intent.ACTION_VIEW, tap(7, "Web Версия").getAction());
    }

    /** Taps the row at position after checking its title; returns what it started, if anything. */
    private Intent tap(int position, String title) {
        // Rows outside the drawer's visible area have no holder until they are scrolled in and
        // laid out.
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        // A header keeps its title in sectionText; the other rows use name.
        TextView text = holder.itemView.findViewById(position == 4 ? R.id.sectionText : R.id.name);
        assertEquals(title, text.getText().toString());
        holder.itemView.performClick();
        // getNextStartedActivity consumes the intent, so each tap sees only what it started
        // itself.
        return shadowOf(activity).getNextStartedActivity();
    }
}
