/*
 * A mutable property reference bound to a BleReaderOuter that reads and writes its centralSession.
 * It behaves like LoggerPropertyAltRef, but its name and signature come from different characters.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class LoggerPropertyRef(outer: BleReaderOuter) : MutablePropertyReference0(outer) {
    override fun get(): Any? {
        // The receiver must be a BleReaderOuter, or the cast throws ClassCastException.
        return (this.receiver as BleReaderOuter).centralSession
    }

    override fun set(value: Any?) {
        (this.receiver as BleReaderOuter).centralSession = value as BleReaderScanner
    }

    /**
     * Built on each read from an empty prefix and two characters derived by XOR.
     */
    override val name: String
        get() = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
            "",
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60f7).toChar(),
            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506f).toChar()
        )

    /**
     * Gives reflection the BleReaderOuter class as the owner of the property.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BleReaderOuter::class.java)
    }

    override fun getSignature(): String {
        return u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
            "",
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60d0).toChar(),
            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed7ad.toInt()).toChar()
        )
    }
}
