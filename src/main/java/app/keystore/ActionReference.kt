/*
 * Wraps a call to ActionHost.perform as a bound, zero-argument Kotlin function reference, so an
 * ActionHost action can be passed wherever a () -> Any? is expected. Invoking it runs the action
 * on the stored receiver. The owner, name and signature supply the data Kotlin reflection reads.
 */
package app.keystore

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ActionReference(receiver: ActionHost) : FunctionReference(0, receiver), Function0<Any?> {
    override fun invoke() {
        dispatchAction()
    }

    fun dispatchAction() {
        // The cast holds because the constructor only accepts an ActionHost as the bound receiver.
        ActionHost.perform(receiver as ActionHost)
    }

    /**
     * Rebuilt by StringDecoder.decodeAlt on every call rather than stored in a field.
     */
    override fun getSignature(): String {
        return StringDecoder.decodeAlt(
            "",
            (0x58d050ae xor XorKeySourceB.nextInt()).toChar(),
            (0x58d05064 xor XorKeySourceB.nextInt()).toChar()
        )
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ActionHost::class.java)
    }

    override val name: String
        get() = StringDecoder.decodeAlt(
            "",
            (0xfcf45ac2.toInt() xor XorKeySourceC.nextInt()).toChar(),
            (0xe5c60bb xor CharKeyB.nextInt()).toChar()
        )
}
