package app.keystore

/** The JVM's own nanosecond clock, the default of `TimedLock` (not `android.os.SystemClock`). */
class SystemClock : NanoClock {
    override fun nanoTime(): Long = System.nanoTime()
}
