/*
 * Runs FilterActivity under Robolectric, sets tomorrow through its date picker and 12:45 through
 * its time picker, and types a text. It also turns the favourites switch on. Each picker is opened
 * by its button, found as the latest dialog once the looper idles, then set and confirmed.
 * Pressing the filter button must finish the screen with RESULT_OK and a serialized Filter
 * carrying all four choices.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.mirilio.bgtvguide.Activities.FilterActivity;
import net.mirilio.bgtvguide.util.Filter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The filter screen's text, day and time pickers and favourites switch, returned as a Filter. */
public class FilterActivityTest extends AppTestBase {

    @Test
    public void pickedDayTimeTextAndFavsAreReturned() {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // Tomorrow is used so that the chosen day always differs from the one the screen starts
        // with.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);

        activity.findViewById(R.id.filter_edit_day_button).performClick();
        // Lets the dialog the click queued appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dayDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dayDialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button writes the picked date back into the screen.
        dayDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        activity.findViewById(R.id.filter_edit_time_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(12, 45);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen shows the chosen day in yyyy-MM-dd form.
        String dayText = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(dayText, ((TextView) activity.findViewById(R.id.filter_text_day)).getText().toString());
        assertEquals("12:45", ((TextView) activity.findViewById(R.id.filter_text_time)).getText().toString());

        ((EditText) activity.findViewById(R.id.filter_text)).setText("Новини");
        ((Switch) activity.findViewById(R.id.filter_favs_switch)).setChecked(true);
        // Sends the result and finishes the activity.
        activity.findViewById(R.id.filter_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The Filter travels in the result intent under the key "filter".
        Filter filter = (Filter) shadowOf(activity).getResultIntent().getSerializableExtra("filter");
        assertEquals("Новини", filter.getFilter_text());
        assertTrue(filter.getShowFavs());
        // The filter date joins the picked day with the picked time, for example tomorrow's date
        // plus " 12:45".
        assertEquals(dayText + " 12:45", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(filter.getFilterDate()));
    }
}
