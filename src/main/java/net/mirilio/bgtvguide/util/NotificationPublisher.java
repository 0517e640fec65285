/*
 * Receives a broadcast and turns its extras into a posted notification. onReceive stores the
 * context, title and text in fields before getNotification reads them, so that order must hold. It
 * registers the channel first on Android 8 and later, then builds the notification on that channel
 * with the default notification sound and the launcher icon.
 */
package net.mirilio.bgtvguide.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.mirilio.bgtvguide.Model.Event;
import net.mirilio.bgtvguide.R;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys a sender must use when building the broadcast Intent.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_EVENT = "notification-event";
    public static String NOTIFICATION_TITLE = "notification-title";
    public static String NOTIFICATION_TEXT = "notification-text";

    private Context mContext;
    /**
     * Must match the id registered in initChannels, or on Android 8 and later the notification is
     * not shown.
     */
    final String ChannelID = "tvguide_channel_01";
    private String notificationTitle;
    private String notificationText;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // Get context, Event and notification ID from the intent
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Event event = (Event) intent.getSerializableExtra(NOTIFICATION_EVENT);
        notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE);
        notificationText = intent.getStringExtra(NOTIFICATION_TEXT);
        // A missing id falls back to 0, and notify with an id already shown replaces that
        // notification rather than adding one.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        // Set up notification Channels
        initChannels(context);

        // Issue the notification with notification manager.
        notificationManager.notify(id, getNotification(event));
    }

    // Initialise Notification Channels you will use.
    public void initChannels(Context context) {
        // Notification channels exist from API 26; before that the builder's channel id is
        // ignored, so nothing is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String id = ChannelID;

        // The user-visible name of the channel.
        CharSequence name = "Channel name";

        // The user-visible description of the channel.
        String description = "Channel description";

        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(id, name,importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.setLightColor(Color.RED);

        mChannel.canShowBadge();
        mChannel.setShowBadge(true);

        // Creating a channel whose id already exists does not duplicate it, so this can run on
        // every broadcast.
        notificationManager.createNotificationChannel(mChannel);

    }

    // Create the notification that is brought up when the notification is delivered.
    private Notification getNotification(Event event) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, ChannelID);
        mBuilder.setContentTitle(notificationTitle);
        // The sound applies on devices before Android 8; from Android 8 the channel's settings
        // decide.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notification);
        mBuilder.setContentText(notificationText);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        return mBuilder.build();
    }
}
