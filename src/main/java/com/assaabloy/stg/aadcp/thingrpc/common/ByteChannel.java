package com.assaabloy.stg.aadcp.thingrpc.common;

/** 
 * Simple interface for reading/writing raw bytes.
 */
public interface ByteChannel {
  
  /** Write bytes to channel. */
  void write( boolean encrypt, byte[]... bytes );
  
  /** Read bytes from channel */
  byte[] read();
  
  /**
   * Declares no checked exception, so failures must surface as unchecked exceptions.
   */
  void close();

}
