/*
 * Shows a date picker that opens on today's date and posts the chosen date as a DateShiftEvent on
 * the default EventBus.
 */
package net.mirilio.bgtvguide.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.Events.DateShiftEvent;

import org.greenrobot.eventbus.EventBus;

public class DayPickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DATE);
        // Calendar months run 0 to 11, the same range DatePickerDialog takes, so no adjustment is
        // needed.
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DialogTheme , this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Post the date chosen by the user
        Log.e("demo", "year : " + String.valueOf(year)+ "\n" + "month : " + String.valueOf(month)
        + " dayOfMonth:" + day + "\n");

        Calendar gm = Calendar.getInstance();
        gm.set(Calendar.DAY_OF_MONTH, day);
        gm.set(Calendar.MONTH, month);
        gm.set(Calendar.YEAR, year);

        Log.e("demo", "date : "+ gm.getTime());

        gm.getTime();
        // The month stays 0-based as the dialog delivers it, so January arrives as 0; the Calendar
        // built above only feeds the log.
        EventBus.getDefault().post(new DateShiftEvent(year, month, day));
    }
}
