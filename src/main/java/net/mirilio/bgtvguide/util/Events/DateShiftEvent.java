package net.mirilio.bgtvguide.util.Events;

/**
 * Carries the day picked in DayPickerFragment. The month is zero-based, as DatePickerDialog gives it.
 */
public class DateShiftEvent {

    private int year;
    private int month;
    private int dayOfMonth;

    public DateShiftEvent(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
