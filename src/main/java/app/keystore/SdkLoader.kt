package app.keystore

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

/**
 * The SDK's parts that reach the vault, the phone's settings and the servers are loaded the first
 * time a call needs them, not when `MobileKeysApi.initialize` builds the object graph.
 * [ConnectionContext] runs [checkLoaded] before every call that opens a reader session, a session
 * or a channel, or uninstalls; [service] stands for the vault until then (each of its calls loads
 * it first), and [deferred] does the same for another part.
 */
class SdkLoader(loadVault: () -> SecureElementService) {
    private val vault = lazy(loadVault)

    fun checkLoaded(): SecureElementService = vault.value

    val service: SecureElementService = deferred(SecureElementService::class.java) { vault.value }

    companion object {
        /** A [type] whose implementation [load] builds when one of its members is first called. */
        @JvmStatic
        fun <T : Any> deferred(type: Class<T>, load: () -> T): T {
            val part = lazy(load)
            return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
                if (method.declaringClass == Any::class.java) {
                    return@newProxyInstance when (method.name) {
                        "equals" -> proxy === args?.get(0)
                        "hashCode" -> System.identityHashCode(proxy)
                        else -> type.name + "(deferred)"
                    }
                }
                try {
                    method.invoke(part.value, *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            })
        }
    }
}
