package com.telbetix.monitor;

/**
 * Three constants, WEBUP, PROVIDER and AS400, with no fields or methods.
 */
public enum MonitorSource {
  WEBUP, PROVIDER, AS400
}
