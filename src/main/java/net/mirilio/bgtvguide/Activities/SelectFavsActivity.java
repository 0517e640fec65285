/*
 * Favourite picker: onCreate opens a DatabaseManager, loads all channels through
 * ChannelDAO.getAllNoFilter and shows them in a divided vertical list. Each row shows the logo,
 * the name and an icon for what a tap will do. A tap flips the channel's fav stamp, writes it with
 * updateFav and rebinds that row, so the list and the table stay in step. The database manager
 * lives as long as the screen.
 */
package net.mirilio.bgtvguide.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import net.mirilio.bgtvguide.AppController;
import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.RecyclerItemClickListener;
import net.mirilio.bgtvguide.util.SampleDivider;

/**
 * Lists every channel; a tap adds it to or removes it from the favourites.
 */
public class SelectFavsActivity extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy; the adapter's clicks use it in between.
     */
    private DatabaseManager dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_activity_select_favs));

        dm = new DatabaseManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        SampleDivider sampleDivider = new SampleDivider(this);
        recyclerView.addItemDecoration(sampleDivider);
        recyclerView.setHasFixedSize(true);

        // The list is read once here; later changes come only from taps on this screen.
        recyclerView.setAdapter(new ChannelSelectAdapter(dm.getChannelDAO().getAllNoFilter()));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_favs;
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy; a later getChannelDAO would open the database again.
        dm.close();
        super.onDestroy();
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

    //////////////////////////////////////////////////
    //////// Internal Classes ////////////////////////
    //////////////////////////////////////////////////

    private class ChannelSelectAdapter extends RecyclerView.Adapter<ChannelViewHolder> implements RecyclerItemClickListener {

        private List<Channel> channels;
        /**
         * The application-wide loader, so logos share one bitmap cache with any other user of
         * AppController's loader.
         */
        private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        private ChannelSelectAdapter(List<Channel> channels) {
            this.channels = channels;
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_select_row, parent, false);
            return new ChannelViewHolder(v, this);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {
            Channel channel = channels.get(position);
            // NetworkImageView loads the logo through the shared loader and its cache.
            holder.logo.setImageUrl(channel.getLogo_url(), imageLoader);
            holder.name.setText(channel.getName());
            // A favourite shows the remove icon and any other channel shows the add icon.
            if (channel.isInFavs()) {
                holder.selection.setImageResource(R.drawable.remove_channel);
            } else {
                holder.selection.setImageResource(R.drawable.add_channel);
            }
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        /**
         * Same as the heart in WeekActivity: a fav stamp of 0 removes the channel, and adding
         * stores the current time in whole seconds.
         */
        @Override
        public void onItemClick(View view, int position) {
            // The Channel in the list is changed in place, so the rebind below reads the new
            // stamp.
            Channel channel = channels.get(position);
            if (channel.isInFavs()) {
                //remove
                channel.setFav_stamp(0);
            } else {
                //add
                Long tsLong = System.currentTimeMillis() / 1000;
                // Milliseconds become whole seconds: 1,234,567 ms gives 1234, which is above zero
                // and so counts as a favourite.
                channel.setFav_stamp(tsLong);
            }
            // The write comes first, then notifyItemChanged redraws only this row with the new
            // icon.
            dm.getChannelDAO().updateFav(channel);
            notifyItemChanged(position);
        }
    }

    /**
     * Static, so it keeps no link to the activity; clicks go to the listener it is given.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView logo;
        public TextView name;
        public ImageView selection;
        public RecyclerItemClickListener mListener;

        public ChannelViewHolder(View v, RecyclerItemClickListener listener) {
            super(v);
            this.mListener = listener;
            logo = (NetworkImageView) v.findViewById(R.id.logo);
            name = (TextView) v.findViewById(R.id.name);
            selection = (ImageView) v.findViewById(R.id.selection);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's position at click time, so a recycled row reports the
                    // channel it shows now.
                    mListener.onItemClick(v, getPosition());
                }
            });
        }
    }
}
