/*
 * Mutable bound property reference on a BleReaderOuter receiver that reads and writes its
 * peripheralController. Its name and signature strings are computed again on each access, through
 * StringDecoder from key sources.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ReceiverPropertyReference(ref: BleReaderOuter?) : MutablePropertyReference0(
    ref
) {
    override val name: String
        get() = StringDecoder.decodeWithTwoKeys(
            "",
            (QuaternaryKeySource.key() xor 0xe5c60ae).toChar(),
            (SecondaryKeySource.key() xor 0xfcf45aaa.toInt()).toChar()
        )

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(BleReaderOuter::class.java)

    override fun getSignature(): String = StringDecoder.decodeWithTwoKeys(
        "",
        (QuaternaryKeySource.key() xor 0xe5c60dc).toChar(),
        (TertiaryKeySource.key() xor 0xb86ed7aa.toInt()).toChar()
    )

    /**
     * The receiver is cast to BleReaderOuter and the value to PeripheralController, so a null
     * receiver or a value of another type makes the call throw.
     */
    override fun set(obj: Any?) {
        (this.receiver as BleReaderOuter).peripheralController = obj as PeripheralController
    }

    override fun get(): Any? {
        return (this.receiver as BleReaderOuter).peripheralController
    }
}
