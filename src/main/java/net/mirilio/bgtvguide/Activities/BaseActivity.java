/*
 * Shared base for the app's screens. onCreate inflates the subclass layout and then wires its
 * toolbar, so every layout must contain R.id.toolbar. isOnline checks the active network, and
 * checkForInternet turns an offline result into a long toast for screens that call it after a
 * failed request.
 */
package net.mirilio.bgtvguide.Activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.mirilio.bgtvguide.R;

/**
 * Base of every screen: sets the layout from getLayoutResource() and makes its toolbar the action
 * bar with up navigation. Each screen answers android.R.id.home itself.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before findViewById, which searches only the content just set.
        setContentView(getLayoutResource());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If the layout lacks R.id.toolbar, no action bar is set and this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected abstract int getLayoutResource();

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void checkForInternet() {
        if (!isOnline()) {
            Toast.makeText(this, "Няма връзка с интернет", Toast.LENGTH_LONG).show();
        }
    }
}
