package app.keystore

/** A statistics report that a bidirectional reader took an APDU over the exchange (`ApduExchange`). Written from its caller. */
class ReaderEvent : KeyedError(ErrorConstants.Type.DEFAULT)
