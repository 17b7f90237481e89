/*
 * Exposes the peripheralController property of one BleReaderOuter as a bound, mutable Kotlin
 * property reference that can read, write and describe that property. The get and set methods cast
 * the stored receiver back to BleReaderOuter on every call. The name and getSignature members
 * build their text at runtime through StringDecoder.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable property reference to the controller of a [BleReaderOuter].
 */
class BleReaderOuterProperty(receiver: BleReaderOuter) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as BleReaderOuter).peripheralController
    }

    override val name: String
        get() = StringDecoder.decode("",
            (StringKeyProvider.value() xor 0xb86ed7ba.toInt()).toChar(),
            (StringMaskProvider.value() xor 0x58d0506f).toChar())

    /**
     * The owner is always the BleReaderOuter class itself, not the runtime class of the receiver.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BleReaderOuter::class.java)
    }

    override fun getSignature(): String {
        return StringDecoder.decodeLong("",
            (StringSeedProvider.value() xor 0xe5c6009).toChar(),
            (StringSeedProvider.value() xor 0xe5c605a).toChar(),
            (StringMaskProvider.value() xor 0x58d0506a).toChar())
    }

    /**
     * A null or mistyped value makes this cast throw, so the property is never left holding a
     * non-PeripheralController.
     */
    override fun set(value: Any?) {
        (receiver as BleReaderOuter).peripheralController = value as PeripheralController
    }
}
