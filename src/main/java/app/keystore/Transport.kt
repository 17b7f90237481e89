package app.keystore

/** The link an [AdvertisingController] is made with and hands out; its callers only hold it. Written from its callers. */
interface Transport
