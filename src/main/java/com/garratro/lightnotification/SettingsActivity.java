package com.garratro.lightnotification;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.MenuItem;

/**
 * Hosts the notification switches and implements the change listener that the fragment fetches
 * from its context.
 */
public class SettingsActivity extends AppCompatPreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Only needs to match the request code passed when asking for the permission.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1234;

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // Masks out the size bits of screenLayout. XLARGE is the largest size value, so >= means
        // extra-large.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the dialog keeps reappearing until the listener is enabled,
        // including after returning from system settings.
        if(!checkNotificationListenerPermission()) {
            showDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        // Replaces the whole content view with the preference fragment instead of showing headers.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.dialog_notification);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // This string is the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, the
                // system screen where the user enables the listener.
                intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });

        // Cancel only dismisses the dialog, and it comes back on the next resume.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        // display dialog
        dialog.show();
    }

    private boolean checkNotificationListenerPermission() {
        ComponentName cn = new ComponentName(this, NotificationService.class);

        // Holds the enabled listeners as flattened component names joined by colons, or null when
        // none are enabled. A substring match on this component's flattened name counts as
        // enabled.
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

        return flat != null && flat.contains(cn.flattenToString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these fragment class names may be loaded through the activity's intent extras.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        Preference.OnPreferenceChangeListener onPreferenceChangeListener;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // The host activity must implement OnPreferenceChangeListener or this cast throws.
            // onAttach runs before onCreate, so the field is set by the time the preferences are
            // wired below.
            onPreferenceChangeListener = (Preference.OnPreferenceChangeListener) context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);

            // Each key must exist in pref_notification, or findPreference returns null and the
            // call throws. NotificationService reads the same keys.
            getPreferenceManager().findPreference("notification_light_message_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);
            getPreferenceManager().findPreference("notification_light_email_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);
            getPreferenceManager().findPreference("notification_light_notification_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);

            getPreferenceManager().findPreference("notification_smart_light_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);
            getPreferenceManager().findPreference("notification_smart_screen_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);
            getPreferenceManager().findPreference("notification_smart_battery_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);
            getPreferenceManager().findPreference("notification_sleep_mode_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);
            getPreferenceManager().findPreference("notification_do_not_disturb_switch").setOnPreferenceChangeListener(onPreferenceChangeListener);

            getPreferenceManager().findPreference("support_us").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            startActivity(new Intent(preference.getContext(), SupportUsActivity.class));

                            return true;
                        }
                    });

            // isNotDisturbActive is always false below API 23, so the switch is hidden there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getPreferenceScreen().removePreference(getPreferenceManager().findPreference("notification_do_not_disturb_switch"));
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                // The action bar's home button acts like back.
                getActivity().onBackPressed();
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof SwitchPreference) {
            Boolean value = (Boolean) newValue;
        }

        // Returning true lets every change be saved.
        return true;
    }
}
