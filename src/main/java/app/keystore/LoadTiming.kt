package app.keystore

/** A statistics report: how long loading the stored chain took (`DigestStore.fetchStatus`). */
class LoadTiming(durationMs: Int) : KeyedError(ErrorConstants.Type.LOAD_TIME, Pair("duration", durationMs))
