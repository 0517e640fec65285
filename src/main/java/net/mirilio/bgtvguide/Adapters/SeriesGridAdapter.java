/*
 * Shows a NowNextCategory as two sections in a flat list: a "now" header, the now events, a "next"
 * header, then the next events. getEvenForPosition turns a list position into an event in the now
 * or next list. getItemViewType, onCreateViewHolder and onBindViewHolder use it to choose a series
 * card, when the event has a programable, or a plain category card. Tapping an event opens its
 * details. showOnlyFavs filters the category by the stored favourite channels, using the context
 * captured on attach.
 */
package net.mirilio.bgtvguide.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.AppController;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.NowNextCategory;
import net.mirilio.bgtvguide.Model.Series;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.NowNextManager;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.TvGuideManager;

public class SeriesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener{

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Source of both sections. update asks it to refresh, and showOnlyFavs filters it in place.
     */
    private NowNextCategory seriesItems;

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_SERIES = 2;
    /**
     * The two header rows, added to the event counts in getItemCount.
     */
    private int sectionCount = 2;
    private Context mContext;


    public SeriesGridAdapter(NowNextCategory items)   {
        this.seriesItems = items;
    }

    /**
     * Redraws only when the category reports that its content changed.
     */
    public void update()
    {
        if(seriesItems.update()) {
            notifyDataSetChanged();
        }
    }
    public void updateAll(NowNextCategory items)
    {
        this.seriesItems = items;
        notifyDataSetChanged();
    }

    /**
     * The second header sits right after the last now event. With 3 now events the headers are at
     * positions 0 and 4.
     */
    public boolean isHeader(int position)
    {
        return position == 0 ||  position == (seriesItems.getNow().size() + 1);
    }

    /**
     * Returns null for headers. With 3 now events, positions 1 to 3 give now indexes 0 to 2, and
     * position 5 gives next index 5 - 2 - 3 = 0.
     */
    public Event getEvenForPosition(int position){
        if(isHeader(position)) {
            return null;
        }
        else if(position < (seriesItems.getNow().size() + 1))
        {
            return seriesItems.getNow().get(position-1);
        }
        else {
            return seriesItems.getNext().get(position-2-seriesItems.getNow().size());
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_section, parent, false);
            return new SectionViewHolder(v);
        }
        else if (viewType == ITEM_VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_category, parent, false);
            return new CategoryAdapter.ListItemViewHolder(v, this);
        }
        else {
            // The context is captured again when a series item holder is created; it is first set
            // when the adapter is attached, so isOnline and showOnlyFavs work before any row is drawn.
            mContext = parent.getContext();
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.series_grid_item, parent, false);
            return new ItemViewHolder(v, this);
        }
    }

    /**
     * Section headers set no click listener, so only event rows reach this.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(view.getContext(), EventDetails.class);
        Bundle bundle = new Bundle();
        // The event goes into the bundle as a Serializable extra under the key Event.
        bundle.putSerializable("Event", getEvenForPosition(position));
        intent.putExtras(bundle);

        view.getContext().startActivity(intent);
        // The cast needs an Activity context; any other context throws ClassCastException.
        final Activity act = (Activity) view.getContext();
        act.overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(isHeader(position))
        {
            SectionViewHolder secHolder = (SectionViewHolder) holder;
            if(position == 0)
                secHolder.sectionText.setText("Сега:");
            else
                secHolder.sectionText.setText("Следва:");
            return;
        }

        Event item = getEvenForPosition(position);

        // Same test as getItemViewType, so the holder cast below matches the holder that was
        // created.
        if(item.getProgramable() == null)
        {
            setCatViewHolder((CategoryAdapter.ListItemViewHolder)holder, item);
            return;
        }

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // The programable is cast to Series, so any other type throws ClassCastException.
        Series mSerie = (Series) item.getProgramable();
        itemViewHolder.textView.setText(mSerie.bg_title);
        String imgUrl = mSerie.banners.getPoster();
        // The poster loads through Volley's ImageLoader into the NetworkImageView.
        itemViewHolder.image.setImageUrl(imgUrl, imageLoader);
        Context context = itemViewHolder.image.getContext();
        String channelName = NowNextManager.getInstance(context).getChannelName(item.getChannel_id() + "");
        String on = context.getResources().getString(R.string.on);
        // Running events show "now on" plus the channel name with a progress bar; others show
        // their start time.
        if(item.showProgress()) {
            String now = context.getResources().getString(R.string.now);
            itemViewHolder.textTimeView.setText(now + " " + on + " " + channelName);
            itemViewHolder.progressBar.setVisibility(View.VISIBLE);
            itemViewHolder.progressBar.setProgress(item.getProgress());
        }
        else {
            itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
            itemViewHolder.textTimeView.setText(item.getStartTime() + " " + on + " " + channelName);
        }

    }

    private void setCatViewHolder(CategoryAdapter.ListItemViewHolder listItemViewHolder,
                                  Event item)
    {
        Context context = listItemViewHolder.logo.getContext();
        // The logo URL is built from the channel id. Channel 12 gives WEB_BASE followed by
        // img/logos/12.jpg.
        String imgUrl = TvGuideManager.WEB_BASE + "img/logos/" + item.getChannel_id() + ".jpg";
        if(isOnline())
            Picasso.get().load(imgUrl).networkPolicy(NetworkPolicy.NO_CACHE).into(listItemViewHolder.logo);

        else
            Picasso.get().load(imgUrl).networkPolicy(NetworkPolicy.OFFLINE).into(listItemViewHolder.logo);

        String on = context.getResources().getString(R.string.on);
        // The time view is emptied because the title line carries the time here.
        listItemViewHolder.time.setText("");
        String timeAndTitle = "";
        // Progress above 0 gives a "now:" title with a progress bar. Otherwise the title is start
        // time, a dash and the event text.
        if(item.getProgress() > 0)
        {
            String now = context.getResources().getString(R.string.now);
            String channelName = item.getChannel(context).getName();
            timeAndTitle = now+":"+item.getText();
            listItemViewHolder.text.setText(timeAndTitle);
            listItemViewHolder.progressBar.setProgress(item.getProgress());
            listItemViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            timeAndTitle = item.getStartTime()+ " - " + item.getText();
            listItemViewHolder.text.setText(timeAndTitle);
            listItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
        }
    }


    public boolean isOnline() {
        // Before the adapter is attached there is no context, so the network is assumed online
        // and logos are fetched past the disk cache.
        if(mContext == null) return true;
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Sets the context before any holder exists, so isOnline and showOnlyFavs can use it.
        mContext = recyclerView.getContext();
    }

    /**
     * Needs mContext, so the adapter must have been attached first. Each favourite's web
     * id must parse as an integer, or NumberFormatException is thrown. This does not notify the
     * adapter; the caller must refresh the list.
     */
    public void showOnlyFavs() {
        DatabaseManager mDBManager = new DatabaseManager(mContext);
        List<Channel> favChannels = mDBManager.getChannelDAO().getFavs();
        List<Integer> favIds = new ArrayList();
        for(Channel chan : favChannels)
            favIds.add(Integer.parseInt(chan.getWebId()));

        // The category filters itself by these numeric channel ids.
        seriesItems.filterFavIds(favIds);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RecyclerItemClickListener mListener;
        public final NetworkImageView image;
        public final TextView textView;
        public final TextView textTimeView;
        public final ProgressBar progressBar;

        public ItemViewHolder(@NonNull View itemView, RecyclerItemClickListener listener) {
            super(itemView);
            this.mListener = listener;

            image = (NetworkImageView) itemView.findViewById(R.id.image);
            textView = (TextView) itemView.findViewById(R.id.text);
            progressBar = itemView.findViewById(R.id.progressBar);
            textTimeView = itemView.findViewById(R.id.time_channel);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no listener was given.
            if(mListener!=null)
                mListener.onItemClick(v, getPosition());
        }
    }

    /**
     * Holds the section title text; it sets no click listener.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView sectionText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionText = (TextView) itemView.findViewById(R.id.sectionText);
        }
    }



    /**
     * A header, a plain event card, or a series card when the event has a programable.
     */
    @Override
    public int getItemViewType(int position) {

        if(isHeader(position))
            return ITEM_VIEW_TYPE_HEADER;

        if(getEvenForPosition(position).getProgramable() == null) return ITEM_VIEW_TYPE_ITEM;

        return ITEM_VIEW_TYPE_SERIES;


    }

    @Override
    public int getItemCount() {
        return seriesItems.getNow().size() + seriesItems.getNext().size() + sectionCount;
    }

}
