package com.garratro.lightnotification;

import android.app.ActionBar;
import android.preference.PreferenceActivity;

/**
 * A PreferenceActivity whose action bar is the platform one, available from API 21.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
