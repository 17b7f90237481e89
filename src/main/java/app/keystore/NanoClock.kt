package app.keystore

/** A clock that counts nanoseconds (`TimedLock`). Written from its callers. */
interface NanoClock {
    fun nanoTime(): Long
}
