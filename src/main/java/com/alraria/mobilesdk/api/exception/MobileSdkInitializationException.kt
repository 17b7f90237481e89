package com.alraria.mobilesdk.api.exception

/**
 * This exception is thrown when the mobile SDK cannot be initialized.
 */
internal class MobileSdkInitializationException(message: String) : Throwable(message)
