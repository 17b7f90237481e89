package app.keystore

import com.assaabloy.seos.access.apdu.StatusWord

/** A reader APDU that could not be relayed to the vault's reader session (`ApduExchange`), with the status it ends in. Written from its callers. */
class ApduFailure(message: String, cause: Throwable?, val status: StatusWord) : Exception(message, cause) {
    constructor(message: String, status: StatusWord) : this(message, null, status)
}
