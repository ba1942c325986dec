/*
 * Gives sortable items one long date for ordering.
 */
package com.brasarex.library.model;

public interface SortByDateInterface {
  long getDate();
}
