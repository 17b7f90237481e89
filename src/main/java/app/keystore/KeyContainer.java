/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package app.keystore;

public interface KeyContainer {

}
