/*
 * Folds the values of an int progression, each mapped first by transform, into an accumulator.
 */
package app.keystore

import kotlin.ranges.IntProgression

inline fun <T, R> IntProgression.foldProgression(
    initial: R,
    transform: (Int) -> T,
    operation: (R, T) -> R
): R {
    var accumulator = initial
    // A step of 1 iterates first..last directly.
    if (step == 1) {
        for (i in first..last) {
            accumulator = operation(accumulator, transform(i))
        }
    } else {
        val positive = last
        var current = first
        val s = step
        // Skips empty progressions: with a positive step first must not exceed last, and with a
        // negative step it must not be below it.
        if (if (s >= 0) current <= positive else current >= positive) {
            while (true) {
                accumulator = operation(accumulator, transform(current))
                // Stopping before the add keeps current from overflowing when last is near the Int
                // limit. For example, 0..6 step 3 visits 0, 3 and 6.
                if (current == positive) break
                current += s
            }
        }
    }
    return accumulator
}
