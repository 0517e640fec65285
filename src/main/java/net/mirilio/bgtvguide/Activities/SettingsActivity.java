/*
 * Settings screen: it titles itself and shows PrefsFragment in content_frame. The up arrow acts as
 * back.
 */
package net.mirilio.bgtvguide.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import net.mirilio.bgtvguide.Fragments.PrefsFragment;
import net.mirilio.bgtvguide.R;

/**
 * Hosts PrefsFragment, a framework PreferenceFragment, so it goes through getFragmentManager().
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_activity_settings));

        // replace, not add, so after recreation the restored fragment is swapped for a new one
        // rather than stacked under it.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new PrefsFragment())
                .commit();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled here because BaseActivity only turns the up arrow on.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
