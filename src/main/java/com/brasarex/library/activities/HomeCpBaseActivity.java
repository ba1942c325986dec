/*
 * Empty subclass of MyActivity that adds no members or overrides.
 */
package com.brasarex.library.activities;

import com.brasarex.library.controller.MyActivity;

public class HomeCpBaseActivity extends MyActivity {

}
