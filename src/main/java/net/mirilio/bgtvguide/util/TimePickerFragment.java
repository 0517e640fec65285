/*
 * Shows a time picker that opens on the current time and posts the chosen time, on today's date,
 * as a TimeShiftEvent on the default EventBus.
 */
package net.mirilio.bgtvguide.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.Events.TimeShiftEvent;

import org.greenrobot.eventbus.EventBus;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener{


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is 0–23; the dialog shows 12- or 24-hour form according to the device
        // setting.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), R.style.DialogTheme , this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        // Post the time chosen by the user
        Log.e("demo", "Hour : " + String.valueOf(hours)+ "\n" + "Minute : " + String.valueOf(minutes)
                + "\n");
        // Starts from now and overwrites only hour, minute and millisecond, so the date stays
        // today. Picking 09:00 at 14:00 yields today at 09:00, not tomorrow.
        Calendar gm = Calendar.getInstance();
        gm.set(Calendar.HOUR_OF_DAY,hours);
        gm.set(Calendar.MINUTE,minutes);
        gm.set(Calendar.MILLISECOND,0);
        Log.e("demo", "date : "+ gm.getTime());

        EventBus.getDefault().post(new TimeShiftEvent(gm.getTime()));
    }
}
