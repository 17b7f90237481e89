package app.keystore

/** The control message that [CipherSessionHolder.addHeader] sends: the same thing as [Message]. */
typealias PacketHeader = Message
