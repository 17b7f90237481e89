/*
 * Predicate object that reports whether a given reader session is currently open.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.session.ReaderSession

object ReaderSessionOpenCheck : (ReaderSession) -> Boolean {
    override fun invoke(session: ReaderSession) = session.isSessionOpen
}
