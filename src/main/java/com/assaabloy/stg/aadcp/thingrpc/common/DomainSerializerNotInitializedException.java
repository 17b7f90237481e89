/*
 * Unchecked exception that carries only a message; it has no cause constructor.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class DomainSerializerNotInitializedException extends RuntimeException {
  public DomainSerializerNotInitializedException(String msg) {
    super(msg);
  }
}
