/*
 * Provides a non-reentrant ownership lock keyed by object identity, with millisecond times from
 * the injected clock. acquire succeeds only when unowned and past the cooldown set by
 * releaseAfter; a failed acquire while the owner has held it too long throws instead of returning
 * false.
 */
package app.keystore

import java.util.concurrent.TimeUnit

class TimedLock @JvmOverloads constructor(private val clock: NanoClock = SystemClock()) {
    /**
     * Earliest millisecond at which acquire may succeed; 0 until the first release.
     */
    private var startTime: Long = 0
    /**
     * Time of the last successful acquire, used by checkWindow.
     */
    private var lastTime: Long = 0
    private var owner: Any? = null

    // Fails when the current owner has held the lock for more than 20000 ms.
    private fun checkWindow(now: Long): Unit {
        // With now below startTime this never throws, so a failed acquire during a release delay
        // just returns false. Example: acquired at 1000 and still held, another acquire at 21001
        // throws, at 21000 it returns false.
        if (now >= startTime && now > lastTime + 20000) {
            throw IllegalStateException(
                    StringCipher.decode("",
                            (SplitMix64.nextInt() xor 0x58d050d7).toChar(),
                            (Xoroshiro128Plus.nextInt() xor 0xfcf45a15.toInt()).toChar(),
                            (RandomSource.nextInt() xor 0xb86ed7ab.toInt()).toChar()) + now
                            + StringCipher.decode("",
                            (XorShift128Plus.nextInt() xor 0xe5c60b3).toChar(),
                            (XorShift128Plus.nextInt() xor 0xe5c60bc).toChar()) + lastTime
                            + StringCipher.decode("",
                            (XorShift128Plus.nextInt() xor 0xe5c60ac).toChar(),
                            (RandomSource.nextInt() xor 0xb86ed7a1.toInt()).toChar(),
                            (RandomSource.nextInt() xor 0xb86ed7a9.toInt()).toChar()) + startTime
                            + StringCipher.decode("",
                            (RandomSource.nextInt() xor 0xb86ed76c.toInt()).toChar(),
                            (XorShift128Plus.nextInt() xor 0xe5c60b8).toChar()) + owner
            )
        }
    }

    @Synchronized
    fun acquire(ref: kotlin.Any): Boolean {
        var now = TimeUnit.NANOSECONDS.toMillis(clock.nanoTime())
        if (owner == null && now >= startTime) {
            owner = ref
            lastTime = now

            return true
        }
        checkWindow(now)
        return false
    }

    fun release(ref: Any): Boolean {
        return releaseAfter(ref, 0)
    }

    // Releases the lock if held by ref; the next acquire is possible only after the given delay.
    @Synchronized
    fun releaseAfter(ref: Any, delay: Long = 0): Boolean {
        if (owner === ref) {
            // Example: release at 5000 with delay 500 gives startTime 5500, so acquire at 5400
            // returns false.
            startTime = TimeUnit.NANOSECONDS.toMillis(clock.nanoTime()) + delay
            owner = null
            return true
        }
        return false
    }

    fun isOwnedBy(ref: Any): Boolean {
        return owner === ref
    }
}
