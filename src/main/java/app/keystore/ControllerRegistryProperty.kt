/*
 * Implements a mutable property reference bound to one PeripheralController, so generic code can
 * read and replace that controller's readerRegistry through get and set.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class ControllerRegistryProperty(receiver: PeripheralController) : MutablePropertyReference0(receiver) {
    override fun get(): Any? = (receiver as PeripheralController).readerRegistry

    /**
     * The name and signature are rebuilt on every access from decoder calls fed by generator
     * outputs, so each read advances those generators.
     */
    override val name: String get() = StringDecoder.decodeA(
        "", (SplitMix64.nextInt() xor 0x58d050b8).toChar(), (Xoroshiro128Plus.nextInt() xor 0xfcf45a4f.toInt()).toChar(),
        (Xoroshiro128Plus.nextInt() xor 0xfcf45aab.toInt()).toChar(),
    )

    override fun getOwner(): KDeclarationContainer = PeripheralController::class

    override fun getSignature(): String = StringDecoder.decodeA(
        "", (XorShift128Plus.nextInt() xor 0xe5c604d).toChar(), (RandomSource.nextInt() xor 0xb86ed7bc.toInt()).toChar(),
        (SplitMix64.nextInt() xor 0x58d0506f).toChar(),
    )

    /**
     * A value that is not a ReaderRegistry fails the cast and leaves the field unchanged.
     */
    override fun set(value: Any?) { (receiver as PeripheralController).readerRegistry = value as ReaderRegistry }
}
