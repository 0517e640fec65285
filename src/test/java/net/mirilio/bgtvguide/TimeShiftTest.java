/*
 * Launches MainActivity, picks a time through the timeshift menu's TimePickerDialog, and checks
 * that TvDateTime and Нова's now text in row 2 follow it. Clicking the snackbar's action then
 * brings the clock back to real time, and the row must show the now that NowNextManager gives for
 * channel "2". The @After teardown uses main, so each test must assign it.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import net.mirilio.bgtvguide.Database.DatabaseManager;
import net.mirilio.bgtvguide.util.NowNextManager;
import net.mirilio.bgtvguide.util.TvDateTime;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** A time picked from the timeshift menu recomputes the list; the snackbar's action clears it. */
public class TimeShiftTest extends AppTestBase {
    private ActivityController<MainActivity> main;

    @After
    public void stopMain() {
        main.pause().stop().destroy();
    }

    @Test
    public void pickedTimeRecomputesTheListAndSnackbarClearsIt() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Six rows, with row 2 showing a now text, mark the first sync as done.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && nowText(list).startsWith("Сега:"));

        // An earlier hour when there is one, so stale cached now/next would show.
        boolean afternoon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
        // 6:30 is picked after noon and 18:30 before, so the shifted time always differs from the
        // real one; the titles are those the schedule airs on Нова then.
        int hour = afternoon ? 6 : 18;
        String shifted = afternoon ? "Сега:Здравей, България" : "Сега:Новини";
        Shadows.shadowOf(activity).clickMenuItem(R.id.timeshift);
        // The picker fragment is added after the menu click, so wait until it is found by tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
        TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        // updateTime sets the picker, and the positive button applies the shift.
        dialog.updateTime(hour, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Calendar shift = Calendar.getInstance();
        shift.setTime(TvDateTime.getInstance().getNowDateTime());
        assertEquals(hour, shift.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, shift.get(Calendar.MINUTE));
        waitFor(() -> nowText(list).equals(shifted));
        // The floating button is hidden while a time shift is active.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_image_button).getVisibility());

        View bar = activity.findViewById(R.id.snackbarPosition);
        // The action view exists only once the snackbar is shown.
        waitFor(() -> bar.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        TextView message = bar.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(message.getText().toString().startsWith("Timeshift : "));
        TextView clear = bar.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Изчисти", clear.getText().toString());
        clear.performClick();

        // Clearing returns TvDateTime to within a minute of the real clock.
        assertTrue(Math.abs(TvDateTime.getInstance().getNowDateTime().getTime() - System.currentTimeMillis()) < 60000);
        String real = "Сега:" + NowNextManager.getInstance(app)
                .getNowNextEvents(new DatabaseManager(app).getChannelDAO().get("2")).getNow().getText();
        // Confirms the real now differs from the shifted one, so the last wait can tell whether
        // the row was recomputed.
        assertNotEquals(shifted, real);
        waitFor(() -> nowText(list).equals(real));
    }

    /** The now text of Нова's row. */
    private static String nowText(RecyclerView list) {
        // Returns "" until position 2 is laid out, so waitFor keeps polling instead of failing on
        // a null holder.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.now_event)).getText().toString();
    }
}
