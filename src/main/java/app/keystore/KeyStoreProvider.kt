package app.keystore

import java.security.KeyStore

object KeyStoreProvider : () -> KeyStore {
    // The thrown exception is always caught; the key store comes from the factory.
    override fun invoke(): KeyStore = try {
        throw NullPointerException()
    } catch (e: Exception) {
        KeyStoreCrypto.Factory.createKeyStore(KeyStoreCrypto.loader)
    }
}
