/*
 * Shared fragment names, -1 request and fun numbers, and a session prefix.
 */
package com.telbetix.monitor;

public class MonitorConstants {
  /*
   * FRAGMENT CONSTANTS
   */
  public static final String TOTAL_AUT_FRAGMENT = "TOTALAUT";
  public static final String TOTAL_FUN_FRAGMENT = "TOTALFUN";
  public static final String TOTAL_REQUEST_FRAGMENT = "TOTALREQ";
  public static final String LIFECYCLE_FRAGMENT = "LFCY_PHASE";

  /**
   * new Long makes distinct objects, so compare these with equals, not ==.
   */
  public static final Long NO_WEBUP_FUN_REQUEST_NUMBER = new Long(-1);
  public static final Long NO_WEBUP_FUN_FUN_NUMBER = new Long(-1);

  public static final String ALL_SESSIONS_PREFIX = "all";
}
