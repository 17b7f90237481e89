/*
 * Exposes Context.getSystemService as a function reference that takes a service name and returns
 * the service or null.
 */
package app.keystore

import android.content.Context
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class SystemServiceReference(context: Context) : FunctionReference(1, context), Function1<String, Any?> {
   override fun invoke(name: String): Any? {
      return (this.receiver as Context).getSystemService(name)
   }

   /**
    * Built at runtime by StringDecoder from three characters, each a key-source int XORed with a
    * constant.
    */
   override val name: String
      get() = StringDecoder.decodeA("", (CharKeyC.nextInt() xor 0xb86ed71e.toInt()).toChar(), (XorKeySourceB.nextInt() xor 0x58d05096).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45aaa.toInt()).toChar())

   override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(Context::class.java)

   /**
    * Built the same way from other key characters.
    */
   override fun getSignature(): String = StringDecoder.decodeA("", (XorKeySourceB.nextInt() xor 0x58d05076).toChar(), (XorKeySourceC.nextInt() xor 0xfcf45a0a.toInt()).toChar(), (CharKeyB.nextInt() xor 0xe5c60bb).toChar())
}
