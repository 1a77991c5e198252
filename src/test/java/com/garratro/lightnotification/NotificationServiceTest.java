package com.garratro.lightnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationService service;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void start(boolean withSensor, String... switches) {
        for (String key : switches)
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).commit();
        if (withSensor)
            shadowOf(sensors).addSensor(proximity);
        else
            shadowOf(sensors).removeSensor(proximity);
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    static StatusBarNotification notification(String category) {
        Notification n = new Notification();
        n.category = category;
        return new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 1000, 0, n,
                Process.myUserHandle(), null, 0);
    }

    private boolean wakes(String category) {
        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        service.onNotificationPosted(notification(category));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != before && !lock.isHeld() && shadowOf(lock).getTimesHeld() == 1;
    }

    private void sense(float distance) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{distance}).build());
    }

    private void setHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utc + 24) % 24 * 3600000, "test"));
    }

    @Test
    public void messageWakesScreenWithFullWakeLock() {
        start(false, "notification_light_message_switch");

        assertTrue(wakes("msg"));
        assertEquals(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                (int) ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
    }

    @Test
    public void categoriesWakeOnlyUnderTheirSwitch() {
        start(false);
        assertFalse(wakes("msg") || wakes("email") || wakes("social") || wakes(null));

        start(false, "notification_light_email_switch");
        assertTrue(wakes("email"));
        assertFalse(wakes("msg"));

        start(false, "notification_light_notification_switch");
        assertTrue(wakes("social"));
        assertTrue(wakes(null));
        assertFalse(wakes("sys") || wakes("service") || wakes("progress") || wakes("transport"));
    }

    @Test
    public void sleepTimeStopsWakeupOnlyWithItsSwitch() {
        setHour(2);
        start(false, "notification_light_notification_switch");
        assertTrue(wakes(null));

        start(false, "notification_sleep_mode_switch");
        assertFalse(wakes(null));
    }

    @Test
    public void sleepTimeRunsFrom23To7() {
        setHour(23);
        assertTrue(Util.isSleepTime());
        setHour(6);
        assertTrue(Util.isSleepTime());
        setHour(7);
        assertFalse(Util.isSleepTime());
        setHour(22);
        assertFalse(Util.isSleepTime());
    }

    @Test
    public void doNotDisturbStopsWakeupOnlyWithItsSwitch() {
        start(false, "notification_light_notification_switch");
        service.requestInterruptionFilter(NotificationListenerService.INTERRUPTION_FILTER_PRIORITY);
        assertTrue(wakes(null));

        start(false, "notification_do_not_disturb_switch");
        service.requestInterruptionFilter(NotificationListenerService.INTERRUPTION_FILTER_PRIORITY);
        assertFalse(wakes(null));
        service.requestInterruptionFilter(NotificationListenerService.INTERRUPTION_FILTER_ALL);
        assertTrue(wakes(null));
    }

    @Test
    public void chargingStopsWakeupOnlyWithItsSwitch() {
        start(false, "notification_light_notification_switch");
        assertTrue(wakes(null));
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(wakes(null));

        start(false, "notification_smart_battery_switch");
        assertFalse(wakes(null));
        battery(BatteryManager.BATTERY_STATUS_FULL);
        assertFalse(wakes(null));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(wakes(null));
    }

    private void battery(int status) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void coveredSensorKeepsWakeupUntilAway() {
        start(true, "notification_light_notification_switch", "notification_smart_light_switch",
                "notification_smart_screen_switch");
        assertFalse(wakes(null));

        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        sense(5f);
        assertNotSame(before, ShadowPowerManager.getLatestWakeLock());
        before = ShadowPowerManager.getLatestWakeLock();
        sense(5f);
        assertSame(before, ShadowPowerManager.getLatestWakeLock());
        assertTrue(wakes(null));
    }

    @Test
    public void destroyUnregistersProximityListener() {
        shadowOf(sensors).addSensor(proximity);
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void smartLightDropsOrKeepsWakeupBySmartScreen() {
        start(true, "notification_light_notification_switch", "notification_smart_light_switch");
        sense(0f);
        assertFalse(wakes(null));
        assertFalse(NotificationService.needToActivate);

        start(false, "notification_smart_screen_switch");
        assertFalse(wakes(null));
        assertTrue(NotificationService.needToActivate);
    }

    @Test
    public void removedNotificationIsLogged() {
        start(false);
        service.onNotificationRemoved(notification("msg"));

        assertEquals("Notification Removed", ShadowLog.getLogsForTag("Msg").get(0).msg);
    }
}
