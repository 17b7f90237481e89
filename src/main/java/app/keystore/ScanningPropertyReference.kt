/*
 * Mutable property reference over a Session's component: get and set read and write that field
 * directly, and the cast in set throws for anything that isn't a SessionComponent. The owner is
 * the Session Kotlin class, while the name and signature are assembled at call time from
 * characters computed by XOR.
 */
package app.keystore

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ScanningPropertyReference : MutablePropertyReference0 {
    constructor(receiver: Session) : super(receiver)

    override fun get(): Any? {
        return (receiver as Session).component
    }

    override fun set(value: Any?) {
        (receiver as Session).component = value as SessionComponent
    }

    override fun getName(): String {
        // The name is joined from three such characters, with an empty first argument.
        return u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ(
            "",
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c602a).toChar(),
            (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed70b.toInt()).toChar(),
            (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506e).toChar()
        )
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Session::class.java)
    }

    override fun getSignature(): String {
        return u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ(
            "",
            (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45afe.toInt()).toChar(),
            (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c60b9).toChar()
        )
    }
}
