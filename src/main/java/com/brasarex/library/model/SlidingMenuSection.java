/*
 * Pairs a fixed sliding-menu section id with its display name and can be passed through Java
 * serialization. The constants give section ids 1 to 16.
 */
package com.brasarex.library.model;

import java.io.Serializable;

public class SlidingMenuSection implements Serializable {
  /**
   * The constructor takes its sectionId from these values, which run without gaps from 1 to 16.
   */
  public static final int SECTION_HOME = 1;
  public static final int SECTION_PRODUCTS = 2;
  public static final int SECTION_CLIENTS = 3;
  public static final int SECTION_ORDERS = 4;
  public static final int SECTION_MANAGEMENT = 5;
  public static final int SECTION_TASKS = 6;
  public static final int SECTION_INTERESTS = 7;
  public static final int SECTION_ALERTS = 8;
  public static final int SECTION_FAVORITES = 9;
  public static final int SECTION_SETTINGS = 10;
  public static final int SECTION_MANAGEMENT_2 = 11;
  public static final int SECTION_MANAGEMENT_3 = 12;
  public static final int SECTION_DASHBOARD = 13;
  public static final int SECTION_CATALOG = 14;
  public static final int SECTION_BOOKS = 15;
  public static final int SECTION_PORTFOLIOS = 16;
  private String name;
  private int id;

  public SlidingMenuSection(int sectionId, String sectionName) {
    this.id = sectionId;
    this.name = sectionName;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }
}
