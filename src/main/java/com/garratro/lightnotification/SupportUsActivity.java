package com.garratro.lightnotification;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks the user to support the app.
 */
public class SupportUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_us);
    }
}
