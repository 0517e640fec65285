/*
 * Lists one day of programmes for a single channel in a vertical list with dividers. The host sets
 * the day through setDay, and the day survives recreation through the saved instance state. On the
 * first resume with no adapter, it reads the channel id from the activity intent and loads that
 * day's JSON from the app-private listings directory. Parsed events are shown and the list is
 * scrolled near the current time. When the file gives no content, the listing is requested through
 * TvGuideManager and the success listener replaces the adapter.
 */
package net.mirilio.bgtvguide.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Activities.BaseActivity;
import net.mirilio.bgtvguide.Activities.WeekActivity;
import net.mirilio.bgtvguide.Adapters.WeekListAdapter;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.GsonDateAdapter;
import net.mirilio.bgtvguide.util.SampleDivider;
import net.mirilio.bgtvguide.util.TvDateTime;
import net.mirilio.bgtvguide.util.TvGuideManager;

public class WeekDayFragment extends Fragment {
    private static final String TAG = "MainActivity";

    private RecyclerView recyclerView;
    /**
     * Day to display. It is null until setDay or a restore, and onResume falls back to the current
     * date.
     */
    private Date date;
    private ProgressDialog pDialog;
    private List<Event> itemsArrayList;
    private String channel_id;

    public WeekDayFragment() { }

    public void setDay(Date d) {
        this.date = d;
    }

    public Date getDay() { return this.date; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_week_day, container, false);

        recyclerView = (RecyclerView) result.findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);


        //Draw dividers:
        final SampleDivider itemDecorator = new SampleDivider(getActivity());
        recyclerView.addItemDecoration(itemDecorator);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        //If no Internet connection the content starts lower:
        if (((WeekActivity) this.getActivity()).isOnline()) {
        } else {
            recyclerView.setPadding(0,0,0,0);
        }

        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the day saved under "date" by onSaveInstanceState, overriding any value set
        // before recreation.
        if (savedInstanceState != null) {
           date = (Date) savedInstanceState.getSerializable("date");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("date", date);
    }

    @Override
    public void onResume() {
        super.onResume();
        channel_id = getActivity().getIntent().getStringExtra("channel_id");


        // The adapter check makes later resumes keep the list already shown instead of reloading
        // it.
        if (recyclerView.getAdapter()==null) {
            if(date==null) date = (new Date());
            //Check if data exists locally:
            String js = readSavedData();
            Log.v(TAG, "getLocal Json:" + js);
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create();
            // Gson returns null for empty input, so a missing or empty file skips this block and
            // leaves the list empty until the network listing arrives.
            Event[] arrayEvents = gson.fromJson(js, Event[].class);

            if (arrayEvents!=null) {

                itemsArrayList = Arrays.asList(arrayEvents);
                WeekListAdapter adapter = new WeekListAdapter(itemsArrayList);
                recyclerView.setAdapter(adapter);

                Date now = TvDateTime.getInstance().getNowDateTime();

                // Scroll to approximate position.
                int i = 0;
                for (Event tvEv : itemsArrayList) {
                    // Date.compareTo returns -1 only when now is before the event end, so this
                    // counts leading events that have already ended. Example: ends at 10:00, 11:00
                    // and 12:00 with now 11:30 give i = 2, and the list scrolls to position 1, the
                    // 11:00 event, so the running programme sits just below it.
                    if (now.compareTo(tvEv.getEnd_at()) != -1) {
                        i++;
                    } else {
                        break;
                    }
                }
                recyclerView.scrollToPosition(i - 1);
            }

            // The server is asked only when nothing was read from the file, so a saved listing is
            // never refreshed here.
            if (js.length() == 0) {
                // Creating volley request obj
                TvGuideManager tvGuideManager = TvGuideManager.getInstance(this.getContext());
                tvGuideManager.getListingForDay(createMyReqSuccessListener(), createMyReqErrorListener(), channel_id, date);

            }
            hidePDialog();
        }
    }

    public String readSavedData(){
        // The formatted day becomes a subdirectory, giving the path <listings
        // dir>/ddMMyyyy/<channel_id>.json.
        SimpleDateFormat sdf = new SimpleDateFormat("/ddMMyyyy/");
        String currentDateandTime = sdf.format(date);
        StringBuffer datax = new StringBuffer("");

        try{
            File dir = getActivity().getBaseContext().getDir("listings", Context.MODE_PRIVATE);
            File dayJson = new File(dir + currentDateandTime, channel_id + ".json");
            FileInputStream fIn = new FileInputStream(dayJson);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader br = new BufferedReader(isr);
            String readString = br.readLine();
            // Lines are concatenated without separators, which is harmless for JSON.
            while ((readString != null)) {
                datax.append(readString);
                readString = br.readLine();
            }

            isr.close();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
        return datax.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    private void reloadData() {
        // A new adapter is built from the current list rather than updating the old one.
        WeekListAdapter adapter = new WeekListAdapter(itemsArrayList);
        recyclerView.setAdapter(adapter);
    }


    private Response.Listener createMyReqSuccessListener() {
        return new Response.Listener<Event[]> (){
            @Override
            public void onResponse(Event[] arrayListings) {
                // Arrays.asList wraps the response array in a fixed-size list backed by that
                // array.
                itemsArrayList = Arrays.asList(arrayListings);
                reloadData();
                hidePDialog();
            }

        };
    }
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidePDialog();

                // The host must be a BaseActivity. It is only asked to check connectivity, and the
                // list stays as it was.
                BaseActivity act = (BaseActivity) getActivity();
                act.checkForInternet();

            }
        };
    }
}
