package com.alraria.mobilesdk.model

/**
 * Wraps whether injecting a lock certificate succeeded.
 */
@JvmInline
value class InjectLockCertificateModel(val success: Boolean)
