/*
 * Pairs an error key with named values and supplies no numeric defaults.
 */
package app.keystore

import kotlin.Pair

open class KeyedError(
    override val key: ErrorConstants.ErrorKey,
    vararg pairs: Pair<String, Any?>
): ErrorConstants {
    /**
     * If a name repeats, the last pair's value wins.
     */
    override val values: Map<String, Any?> = pairs.toMap()
    override val defaults: Map<String, Number>
        get() = mapOf()
}
