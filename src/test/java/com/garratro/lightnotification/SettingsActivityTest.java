package com.garratro.lightnotification;

import static org.junit.Assert.*;

import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensPreferenceScreenUnderActionBar() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen screen = fragment.getPreferenceScreen();

        assertNotNull(activity.getSupportActionBar());
        assertEquals(9, screen.getPreferenceCount());
        for (int i = 0; i < 8; i++)
            assertTrue(screen.getPreference(i) instanceof SwitchPreference);
        assertEquals("support_us", screen.getPreference(8).getKey());
    }
}
