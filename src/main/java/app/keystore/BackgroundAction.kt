/*
 * Runs a no-result action once on an AsyncTask background thread.
 */
package app.keystore

import android.os.AsyncTask

public class BackgroundAction(
    val action: () -> Unit
) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        action()
        return null
    }
}
