/*
 * Fills ListView rows with channels, reusing each row's views through a holder kept in the row's
 * tag. Each bind sets the logo and name, blanks the event fields, and starts an AsyncTask that
 * fetches the channel's now/next events through NowNextManager. When the task finishes, it writes
 * into the holder it was given only if that row's name tag still holds the same channel's web id.
 * The check matters because a recycled row may have been rebound to another channel while the task
 * ran.
 */
package net.mirilio.bgtvguide.Adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import net.mirilio.bgtvguide.AppController;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.Model.NowNextEvents;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.NowNextManager;

public class TestListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Fetched once per adapter from the AppController singleton and shared by every row's logo
     * NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private LayoutInflater inflater;
    private List<Channel> channelsItems;

    public TestListAdapter(Activity activity, List<Channel> channelsItems) {
        this.activity = activity;
        this.channelsItems = channelsItems;
    }

    public int getCount() {
        return channelsItems.size();
    }

    public Object getItem(int i) {
        return this.channelsItems.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListChannelViewHolder holder;

        if (convertView == null) {
            // The inflater is taken lazily from the activity when the first row is created and
            // reused for later rows.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.channels_list_row, null);

            holder = new ListChannelViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.nowEvent = (TextView) convertView.findViewById(R.id.now_event);
            holder.nextEvent = (TextView) convertView.findViewById(R.id.next_event);
            holder.thumbNail = (NetworkImageView) convertView.findViewById(R.id.logo);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            // Storing the holder in the row's tag lets recycled rows skip the findViewById
            // lookups; the else branch reads it back.
            convertView.setTag(holder);
        } else {
            holder = (ListChannelViewHolder) convertView.getTag();
        }

        // getting channel data for the row
        Channel m = channelsItems.get(position);

        // thumbnail image
        holder.thumbNail.setImageUrl(m.getLogo_url(), imageLoader);
        // name
        holder.name.setText(m.getName());
        // The web id in the name view's tag marks which channel the row currently shows;
        // GetNowNextTask compares against it before writing its result.
        holder.name.setTag(m.getWebId());

        // clear old event text until the now/next events are loaded
        holder.nowEvent.setText("");
        holder.nextEvent.setText("");
        holder.progressBar.setProgress(0);

        // A new task starts on every bind, including rebinds of recycled rows while scrolling, so
        // several tasks can target one holder; the web id check decides which ones write.
        new GetNowNextTask(activity.getBaseContext(), holder).execute(m);

        return convertView;
    }

    static class ListChannelViewHolder {
        TextView name;
        TextView nowEvent;
        TextView nextEvent;
        NetworkImageView thumbNail;
        ProgressBar progressBar;
    }

    /**
     * Runs the now/next lookup in doInBackground and applies the result in onPostExecute to the
     * holder captured at construction.
     */
    private class GetNowNextTask extends AsyncTask<Channel, Void, NowNextEvents> {

        private ListChannelViewHolder tempHolder;
        private Channel channel;
        private Context mContext;

        public GetNowNextTask(Context context, ListChannelViewHolder viewItem) {
            this.tempHolder = viewItem;
            this.mContext = context;
        }

        protected NowNextEvents doInBackground(Channel... params) {
            // Only the first channel passed to execute is used; it is kept so onPostExecute can
            // compare its web id with the row's current tag.
            this.channel = params[0];

            return NowNextManager.getInstance(mContext).getNowNextEvents(params[0]);
        }

        protected void onPostExecute(NowNextEvents result) {
            // A null result leaves the row as bind left it: blank event texts and zero progress.
            if (result == null) {
                return;
            }
            // only update the row if it still shows the same channel
            if (channel.getWebId().compareTo((String) tempHolder.name.getTag()) == 0 && result.getNow() != null) {
                // The now event's text gets a fixed label prefix, and its progress value drives
                // the row's ProgressBar.
                tempHolder.nowEvent.setText("Сега:" + result.getNow().getText());
                tempHolder.progressBar.setProgress(result.getNow().getProgress());
                // The next event is shown as its start time, a space, then its text.
                tempHolder.nextEvent.setText(result.getNext().getStartTime() + " " + result.getNext().getText());
            }


        }
    }
}
