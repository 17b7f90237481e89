/*
 * Supplier that converts the held Bytes2 to a ByteArray on each call.
 */
package app.keystore

internal class PayloadProvider(private val bytes2: Bytes2) : () -> ByteArray {
    override fun invoke(): ByteArray = bytes2.toByteArray()
}
