package app.keystore

import android.os.AsyncTask

public class AsyncCallbackTask(
    @JvmField val work: () -> Any?,
    @JvmField val onSuccess: (Any?) -> Unit?,
    @JvmField val onError: (Throwable) -> Unit
) : AsyncTask<Void, Void, Any?>() {

    private lateinit var failure: Throwable

    override fun doInBackground(vararg params: Void?): Any? {
        return try {
            work()
        } catch (error: Throwable) {
            failure = error
            null
        }
    }

    // Without a result, or when the success handler yields nothing, the stored failure is reported.
    override fun onPostExecute(result: Any?) {
        if (result == null || onSuccess(result) == null) {
            onError(failure)
        }
    }
}
