package app.keystore

/** Where an `IdleCheck` comes from; the check keeps it and calls no member of it. Written from its callers. */
interface CheckSource
