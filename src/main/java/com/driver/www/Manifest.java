/*
 * Holds the app's custom Mi Push receive permission name as a string constant.
 */
package com.driver.www;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.driver.www.permission.MIPUSH_RECEIVE";
  }
}
