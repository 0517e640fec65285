/*
 * Binds Event rows into a RecyclerView, colouring time, category and separator with each event's
 * category colour. It also highlights the event that is on air. The adapter is also the click
 * listener: each holder passes clicks with its position to onItemClick, which opens EventDetails
 * with that event in the extras. The on-air check uses a time captured once in the constructor, so
 * the highlight does not move until a new adapter is built.
 */
package net.mirilio.bgtvguide.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.TvDateTime;

public class WeekListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {
    private List<Event> eventItems;
    /**
     * Captured once from TvDateTime when the adapter is created; every bind compares against this
     * same instant.
     */
    private Date nowDate;

    public WeekListAdapter(List<Event> data) {
        this.eventItems = data;
        nowDate = TvDateTime.getInstance().getNowDateTime();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.week_list_row, parent, false);

        return new ListItemViewHolder(itemView, this);
    }

    @Override
    public void onItemClick(View view, int position) {

        Intent intent = new Intent(view.getContext(), EventDetails.class);

        Bundle args = new Bundle();
        // putSerializable requires the Event to be Serializable; EventDetails receives it under
        // the key "Event".
        args.putSerializable("Event", eventItems.get(position));
        intent.putExtras(args);

        view.getContext().startActivity(intent);
        ((Activity) view.getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public int getItemCount() {
        return eventItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListItemViewHolder holderList = (ListItemViewHolder) viewHolder;

        // getting event data for the row
        Event m = eventItems.get(position);

        holderList.text.setText(m.getText());
        holderList.time.setText(TvDateTime.getInstance().getTimeFormat(m.getStart_at(), "HH:mm"));
        holderList.cat.setText(m.getCat());

        // getCatColor must return a colour resource id, because it is resolved through
        // Resources.getColor before being applied to three views.
        int catColor = holderList.text.getContext().getResources().getColor(m.getCatColor());
        holderList.time.setTextColor(catColor);
        holderList.cat.setTextColor(catColor);
        holderList.separator.setBackgroundColor(catColor);


        // highlight the event that is currently on air
        if (nowDate.compareTo(m.getStart_at()) == 1 && nowDate.compareTo(m.getEnd_at()) == -1) {
            // Date.compareTo returns exactly -1, 0 or 1, so this branch runs only when now is
            // strictly after the start and before the end. For an event from 20:00 to 21:00, now
            // 20:30 is highlighted, but now exactly 20:00 is not.
            holderList.itemView.setBackgroundColor(Color.LTGRAY);
            holderList.progressBar.setProgress(m.getProgress());
            holderList.progressBar.setVisibility(View.VISIBLE);
            holderList.remain.setVisibility(View.VISIBLE);
            // For the on-air row, the time view shows the remaining minutes instead of the start
            // time set above.
            holderList.time.setText(m.getRemainMin());
        } else {
            // Rows are recycled, so the non-current branch must reset the background and hide the
            // extras a previous on-air binding may have left.
            holderList.itemView.setBackgroundColor(Color.WHITE);
            // INVISIBLE rather than GONE keeps the row's layout size the same whether or not the
            // event is on air.
            holderList.progressBar.setVisibility(View.INVISIBLE);
            holderList.remain.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the row's views once at creation and forwards clicks on the whole item view to the
     * listener passed in.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView time;
        public TextView text;
        public TextView cat;
        public TextView remain;
        public ProgressBar progressBar;
        public View separator;
        public RecyclerItemClickListener mListener;

        public ListItemViewHolder(View itemView, RecyclerItemClickListener listener) {
            super(itemView);
            mListener = listener;

            time = (TextView) itemView.findViewById(R.id.event_time);
            text = (TextView) itemView.findViewById(R.id.event_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            remain = (TextView) itemView.findViewById(R.id.remainLabel);
            cat = (TextView) itemView.findViewById(R.id.event_cat);
            separator=itemView.findViewById(R.id.separator);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The listener receives the clicked view and the holder's current adapter
                // position, which onItemClick uses to index eventItems.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so ids change whenever items shift.
        return i;
    }

}
