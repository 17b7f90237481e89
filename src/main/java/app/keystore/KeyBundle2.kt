/*
 * Stores key bytes and their Source as KeyMaterial, keeping the passed array itself rather than a
 * copy.
 */
package app.keystore

open class KeyBundle2 : KeyMaterial {
    override val keyBytes: ByteArray
    override val source: KeyMaterial.Source

    constructor(k: ByteArray, source: KeyMaterial.Source) {
        keyBytes = k
        this.source = source
    }
}
