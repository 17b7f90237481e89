package app.keystore;

import java.security.Key;

/** A symmetric key that can hand out its JCA key. */
public interface KeyProvider {
    Key getKey();
}
