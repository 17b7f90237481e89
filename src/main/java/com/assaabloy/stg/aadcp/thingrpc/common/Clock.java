package com.assaabloy.stg.aadcp.thingrpc.common;

/**
 * Clock used by Thing RPC components.
 */
public interface Clock {

  /** Get current clock value. */
  long getTime();

  /**
   * Set the clock.
   */
  void setTime( long time );

}
