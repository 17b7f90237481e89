/*
 * Generic contract for a type that exposes raw key byte arrays and builds a SymmetricKeysetObject
 * subtype from a KeyStoreSource.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.SymmetricKeysetObject;

import java.util.List;

public interface KeysetDerivable<K extends SymmetricKeysetObject<?>> {

    public List<byte[]> keyBytes();

    public K derive(KeyStoreSource source);
}
