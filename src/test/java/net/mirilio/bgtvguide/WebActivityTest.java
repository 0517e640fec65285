/*
 * Starts WebActivity through Robolectric with the intent extras url, enableControls and title,
 * then checks what the WebView loaded, which title the activity shows and which toolbar items it
 * added. Robolectric's ShadowWebView only records calls and fetches nothing. So the history is
 * filled by hand, and navigation is checked by call counts, not by page content.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import net.mirilio.bgtvguide.Activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The web screen, started with the extras its callers put. */
public class WebActivityTest extends AppTestBase {

    @Test
    public void assetPageHasNoControls() {
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("url", "file:///android_asset/about.html").putExtra("enableControls", false);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // getLastLoadedUrl gives the argument of the last loadUrl call on the shadow, so this
        // checks only which url the activity asked for.
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
        // With no title extra, the activity title is expected to be the default string resource.
        assertEquals(activity.getString(R.string.title_activity_web), activity.getTitle().toString());
        // findItem returns null for an item that was never added, so enableControls false must
        // leave the back item out of the toolbar menu.
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_back));
    }

    @Test
    public void controlsGoBackForwardAndOpenInBrowser() {
        String first = server.baseUrl() + "movie/21", second = server.baseUrl() + "movie/22";
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("url", first).putExtra("enableControls", true).putExtra("title", "IMDB");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("IMDB", activity.getTitle().toString());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_back));
        assertNotNull(menu.findItem(R.id.action_forward));
        assertNotNull(menu.findItem(R.id.action_open));

        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertEquals(first, web.getLastLoadedUrl());
        // The shadow's history is filled by hand, with second pushed last.
        web.pushEntryToHistory(first);
        web.pushEntryToHistory(second);
        shadowOf(activity).clickMenuItem(R.id.action_back);
        // This counts calls to goBack on the WebView, so it proves the back item reached the view
        // exactly once.
        assertEquals(1, web.getGoBackInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_forward);
        assertEquals(1, web.getGoForwardInvocations());

        shadowOf(activity).clickMenuItem(R.id.action_open);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected url is second, the last pushed entry, reached again after one step back and
        // one forward. It is not first, the url the activity was started with.
        assertEquals(second, view.getDataString());
    }
}
