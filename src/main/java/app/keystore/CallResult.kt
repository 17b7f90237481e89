package app.keystore

/**
 * What a [Job] ends with: delivered to the caller on the main thread by [deliver].
 */
interface CallResult {
    val isSuccess: Boolean

    fun deliver()
}
