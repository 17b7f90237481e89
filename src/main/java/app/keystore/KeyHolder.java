/*
 * Gives access to a single java.security.Key through getKey.
 */
package app.keystore;

import java.security.Key;

public interface KeyHolder {

    Key getKey();
}
