/*
 * Bound one-argument function reference on a Context that fetches a system service by name. Its
 * name and signature strings are derived on each access, through StringDecoder from key sources.
 */
package app.keystore

import android.content.Context
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class SystemServiceReference(context: Context?) : FunctionReference(
    1,
    context
), (String) -> Any? {
    override fun getSignature(): String = StringDecoder.decodeWithThreeKeys(
        "",
        (PrimaryKeySource.key() xor 0x58d05088).toChar(),
        (QuaternaryKeySource.key() xor 0xe5c60f1).toChar(),
        (SecondaryKeySource.key() xor 0xfcf45aab.toInt()).toChar()
    )

    override val name: String
        get() = StringDecoder.decodeWithTwoKeys(
            "",
            (SecondaryKeySource.key() xor 0xfcf45abc.toInt()).toChar(),
            (TertiaryKeySource.key() xor 0xb86ed7ad.toInt()).toChar()
        )

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(Context::class.java)

    override fun invoke(str: String): Any? {
        // A null Context passed to the constructor makes this cast fail at invocation, and
        // getSystemService returns null for a name it doesn't know.
        return (this.receiver as Context).getSystemService(str)
    }
}
