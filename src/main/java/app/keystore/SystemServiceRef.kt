package app.keystore

import android.content.Context

/**
 * Resolves a system service by name from [context].
 */
class SystemServiceRef(private val context: Context) : (String) -> Any? {

    override fun invoke(name: String): Any? {
        return context.getSystemService(name)
    }
}
