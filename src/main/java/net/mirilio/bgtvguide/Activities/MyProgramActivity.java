/*
 * Lists the events that have scheduled reminders in TvNotifications, with a header row above them
 * that opens a bundled help page. onResume reloads the reminders and gives the fresh list to the
 * existing adapter, so reminders changed elsewhere show on return. NotificationsListAdapter maps
 * position 0 to the header and position n to notification n-1. Both view holders send clicks to
 * the adapter's onItemClick, which opens WebActivity for the header or EventDetails for a
 * reminder.
 */
package net.mirilio.bgtvguide.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.Map;

import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.SampleDivider;
import net.mirilio.bgtvguide.util.TvNotifications;

public class MyProgramActivity extends BaseActivity {

    private TvNotifications tvNotifications;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Моята Програма");

        tvNotifications  = new TvNotifications(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        SampleDivider sampleDivider = new SampleDivider(this);
        recyclerView.addItemDecoration(sampleDivider);
        recyclerView.setHasFixedSize(true);

        // Gives the initial list. onResume, which follows onCreate, reloads it again.
        NotificationsListAdapter mAdapter = new NotificationsListAdapter(tvNotifications.getNotifications());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reuses the adapter set in onCreate and only replaces its list.
        NotificationsListAdapter notificationsListAdapter = (NotificationsListAdapter)recyclerView.getAdapter();
        // Called before getNotifications so that the adapter receives the reloaded list.
        tvNotifications.loadNotifications();
        notificationsListAdapter.setNotifications(tvNotifications.getNotifications());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_program;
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

    /**
     * Returns true without inflating anything, so no menu items are shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    //////////////////////////////////////////////////
    //////// Internal Classes ////////////////////////
    //////////////////////////////////////////////////

    public static class NotificationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {

        /**
         * May be null. getItemCount then reports only the header row.
         */
        private List<Event> notifications;
        private static final int ITEM_VIEW_TYPE_HEADER = 0;
        private static final int ITEM_VIEW_TYPE_ITEM = 1;


        public NotificationsListAdapter(List<Event> notifications) {
            this.notifications = notifications;
        }

        public void setNotifications(List<Event> notifications) {
            this.notifications = notifications;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // The header reuses the channel selection row layout, with its selection mark hidden.
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View v = inflater.inflate(R.layout.channel_select_row, parent, false);
                return new InfoViewHolder(v, this);
            }

            View v = inflater.inflate(R.layout.notification_row, parent, false);

            return new NotificationViewHolder(v, this);
        }

        @Override
        public void onItemClick(View v, int position) {
            // Assumes the row's context is an Activity, which overridePendingTransition needs.
            Activity activity = (Activity)v.getContext();

            if (position == 0) {
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                // Opens the bundled help page with the browser controls turned off.
                intent.putExtra("url", "file:///android_asset/info_notifications.html");
                intent.putExtra("enableControls", false);
                v.getContext().startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                Intent intent = new Intent(v.getContext(), EventDetails.class);
                Bundle bundle = new Bundle();
                // Subtracts one for the header, e.g. position 1 opens the first reminder. No
                // "Childe" extra is sent, so EventDetails loads related events.
                bundle.putSerializable("Event", notifications.get(position - 1));
                intent.putExtras(bundle);
                v.getContext().startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per reminder, e.g. 3 reminders give 4 rows. A null list
            // gives only the header.
            int result = 0;

            if (notifications == null) {
                result = 1;
            } else {
                result = notifications.size() + 1;
            }

            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            if (position == 0) {
                InfoViewHolder evh = (InfoViewHolder) holder;

                evh.text.setText("Повече за напомнянията");
                evh.image.setDefaultImageResId(R.drawable.info_icon);
            }
            else {
                NotificationViewHolder evh = (NotificationViewHolder) holder;
                Event event = notifications.get(position - 1);
                Context context = evh.text.getContext();
                evh.text.setText(event.getText());
                String on = context.getResources().getString(R.string.on);

                // Progress strictly between 0 and 100 counts as on air and shows "now on channel
                // [remain N]". Otherwise the start day and time are shown, and INVISIBLE hides the
                // bar while keeping its space.
                if (event.getProgress() > 0 && event.getProgress() < 100) {
                    String now = context.getResources().getString(R.string.now);
                    String remain = context.getResources().getString(R.string.remain);
                    String text = now + " " + on+ " " + event.getChannel(context).getName() + " [" + remain + " " + event.getRemainMin() + "]";
                    evh.time.setText(text);
                    evh.progressBar.setProgress(event.getProgress());
                    evh.progressBar.setVisibility(View.VISIBLE);
                } else {
                    String text = event.getStartDay() + " " + event.getStartTime() + " " + on + " " + event.getChannel(context).getName();
                    evh.time.setText(text);
                    evh.progressBar.setVisibility(View.INVISIBLE);
                }

                // The map holds a number under "num" and a unit under "time". A "time" identical
                // to "m" picks the minutes label; any other value picks hours.
                Map<String, String> rt = event.remainTimeToStart();
                evh.remain_num.setVisibility(View.VISIBLE);
                evh.remain_num.setText(rt.get("num"));
                String time = rt.get("time") == "m" ? context.getString(R.string.minutes) : context.getString(R.string.hours);
                evh.remain_time.setText(time);
                // A count of "0" hides the number and shows the "now" label in place of the unit.
                if (rt.get("num").equalsIgnoreCase("0")) {
                    evh.remain_num.setVisibility(View.INVISIBLE);
                    time = context.getString(R.string.now);
                    evh.remain_time.setText(time);
                }
            }
        }


        /**
         * Ids equal positions, so they identify rows, not events.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
        }

        public static class InfoViewHolder
                extends RecyclerView.ViewHolder {
            public NetworkImageView image;
            public TextView text;
            public RecyclerItemClickListener mListener;

            public InfoViewHolder(View v, RecyclerItemClickListener listener) {
                super(v);
                this.mListener = listener;
                ImageView selection = (ImageView) v.findViewById(R.id.selection);
                selection.setVisibility(View.INVISIBLE);
                image = (NetworkImageView) v.findViewById(R.id.logo);
                text = (TextView) v.findViewById(R.id.name);
                v.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the row's current position, so the header always reports
                                // 0 and opens the help page.
                                mListener.onItemClick(v, getPosition());
                            }
                        }

                );
            }
        }

        public static class NotificationViewHolder
                extends RecyclerView.ViewHolder {
            public TextView time;

            public TextView text;

            public TextView remain_num;
            public TextView remain_time;
            public ProgressBar progressBar;
            private RecyclerItemClickListener mListener;

            public NotificationViewHolder(View v, RecyclerItemClickListener listener) {
                super(v);
                this.mListener = listener;
                this.time = (TextView) v.findViewById(R.id.time);
                this.text = (TextView) v.findViewById(R.id.text);
                this.remain_num = (TextView) v.findViewById(R.id.remain_num);
                this.remain_time = (TextView) v.findViewById(R.id.remain_time);
                this.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are dropped if no listener was given.
                        if (mListener != null) {
                            mListener.onItemClick(v, getPosition());
                        }
                    }
                });

            }
        }
    }
}
