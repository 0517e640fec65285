/*
 * Shows one TV event passed in the launching Intent under "Event", choosing either a
 * series-details fragment or a plain event-details fragment, with a list of related events fetched
 * through TvGuideManager below it. The fetched EventInfo fills that list, scrolls it near the
 * shown event and sets up a "more info" button that opens WebActivity, either on the guide's own
 * web page or on a Google search. The options menu holds a bell that schedules or cancels a
 * reminder through TvNotifications. isNotificationStarted is the shared state that the menu icon,
 * the toggle and startNotification all read and write. When the notification permission is not yet
 * granted, Android 13 and later get the system prompt, and older versions get a dialog that leads
 * to the app's notification settings.
 */
package net.mirilio.bgtvguide.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Adapters.SimalarAdapter;
import net.mirilio.bgtvguide.Fragments.EventDetailsFragment;
import net.mirilio.bgtvguide.Fragments.SeriesDetailsFragment;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.EventInfo;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.SampleDivider;
import net.mirilio.bgtvguide.util.TvGuideManager;
import net.mirilio.bgtvguide.util.TvNotifications;

public class EventDetails extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Set in onCreate from TvNotifications and kept in step by the bell toggle and
     * startNotification. onCreateOptionsMenu picks the bell icon from it.
     */
    private Boolean isNotificationStarted;
    private Event mEvent;
    /**
     * Read from the "Childe" extra, false when absent. When true, the related-events request is
     * skipped and the flag is handed to EventDetailsFragment.
     */
    private Boolean isChilde;
    private TvNotifications notifications;
    /**
     * Related events from the last EventInfo response. Their order defines eventPos.
     */
    private List<Event> simalar;
    /**
     * Index of mEvent within simalar, computed in the success listener.
     */
    private int eventPos;
    private Fragment fragment;

    /**
     * Registered as a field initializer so it exists before the activity starts. A grant schedules
     * the reminder at once; a refusal shows the settings dialog.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    startNotification();
                } else {
                    askPremissionDialog();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must put a serializable Event here; the code below uses mEvent without testing
        // it for null.
        mEvent = (Event) getIntent().getSerializableExtra("Event");
        isChilde = getIntent().getBooleanExtra("Childe", false);

        setTitle(getString(R.string.details));


        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The series fragment is used only when the event is linked to a programable and
        // isOnline() is true. In every other case the plain fragment gets the event and the
        // isChilde flag.
        Fragment detailsFragment =
                (mEvent.getProgramable() != null && isOnline()) ?
                        SeriesDetailsFragment.newInstance(mEvent) :
                        EventDetailsFragment.newInstance(mEvent, isChilde);

        transaction.add(R.id.fragment_container, detailsFragment);

        transaction.commit();

        notifications = new TvNotifications(this);
        // Restores whether a reminder is already scheduled, so the bell matches when the screen is
        // reopened.
        if (notifications.isNotificationStarted(mEvent)) {
            isNotificationStarted = true;
        } else {
            isNotificationStarted = false;
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        SampleDivider sampleDivider = new SampleDivider(this);
        recyclerView.addItemDecoration(sampleDivider);
        recyclerView.setHasFixedSize(true);

        // The id is turned into a String for the request. The listeners run later, after the
        // RecyclerView has been configured above.
        if (!isChilde) {
            TvGuideManager.getInstance(this).getEvent(getEventsSuccessListener(), errorListener(), mEvent.getIdEvent() + "");
        }
        checkForInternet();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_event_details;
    }


    /**
     * On success, fills the list, sets up the more-info button and scrolls to the shown event. A
     * null response changes nothing.
     */
    private Response.Listener getEventsSuccessListener() {
        return new Response.Listener<EventInfo>() {
            @Override
            public void onResponse(EventInfo response) {

                if (response != null) {
                    simalar = Arrays.asList(response.getSimalar());
                    SimalarAdapter mAdapter = new SimalarAdapter(simalar, mEvent);
                    recyclerView.setAdapter(mAdapter);
                    setMoreInfoBB(response);
                    Log.e("TAG", response.toString());
                    eventPos = 0;
                    // Linear search by id. If the match is the third row, eventPos ends at 2; with
                    // no match it ends equal to the list size.
                    for (Event ev : simalar) {
                        if (ev.getIdEvent() == mEvent.getIdEvent()) {
                            break;
                        }
                        eventPos++;
                    }

                    // Asks for the row one before the shown event, e.g. eventPos 2 scrolls to row
                    // 1.
                    recyclerView.scrollToPosition(eventPos - 1);
                }

            }
        };
    }

    /**
     * Picks the button's target from three cases: the guide's web page, a Google search built from
     * the event text, or no button at all.
     */
    private void setMoreInfoBB(EventInfo response) {
        String text="";
        String url = "";
        Boolean isGoogle = false;
        Event event = response.getEvent();
        // Taken from the response's event, not from mEvent, and lowercased to serve as a URL path
        // segment.
        String meta = event.getProgramable_type().toLowerCase();
        Button buttonMore = (Button) findViewById(R.id.more_bb);
        buttonMore.setVisibility(View.VISIBLE);


        if(mEvent.getProgramable() == null && event.getProgramable_id() > 0){
            // E.g. type "Movie" with id 42 gives the web base followed by "movie/42".
            url = TvGuideManager.getInstance(this).getWebBase() + meta + "/" + event.getProgramable_id();

            Log.d("TAG", "setMoreInfoBB: " + url);
            text= getString(R.string.event_more_info_bb, "...");
            buttonMore.setText(text);
        } else if (mEvent.getProgramable() == null) {
            String query = mEvent.getText();
            // With quotes, the text between the first pair is used: Film "Title" gives Title.
            // Otherwise the part before the first hyphen is used: "News - Evening" gives "News ".
            if(query.contains("\"")){
                query = mEvent.getText().split("\"")[1];
            } else if (query.contains("-")){
                query = mEvent.getText().split("-")[0];
            }
            text = getString(R.string.event_more_info_bb, "Google");
            // Uri.encode percent-encodes the query, so spaces and quotes stay inside the q
            // parameter.
            url = "https://www.google.com/search?q=" + Uri.encode(query);
            isGoogle = true;
            buttonMore.setText(text);
        } else {
            // mEvent already has a programable, shown by the details fragment, so there is no
            // address to open.
            buttonMore.setVisibility(View.GONE);
        }

        String title = getString(R.string.title_web_activity_more_info);

        // Copied into a final local so the anonymous listener can capture it. In the hidden-button
        // case it stays empty.
        final String uri = url;

        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                intent.putExtra("url", uri);
                v.getContext().startActivity(intent);
                EventDetails.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }


    /**
     * A slashed bell means a reminder is active and tapping it stops the reminder; the plain bell
     * starts one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_details, menu);

        MenuItem menuItem = menu.findItem(R.id.action_notify);

        if (isNotificationStarted) {
            menuItem.setIcon(getIcon(FontAwesomeIcons.fa_bell_slash));
        } else {
            menuItem.setIcon(getIcon(FontAwesomeIcons.fa_bell_o));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_notify) {
            Date now = new Date();
            // Events that have already started cannot be scheduled, so only a toast is shown.
            if (mEvent.getStart_at().getTime() < now.getTime()) {
                Toast.makeText(this, this.getString(R.string.notification_error), Toast.LENGTH_SHORT).show();
                return true;
            }
            if (isNotificationStarted) {
                notifications.stopNotification(mEvent);
                isNotificationStarted = false;
                Toast.makeText(this, this.getString(R.string.stop_notification), Toast.LENGTH_SHORT).show();
                item.setIcon(getIcon(FontAwesomeIcons.fa_bell_o));
            } else {
                // When the permission is granted, the reminder is scheduled at once. The runtime
                // prompt exists only from Android 13 (TIRAMISU), so older versions go straight to
                // the settings dialog.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted. Continue the action or workflow in your
                    // app.
                    startNotification();
                    item.setIcon(getIcon(FontAwesomeIcons.fa_bell_slash));
                } else {
                    // Check Build version
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Ask for the notification permission
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        askPremissionDialog();
                    }
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the direct path and the permission callback. In the callback path there is no menu
     * item at hand, so the menu is rebuilt instead.
     */
    private void startNotification() {
        notifications.scheduleNotification(mEvent);
        Toast.makeText(this, this.getString(R.string.start_notification), Toast.LENGTH_SHORT).show();
        isNotificationStarted = true;
        // Rebuilds the menu so the bell shows the new state after the permission prompt too.
        invalidateOptionsMenu();
    }

    /**
     * Builds a FontAwesome glyph at action-bar size, tinted with colorIcons.
     */
    private Drawable getIcon(FontAwesomeIcons name) {

        int color = getResources().getColor(R.color.colorIcons);

        return new IconDrawable(this, name)
                .actionBarSize()
                .color(color);
    }

    /**
     * The positive button opens the system notification settings for this package; the negative
     * button only closes the dialog.
     */
    private void askPremissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle("")
                .setMessage(getString(R.string.notification_error_permission))
                .setIcon(null)
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, EventDetails.this.getPackageName());
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Не", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Any exception from show() is printed rather than propagated.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
