package net.mirilio.bgtvguide.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.Model.Channel;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.Model.NowNextEvents;

/**
 * Process-wide cache of now-and-next programme data per channel web id, plus a channel-name table
 * filled from Channel objects seen or from the database. getNowNextEvents hands out the cached
 * NowNextEvents and rebuilds one once its current event has ended. The bulk getters and searchFor
 * read whatever the map holds at that moment.
 */
public class NowNextManager {

    private static NowNextManager mInstance;
    private Map<String, NowNextEvents> map = new HashMap<String, NowNextEvents>();
    private Context mContext;
    private Map<String, String> channelMap = new HashMap<String, String>();

    private NowNextManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; it backs every later database lookup and every
     * NowNextEvents built here.
     */
    public static NowNextManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new NowNextManager(context);
        }

        return mInstance;
    }

    private void saveChannel(Channel channel) {
        // The first name stored for an id wins; later Channel objects with another name do not
        // overwrite it.
        if (!channelMap.containsKey(channel.getWebId())) {
            channelMap.put(channel.getWebId(), channel.getName());
        }
    }

    public String getChannelName(String id) {
        if (channelMap.containsKey(id)) {
            return channelMap.get(id);
        } else {

            DatabaseManager dbManager = new DatabaseManager(mContext);
            Channel ch = dbManager.getChannelDAO().get(id);
            if (ch == null) {
                // Misses are not stored, so an unknown id queries the database again on every
                // call.
                return "";
            } else {
                saveChannel(ch);
                return ch.getName();
            }
        }
    }


    public NowNextEvents getNowNextEvents(Channel channel) {
        saveChannel(channel);
        if(!map.containsKey(channel.getWebId())) {
            NowNextEvents nne = new NowNextEvents(channel, mContext);
            map.put(channel.getWebId(), nne);
            return nne;
        } else {
            NowNextEvents nne = map.get(channel.getWebId());
            // The old object is dropped from the map, but references already handed out keep its
            // ended data.
            if(nne.isNowEnded()) {
                nne = new NowNextEvents(channel, mContext);
                map.put(channel.getWebId(), nne);
            }
            return nne;
        }
    }

    public ArrayList<Event> getAllNowEvents() {
        ArrayList<Event> list = new ArrayList<Event>();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String channelId = (String) pair.getKey();
            NowNextEvents value = (NowNextEvents) pair.getValue();
            // The order follows HashMap iteration, which is unspecified. It lines up with
            // getAllNextEvents only while the map is unchanged.
            list.add(value.getNow());
        }

        return list;
    }

    public ArrayList<Event> getAllNextEvents() {
        ArrayList<Event> list = new ArrayList<Event>();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String channelId = (String) pair.getKey();
            NowNextEvents value = (NowNextEvents) pair.getValue();
            list.add(value.getNext());
        }

        return list;
    }

    public void clearNowNext() {
        // Leaves channelMap intact, so names stay cached.
        map.clear();
    }

    public void setNowNextEvents(Channel c) {
        NowNextEvents nne = new NowNextEvents(c, mContext);
        // Unlike getNowNextEvents, this always rebuilds and replaces any cached entry.
        map.put(c.getWebId(), nne);
    }

    public ArrayList<String> searchFor(String query) {
        ArrayList<String> list = new ArrayList<String>();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            NowNextEvents value = (NowNextEvents) pair.getValue();
            // Case-sensitive substring match on NowNextEvents.toString; returns web ids of the
            // matching channels.
            if (value.toString().contains(query)) {
                list.add(value.getChannel().getWebId());
            }
        }

        return list;
    }
}
