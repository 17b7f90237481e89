/*
 * Lists the two conversation kinds, each with a wire name and a single-round-trip flag; fromString
 * maps a wire name back to its constant and toString returns it.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public enum ConType {

  CALL( "call", true ),
  EVENT( "event", true );

  private final String name;
  private final boolean isSingleRoundTrip;

  ConType( final String name, boolean isSingleRoundTrip ) {
    this.name = name;
    this.isSingleRoundTrip = isSingleRoundTrip;
  }

  public boolean isSingleRoundTrip() {
    return isSingleRoundTrip;
  }

  /**
   * Matching is exact and case sensitive: "Call", an unknown name or null throws
   * IllegalArgumentException instead of returning null.
   */
  public static ConType fromString( final String name ) {
    if( name == null ) {
      throw new IllegalArgumentException( "bad con type name, cannot be null" );
    }
    switch( name ) {
      case "call":
        return ConType.CALL;
      case "event":
        return ConType.EVENT;
      default:
        throw new IllegalArgumentException( "bad con type name: "+name );
    }
  }

  public String string() {
    return name;
  }

  @Override
  public String toString() {
    return string();
  }
}
