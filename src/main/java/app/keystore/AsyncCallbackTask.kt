package app.keystore

import android.os.AsyncTask

public class AsyncCallbackTask<T>(
    @JvmField val work: () -> T,
    @JvmField val onSuccess: (T) -> Unit?,
    @JvmField val onError: (Throwable) -> Unit
) : AsyncTask<Void, Void, T>() {

    private lateinit var failure: Throwable

    override fun doInBackground(vararg params: Void?): T? {
        return try {
            work()
        } catch (error: Throwable) {
            failure = error
            null
        }
    }

    // Without a result, or when the success handler yields nothing, the stored failure (or a state error if none was stored) is reported.
    override fun onPostExecute(result: T) {
        if (result == null || onSuccess(result) == null) {
            onError(if (::failure.isInitialized) failure else IllegalStateException("No result"))
        }
    }
}
