package app.keystore

import java.io.IOException

/** A reader channel's failure as its transport sees it (`DeviceSession.connect`/`exchange`). Written from its callers. */
class DeviceException(message: String?) : IOException(message)
