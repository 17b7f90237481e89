/*
 * Presents a primary Session and a ReaderSession as a single Session. Command execution, open
 * state, reselection and selection results all come from the primary session. The reader session
 * is used only by close, which shuts down both sessions.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionException
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.commands.Command
import com.assaabloy.seos.access.commands.CommandResult
import com.assaabloy.seos.access.domain.SelectionResult

class CompositeSession(
    private val primarySession: Session,
    private val readerSession: ReaderSession
) : Session {

    /**
     * The primary session is closed first, so if its close throws, readerSession.close is never
     * reached.
     */
    override fun close() {
        primarySession.close()
        readerSession.close()
    }

    override fun <T> execute(command: Command<T>?): CommandResult<T>? {
        return primarySession.execute(command)
    }

    override fun isOpen(): Boolean {
        return primarySession.isOpen
    }

    @Throws(SessionException::class)
    override fun reSelect(sessionParameters: SessionParameters?) {
        primarySession.reSelect(sessionParameters)
    }

    override fun selectionResult(): SelectionResult? {
        return primarySession.selectionResult()
    }
}
