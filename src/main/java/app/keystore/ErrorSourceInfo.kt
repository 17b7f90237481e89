package app.keystore

/** Where a report of an exception comes from (`ExceptionReport`'s source value). Written from its callers. */
interface ErrorSourceInfo {
    fun describe(): String
}
