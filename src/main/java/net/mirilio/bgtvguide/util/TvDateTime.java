package net.mirilio.bgtvguide.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Everything dependant on the current time is processed using this object in order to support
 * shifting the time
 */

public class TvDateTime {

    private static TvDateTime mInstance;
    /**
     * When non-null it stands in for the clock for everything that asks for "now"; null means real
     * time.
     */
    private Date timeShift = null;

    private TimeZone defualtTZ;
    private TimeZone phoneTimeZone;

    private TvDateTime() {

        defualtTZ = TimeZone.getTimeZone("Europe/Sofia");

        phoneTimeZone = TimeZone.getDefault();
        System.out.println(phoneTimeZone.getID());
    }

    public static TvDateTime getInstance() {
        if (mInstance == null) {
            mInstance = new TvDateTime();
        }

        return mInstance;
    }

    public void setTimeShift(Date date) {
        timeShift = date;
    }

    public Date getNowDateTime() {
        if (timeShift != null) {
            // Returns the stored object itself, so a caller that modifies it changes the shift.
            return timeShift;
        } else {
            return new Date();
        }
    }

    public String getTimeFrom(Date date) {
        // Compares the whole date against getNowDateTime. A match prints "HH:mm", otherwise
        // "dd MMM HH:mm".
        boolean sameday = new SimpleDateFormat("yyyyMMdd").format(getNowDateTime()).equals(new SimpleDateFormat("yyyyMMdd").format(date));
        if (sameday)
            return new SimpleDateFormat("HH:mm").format(date);

        return new SimpleDateFormat("dd MMM HH:mm").format(date);
    }

    public String getTimeFormat(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);

    }
}
