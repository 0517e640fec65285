/*
 * Holds the running and upcoming events of one category, either by filtering the full now and next
 * lists of NowNextManager or through Gson from the keys now and next. update advances the lists in
 * place as time passes: started events move from next to now, and ended ones drop out of now. Both
 * lists must be set before update or filterFavIds is called.
 */
package net.mirilio.bgtvguide.Model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.util.NowNextManager;

public class NowNextCategory {

    @SerializedName("now")
    private List<Event> nowEvents;

    @SerializedName("next")
    private List<Event> nextEvents;

    private Context mContext;

    public NowNextCategory(Context context) {
        mContext = context;
    }

    public List<Event> getNow() {
        return nowEvents;
    }

    public List<Event> getNext() {
        return nextEvents;
    }

    /**
     * clearNext runs first, so events it moves into now are checked by clearNow in the same pass.
     * clearNow sits to the left of the or, so it runs even when retVal is already true. Returns
     * true if either list changed.
     */
    public boolean update() {
        boolean retVal = clearNext();
        retVal = clearNow() || retVal;
        return retVal;
    }

    private boolean clearNow() {
        List<Event> listForDel = new ArrayList<>();
        Date now = new Date();

        for (Event event : nowEvents) {
            if(event.getEnd_at().getTime() < now.getTime()) {
                listForDel.add(event);
            }
        }

        nowEvents.removeAll(listForDel);
        return listForDel.size() > 0;
    }

    private boolean clearNext() {
        List<Event> listForDel = new ArrayList<>();
        Date now = new Date();

        for(Event event : nextEvents) {
            if(event.getStart_at().getTime() < now.getTime()) {
                listForDel.add(event);
                nowEvents.add(event);
            }
        }

        nextEvents.removeAll(listForDel);

        return listForDel.size() > 0;
    }

    public void updateFromNowNext(String category) {
        nowEvents = new ArrayList<>();
        nextEvents = new ArrayList<>();

        for(Event event : NowNextManager.getInstance(mContext).getAllNowEvents()) {
            // The category match ignores case and uses getCat, so an event with no category
            // matches only an empty category name.
            if(event != null && category.equalsIgnoreCase(event.getCat())) {
                nowEvents.add(event);
            }
        }

        for(Event event : NowNextManager.getInstance(mContext).getAllNextEvents()) {
            if(event != null && category.equalsIgnoreCase(event.getCat())) {
                nextEvents.add(event);
            }
        }
    }

    /**
     * Keeps only events whose channel id is in ids. The lists are cleared and refilled rather than
     * replaced, so references already returned by getNow and getNext see the result.
     */
    public void filterFavIds(List<Integer> ids) {
        List<Event> filtered = new ArrayList<>();
        for(Event event : nowEvents) {
            if(ids.contains(event.getChannel_id())) {
                filtered.add(event);
            }
        }
        nowEvents.clear();
        nowEvents.addAll(filtered);

        filtered.clear();

        for(Event event : nextEvents) {
            if(ids.contains(event.getChannel_id())) {
                filtered.add(event);
            }
        }
        nextEvents.clear();
        nextEvents.addAll(filtered);
    }
}
