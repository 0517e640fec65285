/*
 * Lets the user build a Filter from a search text, a favourites switch and a chosen date and time,
 * and returns it to the caller as the activity result. nowDateTime starts at the TvDateTime
 * clock's current time. TimeShiftEvent and DateShiftEvent, delivered on the EventBus while the
 * activity is between onStart and onStop, change that value. After each change both labels are
 * reformatted from it. Applying posts an ApplyFilterEvent with the chosen time, puts the Filter
 * under "filter" in the result intent and finishes.
 */
package net.mirilio.bgtvguide.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.mirilio.bgtvguide.R;
import net.mirilio.bgtvguide.util.DayPickerFragment;
import net.mirilio.bgtvguide.util.Events.ApplyFilterEvent;
import net.mirilio.bgtvguide.util.Events.DateShiftEvent;
import net.mirilio.bgtvguide.util.Events.TimeShiftEvent;
import net.mirilio.bgtvguide.util.Filter;
import net.mirilio.bgtvguide.util.TimePickerFragment;
import net.mirilio.bgtvguide.util.TvDateTime;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FilterActivity extends BaseActivity {

    private EditText filter_text;
    private Switch filter_favs_switch;
    private TextView timeTV;
    private TextView dateTV;
    /**
     * The date and time being chosen. Each subscriber replaces only its own fields and keeps the
     * rest.
     */
    private Date nowDateTime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_activity_filter));

        filter_text = (EditText) findViewById(R.id.filter_text);
        filter_favs_switch = (Switch) findViewById(R.id.filter_favs_switch);
        Button button = (Button) findViewById(R.id.filter_button);
        button.setText(R.string.filter_button_text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posted before finishing, so bus subscribers learn the chosen time independently
                // of the returned result.
                EventBus.getDefault().post(new ApplyFilterEvent(nowDateTime));

                Intent returnIntent = new Intent();
                // putExtra accepts a Filter only as a Serializable or Parcelable.
                returnIntent.putExtra("filter",
                        new Filter(filter_text.getText().toString(), nowDateTime, filter_favs_switch.isChecked()));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        timeTV = (TextView) findViewById(R.id.filter_text_time);
        dateTV = (TextView) findViewById(R.id.filter_text_day);
        // Must be assigned before updateDateFields, which formats it.
        nowDateTime = TvDateTime.getInstance().getNowDateTime();
        updateDateFields();

        Button time_button = (Button) findViewById(R.id.filter_edit_time_button);
        time_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });

        Button day_button = (Button) findViewById(R.id.filter_edit_day_button);
        day_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDaysDialog();
            }
        });

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_filter;
    }

    public void showTimeDialog() {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    public void showDaysDialog() {
        DialogFragment newFragment = new DayPickerFragment();
        newFragment.show(getSupportFragmentManager(), "dayPicker");
    }

    /**
     * Uses the device's default locale and time zone. "HH:mm" is 24-hour, so five past nine in the
     * evening shows as 21:05.
     */
    private void updateDateFields() {
        // Set TV time
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String date = sdf.format(nowDateTime);
        timeTV.setText(date);

        // Set event date
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        date = sdf.format(nowDateTime);
        dateTV.setText(date);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies only the hour and minute of the picked Date into nowDateTime and keeps its day and
     * seconds. E.g. a value at 10:30 with a pick of 21:15 becomes 21:15 on the same day.
     */
    @Subscribe
    public void onTimeShiftEvent(TimeShiftEvent e) {
        Date timeShift = e.getTimeShift();

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(timeShift);
        int hoursOfDay= cal.get(Calendar.HOUR_OF_DAY);
        int minutesOfHour= cal.get(Calendar.MINUTE);

        cal.setTime(this.nowDateTime);
        cal.set(Calendar.HOUR_OF_DAY, hoursOfDay);
        cal.set(Calendar.MINUTE, minutesOfHour);
        this.nowDateTime = cal.getTime();
        updateDateFields();
    }

    /**
     * Replaces day, month and year but keeps the time of day. Calendar.MONTH is zero-based, so
     * getMonth() must use that form. Because the Calendar is lenient, a day that the month lacks
     * rolls over, e.g. day 31 with February lands in March.
     */
    @Subscribe
    public void onEvent(DateShiftEvent e) {
        Calendar cal= GregorianCalendar.getInstance();
        cal.setTime(this.nowDateTime); // keep the current time of day

        cal.set(Calendar.DAY_OF_MONTH, e.getDayOfMonth());
        cal.set(Calendar.MONTH, e.getMonth());
        cal.set(Calendar.YEAR, e.getYear());
        this.nowDateTime = cal.getTime();
        updateDateFields();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the activity is started, so the picker events reach it while it is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true without inflating anything, so the action bar shows no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
