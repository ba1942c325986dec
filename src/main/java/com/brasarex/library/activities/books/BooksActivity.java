/*
 * Base for the book screens. It loads the BOOKS module configuration, and it takes an optional
 * action-bar title from the launching Intent, stored as an empty string when absent so setTitle
 * keeps the inherited title. A static helper reads whether a lone chapter should show its
 * subchapters from the "books_settings" preferences.
 */
package com.brasarex.library.activities.books;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.ModuleConfigurations;

public class BooksActivity extends MyActivity {
	private static final String LOG_TAG = "BooksActivity";

	public static final String INTENT_EXTRA_BOOK_AB_TITLE = "intent_extra_catalog_ab_title";
	public static final String INTENT_EXTRA_BOOK = "bookIntentExtra";

	protected String actionBarTitle;

	protected ModuleConfigurations moduleConfigurations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		moduleConfigurations = Configurations.newInstance(this, "BOOKS");

		if (getIntent().hasExtra(INTENT_EXTRA_BOOK_AB_TITLE)) {
			actionBarTitle = getIntent().getStringExtra(INTENT_EXTRA_BOOK_AB_TITLE);
		} else {
			actionBarTitle = "";
		}
	}

	@Override
	public void setTitle(TextView homeTitle) {
		super.setTitle(homeTitle);
		// An empty title leaves the text that super.setTitle already set.
		if (!actionBarTitle.isEmpty()) {
			homeTitle.setText(actionBarTitle);
		}
	}

	public static boolean singleChapterShowSubchapters(Context context) {
		SharedPreferences sp = context.getSharedPreferences("books_settings", Context.MODE_PRIVATE);
		// Stored as a string, not a boolean; a missing value reads as "false", and only the exact
		// text "true" returns true.
		String oSingleChapterShowSubchapters = sp.getString("books_single_chapter_show_subchapters", "false");
		return oSingleChapterShowSubchapters.equals("true");
	}
}
