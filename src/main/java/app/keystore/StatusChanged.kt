package app.keystore

/** A statistics report: the profile's status changed to [status] (`MixpanelTracker.onStatus`). */
class StatusChanged(status: Int) : KeyedError(ErrorConstants.Type.STATUS_CHANGED, Pair("status", status))
