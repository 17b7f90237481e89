/*
 * Creates a new Handler on each call, bound to the calling thread's Looper.
 */
package app.keystore

import android.os.Handler

internal object HandlerFactory : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler()
    }
}
