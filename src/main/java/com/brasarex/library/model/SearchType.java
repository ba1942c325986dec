/*
 * Describes one search mode: an id, a display name, a match option and an exact-phrase flag, plus
 * a selected flag for the UI. The two-argument constructor fills these fields from a profile
 * number, with names taken from localized strings, while the no-argument constructor gives a plain
 * "contains" search with an empty name.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;

public class SearchType extends BrasaRexObject {
  /**
   * These match-option codes are separate from the PROFILE_* inputs; PROFILE_TEXT_LITERAL reuses
   * CONTAINS and differs from the default only in id, name and exactPhrase.
   */
  private static final long CONTAINS = 1;
  private static final long START_BY = 2;
  private static final long FINISH_BY = 3;
  public static final int PROFILE_DEFAULT = 0;
  public static final int PROFILE_START_BY = 1;
  public static final int PROFILE_FINISH_BY = 2;
  public static final int PROFILE_TEXT_LITERAL = 3;
  private long id;
  private String name;
  private boolean selected;
  private boolean exactPhrase;
  private long searchOption;

  public SearchType() {
    this.id = 0;
    this.searchOption = CONTAINS;
    this.name = "";
    this.exactPhrase = false;
    this.selected = false;
  }

  /**
   * Leaves selected at Java's default of false, because applyProfile never sets it.
   */
  public SearchType(int searchProfile, Context context) {
    applyProfile(searchProfile, context);
  }

  /**
   * For each known profile the id equals the profile number (START_BY gives id 1, FINISH_BY id 2,
   * TEXT_LITERAL id 3). Any other value, such as 7, falls to the default branch: id 0, CONTAINS,
   * the generic search label, no exact phrase.
   */
  private void applyProfile(int searchProfile, Context context) {
    switch (searchProfile) {
      case PROFILE_START_BY:
        this.id = 1;
        this.searchOption = START_BY;
        this.name = context.getString(R.string.search_type_start_by);
        this.exactPhrase = true;
        break;
      case PROFILE_FINISH_BY:
        this.id = 2;
        this.searchOption = FINISH_BY;
        this.name = context.getString(R.string.search_type_finish_by);
        this.exactPhrase = true;
        break;
      case PROFILE_TEXT_LITERAL:
        this.id = 3;
        this.searchOption = CONTAINS;
        this.name = context.getString(R.string.search_type_text_literal);
        this.exactPhrase = true;
        break;
      case PROFILE_DEFAULT:
      default:
        this.id = 0;
        this.searchOption = CONTAINS;
        this.name = context.getString(R.string.search);
        this.exactPhrase = false;
        break;
    }
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isExactPhrase() {
    return exactPhrase;
  }

  public void setExactPhrase(boolean exactPhrase) {
    this.exactPhrase = exactPhrase;
  }

  public long getSearchOption() {
    return searchOption;
  }

  public void setSearchOption(long searchOption) {
    this.searchOption = searchOption;
  }

  /**
   * Returns the same id, so for instances built from a profile the object id is the profile
   * number.
   */
  @Override
  public long getCpObjectId() {
    return this.id;
  }
}
