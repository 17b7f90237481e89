/*
 * A (Session) -> Boolean predicate that is true when the given session reports itself open.
 */
package app.keystore

import com.assaabloy.seos.access.Session

object SessionOpenCheck : (Session) -> Boolean {
    override fun invoke(session: Session): Boolean {
        return isSessionOpen(session)
    }

    fun isSessionOpen(session: Session): Boolean {
        return session.isOpen
    }

}
