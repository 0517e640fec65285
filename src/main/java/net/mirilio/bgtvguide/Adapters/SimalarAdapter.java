/*
 * Lists events in category rows, each with its channel logo, title and a time line, and greys out
 * the row whose event id matches the event given to the constructor. The time line shows the
 * remaining minutes while an event is running, and its start day and time otherwise. Tapping a row
 * opens that event's details with the Childe flag set.
 */
package net.mirilio.bgtvguide.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.AppController;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.TvGuideManager;

public class SimalarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {
    private List<Event> eventItems;
    private Context mContext;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Reference event whose row is highlighted; may be null, which highlights nothing.
     */
    private Event event;

    public SimalarAdapter(List<Event> eventItems, Event event) {
        this.eventItems = eventItems;
        this.event = event;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Captured here so isOnline has a context, since binding always follows holder creation.
        mContext = parent.getContext();
        View view = layoutInflater.inflate(R.layout.category_list_row,parent,false);
        return new CategoryAdapter.ListItemViewHolder(view, this);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(view.getContext(), EventDetails.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Event", eventItems.get(position));
        // Marks the details screen as opened from this list.
        bundle.putBoolean("Childe",true);
        intent.putExtras(bundle);

        view.getContext().startActivity(intent);
        final Activity act = (Activity) view.getContext();
        act.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public int getItemCount() {
        return eventItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CategoryAdapter.ListItemViewHolder listItemView = (CategoryAdapter.ListItemViewHolder) holder;

        Event item = eventItems.get(position);

        Context context = listItemView.logo.getContext();
        listItemView.text.setText(item.getText());

        // Built from the channel id, in the same form as the other adapters' logo URLs.
        String imgUrl = TvGuideManager.WEB_BASE + "img/logos/" + item.getChannel_id() + ".jpg";
        if(isOnline())
            Picasso.get().load(imgUrl).networkPolicy(NetworkPolicy.NO_CACHE).into(listItemView.logo);

        else
            Picasso.get().load(imgUrl).networkPolicy(NetworkPolicy.OFFLINE).into(listItemView.logo);


        String on = context.getResources().getString(R.string.on);
        // Reset to white first because reused holders may still carry the grey highlight.
        listItemView.itemView.setBackgroundColor(Color.WHITE);
        // Highlight the event the list was opened from
        if(this.event != null && this.event.getIdEvent() == item.getIdEvent())
            listItemView.itemView.setBackgroundColor(Color.LTGRAY);

        // Only strictly between 0 and 100 counts as running. An event at 100 shows its start day
        // and time instead.
        if(item.getProgress() > 0 && item.getProgress() < 100)
        {
            String now = context.getResources().getString(R.string.now);
            String remain = context.getResources().getString(R.string.remain);
            String channelName = item.getChannel(context).getName();
            // Shows as "now on" plus the channel name, followed by the remaining minutes in
            // brackets.
            String timeAndTitle = now+" "+on+" "+channelName + " ["+remain+" " +item.getRemainMin()+"]";
            listItemView.time.setText(timeAndTitle);
            listItemView.progressBar.setProgress(item.getProgress());
            listItemView.progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            String channelName = item.getChannel(context).getName();
            String timeAndTitle = item.getStartDay()+" "+item.getStartTime()+" "+on+" "+channelName;
            listItemView.time.setText(timeAndTitle);
            listItemView.progressBar.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Reads mContext, so it works only after a holder has been created. A missing active network
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not event ids.
        return position;
    }
}
