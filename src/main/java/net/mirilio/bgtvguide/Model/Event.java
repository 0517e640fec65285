/*
 * Describes one broadcast slot deserialized by Gson: its text, start and end dates, duration in
 * minutes, category, channel id and an optional programme map. Display helpers format times, map
 * the category to a color and an icon resource, and compute live progress and countdowns against
 * the device clock at call time. The channel is looked up lazily through DatabaseManager and then
 * cached on the object. getProgramable turns the raw programme map into a Series when the type
 * says so.
 */
package net.mirilio.bgtvguide.Model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.TvDateTime;

public class Event implements Serializable {

    @SerializedName("id")
    private int idEvent;

    @SerializedName("text")
    private String text;

    @SerializedName("start_at")
    private Date start_at;

    @SerializedName("end_at")
    private Date end_at;

    @SerializedName("duration")
    private int duration;

    @SerializedName("categories")
    private String Cat;

    @SerializedName("channel_id")
    private int channel_id;

    @SerializedName("programable_type")
    private String programable_type;

    @SerializedName("programable_id")
    private int programable_id;

    @SerializedName("similar")
    private String similar;

    private Channel mChannel;

    @SerializedName("programable")
    private Map<String, String> programable;




    /**
     * Sets only the id, text and two dates. Duration stays 0, so getProgress returns 0, and the
     * category and programme type stay null.
     */
    public Event(int id, String text, Date start_at, Date end_at) {
        this.idEvent = id;
        this.text = text;
        this.start_at = start_at;
        this.end_at = end_at;
    }


    @Override
    public String toString() {
        return "Event{" +
                "idEvent=" + idEvent +
                ", text='" + text + '\'' +
                ", start_at=" + start_at +
                ", end_at=" + end_at +
                ", duration=" + duration +
                ", Cat='" + Cat + '\'' +
                ", channel_id=" + channel_id +
                ", programable_type='" + programable_type + '\'' +
                ", programable_id=" + programable_id +
                ", similar='" + similar + '\'' +
                ", programable=" + programable +
                ", mChannel=" + mChannel +
                '}';
    }

    public int getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(int idEvent) {
        this.idEvent = idEvent;
    }

    public String getText() {
        return text;
    }

    public String getStartTime() {
        return TvDateTime.getInstance().getTimeFrom(start_at);
    }

    public String getEndTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(end_at);
    }

    public String getStartDay() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM EEEE", new Locale("bg"));
        return format.format(start_at);
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getStart_at() {
        return start_at;
    }

    public void setStart_at(Date start_at) {
        this.start_at = start_at;
    }

    public Date getEnd_at() {
        return end_at;
    }

    public void setEnd_at(Date end_at) {
        this.end_at = end_at;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * A missing category becomes an empty string and an empty one becomes a default programme
     * label, so callers such as the category matching in NowNextCategory never get null.
     */
    public String getCat() {
        if(null == Cat) return "";
        else if(Cat.length() == 0) return "Предавания";
        return Cat;
    }

    public void setCat(String cat) {
        Cat = cat;
    }

    /**
     * Compares the raw field, not getCat, so null, empty and any unmatched category all fall
     * through to the show color. Matching is exact and case-sensitive.
     */
    public int getCatColor() {
        if("Филм".equals(Cat)) {return R.color.movies;}
        else if("Сериал".equals(Cat)) {return R.color.series;}
        else if("Спорт".equals(Cat)) {return R.color.sport;}
        else if("Новини".equals(Cat)) {return R.color.news;}
        else if("Музикално".equals(Cat)) {return R.color.music;}
        else if("Детско".equals(Cat)) {return R.color.kids;}
        else if("\u041d\u0430\u0443\u0447\u043d\u043e".equals(Cat)) {return R.color.science;}
        return R.color.show;
    }

    public int getCatImgRes() {
        if("Филм".equals(Cat)) {return R.drawable.movie;}
        else if("Сериал".equals(Cat)) {return R.drawable.movie;}
        else if("Спорт".equals(Cat)) {return R.drawable.football;}
        else if("Новини".equals(Cat)) {return R.drawable.news;}
        else if("Музикално".equals(Cat)) {return R.drawable.music;}
        else if("Детско".equals(Cat)) {return R.drawable.picture;}
        else if("\u041d\u0430\u0443\u0447\u043d\u043e".equals(Cat)) {return R.drawable.bookmark;}
        return R.drawable.megaphone;
    }

    /**
     * Elapsed time is truncated to whole minutes and divided by the duration in minutes. Example:
     * an event that started 30 minutes ago with duration 90 gives 30/90*100 = 33. The zero check
     * avoids dividing by zero for events built without a duration.
     */
    public int getProgress() {
        if(duration == 0) return 0;
        Date now = new Date();
        long elapsed = (now.getTime() - start_at.getTime());
        elapsed /= 60000;
        return Math.round(((float)elapsed / (float)duration) * 100);
    }

    public boolean showProgress() {
        Date now = new Date();
        if(now.getTime() > start_at.getTime() && now.getTime() < end_at.getTime()) {
            return true;
        }

        return false;
    }

    /**
     * Integer division rounds the remaining minutes down, then one is added so the last partial
     * minute counts: 90 seconds left gives 1 + 1 = 2.
     */
    public String getRemainMin() {
        Date now = new Date();
        long remain = (end_at.getTime() - now.getTime()) / 60000;
        remain = remain + 1;
        return remain + "мин";
    }

    /**
     * Returns the wait as a number under "num" and a unit under "time". Above 120 minutes the unit
     * is hours by integer division, so 185 minutes gives "3" and "h". Otherwise the unit is
     * minutes, and a negative count is clamped to 0.
     */
    public Map<String, String> remainTimeToStart() {
        Date now = new Date();
        long remain = (start_at.getTime() - now.getTime()) / 60000;
        remain = remain + 1;

        Map<String, String> map = new HashMap<>();
        if( remain > 120)
        {
            map.put("num", "" + (int)remain/60);
            map.put("time", "h");
        }
        else
        {
            if (remain < 0) remain = 0;
            map.put("num", "" + (int)remain);
            map.put("time", "m");
        }

        return map;
    }

    public int getChannel_id() {
        return channel_id;
    }

    /**
     * The first call opens DatabaseManager and fetches the channel by its id as a string. Later
     * calls return the cached object, even when a different context is passed. A null result is
     * not cached, so the lookup repeats.
     */
    public Channel getChannel(Context context) {
        if(mChannel == null) {
            DatabaseManager db = new DatabaseManager(context);
            mChannel = db.getChannelDAO().get("" + channel_id);
        }

        return mChannel;
    }

    /**
     * Builds a new Series on each call, but only when the type is exactly "Series" and the map is
     * present. Any other case gives null, so callers must check the result.
     */
    public Object getProgramable() {
        if(programable_type.compareTo("Series") == 0 && programable != null) {
            return new Series(programable);
        }

        return null;
    }

    public String getNotificationTitle(Context context) {
        String strOn = context.getString(R.string.on);
        String strFrom = context.getString(R.string.from);
        return strOn + " " + this.getChannel(context).getName() + " "
                + strFrom + " " + this.getStartTime();
    }

    public String getNotificationText(Context context) {
        return context.getString(R.string.begins) + " \"" + this.getText() + "\"";
    }

    public String getProgramable_type() {
        return programable_type;
    }

    public int getProgramable_id() {
        return programable_id;
    }

    public String getSimilar() {
        return similar;
    }
}
