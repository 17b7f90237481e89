/*
 * Declares an empty interface, so it adds no methods to any type that implements it.
 */
package app.keystore;

public interface EccKeyMarker {

}
