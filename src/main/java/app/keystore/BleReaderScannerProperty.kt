/*
 * Wraps the handler property of one BleReaderScanner as a bound, mutable property reference. The
 * get and set methods go straight through the receiver, cast to BleReaderScanner.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to the scan callback of a [BleReaderScanner].
 */
class BleReaderScannerProperty(receiver: BleReaderScanner) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as BleReaderScanner).handler
    }

    /**
     * The name and the signature are decoded again on each read, from provider values XORed with
     * fixed constants. The results are not cached.
     */
    override val name: String
        get() = StringDecoder.decodeLong("",
            (StringBaseProvider.value() xor 0xfcf45a9a.toInt()).toChar(),
            (StringMaskProvider.value() xor 0x58d0506d).toChar(),
            (StringSeedProvider.value() xor 0xe5c60be).toChar())

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BleReaderScanner::class.java)
    }

    override fun getSignature(): String {
        return StringDecoder.decode("",
            (StringSeedProvider.value() xor 0xe5c60cf).toChar(),
            (StringMaskProvider.value() xor 0x58d0506a).toChar())
    }

    /**
     * A value that is not a ConnectionHandler, including null, fails the cast and throws before
     * the field is written.
     */
    override fun set(value: Any?) {
        (receiver as BleReaderScanner).handler = value as BleReaderScanner.ConnectionHandler
    }
}
