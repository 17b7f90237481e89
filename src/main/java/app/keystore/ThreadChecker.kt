package app.keystore

import android.os.Looper

/**
 * The API's calls that change the endpoint are made on the main thread.
 */
class ThreadChecker {
    fun requireOnMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }
}
