/*
 * Implements a mutable property reference bound to one BleReaderOuter, exposing its centralSession
 * for reading and replacement through get and set.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class OuterScannerProperty(receiver: BleReaderOuter) : MutablePropertyReference0(receiver) {
    override fun get(): Any? = (receiver as BleReaderOuter).centralSession

    /**
     * The name is recomputed on every read, and each read advances the generators it draws from.
     */
    override val name: String get() = StringDecoder.decodeA(
        "", (SplitMix64.nextInt() xor 0x58d0509a).toChar(), (XorShift128Plus.nextInt() xor 0xe5c6089).toChar(),
        (Xoroshiro128Plus.nextInt() xor 0xfcf45aa9.toInt()).toChar(),
    )

    override fun getOwner(): KDeclarationContainer = BleReaderOuter::class

    override fun getSignature(): String = StringDecoder.decodeB(
        "", (SplitMix64.nextInt() xor 0x58d0500f).toChar(), (SplitMix64.nextInt() xor 0x58d05065).toChar(),
    )

    /**
     * The assigned value must be a BleReaderScanner, or the cast throws before the field changes.
     */
    override fun set(value: Any?) { (receiver as BleReaderOuter).centralSession = value as BleReaderScanner }
}
