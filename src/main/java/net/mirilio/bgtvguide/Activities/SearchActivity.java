/*
 * Search screen: onCreate sets up a vertical divided list, shows a progress dialog and sends one
 * search request through TvGuideManager. On success a new adapter over the returned events fills
 * the list. On failure the dialog closes, and a toast appears only if the device is offline. Both
 * paths close the dialog through hidePDialog.
 */
package net.mirilio.bgtvguide.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;

import net.mirilio.bgtvguide.Adapters.SimalarAdapter;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.SampleDivider;
import net.mirilio.bgtvguide.util.TvGuideManager;

/**
 * Searches the weekly programme on the server for the "SearchText" extra and lists the events
 * found. A tap on a row opens EventDetails through the adapter.
 */
public class SearchActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Non-null only while a request is pending; hidePDialog clears it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed on unchanged; a missing extra gives null.
        String searchText = getIntent().getStringExtra("SearchText");
        setTitle(getString(R.string.title_activity_search));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        SampleDivider sampleDivider = new SampleDivider(this);
        recyclerView.addItemDecoration(sampleDivider);
        // Lets the list skip re-measuring itself when its content changes.
        recyclerView.setHasFixedSize(true);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Зарежда...");
        pDialog.show();

        // Runs on each onCreate, so a recreated screen searches again.
        TvGuideManager.getInstance(this).getSearch(searchSuccessListener(), errorListener(), searchText);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    private Response.Listener<Event[]> searchSuccessListener() {
        return new Response.Listener<Event[]>() {
            // An empty array gives an empty list; Arrays.asList wraps the array without copying
            // it.
            @Override
            public void onResponse(Event[] response) {
                // No event is highlighted, so the adapter gets null for it.
                recyclerView.setAdapter(new SimalarAdapter(Arrays.asList(response), null));
                hidePDialog();
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A server error while online closes the dialog and shows nothing else.
                hidePDialog();
                checkForInternet();
            }
        };
    }

    private void hidePDialog() {
        // The null check makes a second call harmless.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
