package app.keystore

import kotlin.jvm.internal.Lambda

/** Lambda that applies [predicate] to [input] and yields the result as a Boolean. */
class IdleCheck(
    val input: Any?,
    val source: CheckSource,
    val fallback: () -> Any?,
    predicate: (Any?) -> Any?,
) : Lambda<Any?>(0), () -> Any? {
    val predicate: (Any?) -> Any? = predicate
    override fun invoke(): Any? {
        return evaluate()
    }

    fun evaluate(): Boolean {
        return predicate(input) as Boolean
    }
}
