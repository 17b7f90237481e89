/*
 * Contract for logging in to a lock by MAC address with given accesses.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.AccessModel

internal interface ILockLoginService {
    fun login(macAddress: String, accesses: List<AccessModel>)
}
