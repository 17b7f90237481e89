/*
 * Pairs a delegation with a lock time; only code in this module can construct it.
 */
package com.alraria.mobilesdk.model

data class SignedTimeModel internal constructor(
    val delegation: Delegation,
    val lockTime: LockTimeModel
)
