/*
 * OutputStream whose two write overloads do nothing, so all written bytes are dropped; flush and
 * close keep OutputStream's inherited no-op behaviour.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import java.io.IOException;
import java.io.OutputStream;

/** A stream that discard written data. */
public class NullOutputStream extends OutputStream {

  @Override
  public void write( byte[] buffer, int offset, int length ) throws IOException {
  }

  @Override
  public void write( int byt ) throws IOException {
  }

}
