/*
 * Bound mutable property reference over PeripheralController.readerRegistry, where get and set
 * forward to the receiver given at construction and owner, name and signature describe it for
 * Kotlin reflection.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class PeripheralControllerProperty(receiver: PeripheralController?) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer {
        return PeripheralController::class
    }
    override val name: String
        get() {
            // Rebuilt on each read from three chars, each the low 16 bits of a generator's next
            // int xored with a constant.
            return StringDecoder.decodeTriple("", (XorShift128Plus.nextInt() xor 0xe5c6095).toChar(), (RandomSource.nextInt() xor 0xb86ed748.toInt()).toChar(), (XorShift128Plus.nextInt() xor 0xe5c60be).toChar())
        }
    override fun getSignature(): String {
        return StringDecoder.decodePair("", (SplitMix64.nextInt() xor 0x58d05070).toChar(), (SplitMix64.nextInt() xor 0x58d0506e).toChar())
    }

    override fun get(): Any? {
        return (receiver as PeripheralController).readerRegistry
    }

    /**
     * Throws if the receiver is null or the value is not a ReaderRegistry.
     */
    override fun set(value: Any?) {
        (receiver as PeripheralController).readerRegistry = value as ReaderRegistry
    }
}
