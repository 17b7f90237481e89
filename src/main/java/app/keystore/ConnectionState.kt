package app.keystore

/** The mobile keys' connection state (`BaseMobileKeys.connectionState`); no caller reads a member. */
class ConnectionState
