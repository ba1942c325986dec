/*
 * Base activity for the outboxes screen: on creation it loads the "DOCS" module configurations for
 * subclasses to use, and it reads the saved screen orientation from the private "outbox_settings"
 * preferences, falling back to the caller's default.
 */
package com.brasarex.library.activities.outboxes;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.ModuleConfigurations;

public class OutboxesActivity extends MyActivity {

    private static final String LOG_TAG = "OutboxesActivity";

    protected ModuleConfigurations outboxConfigurations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate runs; Outboxes reads it in hasMoreButtonEnabled and
        // getModuleConfigurations.
        outboxConfigurations = Configurations.newInstance(this, "DOCS");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getModuleCurrentOrientation(int defaultValue) {
        SharedPreferences spOutboxSettings = getSharedPreferences("outbox_settings", MODE_PRIVATE);
        return spOutboxSettings.getInt("outbox_current_orientation", defaultValue);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
