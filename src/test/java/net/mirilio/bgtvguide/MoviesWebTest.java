package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.Activities.WebActivity;
import net.mirilio.bgtvguide.Fragments.MoviesWebFragment;
import net.mirilio.bgtvguide.Model.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The movies tab (MainActivity page 2) and its WebViewClient, called as the WebView would. */
public class MoviesWebTest extends AppTestBase {

    @Test
    public void moviesPageLinksOfflineMessageAndReload() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity shadow = shadowOf(main.get());
        MoviesWebFragment fragment = openTab(main.get());
        WebView web = fragment.getView().findViewById(R.id.web_view);
        String movies = server.baseUrl() + "movies";
        // The movies page is loaded from the server with the header mobile-native-request set to
        // android.
        assertEquals(movies, shadowOf(web).getLastLoadedUrl());
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("mobile-native-request"));

        Matcher link = eventLink(movies);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, link.group()));
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent details = shadow.getNextStartedActivity();
        assertEquals(EventDetails.class.getName(), details.getComponent().getClassName());
        // The opened event's id is the number in the link.
        assertEquals(Integer.parseInt(link.group(1)), ((Event) details.getSerializableExtra("Event")).getIdEvent());

        // Any other URL opens WebActivity with that URL as its extra.
        client.shouldOverrideUrlLoading(web, "http://example.com/page");
        Intent other = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("http://example.com/page", other.getStringExtra("url"));

        // A load error hides the page and shows the offline text and the reload button.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "offline", movies);
        assertEquals(View.VISIBLE, fragment.emptyListTextView.getVisibility());
        assertEquals(View.VISIBLE, fragment.reloadBB.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Reloading first loads blank.html. Its onPageFinished then loads the movies page again
        // and restores the views.
        fragment.reloadBB.performClick();
        assertEquals("file:///android_asset/blank.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/blank.html");
        assertEquals(movies, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, fragment.emptyListTextView.getVisibility());
        main.pause().stop().destroy();
    }

    @Test
    public void callbacksAfterTheTabOrScreenIsGoneDoNothing() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MoviesWebFragment fragment = openTab(main.get());
        WebView web = fragment.getView().findViewById(R.id.web_view);
        String movies = server.baseUrl() + "movies";

        // The tab's view goes while the page loads, and the load then fails.
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Paging away has destroyed the fragment's view.
        assertNull(fragment.getView());
        // This error arrives with no view, and the test only requires that it does not throw.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "offline", movies);

        // An event lookup answered after the screen has closed opens nothing.
        openTab(main.get());
        // Reopening the tab builds a new view and a new WebView.
        web = fragment.getView().findViewById(R.id.web_view);
        Matcher link = eventLink(movies);
        boolean[] answered = {false};
        // Flags when a request to an /event/ URL finishes, so the test knows the lookup has
        // answered.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/event/")) {
                answered[0] = true;
            }
        });
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group());
        // The screen is destroyed before the lookup answers.
        main.pause().stop().destroy();
        waitFor(() -> answered[0]);
        // The late answer must not start EventDetails.
        assertNull(shadowOf(main.get()).peekNextStartedActivity());
    }

    /**
     * Selects page 2 and idles so that the fragment exists before it is searched for.
     */
    private static MoviesWebFragment openTab(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return (MoviesWebFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof MoviesWebFragment).findFirst().get();
    }

    /** The first event link on the stand-in's movies page. */
    private static Matcher eventLink(String movies) throws Exception {
        // Fetches the movies page from the server. The pattern captures the event id in group 1,
        // and the assertion requires at least one link.
        String page;
        try (InputStream in = new URL(movies).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("event://(\\d+)").matcher(page);
        assertTrue(link.find());
        return link;
    }
}
