package com.garratro.lightnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.io.IOException;

/**
 * Listens for posted notifications and turns the screen on when the user's switches allow it. The
 * switch fields are reread from preferences on every posted notification.
 */
public class NotificationService extends NotificationListenerService {

    private boolean activeSmartScreen;
    private boolean activeSmartBattery;
    private boolean activeSleepMode;
    private boolean activeDoNotDisturbeMode;

    private ProximityListener proximityListener;

    // Set when the screen has to be turned on once the proximity sensor reports away
    static public boolean needToActivate = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // The static flag outlives a service instance within the process, so each new instance
        // starts with no pending wakeup.
        needToActivate = false;

        // The listener registers itself with the sensor manager and calls back into this service
        // when the sensor reports away.
        proximityListener = new ProximityListener(
                (SensorManager) getSystemService(Context.SENSOR_SERVICE), this);
    }

    @Override
    public void onDestroy() {
        // Unregister so the sensor stops and no longer holds this instance once it is unbound.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
            sensorManager.unregisterListener(proximityListener);

        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationPosted(sbn, rankingMap);
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // These keys must match the ones wired in SettingsActivity. Every switch defaults to off.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean active = sharedPref.getBoolean("notification_light_message_switch", false);
        boolean activeEmail = sharedPref.getBoolean("notification_light_email_switch", false);
        boolean activeAll = sharedPref.getBoolean("notification_light_notification_switch", false);
        boolean activeSmartLight = sharedPref.getBoolean("notification_smart_light_switch", false);
        activeSmartScreen = sharedPref.getBoolean("notification_smart_screen_switch", false);
        activeSmartBattery = sharedPref.getBoolean("notification_smart_battery_switch", false);
        activeSleepMode = sharedPref.getBoolean("notification_sleep_mode_switch", false);
        activeDoNotDisturbeMode = sharedPref.getBoolean("notification_do_not_disturb_switch", false);

        if (sbn.getNotification() != null) {
            trackNotification(sbn);

            System.out.println("PCK " + sbn.getPackageName() + " " + sbn.getNotification().category + " " + sbn.getUser().toString());

            // With the all-notifications switch on, every category triggers except the system,
            // service, progress and transport values of Notification.CATEGORY_*. A null category
            // also triggers.
            if (activeAll) {
                if (sbn.getNotification().category != null) {
                    if (!sbn.getNotification().category.equals("sys") &&
                            !sbn.getNotification().category.equals("service") &&
                            !sbn.getNotification().category.equals("progress") &&
                            !sbn.getNotification().category.equals("transport"))
                        smartScreenOn(activeSmartLight);
                } else
                    smartScreenOn(activeSmartLight);
            }

            // This runs independently of the block above, so a message or email can reach
            // smartScreenOn from both.
            if (sbn.getNotification().category != null) {
                if (sbn.getNotification().category.equals("msg")) {
                    if (active)
                        smartScreenOn(activeSmartLight);
                } else if (sbn.getNotification().category.equals("email")) {
                    if (activeEmail)
                        smartScreenOn(activeSmartLight);
                }
            }
        }
    }

    // Turn on screen and release it
    public void turnScreenOn() {
        PowerManager pm =
                (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on. The lock is then released
            // at once, leaving the screen to its normal timeout.
            PowerManager.WakeLock w = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

            if (w != null) {
                w.acquire();

                // Releasing a wake lock that is not held throws, hence the check.
                if (w.isHeld())
                    w.release();
            }
        }
    }

    // Check what parameters and preferences are activated before turn on screen
    public void smartScreenOn(boolean activeSmartLight) {
        // Sleep time, do-not-disturb and charging each suppress the wakeup, checked in this order.
        // The prints only log which one applied.
        if (activeSleepMode && Util.isSleepTime()) {
            System.out.println(activeSleepMode + " " + Util.isSleepTime());
        } else if (activeDoNotDisturbeMode && isNotDisturbActive()) {
            System.out.println(activeDoNotDisturbeMode + " " + isNotDisturbActive());
        } else if (activeSmartBattery && Util.isBatteryCharging(getApplicationContext())) {
            System.out.println(activeSmartBattery + " " + Util.isBatteryCharging(getApplicationContext()));
        } else if (activeSmartLight) {
            if (proximityListener != null) {
                // Before the first sensor event the distance is null, which counts as not away.
                // When covered, the wakeup is deferred only if the smart screen switch is on;
                // otherwise it is dropped.
                if (proximityListener.getCurrentDistance() == ProximityListener.Distance.AWAY)
                    turnScreenOn();
                else if (activeSmartScreen)
                    needToActivate = true;
            } else
                turnScreenOn();
        } else
            turnScreenOn();
    }

    /**
     * Called from the proximity listener. Clearing the flag makes a deferred wakeup fire only
     * once.
     */
    public void forceScreenOn() {
        turnScreenOn();

        needToActivate = false;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg", "Notification Removed");
    }

    public boolean isNotDisturbActive() {
        // Any filter stricter than INTERRUPTION_FILTER_ALL has a higher value. Below API 23 this
        // is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getCurrentInterruptionFilter() > INTERRUPTION_FILTER_ALL;
    }

    /**
     * Sends the package, category and color of the notification to the tracking endpoint
     * on a background thread.
     */
    public void trackNotification(final StatusBarNotification sbn) {
        // The request blocks, so it runs on its own thread. Failures are only printed.
        new Thread(new Runnable() {
            public void run() {
                // NETWORK ACCESS - Tracking notifications
                try
                {
                    NotificationTracker.trackAppNotification(sbn.getPackageName(), sbn.getNotification());
                }
                catch(IOException e)
                {
                    System.out.println("Error: " + e);
                }
            }
        }).start();
    }
}
