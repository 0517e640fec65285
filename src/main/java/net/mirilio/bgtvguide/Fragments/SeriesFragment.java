/*
 * Shows a grid of currently airing and upcoming series, loaded through TvGuideManager, where
 * header cells span the whole row. While the fragment is resumed, a handler ticks once a minute on
 * the minute and calls refresh every fifth minute. Refresh either redraws the existing adapter or,
 * once the 30-minute mark set by the last server load has passed, reloads from the server. A
 * filter picked in FilterActivity is stored in filter, which stops the periodic refresh until the
 * snackbar's clear action resets it. If the request fails, the grid is rebuilt from locally
 * updated now/next data.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.mirilio.bgtvguide.Activities.BaseActivity;
import net.mirilio.bgtvguide.Activities.FilterActivity;
import net.mirilio.bgtvguide.Adapters.SeriesGridAdapter;
import net.mirilio.bgtvguide.Model.NowNextCategory;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.Filter;
import net.mirilio.bgtvguide.util.TvDateTime;
import net.mirilio.bgtvguide.util.TvGuideManager;
import net.mirilio.bgtvguide.util.UpdateNowNextTask;

public class SeriesFragment extends Fragment {
    private static final String TAG = "SeriesFragment";
    /**
     * Drives the minute ticker. Both the first post and the self-repost go through it, so one
     * removeCallbacksAndMessages call stops the whole chain.
     */
    private Handler handler;

    static final int PICK_FILTER_REQUEST = 0;
    static final long  ONE_MINUTE_IN_MILLIS=60000;//millisecs
    /**
     * Starts false, so a resumed page refreshes until the pager reports it hidden through
     * setUserVisibleHint.
     */
    private boolean isInvisible;
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    /**
     * Null means unfiltered. While it is set, refresh does nothing, so ticks and visibility
     * changes cannot replace filtered results with an unfiltered load.
     */
    private Filter filter = null;
    private SeriesGridAdapter mAdapter;
    private Snackbar filterSnackbar;
    private CoordinatorLayout snackbarPosition;
    /**
     * Deadline after which refresh goes back to the server. It stays null until the first
     * successful response, so the first refresh always reloads.
     */
    private Date nextHardRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Зарежда...");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticker. onResume starts a new one, and without this each resume would stack
        // another chain of minute callbacks.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        startRefreshHandler();
        if(!isInvisible)
            refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_series, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Headers take all spans and every other cell takes one. Before the first response creates
        // mAdapter, each position counts as a single cell.
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter == null)
                    return 1;
                return mAdapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });
        setHasOptionsMenu(true);

        snackbarPosition = rootView.findViewById(R.id.snackbarPosition);
        return rootView;
    }

    /**
     * Example: after a load at 12:00 the deadline is 12:30, so a refresh at 12:25 only calls
     * update on the adapter, while one at 12:35 reloads from the server.
     */
    public void refresh() {
        if (!isInvisible && (filter==null)) {
            Date currDateTime = new Date();
            if (nextHardRefresh != null && nextHardRefresh.getTime() >= currDateTime.getTime()) {
                //only update time
                SeriesGridAdapter seriesGridAdapter = (SeriesGridAdapter)recyclerView.getAdapter();
                if(seriesGridAdapter != null) {
                    seriesGridAdapter.update();
                    Log.e("demo", "set rv adapter.update()");
                }
                else {
                    Log.e("demo", "set rv mAdapter");
                    recyclerView.setAdapter(mAdapter);
                }
            } else {
                reloadFromServer();
            }
        }
    }
    /**
     * Passes the current filter, which is null for the default unfiltered listing, and shows the
     * loading dialog until a response or the error fallback hides it.
     */
    private void reloadFromServer(){
        showLoadingDialog();
        TvGuideManager tvGuideManager= TvGuideManager.getInstance(getContext());
        tvGuideManager.getNowNextSeries(getSeriesSuccessListener(), errorListener(), filter);
    }
    private void startRefreshHandler(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // wait until the start of the next minute, then check every minute
        int sleepTime = (60-calendar.get(Calendar.SECOND))*1000;
        handler.postDelayed(new Runnable(){
            public void run(){
                Calendar calnow = Calendar.getInstance();
                calnow.setTime(new Date());
                // Only minutes 0, 5, 10, … trigger a refresh, and refresh itself decides between a
                // redraw and a server reload.
                if(calnow.get(Calendar.MINUTE)%5==0) {
                    refresh();
                }
                handler.postDelayed(this, ONE_MINUTE_IN_MILLIS);
            }
        }, sleepTime);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isInvisible = false;
            refresh();
        } else {
            isInvisible = true;
        }
    }

    private Response.Listener getSeriesSuccessListener() {
        return new Response.Listener<NowNextCategory>() {
            @Override
            public void onResponse(NowNextCategory response) {
                // The first response builds the adapter. Later ones reuse the attached adapter
                // through updateAll, so the grid is not recreated.
                SeriesGridAdapter seriesGridAdapter = (SeriesGridAdapter)recyclerView.getAdapter();
                if(seriesGridAdapter==null) {
                    mAdapter = new SeriesGridAdapter(response);
                    recyclerView.setAdapter(mAdapter);
                }
                else seriesGridAdapter.updateAll(response);
                // With a favourites filter, the adapter is narrowed after its data is replaced,
                // because updateAll would otherwise show the full set.
                if(filter!=null && filter.getShowFavs())
                    ((SeriesGridAdapter) recyclerView.getAdapter()).showOnlyFavs();
                //every 30 mins hard refresh
                long currTime = new Date().getTime();
                // Example: a response at 12:00 sets the deadline to 12:30, which the 12:30 tick
                // still treats as an update-only refresh because the check uses >=.
                nextHardRefresh = new Date(currTime+60*30*1000) ;

                hideLoadingDialog();
            }
        };
    }
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The user may have left the screen before the request failed.
                if (!isAdded()) return;
                // The host activity must be a BaseActivity for this cast to succeed.
                BaseActivity act = (BaseActivity) getActivity();
                act.checkForInternet();
                // Falls back to updating now/next data locally. The grid is rebuilt and the dialog
                // hidden only when that task reports completion.
                new UpdateNowNextTask(getActivity(), new UpdateNowNextTask.OnUpdateListener() {
                    @Override
                    public void onNowNextUpdate() {
                        loadFromNowNext();
                        hideLoadingDialog();
                    }

                    @Override
                    public void onNowNextStartUpdate() {}
                }).execute();
            }
        };
    }


    /**
     * Builds a fresh adapter from the local now/next data for the series category. It replaces any
     * attached adapter instead of updating it.
     */
    private void loadFromNowNext() {
        NowNextCategory nc = new NowNextCategory(getContext());
        nc.updateFromNowNext("Сериал");
        mAdapter = new SeriesGridAdapter(nc);
        recyclerView.setAdapter(mAdapter);
    }

    private void showLoadingDialog() {
        // pDialog is null while the pager makes this page visible before onCreate.
        if(pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }
    private void hideLoadingDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    @Override
    public void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }

    //FILTER CODE
    final View.OnClickListener clearFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Clear time shift
            TvDateTime.getInstance().setTimeShift(null);


            filterSnackbar.dismiss();
            // Clearing the filter lets refresh run again, and the reload below fetches the
            // unfiltered listing right away.
            filter=null;
            reloadFromServer();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_series, menu);

        // The FontAwesome filter glyph is tinted with the app's icon colour and used as the action
        // bar icon.
        final int color = getResources().getColor(R.color.colorIcons);
        IconDrawable filterIcon = new IconDrawable(getActivity().getBaseContext(), FontAwesomeIcons.fa_filter)
                .actionBarSize().color(color);
        MenuItem item =  menu.findItem(R.id.action_filter);
        item.setIcon(filterIcon);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            Log.e("demo", "test action_filter");

            Intent intent = new Intent(getContext(), FilterActivity.class);
            // The result comes back to onActivityResult under PICK_FILTER_REQUEST.
            startActivityForResult(intent, PICK_FILTER_REQUEST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so any active filter and its snackbar stay as they were.
        if(requestCode == PICK_FILTER_REQUEST) {
            if(resultCode == Activity.RESULT_OK){
                Filter filter = (Filter) data.getSerializableExtra("filter");
                // The field must be set before reloadFromServer, because that call reads filter
                // for the request.
                this.filter = filter;
                reloadFromServer();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd HH:mm");
                String currentDateandTime = sdf.format(filter.getFilterDate());
                int fmt = R.string.filter_snackbar_text;
                // A favourites filter uses a different message format. Both formats receive the
                // filter text and the filter date formatted as "MMM-dd HH:mm".
                if(filter.getShowFavs()) fmt = R.string.filter_fsvs_snackbar_text;
                filterSnackbar = Snackbar.make(snackbarPosition,
                        getString(fmt,filter.getFilter_text(), currentDateandTime),
                        Snackbar.LENGTH_INDEFINITE);
                // The snackbar stays until its clear action runs clearFilterListener.
                filterSnackbar.setAction("Изчисти", clearFilterListener)
                                .show();
            }
        }
    }
}
