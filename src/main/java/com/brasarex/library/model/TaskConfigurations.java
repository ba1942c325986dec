/*
 * Stores the default task view in two preference files: a string setting in "tasks_settings" and
 * an int override in "sessio". setTasksDefaultView writes only the override, and
 * getTasksDefaultView then returns it ahead of the setting.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

public class TaskConfigurations extends ModuleConfigurations {

    private static final String LOG_TAG = "ProductConfigurations";

    public static int getTasksDefaultView(Context context) {
        SharedPreferences settings = context.getSharedPreferences("tasks_settings", Context.MODE_PRIVATE);
        // The setting is stored as a string and parsed here. With nothing stored it yields 0, and
        // a non-numeric value throws NumberFormatException.
        int defaultView = Integer.parseInt(settings.getString("tasks_default_view", Integer.toString(0)));
        // A view stored in the session takes precedence over the settings default
        SharedPreferences sesioSp = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        return sesioSp.getInt("tasks_default_view", defaultView);
    }

    public static void setTasksDefaultView(Context context, int defaultView) {
        SharedPreferences sesioSp = context.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        sesioSp.edit().putInt("tasks_default_view", defaultView).apply();
    }

}
