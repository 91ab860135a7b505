/*
 * Keeps a started, unbound service alive while save mode is on, watching screen, connectivity,
 * media-button, headset and package-removal broadcasts through one receiver. Static helpers let
 * that receiver set a wake-up alarm for a kill-apps action, hold or release a partial wake lock,
 * and reset the pending-alarm flag, all through fields on the service instance. cancelAlarm undoes
 * an alarm and stops the kill thread; onDestroy runs it after unregistering the receiver.
 */
package com.oppo.secure;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Calendar;

public class ScreenOnOffService extends Service { 

    /**
     * Set once the receiver is registered, so repeated start commands register it only once, and
     * onDestroy unregisters only when it is set.
     */
    private boolean registerFlag = false;
    private ScreenStateReceiver receiver;
    
    /**
     * Acts only when both alarm fields are set, so a second call, or one before any alarm, does
     * nothing; the kill thread is stopped only inside that branch.
     */
    final void cancelAlarm() {
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
            alarmManager = null;
            alarmScheduled = false;
            if (killAppsThread != null) {
                killAppsThread.requestStop();
                killAppsThread = null;
            }
        }
    }

    boolean pendingFlag = false;
    boolean wakeLockAcquired = false;
    AlarmManager alarmManager;
    PendingIntent alarmIntent;
   
    KillAppsThread killAppsThread;
    /**
     * True from scheduling until cancelAlarm or clearAlarmScheduled runs; while true,
     * scheduleKillAppsAlarm sets no further alarm.
     */
    boolean alarmScheduled = false;
    PowerManager.WakeLock wakeLock;

    static void acquireWakeLock(ScreenOnOffService service) {
        // Wake locks are reference-counted by default, so this flag stops repeated calls from
        // stacking acquisitions that one release could not undo.
        if (!service.wakeLockAcquired) {
            service.wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ScreenOnOffService");
            service.wakeLock.acquire();
            service.wakeLockAcquired = true;
        }
    }

    // Schedules the kill-apps broadcast the given number of seconds from now
    static void scheduleKillAppsAlarm(ScreenOnOffService service, int seconds) {
        // Does nothing while an alarm is pending or save mode is off; with seconds = 30 it sets an
        // RTC_WAKEUP alarm 30 seconds after the current wall-clock time, which can wake the
        // device.
        if (!service.alarmScheduled && SaveModeQuery.isSaveModeOn(service.getContentResolver())) {
            service.alarmScheduled = true;
            Intent intent = new Intent();
            intent.setAction("android.intent.action.KILLAPPS_ALARM");
            service.alarmIntent = PendingIntent.getBroadcast(service, 0, intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, seconds);
            service.alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            service.alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), service.alarmIntent);
        }
    }

    static boolean isKillConfirmed(ScreenOnOffService service, String packageName) {
        return false;
    }

    static boolean clearAlarmScheduled(ScreenOnOffService service, boolean flag) {
        // Clearing the flag lets the next scheduleKillAppsAlarm call set a new alarm.
        service.alarmScheduled = false;
        return false;
    }

    static void releaseWakeLock(ScreenOnOffService service) {
        // Releasing only a held lock avoids the exception an unheld release throws; the flag is
        // cleared so acquireWakeLock can take the lock again.
        if (service.wakeLock != null && service.wakeLock.isHeld()) {
            service.wakeLock.release();
            service.wakeLockAcquired = false;
        }
    }
    
    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
  
    @Override  
    public void onCreate() {  
        super.onCreate();  
    }  
  
    @Override  
    public void onDestroy() {
        if (registerFlag && receiver != null) {
            // One unregister call removes both filter registrations made for this receiver in
            // onStartCommand.
            unregisterReceiver(receiver);
            registerFlag = false;
            receiver = null;
        }

        cancelAlarm();
        super.onDestroy();  
    }  
	  
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        super.onStartCommand(intent, flags, startId); 
        
        // With save mode off the service neither registers anything nor asks to be recreated after
        // being killed.
        if (!SaveModeQuery.isSaveModeOn(getContentResolver())) {
            return Service.START_NOT_STICKY;
        }
    	
        if (!registerFlag) {
            registerFlag = true;
            receiver = new ScreenStateReceiver(this);
            
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("android.intent.action.KILLAPPS_ALARM");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_MEDIA_BUTTON);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(receiver, filter);
            // Package broadcasts carry a package: URI, so they need a filter with that scheme.
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addDataScheme("package");
            registerReceiver(receiver, packageFilter);
	}

        // Sticky, so the system recreates the service after killing it and the receiver gets
        // registered again.
        return Service.START_STICKY;
    }  
  
    @Override  
    public boolean onUnbind(Intent intent) {  
        
        return super.onUnbind(intent);  
    }  
    
}
