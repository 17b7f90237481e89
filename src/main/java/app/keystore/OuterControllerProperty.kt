/*
 * Implements a mutable property reference bound to one BleReaderOuter, so generic code can read
 * and replace its peripheralController through get and set.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class OuterControllerProperty(receiver: BleReaderOuter) : MutablePropertyReference0(receiver) {
    override fun get(): Any? = (receiver as BleReaderOuter).peripheralController

    /**
     * The name is decoded anew on each access from three generated characters, advancing those
     * generators each time.
     */
    override val name: String get() = StringDecoder.decodeA(
        "", (RandomSource.nextInt() xor 0xb86ed706.toInt()).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45a61.toInt()).toChar(),
        (RandomSource.nextInt() xor 0xb86ed7a9.toInt()).toChar(),
    )

    override fun getOwner(): KDeclarationContainer = BleReaderOuter::class

    override fun getSignature(): String = StringDecoder.decodeB(
        "", (RandomSource.nextInt() xor 0xb86ed715.toInt()).toChar(), (SplitMix64.nextInt() xor 0x58d05064).toChar(),
    )

    /**
     * A value that is not a PeripheralController fails the cast before anything is assigned.
     */
    override fun set(value: Any?) { (receiver as BleReaderOuter).peripheralController = value as PeripheralController }
}
