/*
 * Stateless adapter exposing Session.packet() as a (Session) -> Packet function.
 */
package app.keystore

object PayloadExtractor : (Session) -> Packet {
    override fun invoke(session: Session): Packet {
        return session.packet()
    }
}
