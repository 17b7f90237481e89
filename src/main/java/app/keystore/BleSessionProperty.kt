/*
 * Bound mutable property reference over BleReaderOuter.peripheralController, where get and set
 * forward to the receiver given at construction and owner, name and signature describe it for
 * Kotlin reflection.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class BleSessionProperty(receiver: BleReaderOuter?) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer {
        return BleReaderOuter::class
    }
    override val name: String
        get() {
            // Rebuilt on each read from two chars, each the low 16 bits of a generator's next int
            // xored with a constant.
            return StringDecoder.decodePair("", (SplitMix64.nextInt() xor 0x58d050d7).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45aa9.toInt()).toChar())
        }
    override fun getSignature(): String {
        return StringDecoder.decodeTriple("", (RandomSource.nextInt() xor 0xb86ed77b.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c604e).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60bf).toChar())
    }

    override fun get(): Any? {
        return (receiver as BleReaderOuter).peripheralController
    }

    /**
     * Throws if the receiver is null or the value is not a PeripheralController.
     */
    override fun set(value: Any?) {
        (receiver as BleReaderOuter).peripheralController = value as PeripheralController
    }
}
