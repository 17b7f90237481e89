/*
 * A shared function object that returns a new Handler on every call. Each Handler is bound to the
 * calling thread's Looper.
 */
package app.keystore

import android.os.Handler

class HandlerFactory2 : () -> Handler {

    override fun invoke(): Handler = Handler()

    companion object {
        @JvmField
        val INSTANCE = HandlerFactory2()
    }
}
