/*
 * Keeps a list of TV events that have reminders, stored in a private app file with Java
 * serialization, and sets or cancels the AlarmManager alarms that fire NotificationPublisher
 * broadcasts for them. The constructor loads the file and then drops events that have already
 * ended, so the list starts pruned. scheduleNotification adds an event, saves the list and sets
 * its alarm, and stopNotification reverses both. The PendingIntent request code is the event id,
 * which is how stopNotification finds the alarm that scheduleNotification made. The list stays
 * null until an event is scheduled if the file is missing or unreadable, and each method checks
 * for that null.
 */
package net.mirilio.bgtvguide.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.mirilio.bgtvguide.Model.Event;

public class TvNotifications {
	
	private Context mContext = null;
    private List<Event> notifications;
	
	public TvNotifications(Context context){
		mContext = context;
		loadNotifications();
		removeOld();
	}
	
	public List<Event> getNotifications(){
		return notifications;
	}
	
	@SuppressWarnings("unchecked")
    public void loadNotifications(){
		try {
	        // A missing file throws FileNotFoundException here, and the catch below swallows it,
	        // so notifications stays null.
	        FileInputStream fis = mContext.openFileInput("notifications.ser");
	        if(fis != null){
	        	ObjectInputStream is = new ObjectInputStream(fis);
	            // The cast is unchecked: the stored object is taken to be a List of Event without
	            // checking its elements.
	            notifications = (List<Event>) is.readObject();
	            is.close();
	        }
	    } catch (Throwable t) {
	    }
	}
	
	private void removeOld(){
		if(notifications == null)
			return;
		
		Date today = new Date();
		List<Event> removeQueue = new ArrayList<Event>();
		for(Event e : notifications){
			// An event is stale only once its end time is past, so a show that is still airing is
			// kept.
			if(e.getEnd_at().getTime() < today.getTime()){
				removeQueue.add(e);
			}
		}
		
		notifications.removeAll(removeQueue);
		// The file is rewritten even when nothing was removed.
		saveNotificationsFile();
		
	}
	
	private void remove(int idEvent){
		if(notifications == null)
			return;
		
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException.
		List<Event> removeQueue = new ArrayList<Event>();
		for(Event e : notifications){
			if(e.getIdEvent() == idEvent){
				removeQueue.add(e);
			}
		}
		
		notifications.removeAll(removeQueue);
		saveNotificationsFile();
		
	}
	
	private void saveNotificationsFile(){
		try {
	        FileOutputStream fos = mContext.openFileOutput("notifications.ser", Context.MODE_PRIVATE);
	        if(fos != null){
	        	ObjectOutputStream os = new ObjectOutputStream(fos);
	            os.writeObject(notifications);
	            os.close();
	        }
	    } catch (Throwable t) {
	        Log.e("demo", "There was a problem: " + t.toString());
	    }
	}
	
	public Boolean isNotificationStarted(Event event){
		
		if(notifications == null)
			return false;
		
		for(Event e : notifications){
			// Events are matched by id, so a different Event object for the same show still counts
			// as scheduled.
			if(e.getIdEvent() == event.getIdEvent())
				return true;
		}
		
		return false;
	}
	
	public void scheduleNotification(Event event) {
		if(notifications != null){
			// Nothing stops a duplicate here, so callers can check isNotificationStarted first.
			notifications.add(event);
		}else{
			notifications = new ArrayList<Event>();
			notifications.add(event);
		}
		
		saveNotificationsFile();
		
		Intent notificationIntent = new Intent(mContext, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 11);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, event.getNotificationTitle(mContext));
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TEXT, event.getNotificationText(mContext));

        // Using the event id as the request code gives each event its own PendingIntent, and
        // stopNotification must use the same code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, event.getIdEvent(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The preference holds the lead time in minutes as a string, for example "15" gives
        // 15*60*1000 = 900000 ms. A non-numeric value throws NumberFormatException.
        int notification_time = Integer.parseInt(preferences.getString("pref_notifications_time", String.valueOf(0))) * 60 * 1000;
        
        Log.e("demo", "PREF_NOTIFICATION_TIME:"+notification_time);

        // wall-clock time of the reminder: event start minus the configured lead time
        long futureInMillis = event.getStart_at().getTime() - notification_time;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        SystemClock.elapsedRealtime();
        // RTC_WAKEUP reads futureInMillis as wall-clock time and wakes the device. A time that is
        // already past makes the alarm fire right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }
	
	public void stopNotification(Event event){
		// The event is taken out of the stored list and file before its alarm is cancelled.
		remove(event.getIdEvent());
    	
    	Intent intent = new Intent(mContext, NotificationPublisher.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists. Intent matching
		// ignores extras, so this bare intent finds the one scheduled with the same request code.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, event.getIdEvent(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	    
	    if (sender != null) {
	        alarmManager.cancel(sender);
            sender.cancel();
        }
	}

}
