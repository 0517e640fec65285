/*
 * In-app browser: onCreate reads the url, title and enableControls extras and loads the page in a
 * WebView with JavaScript on. It falls back to a fixed title when none is given.
 * onCreateOptionsMenu adds the back, forward and open buttons according to enableControls, and
 * onOptionsItemSelected drives the WebView with them.
 */
package net.mirilio.bgtvguide.Activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import net.mirilio.bgtvguide.R;

/**
 * Shows the "url" extra, a web page or a bundled asset page, titled by the "title" extra. The
 * back, forward and open-in-browser actions appear only when "enableControls" is true.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    /**
     * Read in onCreate, before the options menu is built from it.
     */
    private boolean enableControls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // Defaults to false, so callers must ask for the buttons.
        enableControls = intent.getBooleanExtra("enableControls", false);

        if (title != null) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.title_activity_web));
        }

        webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (enableControls) {
            getMenuInflater().inflate(R.menu.menu_web, menu);
            menu.findItem(R.id.action_back).setIcon(getIcon(FontAwesomeIcons.fa_arrow_left));
            menu.findItem(R.id.action_forward).setIcon(getIcon(FontAwesomeIcons.fa_arrow_right));
            menu.findItem(R.id.action_open).setIcon(getIcon(FontAwesomeIcons.fa_external_link));
        }
        // Returns true even when no items were added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_back) {
            // goBack and goForward use the WebView's own history.
            webView.goBack();
            return true;
        } else if (id == R.id.action_forward) {
            webView.goForward();
            return true;
        } else if (id == R.id.action_open) {
            // Opens the page currently shown, not the starting url, in an outside app.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            startActivity(i);
            return true;
        } else if (id == android.R.id.home) {
            // finish leaves the screen at once, skipping the WebView's history.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Drawable getIcon(FontAwesomeIcons name) {
        int color = getResources().getColor(R.color.colorIcons);
        return new IconDrawable(this, name).actionBarSize().color(color);
    }
}
