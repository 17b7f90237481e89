/*
 * Implements IMobileSdkLogger by forwarding each level to an SLF4J Logger for the given class,
 * tagging every entry with one shared marker that logging configuration can match on.
 */
package com.alraria.mobilesdk.logger

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker
import org.slf4j.MarkerFactory

internal class MobileSdkLogger<T>(
    private val clazz: Class<T>,
    private val logger: Logger = LoggerFactory.getLogger(clazz),
    private val marker: Marker = MarkerFactory.getMarker("AlrariaMobileSDK"),
) : IMobileSdkLogger {

    /**
     * The throwable may be null, in which case the entry is logged without a stack trace.
     */
    override fun logDebug(message: String, throwable: Throwable?) {
        logger.debug(marker, message, throwable)
    }

    override fun logError(message: String, throwable: Throwable?) {
        logger.error(marker, message, throwable)
    }

    override fun logInfo(message: String, throwable: Throwable?) {
        logger.info(marker, message, throwable)
    }

    override fun logWarning(message: String, throwable: Throwable?) {
        logger.warn(marker, message, throwable)
    }
}
