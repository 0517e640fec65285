/*
 * Exercises reminders set with the bell menu item of EventDetails and their listing in My program,
 * under Robolectric. Channels and a day of events for channel "1" come from WeekTest's
 * saveChannels and listing, and EventDetailsTest's open starts the details screen for an event.
 * Results are read from the shadow AlarmManager and NotificationManager, the latest toast, the
 * latest dialog and the activities each screen starts.
 */
package net.mirilio.bgtvguide;

import static net.mirilio.bgtvguide.EventDetailsTest.open;
import static net.mirilio.bgtvguide.WeekTest.listing;
import static net.mirilio.bgtvguide.WeekTest.saveChannels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Activities.EventDetails;
import net.mirilio.bgtvguide.Activities.MyProgramActivity;
import net.mirilio.bgtvguide.Activities.WebActivity;
import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.util.TvNotifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reminders from the bell, and My program. */
public class RemindersTest extends AppTestBase {
    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60000;

    /**
     * Wraps the app's AlarmManager in its Robolectric shadow, which lists, peeks and fires
     * scheduled alarms.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bellSetsAlarmBeforeStartCancelsItAndTheAlarmNotifies() {
        saveChannels(app);
        Event show = listing(app, "1", 1)[0];
        // The lead time is stored as the string "15" minutes, so the alarm is expected 15 minutes
        // before the start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_notifications_time", "15").commit();
        // Granting the permission first keeps the bell off the permission-request path that the
        // third test covers.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        EventDetails activity = open(show);

        // First click turns the reminder on: start toast, a saved reminder and one alarm.
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        assertEquals(app.getString(R.string.start_notification), ShadowToast.getTextOfLatestToast());
        assertTrue(new TvNotifications(app).isNotificationStarted(show));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Trigger time is start minus 15 * MIN; a show at 20:00 gives an alarm at 19:45.
        assertEquals(show.getStart_at().getTime() - 15 * MIN, alarms().peekNextScheduledAlarm().triggerAtTime);

        // Second click on the same show turns it off, removing both the saved reminder and the
        // alarm.
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        assertEquals(app.getString(R.string.stop_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(new TvNotifications(app).isNotificationStarted(show));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // A third click sets the reminder again; firing its alarm and idling the main looper lets
        // the delivered intent post exactly one notification.
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(show.getNotificationTitle(app), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(show.getNotificationText(app), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The posted notification's channel id must name a channel that has been created.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void removingAReminderWhoseAlarmIsGoneStillRemovesIt() {
        saveChannels(app);
        // day[0] gets the reminder whose alarm is removed, day[2] a separate one whose alarm must
        // survive.
        Event[] day = listing(app, "1", 1);
        Event show = day[0];
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        EventDetails activity = open(show);
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        // A restart clears the alarm and its PendingIntent but keeps the saved reminder.
        PendingIntent alarm = alarms().peekNextScheduledAlarm().operation;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        // Cancelling the PendingIntent itself as well as the alarm leaves nothing for a later
        // lookup to find.
        alarm.cancel();
        // A reminder set after the restart has its alarm, and keeps it.
        new TvNotifications(app).scheduleNotification(day[2]);

        // Turning the reminder off still gives the stop toast and clears it, while day[2]'s alarm
        // stays, hence exactly one alarm left.
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        assertEquals(app.getString(R.string.stop_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(new TvNotifications(app).isNotificationStarted(show));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void startedShowAndRefusedPermissionSetNoReminder() {
        saveChannels(app);
        Event show = listing(app, "1", 1)[0];
        EventDetails activity = open(show);
        // With no permission granted, the bell asks for POST_NOTIFICATIONS instead of setting a
        // reminder.
        shadowOf(activity).clickMenuItem(R.id.action_notify);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // Pops any activity started so far, so the next call below returns only the intent started
        // by the dialog.
        shadowOf(activity).getNextStartedActivity();
        // A denial brings up a dialog whose positive button opens this app's notification settings
        // page.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // A start one minute in the past, even with the permission granted, gives
        // notification_error and sets neither reminder nor alarm.
        show.setStart_at(new Date(System.currentTimeMillis() - MIN));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(open(show)).clickMenuItem(R.id.action_notify);
        assertEquals(app.getString(R.string.notification_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new TvNotifications(app).isNotificationStarted(show));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void myProgramListsRemindersButNotEndedOnesAndOpensItsInfoPage() {
        saveChannels(app);
        Event[] day = listing(app, "1", 1);
        Event ended = day[0];
        Event airing = day[1];
        long now = System.currentTimeMillis();
        // ended finished a minute ago; airing started 30 minutes ago and ends 29 min 55 s from
        // now, which the row shows as 30 minutes left.
        ended.setStart_at(new Date(now - 120 * MIN));
        ended.setEnd_at(new Date(now - MIN));
        airing.setStart_at(new Date(now - 30 * MIN));
        airing.setEnd_at(new Date(now + 29 * MIN + 55000));
        TvNotifications notifications = new TvNotifications(app);
        notifications.scheduleNotification(ended);
        notifications.scheduleNotification(airing);
        notifications.scheduleNotification(day[2]);

        MyProgramActivity activity = Robolectric.buildActivity(MyProgramActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills after the activity loads its reminders, so wait for the first row.
        waitFor(() -> list.getChildCount() > 0);
        // TvNotifications drops the ended one from the file that onResume reloads.
        assertEquals(3, list.getAdapter().getItemCount());
        // Of the three items, row 0 opens the info page, row 1 is airing and row 2 is day[2].
        View airingRow = list.getChildAt(1);
        assertEquals(airing.getText(), text(airingRow, R.id.text));
        // The airing row reads now, on, channel name бТВ, and the remaining time in brackets.
        assertEquals(app.getString(R.string.now) + " " + app.getString(R.string.on) + " бТВ ["
                + app.getString(R.string.remain) + " 30мин]", text(airingRow, R.id.time));
        assertEquals(app.getString(R.string.now), text(airingRow, R.id.remain_time));
        View laterRow = list.getChildAt(2);
        assertEquals(day[2].getText(), text(laterRow, R.id.text));
        // A show starting later is labelled in hours.
        assertEquals(app.getString(R.string.hours), text(laterRow, R.id.remain_time));

        // Row 0 opens WebActivity on the bundled notifications info page.
        list.getChildAt(0).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("file:///android_asset/info_notifications.html", info.getStringExtra("url"));
        // An event row opens its details, carrying the Event as a serializable extra matched here
        // by id.
        laterRow.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(day[2].getIdEvent(), ((Event) details.getSerializableExtra("Event")).getIdEvent());
    }

    /**
     * Reads the text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
