package app.keystore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Logger named after the type and the identity hash of the instance. */
internal inline fun <reified T : Any> loggerFor(instance: T): Logger {
    return LoggerFactory.getLogger(T::class.java.simpleName + instance.identityHex())
}

internal fun <T : Any> T.identityHex(): String {
    val value = System.identityHashCode(this)
    return value.toPaddedHex()
}

internal fun Int.toPaddedHex(): String = toUInt().toString(16).padStart(8, '0')

internal inline fun <reified T : Any> T.defaultLogger(): Logger = LoggerFactory.getLogger(T::class.java)!!
