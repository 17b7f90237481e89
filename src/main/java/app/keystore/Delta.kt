package app.keystore

/** A statistics report: how long storing the chain took and how long committing it took (`DigestStore`). */
class Delta(durationMs: Int, commitMs: Int) :
    KeyedError(ErrorConstants.Type.STORE_TIME, Pair("duration", durationMs), Pair("commit", commitMs))
