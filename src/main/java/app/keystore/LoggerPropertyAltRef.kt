/*
 * A mutable property reference bound to a BleReaderOuter instance that reads and writes that
 * instance's centralSession. Reflection sees its name and signature through strings built at
 * runtime from XOR-derived characters.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class LoggerPropertyAltRef(outer: BleReaderOuter) : MutablePropertyReference0(outer) {
    override fun get(): Any? {
        // Casts the bound receiver back to BleReaderOuter, so a receiver of any other type throws
        // ClassCastException.
        return (this.receiver as BleReaderOuter).centralSession
    }

    /**
     * A value that is not a BleReaderScanner fails the cast before centralSession is touched.
     */
    override fun set(value: Any?) {
        (this.receiver as BleReaderOuter).centralSession = value as BleReaderScanner
    }

    /**
     * Each read rebuilds the name from a helper call on an empty prefix and three XOR-derived
     * characters.
     */
    override val name: String
        get() = u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
            "",
            (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aaf.toInt()).toChar(),
            (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45af6.toInt()).toChar(),
            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506b).toChar()
        )

    /**
     * Reports the BleReaderOuter Kotlin class as the container that declares the property.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BleReaderOuter::class.java)
    }

    /**
     * The signature is built by the same kind of helper call, using two XOR-derived characters.
     */
    override fun getSignature(): String {
        return u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
            "",
            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d050bb).toChar(),
            (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aaa.toInt()).toChar()
        )
    }
}
