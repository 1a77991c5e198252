package com.garratro.lightnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    private PreferenceScreen screen() {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    private void tap(String key) {
        PreferenceScreen screen = screen();
        screen.onItemClick(null, null, screen.findPreference(key).getOrder(), 0);
    }

    @Test
    public void opensPreferenceScreenUnderActionBar() {
        PreferenceScreen screen = screen();

        assertNotNull(activity.getSupportActionBar());
        assertEquals(9, screen.getPreferenceCount());
        for (int i = 0; i < 8; i++)
            assertTrue(screen.getPreference(i) instanceof SwitchPreference);
        assertEquals("support_us", screen.getPreference(8).getKey());
    }

    @Test
    public void tappedSwitchIsSavedUnderItsKey() {
        tap("notification_do_not_disturb_switch");

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notification_do_not_disturb_switch", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notification_light_message_switch", true));
    }

    @Test
    public void dialogOkOpensListenerSettings() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_notification), shadowOf(dialog).getMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void dialogCancelOnlyClosesAndGivenAccessShowsNone() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                "other/.Listener:" + new ComponentName(activity, NotificationService.class).flattenToString());
        Robolectric.buildActivity(SettingsActivity.class).setup();

        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void supportUsOpensItsScreen() {
        tap("support_us");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportUsActivity.class.getName(), started.getComponent().getClassName());
        SupportUsActivity support = Robolectric.buildActivity(SupportUsActivity.class, started).setup().get();
        assertEquals(support.getString(R.string.support_us_text),
                ((TextView) support.findViewById(R.id.support_us_text)).getText().toString());
    }

    @Test
    public void homeActsAsBack() {
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyKnownFragmentsLoadByExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
        Robolectric.buildActivity(SettingsActivity.class, intent).setup();

        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "android.app.DialogFragment");
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(SettingsActivity.class, intent).setup());
    }

    @Test
    public void multiPaneOnlyOnExtraLargeScreens() {
        assertFalse(activity.onIsMultiPane());

        RuntimeEnvironment.setQualifiers("xlarge");

        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().onIsMultiPane());
    }
}
