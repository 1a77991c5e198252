package com.garratro.lightnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Starts the app in its host as Android would: mvn -q test -Dtest=RunApp -Dswitches=KEY,... -Dpost=CATEGORY,...
 * (category "none" posts a notification without one).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();

        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println(preference.getTitle() + (preference instanceof SwitchPreference
                    ? (((SwitchPreference) preference).isChecked() ? ": on" : ": off") : ""));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());

        for (String key : System.getProperty("switches", "").split(","))
            if (!key.isEmpty()) {
                SwitchPreference preference = (SwitchPreference) screen.findPreference(key);
                screen.onItemClick(null, null, preference.getOrder(), 0);
                System.out.println("== tapped " + preference.getTitle() + ": " + (preference.isChecked() ? "on" : "off"));
            }

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        for (String category : System.getProperty("post", "").split(",")) {
            if (category.isEmpty())
                continue;
            PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
            service.onNotificationPosted(NotificationServiceTest.notification(category.equals("none") ? null : category));
            boolean woke = ShadowPowerManager.getLatestWakeLock() != before;
            System.out.println("== posted " + category + ": screen " + (woke ? "woke" : "stayed off"));
        }
        // Gives the tracking threads time to send before the host stops.
        Thread.sleep(2000);
    }
}
