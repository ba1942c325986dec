/*
 * Declares the options-menu and sliding-menu setup callbacks that an activity hands to its action
 * bar handler.
 */
package com.brasarex.library.controller;

import android.os.Bundle;
import android.view.Menu;

public interface ActionBarHandlerInterface {

    boolean onCreateOptionsMenu(Menu menu);
    void onPrepareOptionsMenu(Menu menu);
    void reconfigureSlidingMenu();
    void configureSecondarySlidingMenu();
    void configureSlidingMenu(Bundle savedInstanceState);
}
