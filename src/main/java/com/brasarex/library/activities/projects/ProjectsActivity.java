/*
 * Base activity for the projects screens. It reads an optional action bar title from the launching
 * intent and loads the projects module configuration. Subclasses use that configuration. The title
 * replaces the default text whenever it is non-empty.
 */
package com.brasarex.library.activities.projects;

import android.os.Bundle;
import android.widget.TextView;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.ModuleConfigurations;

public class ProjectsActivity extends MyActivity {

    private static final String LOG_TAG = "ProjectsActivity";

    protected String actionBarTitle;

    public static final String INTENT_EXTRA_PROJECTS_AB_TITLE = "intent_extra_projects_ab_title";
    public static final String INTENT_EXTRA_PROJECT = "projectIntentExtra";

    protected ModuleConfigurations projectsConfigurations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(INTENT_EXTRA_PROJECTS_AB_TITLE)) {
            actionBarTitle = getIntent().getStringExtra(INTENT_EXTRA_PROJECTS_AB_TITLE);
        } else {
            // An empty title means setTitle keeps the default text, and it keeps actionBarTitle
            // non-null for the isEmpty check.
            actionBarTitle = "";
        }

        projectsConfigurations = Configurations.newInstance(this, "PROJECTS_APP");
    }

    @Override
    public void setTitle(TextView abTitle) {
        super.setTitle(abTitle);
        if (!actionBarTitle.isEmpty()) {
            abTitle.setText(actionBarTitle);
        }
    }
}
