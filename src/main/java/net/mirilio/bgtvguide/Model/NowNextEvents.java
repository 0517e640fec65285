/*
 * Works out, for one channel, the show on air and the one after it, from per-day JSON listing
 * files in the app's private listings directory. The constructor reads today's file and finds the
 * entry spanning the current time and its successor. If today's first show has not begun, it falls
 * back to yesterday's last entry; if today has no later entry, it takes tomorrow's first. Gaps are
 * filled with placeholder events of id 0. The results stay fixed after construction except through
 * setNext, and isNowEnded tells callers when a new instance is due.
 */
package net.mirilio.bgtvguide.Model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.mirilio.bgtvguide.util.GsonDateAdapter;
import net.mirilio.bgtvguide.util.TvDateTime;

public class NowNextEvents {
    private static final String TAG = "NowNextEvents";

    private Channel channel;

    private Event now;
    private Event next;
    private Context context;

    public NowNextEvents(Channel channel, Context context) {
        this.channel = channel;
        this.context = context;

        // If today's file is missing or empty, the constructor stops here with now and next both
        // null, and isNowEnded then reports true.
        String content = readJsonForDate(new Date());

        if(content.length() == 0) return;

        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .create();

        Event[] listEventNow = null;
        try {
            listEventNow = gson.fromJson(content, Event[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date now = TvDateTime.getInstance().getNowDateTime();

        // Unparseable or empty listings give zero-length placeholders at the current time.
        if(listEventNow == null || listEventNow.length == 0) {
            this.now = new Event(0, "no now", now, now);
            this.next = new Event(0, "no next", now, now);
            return;
        }


        // The match is strict at both ends, so an entry is current only when now falls after its
        // start and before its end. The entry right after the match in file order becomes next.
        // Example: entries 20:00-21:00 and 21:00-22:00 checked at 20:30 give the first as now and
        // the second as next.
        Boolean gotNow = false;
        for(Event event : listEventNow) {
            if(gotNow) {
                this.next = event;
                break;
            }

            if(now.compareTo(event.getStart_at()) == 1 &&
                    now.compareTo(event.getEnd_at()) == -1) {
                this.now = event;
                gotNow = true;
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        if(this.now == null && now.compareTo(listEventNow[0].getStart_at()) == 1) {
            // Today's first show has begun, so nothing is on in this gap or after the day's last
            // entry. The next entry, if today has one, ends the gap and becomes next.
            for(Event event : listEventNow) {
                if(this.next == null && now.compareTo(event.getStart_at()) == -1) this.next = event;
            }
            this.now = new Event(0, "no now", now, this.next != null ? this.next.getStart_at() : now);
        }

        if(this.now == null) {
            // the current show may have started yesterday, so look at the previous day's listing
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            content = readJsonForDate(calendar.getTime());
            if(content.length() == 0) {
                // Without yesterday's file, a placeholder covers the time up to today's first
                // start, and that first entry becomes next.
                this.now = new Event(0, "no now", now, listEventNow[0].getStart_at());
                if(listEventNow.length >= 0) this.next = listEventNow[0];
                return;
            }

            Event[] listEventPrev = null;
            // A parse failure is logged and treated like an empty list, as for today's file.
            try {
                listEventPrev = gson.fromJson(content, Event[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Yesterday's last entry is taken as now without checking its end time. If that file
            // gave no entries, now stays null while next is still today's first entry.
            if(listEventPrev != null && listEventPrev.length - 1 >= 0) this.now = listEventPrev[listEventPrev.length - 1];
            this.next = listEventNow[0];
        }

        if(this.next == null) {
            // Reached only when now came from today's list or a gap after its last entry, so
            // calendar still holds today and this reads the next day's file.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            content = readJsonForDate(calendar.getTime());
            if(content.length() == 0) {
                this.next = new Event(0, "no next", now, now);
                return;
            }
            listEventNow = gson.fromJson(content, Event[].class);
            this.next = listEventNow.length > 0 ? listEventNow[0] : new Event(0, "no next", now, now);
        }
    }

    public Event getNow() {
        return now;
    }

    public Event getNext() {
        return next;
    }

    /**
     * A null now counts as ended, as does an end time already before the current time from
     * TvDateTime.
     */
    public Boolean isNowEnded() {
        if(now == null) return true;
        Date date = TvDateTime.getInstance().getNowDateTime();
        if(now.getEnd_at().getTime() < date.getTime()) return true;

        return false;
    }

    public void setNext(Event event) {
        next = event;
    }

    public String readJsonForDate(Date date) {
        // Files live at listings/<day>/<web id>.json, where the day folder is a two-digit day,
        // two-digit month and four-digit year between slashes. Lines are joined without
        // separators. Any read failure, including a missing file, returns an empty string.
        SimpleDateFormat format = new SimpleDateFormat("/ddMMyyyy/");

        String path = format.format(date);

        StringBuffer datax = new StringBuffer("");
        try {
            File dir = context.getDir("listings", Context.MODE_PRIVATE);
            File listings = new File(dir + path, channel.getWebId() + ".json");

            FileInputStream fIn = new FileInputStream(listings);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            String readString = buffreader.readLine();
            while (readString != null) {
                datax.append(readString);
                readString = buffreader.readLine();
            }
            isr.close();
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        return datax.toString();
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "NowNextEvents{" +
                "now=" + now +
                ", next=" + next +
                ", channel=" + channel +
                '}';
    }
}
