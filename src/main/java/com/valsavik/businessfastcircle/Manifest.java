/*
 * Holds permission name strings as constants, grouped in a nested class so callers refer to them
 * as Manifest.permission fields.
 */
package com.valsavik.businessfastcircle;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG = "com.com.businessfastcircle.permission.RECEIVE_MSG";
    public static final String C2D_MESSAGE = "com.com.businessfastcircle.permission.C2D_MESSAGE";
  }
}
