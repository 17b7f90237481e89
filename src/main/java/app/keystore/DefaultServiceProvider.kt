/*
 * No-argument function object that returns the ServiceHandle held in SharedHolder.provider.
 */
package app.keystore

object DefaultServiceProvider : () -> ServiceHandle {

    override fun invoke(): ServiceHandle {
        return SharedHolder.provider
    }
}
