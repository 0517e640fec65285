/*
 * Shows a list of TV channels in a RecyclerView. Row 0 is an info row and each channel follows at
 * its index plus one. When showFav is set, one more info row comes last. Binding a channel row
 * starts a background task that loads its now and next events, and the task fills the row only if
 * the holder still shows that channel. filter narrows channelsItems in place, using tempChannels
 * as the saved full list, and the isFiltered and filterText it sets change what row 0 shows and
 * opens. The adapter is its own click listener, so every click is mapped from a row position to an
 * activity.
 */
package net.mirilio.bgtvguide.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.mirilio.bgtvguide.Activities.MyProgramActivity;
import net.mirilio.bgtvguide.Activities.SearchActivity;
import net.mirilio.bgtvguide.Activities.SelectFavsActivity;
import net.mirilio.bgtvguide.Activities.WeekActivity;
import net.mirilio.bgtvguide.AppController;
import net.mirilio.bgtvguide.MainActivity;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.Model.NowNextEvents;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.NowNextManager;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.Transliterate;

public class ChannelsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The list passed in is held, not copied, so filter clears and refills the caller's own list
     * object.
     */
    private List<Channel> channelsItems;
    /**
     * Full list saved by the first filter call. It stays empty until then, and setChannelsItems
     * empties it again.
     */
    private List<Channel> tempChannels;
    /**
     * Set only when a channel row holder is created. isOnline and filter both read it, so they
     * rely on such a holder existing first.
     */
    private Context mContext;
    private String filterText;
    /**
     * True only after a non-empty query. It switches row 0 between the search entry and the
     * reminders entry.
     */
    private Boolean isFiltered;
    /**
     * When true, getItemCount adds a trailing favourites row after the channels.
     */
    private Boolean showFav;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    /**
     * One info type covers both the top row and the trailing favourites row, and setupInfoRow
     * tells them apart by position.
     */
    private static final int ITEM_VIEW_TYPE_INFO = 2;

    public ChannelsListAdapter(List<Channel> channelsItems, Boolean showFav)
    {
        this.channelsItems = channelsItems;
        this.tempChannels = new ArrayList<>();
        this.isFiltered = false;
        this.showFav = showFav;
    }

    public void setChannelsItems(List<Channel> items)
    {
        channelsItems = items;
        // The next filter copies the new items.
        tempChannels.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if(viewType == ITEM_VIEW_TYPE_INFO)
        {
            View view = layoutInflater.inflate(R.layout.grid_info_cell, parent, false);
            return new InfoItemViewHolder(view, this);
        }

        // Info rows do not set mContext, so a list whose only visible rows are info rows leaves it
        // null.
        mContext = parent.getContext();
        View view = layoutInflater.inflate(R.layout.channels_list_row,parent,false);
        return new ChannelsListItemViewHolder(view, this);
    }

    /**
     * Maps a position to a screen. Position 0 opens search (when filtered) or my program; channels
     * size plus one opens favourite selection; any other position is a channel at position minus
     * one. With 3 channels, position 4 opens favourites and position 2 opens the week view of
     * channel index 1.
     */
    @Override
    public void onItemClick(View view, int position) {
        // The cast needs the row to sit in a MainActivity; any other host throws
        // ClassCastException.
        final MainActivity act = (MainActivity) view.getContext();
        if(position == 0) {
            if(isFiltered)
            {
                Intent intent = new Intent(view.getContext(), SearchActivity.class);
                intent.putExtra("SearchText", filterText);
                view.getContext().startActivity(intent);
            }
            else {
                Intent intent = new Intent(view.getContext(), MyProgramActivity.class);
                view.getContext().startActivity(intent);
            }
        }
        else
        {
            if(position == 1 + channelsItems.size())
            {
                Intent intent = new Intent(view.getContext(), SelectFavsActivity.class);
                view.getContext().startActivity(intent);
            }
            else
            {
                Channel channel = channelsItems.get(position-1);
                Intent intent = new Intent(view.getContext(), WeekActivity.class);
                intent.putExtra("channel_id", channel.getWebId());
                view.getContext().startActivity(intent);
            }
        }
        // Runs after startActivity so the slide animation applies to the screen just opened.
        act.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    @Override
    public int getItemCount() {
        // One extra for the top info row. With 5 channels and showFav true the count is 7; with
        // showFav false it is 6.
        int countSize = channelsItems.size() + 1;
        if(showFav)
            countSize += 1;
        return countSize;
    }

    @Override
    public int getItemViewType(int position) {
        // With showFav false, position size plus one equals getItemCount, so that case is never
        // asked for.
        if(position == 0 || position == channelsItems.size() + 1)
            return ITEM_VIEW_TYPE_INFO;
        else
            return ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever filter reorders or drops channels.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position) == ITEM_VIEW_TYPE_INFO)
        {
            setupInfoRow((InfoItemViewHolder)holder, position);
            return;
        }

        ChannelsListItemViewHolder channelsListItemViewHolder = (ChannelsListItemViewHolder) holder;
        // Minus one skips the info row at position 0.
        Channel channel = channelsItems.get(position-1);
        channelsListItemViewHolder.name.setText(channel.getName());
        // The web id in the tag is what GetNowNextTask compares against before it writes results
        // into this holder.
        channelsListItemViewHolder.name.setTag(channel.getWebId());
        // Holders are reused, so old event text, number and progress are reset before the async
        // result arrives.
        channelsListItemViewHolder.nowEvent.setText("");
        channelsListItemViewHolder.nextEvent.setText("Зарежда сега следва ...");
        channelsListItemViewHolder.number.setVisibility(View.INVISIBLE);
        channelsListItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
        // Numbers of 0 or less stay hidden.
        if(channel.getNum() > 0)
        {
            channelsListItemViewHolder.number.setText(channel.getNum()+"");
            channelsListItemViewHolder.number.setVisibility(View.VISIBLE);
        }

        Context context = channelsListItemViewHolder.name.getContext();

        // A new task starts on every bind and earlier ones are not cancelled. The tag check in
        // onPostExecute keeps stale results out of a recycled row.
        GetNowNextTask getNowNextTask = new GetNowNextTask(context, channelsListItemViewHolder);
        getNowNextTask.execute(channel);

        // Online, NO_CACHE skips the cached copy and fetches the logo again; offline, OFFLINE
        // loads only from the cache.
        if(isOnline())
            Picasso.get().load(channel.getLogo_url()).networkPolicy(NetworkPolicy.NO_CACHE).into(channelsListItemViewHolder.logo);

        else
            Picasso.get().load(channel.getLogo_url()).networkPolicy(NetworkPolicy.OFFLINE).into(channelsListItemViewHolder.logo);

    }

    private void setupInfoRow(InfoItemViewHolder viewHolder, int position)
    {
        // Cleared first because the favourites row never sets details, and a reused holder could
        // still show the search text.
        viewHolder.details.setText("");
        if(position == 0) {
            if (isFiltered) {
                viewHolder.text.setText("Търси в седмична програма");
                viewHolder.details.setText("търси за " + filterText);
                // The search row has no icon, so any image left from a reused holder is removed.
                viewHolder.image.setImageDrawable(null);
            } else {
                viewHolder.text.setText("Моята програма");
                viewHolder.details.setText("Списък с напомняния");
                viewHolder.image.setImageResource(R.drawable.my_program_retina);
            }
        }
        else
        {
            viewHolder.text.setText("Избери Любими");
            viewHolder.image.setImageResource(R.drawable.add_favorite);
        }

    }

    /**
     * Loads now/next events for one channel through NowNextManager on a background thread, then
     * writes them into the holder on the UI thread.
     */
    private class GetNowNextTask extends AsyncTask<Channel, Void, NowNextEvents> {

        private Context mContext;
        private ChannelsListItemViewHolder tempHolder;
        private Channel channel;

        public GetNowNextTask(Context context, ChannelsListItemViewHolder channelsListItemViewHolder) {
            tempHolder = channelsListItemViewHolder;
            mContext = context;
        }

        @Override
        protected NowNextEvents doInBackground(Channel... params) {
            // Kept so onPostExecute can check whether the holder still shows this channel.
            channel = params[0];
            return NowNextManager.getInstance(mContext).getNowNextEvents(params[0]);
        }

        @Override
        protected void onPostExecute(NowNextEvents events) {
            // A null result leaves the loading placeholder in place.
            if(events == null)
                return;
            // The holder may have been recycled for another channel meanwhile
            if(channel.getWebId().compareTo((String) tempHolder.name.getTag()) == 0) {
                // The next event is written only together with a now event, as its start time
                // followed by its text.
                if (events.getNow() != null) {
                    tempHolder.nowEvent.setText("Сега:" + events.getNow().getText());
                    tempHolder.progressBar.setProgress(events.getNow().getProgress());
                    tempHolder.progressBar.setVisibility(View.VISIBLE);

                    tempHolder.nextEvent.setText(events.getNext().getStartTime() + " " + events.getNext().getText());
                }
            }
        }
    }

    /**
     * Filters channelsItems in place. The full list is copied into tempChannels on the first query
     * and never cleared here, so every later query works from that copy until setChannelsItems. So
     * does the empty query that restores the list.
     */
    public void filter(String charText)
    {     this.filterText = charText;

        // Lower-cased once; every comparison below is on lower-case text.
        String lowerText = charText.toLowerCase();
            if (tempChannels.size() == 0) {
                tempChannels.addAll(channelsItems);
            }


            // Clearing channelsItems also empties the list the adapter was built with, since they
            // are the same object.
            channelsItems.clear();
            if (lowerText.length() == 0) {
                channelsItems.addAll(tempChannels);
                isFiltered = false;
            } else {
                isFiltered = true;
                // A channel is added at most once, on the first test it passes. The tests, in
                // order, are: the now/next text contains the query or its Cyrillic form; the name
                // contains the query; the Latin form of the name contains it; the name or its
                // Latin form contains the Latin form of the query.
                for (Channel channel : tempChannels) {
                    // Event lookups run on the calling thread, once for each saved channel.
                    NowNextEvents nowNextEvents = NowNextManager.getInstance(mContext).getNowNextEvents(channel);
                    String lowerCaseCyrillic = Transliterate.latinToCyrillic(lowerText);
                    if (nowNextEvents.toString().toLowerCase().contains(lowerText)
                            || nowNextEvents.toString().toLowerCase().contains(lowerCaseCyrillic))
                        channelsItems.add(channel);
                    else {

                        if (channel.getName().toLowerCase().contains(lowerText)) {
                            channelsItems.add(channel);
                        }
                        else
                        if (Transliterate.toLatin(channel.getName().toLowerCase()).contains(lowerText)) {
                            channelsItems.add(channel);
                        }
                        else
                        {
                            String lowerCaseLatin = Transliterate.toLatin(lowerText);
                            if (channel.getName().toLowerCase().contains(lowerCaseLatin)) {
                                channelsItems.add(channel);
                            }
                            else
                            if (Transliterate.toLatin(channel.getName().toLowerCase()).contains(lowerCaseLatin)) {
                                channelsItems.add(channel);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
    }


    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network counts as offline; connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Holds the views of one channel row. It forwards clicks to the adapter with the holder's
     * current position.
     */
    public static final class ChannelsListItemViewHolder extends RecyclerView.ViewHolder{
        public RecyclerItemClickListener mListener;
        public TextView name;
        public TextView number;
        public TextView nowEvent;
        public TextView nextEvent;
        public ImageView logo;
        public ProgressBar progressBar;

        public ChannelsListItemViewHolder(View v, RecyclerItemClickListener listener)
        {
            super(v);

            mListener = listener;
            name = v.findViewById(R.id.name);
            number = v.findViewById(R.id.number);
            nowEvent = v.findViewById(R.id.now_event);
            nextEvent = v.findViewById(R.id.next_event);
            logo = v.findViewById(R.id.logo);
            progressBar = v.findViewById(R.id.progressBar);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, getPosition());
                }
            });
        }
    }

    /**
     * Holds the views of an info row, which is either the top row or the favourites row. It
     * forwards clicks the same way as a channel row.
     */
    public static class InfoItemViewHolder extends RecyclerView.ViewHolder {

        public RecyclerItemClickListener mListener;
        public TextView text;
        public TextView details;
        public ImageView image;
        public Channel channel;

        public InfoItemViewHolder(View view, final RecyclerItemClickListener listener) {
            super(view);
            mListener = listener;

            image = (ImageView) view.findViewById(R.id.infoImg);
            image.setVisibility(View.VISIBLE);
            text = (TextView) view.findViewById(R.id.name);

            details = (TextView) view.findViewById(R.id.detailsText);
            details.setVisibility(View.VISIBLE);

            // The selection marker in the shared grid cell layout is hidden for info rows.
            ImageView selectionImg = view.findViewById(R.id.selection);
            selectionImg.setVisibility(View.INVISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, getPosition());
                }
            });
        }
    }

}
