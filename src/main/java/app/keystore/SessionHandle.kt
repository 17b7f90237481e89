package app.keystore

/** Names one card session the codec holds; compared by identity. */
class SessionHandle
