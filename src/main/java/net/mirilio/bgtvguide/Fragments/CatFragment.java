/*
 * Shows the now/next listings of one programme category in a RecyclerView, fetched through
 * TvGuideManager with Volley-style callbacks and, on failure, rebuilt from local now/next data.
 * While the fragment is resumed, a Handler fires refresh at each whole minute. Each refresh either
 * asks the server again, once the 30-minute deadline set by the last success has passed, or just
 * re-evaluates the current adapter against the device clock. A filter picked in FilterActivity
 * pauses these timed refreshes until the snackbar action clears it. The fields filter,
 * isInvisible, nextHardRefresh and catAdapter are shared by all these paths.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import net.mirilio.bgtvguide.Adapters.CategoryAdapter;
import net.mirilio.bgtvguide.Model.NowNextCategory;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.Filter;
import net.mirilio.bgtvguide.util.SampleDivider;
import net.mirilio.bgtvguide.util.TvDateTime;
import net.mirilio.bgtvguide.util.TvGuideManager;
import net.mirilio.bgtvguide.util.UpdateNowNextTask;

public class CatFragment extends Fragment {

    /**
     * Request code sent with startActivityForResult and matched in onActivityResult to recognise
     * the filter screen's reply.
     */
    static final int PICK_FILTER_REQUEST = 0;

    private String name;
    private String apiTag;
    private RecyclerView recyclerView;
    private CategoryAdapter catAdapter;
    private Handler handler;
    /**
     * Set by setUserVisibleHint; while true, refresh returns without doing anything.
     */
    private boolean isInvisible;
    /**
     * Null until the first successful server response, so the first refresh always goes to the
     * server.
     */
    private Date nextHardRefresh;
    private Snackbar filterSnackbar;
    private CoordinatorLayout snackbarPosition;

    private ProgressDialog pDialog;

    /**
     * Non-null while a filter is applied: refresh skips its work, the server request receives it,
     * and its favourites flag narrows the list.
     */
    private Filter filter = null;

    static final long ONE_MINUTE_IN_MILLIS = 60000;
    private static final String TAG = "SeriesFragment";

    /**
     * Puts name and apiTag into the arguments, where onCreate and setUserVisibleHint read them
     * back.
     */
    public static CatFragment newInstance(String name, String apiTag) {
        CatFragment fragment = new CatFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("api_tag", apiTag);
        fragment.setArguments(args);
        return fragment;
    }

    public CatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString("name");
            apiTag = getArguments().getString("api_tag");
        }
        // The minute-refresh runnable is posted here; onPause clears it and onResume posts a new
        // one.
        handler = new Handler();
        // Created once and reused; the show/hide helpers check isShowing, so repeated calls
        // neither stack nor fail.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Зарежда...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat, container, false);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Here the layout manager comes from the XML and is cast, so the layout must declare a
        // GridLayoutManager for this branch.
        if (isTablet || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setHasFixedSize(true);
            final GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
            glm.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header rows span the full width; before any adapter exists, every
                            // position takes one span.
                            return (catAdapter == null) ? 1 : catAdapter.isHeader(position) ? glm.getSpanCount() : 1;
                        }
                    });
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.scrollToPosition(0);
            recyclerView.setLayoutManager(layoutManager);

            SampleDivider divider = new SampleDivider(getActivity());
            recyclerView.addItemDecoration(divider);
            recyclerView.setHasFixedSize(true);
        }

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        snackbarPosition = (CoordinatorLayout) view.findViewById(R.id.snackbarPosition);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the self-reposting minute runnable; otherwise every onResume would add another
        // chain and refreshes would multiply.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        startRefreshHandler();

        if (!isInvisible) {
            refresh();
        }
    }

    private void startRefreshHandler() {
        // Aligns the first tick to the next whole minute: at second 45, delay = (60 - 45) * 1000 =
        // 15000 ms, and later ticks follow every 60000 ms.
        final int delay = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000; // difference to 60 sec

        Log.e(TAG, "start new series postDelayed");
        handler.postDelayed((new Runnable() {
            public void run() {
                refresh();
                // Reposts itself, so the chain only ends when onPause removes it.
                handler.postDelayed(this, ONE_MINUTE_IN_MILLIS);
            }
        }), delay);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads apiTag straight from the arguments so it is set even if this hint arrives before
        // onCreate.
        apiTag = getArguments().getString("api_tag");
        if (isVisibleToUser) {
            isInvisible = false;
            refresh();
        } else {
            isInvisible = true;
        }
    }

    /**
     * Resets the TvDateTime time shift, hides the snackbar and drops the filter before reloading,
     * so the reload sends no filter.
     */
    final View.OnClickListener clearFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TvDateTime.getInstance().setTimeShift(null);
            filterSnackbar.dismiss();
            filter = null;
            reloadFromServer();
        }
    };

    public void refresh() {
        // Keeps timed refreshes from overwriting filtered results or working while hidden.
        if (isInvisible || filter != null) return;

        Date now = new Date();
        // Within 30 minutes of the last success, only the adapter's existing data is re-evaluated
        // against the current time; after that, or with no deadline yet, the server is asked
        // again.
        if (nextHardRefresh == null || nextHardRefresh.getTime() < now.getTime()) {
            reloadFromServer();
        } else { // to get actual data from device's time.now
            CategoryAdapter adapter = (CategoryAdapter) recyclerView.getAdapter(); // simple reload adapter data
            if (adapter != null) {
                adapter.update();
            } else {
                // With no adapter attached, the cached catAdapter is reattached, for instance
                // after the view has been recreated.
                recyclerView.setAdapter(catAdapter);
            }
        }
    }

    private void reloadFromServer() {
        showLoadingDialog();
        // The dialog is shown before the asynchronous call; the success and error listeners hide
        // it.
        TvGuideManager.getInstance(getContext()).getNowNextCat(getEventsSuccessListener(), errorListener(), apiTag, filter);
    }

    @NonNull
    private Response.Listener<NowNextCategory> getEventsSuccessListener() {
        return new Response.Listener<NowNextCategory>() {
            @Override
            public void onResponse(NowNextCategory nowNextCat) {
                // The first response creates and caches the adapter; later responses replace its
                // contents in place.
                CategoryAdapter adap = (CategoryAdapter) recyclerView.getAdapter();
                if (adap == null) {
                    adap = new CategoryAdapter(nowNextCat);
                    catAdapter = adap;
                    recyclerView.setAdapter(adap);
                } else {
                    adap.updateAll(nowNextCat);
                }
                // Applied after the data is set, on the adapter now holding it.
                if (filter != null && filter.getShowFavs()) {
                    adap.showOnlyFavs();
                }
                long timeMilis = (new Date()).getTime();
                // 30 * 60 * 1000 = 1800000 ms after this response.
                nextHardRefresh = new Date(timeMilis + 30 * 60 * 1000); // 30 minutes

                hideLoadingDialog();
            }
        };
    }

    @NonNull
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The user may have left the screen before the request failed.
                if (!isAdded()) return;
                ((BaseActivity) getActivity()).checkForInternet();
                // The dialog is hidden first; the task then shows it again on start, and on
                // completion it rebuilds the list from local data.
                hideLoadingDialog();
                new UpdateNowNextTask(getActivity(), new UpdateNowNextTask.OnUpdateListener() {
                    @Override
                    public void onNowNextUpdate() {
                        loadFromNowNext();
                        hideLoadingDialog();
                    }

                    @Override
                    public void onNowNextStartUpdate() {
                        showLoadingDialog();
                    }
                }).execute();
            }
        };
    }

    private void loadFromNowNext() {
        // Builds a new adapter from device data for apiTag and caches it in catAdapter;
        // nextHardRefresh is left unchanged, so the next refresh still tries the server.
        NowNextCategory nowNextCat = new NowNextCategory(getContext());
        nowNextCat.updateFromNowNext(apiTag);
        catAdapter = new CategoryAdapter(nowNextCat);
        recyclerView.setAdapter(catAdapter);
    }

    private void showLoadingDialog() {
        // Skips a missing dialog or one that is already visible.
        if (pDialog == null || pDialog.isShowing()) return;
        pDialog.show();
    }

    private void hideLoadingDialog() {
        // Only dismisses a dialog that is showing.
        if (pDialog == null || !pDialog.isShowing()) return;
        pDialog.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        super.onCreateOptionsMenu(m, inflater);
        inflater.inflate(R.menu.menu_category, m);

        // Replaces the menu item's icon with an action-bar-sized filter glyph tinted with
        // colorIcons.
        int color = getResources().getColor(R.color.colorIcons);
        IconDrawable filterIcon = new IconDrawable(getActivity().getBaseContext(), FontAwesomeIcons.fa_filter);
        filterIcon = filterIcon.actionBarSize().color(color);
        MenuItem filterItem = m.findItem(R.id.action_filter);
        filterItem.setIcon(filterIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            Log.e("demo", "test action_filter");
            Intent intent = new Intent(getContext(), FilterActivity.class);
            // The reply arrives in onActivityResult under PICK_FILTER_REQUEST.
            startActivityForResult(intent, PICK_FILTER_REQUEST);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Stored before reloadFromServer so that the request carries it.
                filter = (Filter) data.getSerializableExtra("filter");
                reloadFromServer();
                // With an English locale, March 5 at 14:30 formats as "Mar-05 14:30".
                String filter_date = (new SimpleDateFormat("MMM-dd HH:mm")).format(filter.getFilterDate());
                int sn_text = R.string.filter_snackbar_text;
                // Favourites-only filters use their own string resource; both strings get the
                // filter text and the date.
                if (filter.getShowFavs()) {
                    sn_text = R.string.filter_fsvs_snackbar_text;
                }
                String ss = getString(sn_text, filter.getFilter_text(), filter_date);

                // Indefinite duration, so the snackbar stays until dismissed, for instance through
                // its action.
                filterSnackbar = Snackbar.make(snackbarPosition, ss, Snackbar.LENGTH_INDEFINITE);
                filterSnackbar.setAction("Изчисти", clearFilterListener)
                        .show();
            }
        }

    }
}
