/*
 * Feeds a RecyclerView with a two-section list of broadcasts: a header, the events on now, a
 * second header, then the events coming next, all read from one NowNextCategory. Positions map to
 * the two event lists by offsetting past the headers, and the view type from isHeader decides
 * which holder is built. Item rows load the channel logo with Picasso, using the network or only
 * the cache depending on connectivity. Each row shows either the remaining time with a progress
 * bar or the start time. Tapping a row calls back into the adapter, which opens the event's
 * details screen, and showOnlyFavs narrows the model to favourite channels.
 */
package net.mirilio.bgtvguide.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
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
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.TvGuideManager;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The model being shown; replaced by updateAll and filtered in place by showOnlyFavs.
     */
    private NowNextCategory events;
    private NowNextCategory tempEvents;
    private Context mContext;
    /**
     * Read from the isTablet boolean resource; picks the card layout and the fixed remaining-time
     * label.
     */
    private boolean isTablet;

    /**
     * Rejects null at once so every size lookup in the position math can rely on a model.
     */
    public CategoryAdapter(NowNextCategory modelData) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }

        this.events = modelData;
    }

    /**
     * Maps an adapter position to its event, or null for a header row; with 3 now and 2 next
     * events, positions 1-3 give now indexes 0-2, and positions 5-6 give next indexes 0-1 after
     * subtracting 2 for the headers and 3 for the now section.
     */
    public Event getEvenForPosition(int position) {
        if (isHeader(position)) {
            return null;
        } else {
            Event event;
            // "now" events follow the first header, "next" events follow the second one
            if(position < events.getNow().size() + 1){
                event = events.getNow().get(position-1);
            } else {
                event = events.getNext().get(position - 2 - events.getNow().size()) ;
            }
            return event;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Sends the tapped Event as a Serializable extra under the key "Event"; the view's context
        // must be an Activity, since the slide transition is applied to it.
        Intent intent = new Intent(view.getContext(), EventDetails.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Event", this.getEvenForPosition(position));
        intent.putExtras(bundle);
        view.getContext().startActivity(intent);
        ((Activity)view.getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Headers get the section layout and no click handling; items get a row holder wired back
        // to this adapter as its click listener.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View itemView = layoutInflater.inflate(R.layout.grid_section, parent, false);

            return new SectionViewHolder(itemView);
        } else {
            // isTablet is set when an item row holder is created. mContext is already set when
            // the adapter is attached, so isOnline and showOnlyFavs work before any row is drawn.
            this.isTablet = parent.getContext().getResources().getBoolean(R.bool.isTablet);
            this.mContext = parent.getContext();

            View itemView = layoutInflater.inflate(R.layout.category_list_row, parent, false);
            // On tablets the phone row is inflated first and then replaced by the card layout.
            if (this.isTablet){
                itemView = layoutInflater.inflate(R.layout.cardview_category, parent, false);
            }
            return new ListItemViewHolder(itemView, this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            // The header at position 0 labels the now section; the other header labels the next
            // section.
            if(position == 0){
                sectionViewHolder.getSectionTextView().setText("Сега:");
            }else{
                sectionViewHolder.getSectionTextView().setText("Следва:");
            }
        } else {
            ListItemViewHolder itemViewHolder = (ListItemViewHolder) holder;
            final Event event = getEvenForPosition(position);
            final Context context = itemViewHolder.logo.getContext();
            itemViewHolder.text.setText(event.getText());

            String remain = "Още";
            // Phones get a white row background and the remaining-time label from resources, while
            // tablets keep the fixed label.
            if(!this.isTablet){
                itemViewHolder.itemView.setBackgroundColor(Color.WHITE);
                remain = context.getResources().getString(R.string.remain);
            }
            // The logo address is built from the web base and the channel id, one .jpg per
            // channel.
            String imgUrl = TvGuideManager.WEB_BASE + "img/logos/" + event.getChannel_id() + ".jpg";
            // Online, Picasso skips its disk cache and fetches from the network; offline it may
            // only load what is already cached.
            if (isOnline()) {
                Picasso.get()
                        .load(imgUrl)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(itemViewHolder.logo);
            } else {
                Picasso.get()
                        .load(imgUrl)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(itemViewHolder.logo);
            }

            String onChannel = context.getResources().getString(R.string.on);
            // Running events show the remaining minutes in brackets and a progress bar; the others
            // show their start time, and the bar is made INVISIBLE so the row keeps its layout
            // space.
            if(event.showProgress()){
                String now = context.getResources().getString(R.string.now);

                String text =  onChannel  + " " + event.getChannel(context).getName() + " ["+remain+" " + event.getRemainMin() + "]";
                itemViewHolder.time.setText(text);
                itemViewHolder.progressBar.setProgress(event.getProgress());
                itemViewHolder.progressBar.setVisibility(View.VISIBLE);
            }else{
                String text =  event.getStartTime()  +  " " + onChannel  + " " + event.getChannel(context).getName();

                itemViewHolder.time.setText(text);
                itemViewHolder.progressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Relies on mContext, which is set once the adapter is attached; a missing active network
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public int getItemCount() {
        // Both header rows are always counted, so empty now and next lists still give 2 rows.
        return events.getNow().size() + events.getNext().size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    /**
     * Redraws after the current model changed in place, for example after showOnlyFavs.
     */
    public void update() {
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in a new model and invalidates every position, since the section sizes may differ.
     */
    public void updateAll(NowNextCategory allCurrentEvents) {
        this.events = allCurrentEvents;
        this.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.mContext = recyclerView.getContext();
    }

    /**
     * Each favourite's web id must parse as an int, because the model filters by integer ids; the
     * filter changes the model in place without notifying, so call update() afterwards to redraw.
     */
    public void showOnlyFavs() {
        DatabaseManager dm = new DatabaseManager(mContext);
        List<Channel> favList = dm.getChannelDAO().getFavs();
        List<Integer> favIds = new ArrayList<>();
        for(Channel c : favList){
            favIds.add(Integer.parseInt(c.getWebId()));
        }

        events.filterFavIds(favIds);
    }


    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView sectionText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionText = (TextView) itemView.findViewById(R.id.sectionText);
        }

        public TextView getSectionTextView() {
            return sectionText;
        }
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView text;
        public ImageView logo;
        public ProgressBar progressBar;
        public RecyclerItemClickListener mListener;

        public ListItemViewHolder(View view, RecyclerItemClickListener listener) {
                super(view);

            mListener = listener;
            this.time = (TextView) view.findViewById(R.id.time);
            this.text = (TextView) view.findViewById(R.id.text);
            this.logo = (ImageView) view.findViewById(R.id.logo);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // A click passes the holder's current position, which the adapter resolves with
            // getEvenForPosition.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(view, getPosition());
                    }
                }
            });
        }




    }

    /**
     * Headers sit at 0 and right after the last now event; with 3 now events they are positions 0
     * and 4.
     */
    public boolean isHeader(int position) {
        return (position == 0 || position == this.events.getNow().size() + 1);
    }
}
