/*
 * Exposes the peripheralController property of a BleReaderOuter as a mutable Kotlin property
 * reference, which reads and writes it through get and set.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OpeningRequestProperty(receiver: BleReaderOuter) : MutablePropertyReference0(receiver) {
    override fun get(): Any? = (receiver as BleReaderOuter).peripheralController

    /**
     * The name is rebuilt by StringDecoder on each access from characters derived from
     * PrimaryMask.seed(), and nothing is cached.
     */
    override val name: String get() = StringDecoder.decodeWithTwoKeys(
        "",
        (PrimaryMask.seed() xor 0x58d0507d).toChar(),
        (PrimaryMask.seed() xor 0x58d05065).toChar(),
    )

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(BleReaderOuter::class.java)

    override fun getSignature(): String = StringDecoder.decodeWithTwoKeys(
        "",
        (SecondaryMask.seed() xor 0xb86ed715.toInt()).toChar(),
        (TertiaryMask.seed() xor 0xfcf45aa8.toInt()).toChar(),
    )

    /**
     * A null value, or any value that is not a PeripheralController, makes the cast throw, so the
     * property is left unchanged.
     */
    override fun set(value: Any?) {
        (receiver as BleReaderOuter).peripheralController = value as PeripheralController
    }
}
