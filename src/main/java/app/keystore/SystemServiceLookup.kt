package app.keystore

import android.content.Context

/**
 * Looks a system service up by its name.
 */
class SystemServiceLookup(private val context: Context) : (String) -> Any? {

    override fun invoke(name: String): Any? = context.getSystemService(name)
}
