package app.keystore

import com.assaabloy.seos.access.Session

class SessionCallback(val callback: (Session?) -> Any?, val session: Session?) : (Session) -> Any? {
    // The argument is ignored; the captured session is passed on instead.
    override fun invoke(ignoredSession: Session): Any? {
        return callback(session)
    }
}
