/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.brasarex.girbau;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.brasarex.girbau.permission.C2D_MESSAGE";
  }
}
